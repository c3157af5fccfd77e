/*
 * Clicks every settings row and checks that each one fires its own HomeViewModel event. It then
 * marks the donation as bought and checks that the donate row hides after a state refresh.
 */
package com.welredex.islamprayertime.fragment

import android.view.View
import androidx.lifecycle.ViewModelProvider
import app.prayer3.HomeViewModel
import com.welredex.islamprayertime.R
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.core.context.stopKoin
import org.robolectric.RobolectricTestRunner
import start.TestApp

@RunWith(RobolectricTestRunner::class)
class FragmentSettingsTest {
    @After
    fun stop() = stopKoin()

    @Test
    fun eachRowSendsItsEventAndTheDonateRowHidesForPremium() {
        val activity = TestApp.activity()
        val viewModel = ViewModelProvider(activity)[HomeViewModel::class.java]
        val fragment = FragmentSettings()
        activity.supportFragmentManager.beginTransaction().add(android.R.id.content, fragment).commitNow()

        val fired = mutableListOf<String>()
        // The observers are registered on the activity-scoped view model, the same one the
        // fragment sends to.
        with(viewModel) {
            mapOf("calculation" to firstSettingClicked, "display" to secondSettingClicked, "location" to thirdSettingClicked,
                "hijri" to fourthSettingClicked, "widgets" to fifthSettingClicked, "share" to sixthSettingClicked,
                "contact" to seventhSettingClicked, "donate" to eighthSettingClicked, "policy" to ninthSettingClicked)
                .forEach { (name, event) -> event.observe(activity) { fired += name } }
        }
        // This list puts the location row before the display row, unlike the observer map. The
        // order of the fired names therefore proves that each click reached its own event, not
        // that observers ran in registration order.
        val rows = listOf(R.id.settings_row_calculation_settings to "calculation", R.id.settings_row_location to "location",
            R.id.settings_row_display_options to "display", R.id.settings_row_hijri_options to "hijri",
            R.id.settings_row_widgets to "widgets", R.id.settings_row_share to "share", R.id.settings_row_contact to "contact",
            R.id.settings_row_donate to "donate", R.id.settings_row_policy to "policy")
        rows.forEach { (id, _) -> fragment.requireView().findViewById<View>(id).performClick() }
        assertEquals(rows.map { it.second }, fired)

        // The donate row shows until the donation is bought.
        TestApp.idle()
        assertEquals(View.VISIBLE, fragment.settingsRowDonate.visibility)
        // The write is followed by refreshPrayerState and idle, so the row is checked only after
        // the view model has republished its state.
        TestApp.prefs.edit().putString("PREFS_PURCHASE_STATE", "PURCHASED").commit()
        viewModel.refreshPrayerState()
        TestApp.idle()
        assertEquals(View.GONE, fragment.settingsRowDonate.visibility)
    }
}
