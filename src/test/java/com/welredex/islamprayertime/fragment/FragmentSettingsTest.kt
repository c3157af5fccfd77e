package com.welredex.islamprayertime.fragment

import android.content.SharedPreferences
import android.os.Looper
import android.view.View
import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.ViewModelProvider
import app.compass.CompassModule
import app.main.AppModule
import app.network.NetworkModule
import app.prayer3.HomeViewModel
import app.prefs.PrefsModule
import app.settings.SettingsModule
import app.sound.SoundModule
import app.storage.StorageModule
import app.time.TimeModule
import com.welredex.islamprayertime.R
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.android.ext.koin.androidContext
import org.koin.core.context.GlobalContext
import org.koin.core.context.startKoin
import org.koin.core.context.stopKoin
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class FragmentSettingsTest {
    @Before
    fun start() {
        stopKoin()
        startKoin {
            androidContext(RuntimeEnvironment.getApplication())
            modules(TimeModule, AppModule, SettingsModule, CompassModule, NetworkModule, StorageModule, PrefsModule, SoundModule)
        }
    }

    @After
    fun stop() = stopKoin()

    @Test
    fun eachRowSendsItsEventAndTheDonateRowHidesForPremium() {
        val activity = Robolectric.buildActivity(AppCompatActivity::class.java)
            .also { it.get().setTheme(R.style.AppTheme) }.setup().get()
        val viewModel = ViewModelProvider(activity)[HomeViewModel::class.java]
        val fragment = FragmentSettings()
        activity.supportFragmentManager.beginTransaction().add(android.R.id.content, fragment).commitNow()

        val fired = mutableListOf<String>()
        with(viewModel) {
            mapOf("calculation" to firstSettingClicked, "display" to secondSettingClicked, "location" to thirdSettingClicked,
                "hijri" to fourthSettingClicked, "widgets" to fifthSettingClicked, "share" to sixthSettingClicked,
                "contact" to seventhSettingClicked, "donate" to eighthSettingClicked, "policy" to ninthSettingClicked)
                .forEach { (name, event) -> event.observe(activity) { fired += name } }
        }
        val rows = listOf(R.id.settings_row_calculation_settings to "calculation", R.id.settings_row_location to "location",
            R.id.settings_row_display_options to "display", R.id.settings_row_hijri_options to "hijri",
            R.id.settings_row_widgets to "widgets", R.id.settings_row_share to "share", R.id.settings_row_contact to "contact",
            R.id.settings_row_donate to "donate", R.id.settings_row_policy to "policy")
        rows.forEach { (id, _) -> fragment.requireView().findViewById<View>(id).performClick() }
        assertEquals(rows.map { it.second }, fired)

        // The donate row shows until the donation is bought.
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(View.VISIBLE, fragment.settingsRowDonate.visibility)
        GlobalContext.get().get<SharedPreferences>().edit().putString("PREFS_PURCHASE_STATE", "PURCHASED").commit()
        viewModel.refreshPrayerState()
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(View.GONE, fragment.settingsRowDonate.visibility)
    }
}
