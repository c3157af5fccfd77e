/*
 * Koin module keeping one AdhanPlayer built on Koin's Android context.
 */
package app.sound

import app.audio.AdhanPlayer
import org.koin.android.ext.koin.androidContext
import org.koin.dsl.module

/** The adhan and tone player. */
val SoundModule = module {
    single { AdhanPlayer(androidContext()) }
}
