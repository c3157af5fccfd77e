/*
 * Checks that constructing SettingsMigrator on a SharedPreferences store migrates it in place. A
 * new store gets the calculation method and Asr method for the default locale's country. A store
 * from an older layout has its int codes rewritten as names and some values shifted. A store that
 * is too old is wiped. prefs_count is read and rewritten each time: 1 after a first run or a wipe,
 * and 3 raised to 4.
 */
package settings

import android.content.SharedPreferences
import org.junit.After
import org.koin.core.context.stopKoin
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import start.Device
import start.TestApp.app
import java.util.Locale
import java.util.concurrent.TimeUnit
import kotlin.math.abs

@RunWith(RobolectricTestRunner::class)
class SettingsMigratorTest {
    @get:Rule
    val device = Device()

    @After
    fun stop() = stopKoin()

    /**
     * This opens a store by name in mode 0, applies fill and commits it. A distinct name per case
     * keeps the cases from sharing data.
     */
    private fun store(name: String, fill: SharedPreferences.Editor.() -> Unit = {}) =
        app.getSharedPreferences(name, 0).apply { edit().apply(fill).commit() }

    @Test
    fun firstRunSetsTheCountrysMethodAndAsr() {
        val expected = mapOf("PK" to ("KARACHI" to "HANAFI"), "MY" to ("JAKIM" to "STANDARD"),
            "DZ" to ("K" to "STANDARD"), "TR" to ("TURKEY" to "HANAFI"), "FR" to ("MWL" to "STANDARD"))
        for ((country, methods) in expected) {
            // The migrator's choice depends on the default locale's country, so each country is
            // set before a new store is migrated.
            Locale.setDefault(Locale("en", country))
            val prefs = store("first_$country")
            SettingsMigrator(app, prefs)
            // The country is the failure message, and method and Asr are compared as a pair.
            assertEquals(country, methods, prefs.getString("calc_method", null) to prefs.getString("juristic_method", null))
            assertEquals(1, prefs.getInt("prefs_count", 0))
        }
    }

    @Test
    fun olderStoresMoveFromIntCodesToNames() {
        val prefs = store("legacy") {
            putInt("prefs_count", 3).putBoolean("has_6110_settings_update", true)
            putInt("custom_maghrib_method", 0).putInt("custom_isha_method", 1).putInt("asr_juristic", 1)
            putInt("midnight_method", 0).putInt("high_lat_method", 1).putInt("dhuhr_method", 1).putInt("custom_offset_dhuhr", 2)
            putInt("color_index", 2).putString("SCHEDULED_ALARM_PRAYER", "LAST_THIRD")
            putString("FAJRDEFAULT_ALARM_TYPE", "SILENT").putInt("FAJRDEFAULT_ADHAN_INDEX", 4)
            putInt("PREFS_BILLING_MIN_COUNT", 25)
        }
        SettingsMigrator(app, prefs)
        // Each old int becomes a name. For example, custom_maghrib_method 0 becomes ANGLE and
        // custom_isha_method 1 becomes TIME.
        assertEquals(listOf("ANGLE", "TIME", "HANAFI", "SUNRISE", "SEVENTH"),
            listOf("maghrib_method_custom", "isha_method_custom", "juristic_method", "midnight_time_method", "high_lat_adj_method")
                .map { prefs.getString(it, null) })
        // The Dhuhr offset goes from 2 to 3, and the colour index below goes from 2 to 1.
        assertEquals(3, prefs.getInt("custom_offset_dhuhr", 0))
        assertEquals(1, prefs.getInt("color_index", 0))
        assertEquals("QIYAM", prefs.getString("SCHEDULED_ALARM_PRAYER", null))
        // The SILENT alarm type becomes a disabled alarm sound, and adhan index 4 becomes a named
        // adhan.
        assertFalse(prefs.getBoolean("FAJRDEFAULT_ALARM_SOUND_ENABLED", true))
        assertEquals("ADHAN_SUNNI_MALEK", prefs.getString("FAJRDEFAULT_ADHAN", null))
        // the trial's start is backdated by the old counter: 25 uses count as 7 days
        val days = (System.currentTimeMillis() - prefs.getLong("BILLING_START_TIME", 0)) / TimeUnit.DAYS.toMillis(1).toDouble()
        // A tolerance of 0.01 days allows about 14 minutes between migration and check.
        assertTrue(abs(days - 7) < 0.01)
        assertEquals(4, prefs.getInt("prefs_count", 0))
    }

    @Test
    fun aStoreOlderThanTheFirstMarkerIsCleared() {
        val prefs = store("ancient") { putInt("prefs_count", 5).putString("calc_method", "EGYPT") }
        // Without has_6110_settings_update, a count of 5 gets the store wiped, restarted at 1 and
        // given has_7001_billing_grace_reset.
        SettingsMigrator(app, prefs)
        assertFalse(prefs.contains("calc_method"))
        assertTrue(prefs.getBoolean("has_7001_billing_grace_reset", false))
        assertEquals(1, prefs.getInt("prefs_count", 0))
    }
}
