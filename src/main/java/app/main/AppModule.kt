package app.main

import org.koin.dsl.module

/** The app-wide objects: permissions, billing, review state, lockscreen notification. */
val AppModule = module {
}
