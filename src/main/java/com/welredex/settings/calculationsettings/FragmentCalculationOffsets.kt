/*
 * Shows six counter rows, one per prayer time, and lets the user view and change a whole-number
 * offset for each time. onCreateView only inflates the layout; onViewCreated then finds each row,
 * labels it with that time's string from PrayerTimesViewModel, and seeds it with the value stored
 * in shared preferences under its own key, or 0 if the key is absent. Each row gets a
 * CustomOffsetChangeListener built from this fragment and an index from 0 to 5, which follows the
 * rows in order from fajr to isha. Finally one color from the calculator is applied to every row.
 */
package com.welredex.settings.calculationsettings

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.appcompat.widget.Toolbar
import androidx.fragment.app.viewModels
import androidx.navigation.fragment.findNavController
import app.animation.AnimatedFragment
import prayer.calculation.ui.CustomOffsetChangeListener
import prayer.calculation.ui.PrayerTimesViewModel
import com.welredex.islamprayertime.R
import com.welredex.settings.settingsview.SettingsViewWithCounter
import settings.CalculationPrefs

class FragmentCalculationOffsets : AnimatedFragment() {

    /**
     * The six lateinit row fields are only assigned in onViewCreated, so reading any of them
     * before the view exists throws UninitializedPropertyAccessException.
     */
    lateinit var settingViewOffsetFajr: SettingsViewWithCounter
    lateinit var settingViewOffsetSunrise: SettingsViewWithCounter
    lateinit var settingViewOffsetZuhr: SettingsViewWithCounter
    lateinit var settingViewOffsetAsr: SettingsViewWithCounter
    lateinit var settingViewOffsetMaghrib: SettingsViewWithCounter
    lateinit var settingViewOffsetIsha: SettingsViewWithCounter

    /**
     * viewModels() creates the view model lazily on first access and scopes it to this fragment,
     * so it outlives configuration changes but not removal of the fragment.
     */
    val viewModel: PrayerTimesViewModel by viewModels()

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View =
        inflater.inflate(R.layout.fragment_calculation_offsets, container, false)

    override fun finishTransition() {
        // Nothing to do once the transition has finished.
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        val toolbar = view.findViewById<Toolbar>(R.id.toolbar_calculation_offsets)
        // The toolbar's navigation icon leaves the screen by popping the back stack.
        toolbar.setNavigationOnClickListener {
            findNavController().popBackStack()
        }

        settingViewOffsetFajr =
            view.findViewById(R.id.settings_view_calculation_offset_fajr)
        settingViewOffsetFajr.setLabelText(viewModel.fajrTimeString)
        // The cast throws ClassCastException if the repository's prefs is not a CalculationPrefs;
        // a missing key yields 0, so an unset offset shows as zero.
        settingViewOffsetFajr.setValue(
            (viewModel.settingsRepository.prefs as CalculationPrefs).sharedPreferences.getInt(
                "custom_offset_fajr",
                0
            )
        )

        // The six listeners differ only in this index, so each row must keep a distinct index that
        // stays paired with its own preference key.
        settingViewOffsetFajr.setOnValueChangedListener(
            CustomOffsetChangeListener(
                this,
                0
            )
        )

        settingViewOffsetSunrise =
            view.findViewById(R.id.settings_view_calculation_offset_sunrise)
        settingViewOffsetSunrise.setLabelText(viewModel.sunriseTimeString)
        settingViewOffsetSunrise.setValue(
            (viewModel.settingsRepository.prefs as CalculationPrefs).sharedPreferences.getInt(
                "custom_offset_sunrise",
                0
            )
        )

        settingViewOffsetSunrise.setOnValueChangedListener(
            CustomOffsetChangeListener(
                this,
                1
            )
        )

        settingViewOffsetZuhr =
            view.findViewById(R.id.settings_view_calculation_offset_zuhr)
        // The Zuhr row reads the dhuhr string and the key "custom_offset_dhuhr"; renaming either
        // side alone would split the label from its stored value.
        settingViewOffsetZuhr.setLabelText(viewModel.dhuhrTimeString)
        settingViewOffsetZuhr.setValue(
            (viewModel.settingsRepository.prefs as CalculationPrefs).sharedPreferences.getInt(
                "custom_offset_dhuhr",
                0
            )
        )

        settingViewOffsetZuhr.setOnValueChangedListener(
            CustomOffsetChangeListener(
                this,
                2
            )
        )

        settingViewOffsetAsr =
            view.findViewById(R.id.settings_view_calculation_offset_asr)
        settingViewOffsetAsr.setLabelText(viewModel.asrTimeString)
        settingViewOffsetAsr.setValue(
            (viewModel.settingsRepository.prefs as CalculationPrefs).sharedPreferences.getInt(
                "custom_offset_asr",
                0
            )
        )

        settingViewOffsetAsr.setOnValueChangedListener(
            CustomOffsetChangeListener(
                this,
                3
            )
        )

        settingViewOffsetMaghrib =
            view.findViewById(R.id.settings_view_calculation_offset_maghrib)
        settingViewOffsetMaghrib.setLabelText(viewModel.maghribTimeString)
        settingViewOffsetMaghrib.setValue(
            (viewModel.settingsRepository.prefs as CalculationPrefs).sharedPreferences.getInt(
                "custom_offset_maghrib",
                0
            )
        )

        settingViewOffsetMaghrib.setOnValueChangedListener(
            CustomOffsetChangeListener(
                this,
                4
            )
        )

        settingViewOffsetIsha =
            view.findViewById(R.id.settings_view_calculation_offset_isha)
        settingViewOffsetIsha.setLabelText(viewModel.ishaTimeString)
        settingViewOffsetIsha.setValue(
            (viewModel.settingsRepository.prefs as CalculationPrefs).sharedPreferences.getInt(
                "custom_offset_isha",
                0
            )
        )

        settingViewOffsetIsha.setOnValueChangedListener(
            CustomOffsetChangeListener(
                this,
                5
            )
        )

        // The fixed position 3 throws an out-of-bounds exception if the calculator returns fewer
        // than four colors; the one value read here is shared by all six rows.
        val persistedColor = viewModel.calculator.getColors()[3]

        settingViewOffsetFajr.setHighlightColor(persistedColor)
        settingViewOffsetSunrise.setHighlightColor(persistedColor)
        settingViewOffsetZuhr.setHighlightColor(persistedColor)
        settingViewOffsetAsr.setHighlightColor(persistedColor)
        settingViewOffsetMaghrib.setHighlightColor(persistedColor)
        settingViewOffsetIsha.setHighlightColor(persistedColor)
    }
}
