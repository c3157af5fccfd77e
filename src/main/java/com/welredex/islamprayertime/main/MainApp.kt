/*
 * Sets up process-wide state when the application starts, in this order: an RxJava error handler,
 * settings migration, the saved UI language, the default night mode, and finally Koin. Preferences
 * are read through the device-protected storage context, which Android makes available before the
 * user first unlocks the device.
 */
package com.welredex.islamprayertime.main

import android.app.Application
import android.content.Context
import android.os.UserManager

import androidx.appcompat.app.AppCompatDelegate
import androidx.preference.PreferenceManager

import io.reactivex.rxjava3.plugins.RxJavaPlugins

import com.yariksoffice.lingver.Lingver

import app.theme.ThemeMode

import reporting.ErrorReporter

import settings.SettingsMigrator

import app.location.LogErrorConsumer

import org.koin.core.context.startKoin
import org.koin.dsl.KoinAppDeclaration

import app.model.Language

import app.datastore.MultiCaseLambda

class MainApp : Application() {

    override fun onCreate() {
        super.onCreate()
        // Installed before any other startup work, so RxJava errors that no subscriber handles
        // during the steps below already go to this consumer.
        RxJavaPlugins.setErrorHandler(LogErrorConsumer.SINK_3)
        val deviceContext = createDeviceProtectedStorageContext()
        val sharedPreferences = PreferenceManager.getDefaultSharedPreferences(deviceContext)
        // Stored settings are brought to the current keys (first run: country defaults) before
        // anything reads them.
        SettingsMigrator(deviceContext, sharedPreferences)
        val userManager = getSystemService (Context.USER_SERVICE) as UserManager
        // The saved language is applied only once the user is unlocked; before that the device
        // default stays in effect.
        if (userManager.isUserUnlocked) {
            try {
                val defaultLanguage = Language.DEFAULT
                // The `!!` cannot fail because a default name is passed. A stored name with no
                // matching Language constant makes valueOf throw, and the catch reports it instead
                // of stopping startup.
                val language = sharedPreferences.getString("prefs_language", defaultLanguage.name)!!
                val languageEnum = Language.valueOf(language)
                // Lingver is initialised only when the stored language differs from the default.
                if (languageEnum != defaultLanguage) {
                    Lingver.init(this@MainApp).setLocale(deviceContext, languageEnum.locale)
                }
            } catch (e: Exception) {
                ErrorReporter.instance().report(Exception(e))
            }
        }

        val defaultTheme = ThemeMode.THEME_DARK
        val th = sharedPreferences.getString("PREF_THEME", defaultTheme.name)!!
        // Unlike the language lookup, this is not inside a try, so an unknown stored theme name
        // throws out of onCreate.
        val themeMode = ThemeMode.valueOf(th)
        // The night mode is chosen by the ThemeMode ordinal, so reordering that enum changes the
        // mapping. Any ordinal above 2 leaves AppCompat's default untouched.
        when (themeMode.ordinal) {
            0 -> { AppCompatDelegate.setDefaultNightMode(2) }
            1 -> { AppCompatDelegate.setDefaultNightMode(1) }
            2 -> { AppCompatDelegate.setDefaultNightMode(-1) }
        }

        // Starts the global Koin application; only one may be started
        val appDeclaration = MultiCaseLambda(this, 8)
        @Suppress("UNCHECKED_CAST")
        startKoin(appDeclaration as KoinAppDeclaration)
    }
}
