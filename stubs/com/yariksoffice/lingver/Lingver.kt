// Stand-in for the Lingver library (com.yariksoffice:lingver, not served here): sets the app's
// locale. Only the members the app calls; own code.
package com.yariksoffice.lingver

import android.app.Application
import android.content.Context
import android.content.res.Resources
import java.util.Locale

class Lingver private constructor(private val application: Application) {

    /** Makes [locale] the locale of the app and of [context]; screens built afterwards use it. */
    fun setLocale(context: Context, locale: Locale) {
        Locale.setDefault(locale)
        apply(context, locale)
        apply(application, locale)
    }

    /** Goes back to the device's own locale. */
    fun setFollowSystemLocale(context: Context) = setLocale(context, Resources.getSystem().configuration.locales[0])

    @Suppress("DEPRECATION")
    private fun apply(context: Context, locale: Locale) {
        val resources = context.resources
        val configuration = resources.configuration
        configuration.setLocale(locale)
        resources.updateConfiguration(configuration, resources.displayMetrics)
    }

    companion object {
        private var instance: Lingver? = null

        /** The one instance for [application], made on the first call. */
        @JvmStatic
        fun init(application: Application): Lingver =
            instance ?: Lingver(application).also { instance = it }

        @JvmStatic
        fun getInstance(): Lingver = checkNotNull(instance) { "Lingver.init was not called" }
    }
}
