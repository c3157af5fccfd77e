package app.sound

import org.koin.dsl.module

/** The adhan and tone player. */
val SoundModule = module {
}
