package com.welredex.islamprayertime.main

import android.app.Application
import android.content.Context
import android.os.UserManager

import com.google.android.gms.internal.ads.cl

import ee.KoinStartContext

import fc.FileUtils

import app.core.CalendarEntry

import app.config.LocaleUpdater

import l9.ThemeMode

import n2.Preconditions

import p7.ErrorReporter

import cancellation.KoinLogger

import app.location.LogErrorConsumer

import u6.GlobalContext

import app.model.Language

import app.datastore.MultiCaseLambda

class MainApp : Application() {

    override fun onCreate() {
        super.onCreate()
        FileUtils.logger = LogErrorConsumer.SINK_3
        // Device-protected storage stays readable before the user first unlocks the device, so
        // these preferences can be read during direct boot.
        val deviceContext = createDeviceProtectedStorageContext()
        val sharedPreferences = Preconditions.sharedPreferences(deviceContext)
        val userManager = getSystemService (Context.USER_SERVICE) as UserManager
        // The locale is changed only once the user is unlocked. An unknown stored language name
        // makes valueOf throw; that is reported and startup continues with the current locale.
        if (userManager.isUserUnlocked) {
            try {
                val defaultLanguage = Language.DEFAULT
                val language = sharedPreferences.getString("prefs_language", defaultLanguage.name)!!
                val languageEnum = Language.valueOf(language)
                if (languageEnum != defaultLanguage) {
                    LocaleUpdater.updateLocale(KoinLogger.of(this@MainApp), deviceContext, languageEnum.locale)
                }
            } catch (e: Exception) {
                ErrorReporter.instance().report(Exception(e))
            }
        }

        val defaultTheme = ThemeMode.THEME_DARK
        val th = sharedPreferences.getString("PREF_THEME", defaultTheme.name)!!
        val themeMode = ThemeMode.valueOf(th)
        // The mapping follows ThemeMode declaration order, so reordering its constants changes
        // which night mode is applied.
        when (themeMode.ordinal) {
            0 -> { CalendarEntry.setNightMode(2) }
            1 -> { CalendarEntry.setNightMode(1) }
            2 -> { CalendarEntry.setNightMode(-1) }
        }

        // Starts the global Koin application; only one may be started
        val appDeclaration = MultiCaseLambda(this, 8)
        // The check and the global assignment share one lock, so two concurrent starts cannot both
        // pass it.
        synchronized(GlobalContext.lock) {
            val koinApplication = KoinStartContext()
            if (GlobalContext.koin != null) {
                throw cl("A Koin Application has already been started", 5)
            }
            GlobalContext.koin = koinApplication.koin
            appDeclaration.invoke(koinApplication)
            koinApplication.createEagerInstances()
        }
    }
}
