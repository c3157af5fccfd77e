/*
 * Shows one switch for each prayer or night time point. Each switch is tinted with colors[2] from
 * the shared view model and preset from its own boolean key in the DisplayPrefs preferences. Every
 * switch reports changes to a PrayerToggleListener built from this fragment and an index; the
 * indices run 2 through 9, then 0 and 1. The view model is the same instance the display settings
 * screen uses, since both scope it to nav_graph_display_settings.
 */
package com.welredex.settings.display

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ScrollView
import androidx.appcompat.widget.Toolbar
import androidx.navigation.fragment.findNavController
import androidx.navigation.navGraphViewModels
import app.animation.AnimatedFragment
import app.settings.PrayerToggleListener
import app.settings.SettingsViewModel
import com.welredex.islamprayertime.R
import com.welredex.settings.settingsview.SettingsViewWithSwitch
import settings.DisplayPrefs

class FragmentPrayerList : AnimatedFragment() {
    /**
     * Scoping to the display settings graph means the preferences and colors read here come from
     * the instance the parent settings screen created.
     */
    val viewModel: SettingsViewModel by navGraphViewModels(R.id.nav_graph_display_settings)

    /**
     * Assigned in onViewCreated; if finishTransition runs before that, it throws
     * UninitializedPropertyAccessException.
     */
    lateinit var scrollViewPrayerList: ScrollView

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View = inflater.inflate(R.layout.fragment_prayer_list, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        view.findViewById<Toolbar>(R.id.toolbar_prayer_list)
            .setNavigationOnClickListener { findNavController().popBackStack() }

        // The tint is read once, so the switches keep it until the view is created again.
        val primaryColor = viewModel.prayerRepository.colors[2]

        scrollViewPrayerList = view.findViewById(R.id.scrollview_prayer_list)

        val fajrSettingsView = view.findViewById<SettingsViewWithSwitch>(R.id.settings_view_display_fajr)
        fajrSettingsView.setSwitchColor(primaryColor)
        // Throws ClassCastException if the display store is not DisplayPrefs. Fajr, sunrise,
        // zuhr, asr, maghrib and isha default to shown. Sunset, the first third, midnight and the
        // last third default to hidden.
        fajrSettingsView.setChecked(
            (viewModel.quoteRepository.prefs as DisplayPrefs).preferences.getBoolean("prayer_fajr_visible", true)
        )
        // The listener receives only this fragment and an index, so the index is what separates
        // one row's listener from another's.
        fajrSettingsView.setSettingsCheckChangeListener(PrayerToggleListener(this, 2))

        val sunriseSettingsView = view.findViewById<SettingsViewWithSwitch>(R.id.settings_view_display_sunrise)
        sunriseSettingsView.setSwitchColor(primaryColor)
        sunriseSettingsView.setChecked(
            (viewModel.quoteRepository.prefs as DisplayPrefs).preferences.getBoolean("prayer_sunrise_visible", true)
        )
        // Sunrise takes index 3, following fajr's 2 in layout order.
        sunriseSettingsView.setSettingsCheckChangeListener(PrayerToggleListener(this, 3))

        val zuhrSettingsView = view.findViewById<SettingsViewWithSwitch>(R.id.settings_view_display_zuhr)
        zuhrSettingsView.setSwitchColor(primaryColor)
        zuhrSettingsView.setChecked(
            (viewModel.quoteRepository.prefs as DisplayPrefs).preferences.getBoolean("prayer_zuhr_visible", true)
        )
        zuhrSettingsView.setSettingsCheckChangeListener(PrayerToggleListener(this, 4))

        val asrSettingsView = view.findViewById<SettingsViewWithSwitch>(R.id.settings_view_display_asr)
        asrSettingsView.setSwitchColor(primaryColor)
        asrSettingsView.setChecked(
            (viewModel.quoteRepository.prefs as DisplayPrefs).preferences.getBoolean("prayer_asr_visible", true)
        )
        asrSettingsView.setSettingsCheckChangeListener(PrayerToggleListener(this, 5))

        val sunsetSettingsView = view.findViewById<SettingsViewWithSwitch>(R.id.settings_view_display_sunset)
        sunsetSettingsView.setSwitchColor(primaryColor)
        sunsetSettingsView.setChecked(
            (viewModel.quoteRepository.prefs as DisplayPrefs).preferences.getBoolean("prayer_sunset_visible", false)
        )
        // Sunset is the first row here that defaults to hidden.
        sunsetSettingsView.setSettingsCheckChangeListener(PrayerToggleListener(this, 6))

        val maghribSettingsView = view.findViewById<SettingsViewWithSwitch>(R.id.settings_view_display_maghrib)
        maghribSettingsView.setSwitchColor(primaryColor)
        maghribSettingsView.setChecked(
            (viewModel.quoteRepository.prefs as DisplayPrefs).preferences.getBoolean("prayer_maghrib_visible", true)
        )
        maghribSettingsView.setSettingsCheckChangeListener(PrayerToggleListener(this, 7))

        val ishaSettingsView = view.findViewById<SettingsViewWithSwitch>(R.id.settings_view_display_isha)
        ishaSettingsView.setSwitchColor(primaryColor)
        ishaSettingsView.setChecked(
            (viewModel.quoteRepository.prefs as DisplayPrefs).preferences.getBoolean("prayer_isha_visible", true)
        )
        ishaSettingsView.setSettingsCheckChangeListener(PrayerToggleListener(this, 8))

        val firstThirdSettingsView = view.findViewById<SettingsViewWithSwitch>(R.id.settings_view_display_first_third)
        firstThirdSettingsView.setSwitchColor(primaryColor)
        firstThirdSettingsView.setChecked(
            (viewModel.quoteRepository.prefs as DisplayPrefs).preferences.getBoolean("prayer_first_third_visible", false)
        )
        // The first third takes index 9, the highest index used on this screen.
        firstThirdSettingsView.setSettingsCheckChangeListener(PrayerToggleListener(this, 9))

        val midnightSettingsView = view.findViewById<SettingsViewWithSwitch>(R.id.settings_view_display_midnight)
        midnightSettingsView.setSwitchColor(primaryColor)
        midnightSettingsView.setChecked(
            (viewModel.quoteRepository.prefs as DisplayPrefs).preferences.getBoolean("prayer_midnight_visible", false)
        )
        // Midnight and the last third take indices 0 and 1, so the indices do not follow row order
        // past the first third.
        midnightSettingsView.setSettingsCheckChangeListener(PrayerToggleListener(this, 0))

        // The view id says qiyam and the preference key says last_third; both belong to this one
        // row.
        val qaimSettingsView = view.findViewById<SettingsViewWithSwitch>(R.id.settings_view_display_qiyam)
        qaimSettingsView.setSwitchColor(primaryColor)
        qaimSettingsView.setChecked(
            (viewModel.quoteRepository.prefs as DisplayPrefs).preferences.getBoolean("prayer_last_third_visible", false)
        )
        qaimSettingsView.setSettingsCheckChangeListener(PrayerToggleListener(this, 1))
    }

    /**
     * Only the scroll view is toggled; the switches inside it become visible with it.
     */
    override fun finishTransition() {
        scrollViewPrayerList.visibility = View.VISIBLE
    }

    companion object {
        const val DEFAULT_INDEX = 0
    }
}
