/*
 * Koin module that shares one TimeZoneClient instance across the app.
 */
package app.network

import app.api.TimeZoneClient
import org.koin.dsl.module

/** The objects that reach the network. */
val NetworkModule = module {
    single { TimeZoneClient() }
}
