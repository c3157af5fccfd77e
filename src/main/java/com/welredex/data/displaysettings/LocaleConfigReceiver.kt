package com.welredex.data.displaysettings

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.os.Build
import android.os.LocaleList
import android.util.Log
import java.time.temporal.WeekFields
import java.util.Locale
import org.koin.core.component.KoinComponent
import org.koin.core.component.inject
import app.model.Language
import prayer.prefs.PrayerPreferences

/**
 * A [BroadcastReceiver] that listens for `ACTION_LOCALE_CHANGED` broadcasts to respond to
 * system locale changes and update application-specific preferences.
 *
 * This class handles locale changes on **Android versions 33 (Tiramisu) and above**.
 * It extracts the first preferred [Locale] from the `EXTRA_LOCALE_LIST` extra provided by the system.
 * Based on this locale, it determines and persists the appropriate application-specific [Language].
 *
 * For Android versions below 33, this receiver does nothing.
 */
class LocaleConfigReceiver : BroadcastReceiver(), KoinComponent {

    /**
     * `PrayerPreferences` resolved from Koin on the first broadcast (the receiver may be made
     * before the application has started Koin).
     * This is used to update and persist the selected language.
     */
    private val localeStore: PrayerPreferences by inject()

    /**
     * Called when the [BroadcastReceiver] is receiving an Intent broadcast.
     *
     * This method filters for the `ACTION_LOCALE_CHANGED` action and, if received,
     * attempts to extract the new system's first preferred language from the intent.
     * It then maps this Android `Locale` to the corresponding application-specific
     * [Language] and saves it using the injected [localeStore].
     *
     * This logic is active only for Android API levels 33 and above.
     *
     * @param context The Context in which the receiver is running.
     * @param intent The Intent being received. For `ACTION_LOCALE_CHANGED`, this typically
     * contains the `EXTRA_LOCALE_LIST` extra on API 33+.
     */
    override fun onReceive(context: Context, intent: Intent) {
        // Every received action is logged, including ones the check below ignores.
        Log.d("LocaleConfigReceiver", "onReceive action: ${intent.action}")
        // Only proceed if this is a broadcast for a locale change and we are on an API level that supports it.
        if (intent.action == Intent.ACTION_LOCALE_CHANGED) {
            // Below API 33 nothing is saved, so the previously stored language option stays as it
            // was.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                // The SDK check above guarantees API 33 here, which this typed getParcelableExtra
                // overload needs; hence the NewApi suppression.
                @Suppress("NewApi") val localeList = intent.getParcelableExtra(android.content.Intent.EXTRA_LOCALE_LIST, LocaleList::class.java)

                // Get the first (most preferred) locale from the list.
                // If the list is null or empty, firstLocale will be null.
                val firstLocale = localeList?.get(0)
                val currentLanguageOption: Language = if (firstLocale == null) {
                    // If no locale is provided, revert to the application's default.
                    Language.DEFAULT
                } else {
                    // Special handling for English region variants:
                    // English with Monday as the first day of the week maps to the UK variant.
                    if (firstLocale.language == "en" && WeekFields.of(firstLocale).firstDayOfWeek == java.time.DayOfWeek.MONDAY) {
                        // This must run before the generic language-code lookup, or every English
                        // locale would get the plain "en" option. The region decides the week
                        // start, so a Monday-first English locale maps to UK, while a Sunday-first
                        // one such as en-US falls through. The app has one English, which both
                        // get.
                        Language.ENGLISH
                    }
                    // Special handling for Arabic variants that use Latin numerals:
                    // Check if the full language tag matches any of the listed Arabic variants.
                    else if (firstLocale.toLanguageTag() in ARABIC_LOCALE_TAGS) {
                        // The whole tag must match exactly: "ar-MA" matches, but "ar-MA-u-nu-arab"
                        // or a bare "ar" does not and falls through to the lookup by language
                        // code. The app has one Arabic, which both get.
                        Language.ARABIC
                    }
                    else {
                        // For all other languages, map the basic language code to a Language
                        // via a lookup keyed by each option's language code.
                        // If no match is found, it defaults to `Language.DEFAULT`.
                        Language.entries.associateBy { it.languageTag }[firstLocale.language] ?: Language.DEFAULT
                    }
                }
                // Save the newly determined language option to the app's preferences.
                localeStore.setLanguageOption(currentLanguageOption)
            }
        }
    }

    // A companion object to hold constants related to this receiver.
    companion object {
        /**
         * BCP-47 language tags of Arabic locales that are mapped to `Language.ARABIC`.
         */
        @JvmField
        val ARABIC_LOCALE_TAGS =
            arrayOf("ar-MA", "ar-DZ", "ar-EH", "ar-LY", "ar-TN")
    }
}
