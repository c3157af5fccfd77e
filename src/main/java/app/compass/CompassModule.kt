package app.compass

import org.koin.dsl.module

/** The compass sensors. */
val CompassModule = module {
}
