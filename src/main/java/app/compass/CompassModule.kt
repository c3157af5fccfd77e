/*
 * Koin module that provides one CompassSensorListener per app, built with the application context.
 */
package app.compass

import org.koin.android.ext.koin.androidContext
import org.koin.dsl.module

/** The compass sensors. */
val CompassModule = module {
    single { CompassSensorListener(androidContext()) }
}
