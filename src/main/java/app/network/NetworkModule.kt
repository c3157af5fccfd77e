package app.network

import org.koin.dsl.module

/** The objects that reach the network. */
val NetworkModule = module {
}
