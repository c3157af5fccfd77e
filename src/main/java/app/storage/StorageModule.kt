package app.storage

import org.koin.dsl.module

/** The stored place and time zone and the objects that fill them. */
val StorageModule = module {
}
