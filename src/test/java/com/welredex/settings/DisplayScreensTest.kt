/*
 * Tests the display settings graph. Each test opens one destination, clicks a row, and checks the
 * stored preference and the object that reads it: TestApp's prayer times or a preferences instance
 * taken from the running Koin container. The Device rule wraps every test. The last test skips the
 * screens and sends the system's locale-changed broadcast, then checks that the app stores the
 * language as the language screen would.
 */
package com.welredex.settings

import android.content.Intent
import android.os.LocaleList
import app.model.Language
import app.preferences.AppPreferences
import com.welredex.islamprayertime.R
import com.welredex.settings.SettingsScreens.idle
import com.welredex.settings.SettingsScreens.open
import org.junit.After
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.core.context.GlobalContext
import org.koin.core.context.stopKoin
import org.robolectric.RobolectricTestRunner
import start.Device
import start.TestApp.app
import start.TestApp.prefs
import start.TestApp.times
import prayer.prefs.PrayerPreferences
import java.time.format.FormatStyle
import java.util.Locale

@RunWith(RobolectricTestRunner::class)
class DisplayScreensTest {
    @get:Rule
    val device = Device()

    @After
    fun stop() = stopKoin()

    private fun openAt(destination: Int) = open(R.id.nav_graph_display_settings, destination)

    @Test
    fun hidingIshaTakesItOffTheTimesShown() {
        openAt(R.id.nav_fragment_prayer_list).click(R.id.settings_view_display_isha)
        assertFalse(prefs.getBoolean("prayer_isha_visible", true))
        // The times object must see the hidden flag without being rebuilt.
        assertFalse(times().ishaVisible)
    }

    @Test
    fun anotherAccentColourIsStoredAndUsed() {
        val appPreferences = GlobalContext.get().get<AppPreferences>()
        openAt(R.id.nav_fragment_color_settings).click(R.id.dialog_color_button_red)
        // The red button is stored as index 7, and the live colors array must equal the palette
        // that getColors returns for that index.
        assertEquals(7, prefs.getInt("color_index", 0))
        assertArrayEquals(appPreferences.getColors(7), appPreferences.colors)
    }

    @Test
    fun theShortDateFormatIsStored() {
        openAt(R.id.nav_fragment_date_format).click(R.id.settings_view_date_format_short)
        assertEquals(FormatStyle.SHORT, GlobalContext.get().get<PrayerPreferences>().dateFormat)
    }

    @Test
    fun applyingGermanStoresAndSetsTheLanguage() {
        val screen = openAt(R.id.nav_fragment_language_settings)
        screen.click(R.id.settings_view_language_de)
        // Both clicks come before the checks: the row picks German and the apply button commits
        // it, after which the default Locale must report de.
        screen.click(R.id.button_location_settings_apply)
        assertEquals(Language.GERMAN, GlobalContext.get().get<PrayerPreferences>().language)
        assertEquals("de", Locale.getDefault().language)
    }

    @Test
    fun aLanguageChosenInTheSystemIsStoredLikeTheScreensChoice() {
        // The broadcast carries a LocaleList with French first. idle runs the receiver on the main
        // looper before the stored language is read.
        app.sendBroadcast(Intent(Intent.ACTION_LOCALE_CHANGED).putExtra(Intent.EXTRA_LOCALE_LIST, LocaleList.forLanguageTags("fr-FR")))
        idle()
        assertEquals(Language.FRENCH, GlobalContext.get().get<PrayerPreferences>().language)
    }
}
