/*
 * Shows the current prayer-calculation settings as rows: calculation method, juristic method,
 * midnight method, high-latitude method, an elevation slider, and an entry that opens custom
 * offsets. Each label is read once in onViewCreated, either through the settings repository or
 * straight from the shared preferences behind it. Stored enum names are parsed with valueOf, and
 * the constant's ordinal picks a string resource. Clicks go to SettingsClickListener with this
 * fragment and an index from 0 to 4, and the slider goes to ElevationChangeListener. One value
 * from the view model colors all the labels and the slider.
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
import prayer.calculation.ui.ElevationChangeListener
import prayer.calculation.ui.PrayerSettingsViewModel
import prayer.calculation.ui.SettingsClickListener
import com.welredex.islamprayertime.R
import com.welredex.settings.settingsview.SettingsView
import com.welredex.settings.settingsview.SettingsViewWithSlider
import app.model.HighLatMethod
import app.model.MidnightMethod
import settings.CalculationPrefs

class FragmentCalculationSettings : AnimatedFragment() {

    lateinit var settingsViewCalculationMethod: SettingsView
    lateinit var settingsViewJuristicMethod: SettingsView
    lateinit var settingsViewMidnightMethod: SettingsView
    lateinit var settingsViewHighLatMethod: SettingsView
    lateinit var settingsViewElevation: SettingsViewWithSlider

    /**
     * viewModels() scopes this PrayerSettingsViewModel to the fragment and creates it on first
     * access inside onViewCreated.
     */
    val viewModel: PrayerSettingsViewModel by viewModels()

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View =
        inflater.inflate(R.layout.fragment_calculation_settings, container, false)

    override fun finishTransition() {
        // Nothing to do once the transition has finished.
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        val toolbar = view.findViewById<Toolbar>(R.id.toolbar_calculation_settings)
        toolbar.setNavigationOnClickListener {
            findNavController().popBackStack()
        }

        settingsViewCalculationMethod =
            view.findViewById(R.id.settings_view_calculation_method)
        settingsViewCalculationMethod.setLabelText(
            PrayerSettingsViewModel.getCalculationMethodName(
                requireContext(),
                viewModel.settingsRepository.getCalculationMethod()
            )
        )
        // Index 0 is the calculation-method row; the rows differ only by this index, so each one
        // must stay unique.
        settingsViewCalculationMethod.setSettingsClickListener(
            SettingsClickListener(this, 0)
        )

        settingsViewJuristicMethod =
            view.findViewById(R.id.settings_view_juristic_method)

        // Labels follow the declaration order of the juristic method enum.
        settingsViewJuristicMethod.setLabelText(
            when (viewModel.settingsRepository.getJuristicMethod().ordinal) {
                // Ordinal 0 maps to standard and 1 to hanafi; any other ordinal throws, so adding
                // an enum constant needs a new branch here.
                0 -> getString(R.string.standard)

                1 -> getString(R.string.hanafi)

                else -> throw NoWhenBranchMatchedException()
            }
        )

        settingsViewJuristicMethod.setSettingsClickListener(
            SettingsClickListener(this, 1)
        )

        settingsViewMidnightMethod =
            view.findViewById(R.id.settings_view_midnight_method)
        // A missing key falls back to "FAJR", but a stored string that names no MidnightMethod
        // constant makes valueOf throw IllegalArgumentException. The branches assume the first
        // constant is the sunrise rule and the second the fajr rule.
        settingsViewMidnightMethod.setLabelText(
            when (MidnightMethod.valueOf((viewModel.settingsRepository.prefs as CalculationPrefs).sharedPreferences.getString("midnight_time_method", "FAJR")!!).ordinal) {
                0 -> getString(R.string.sunrise)

                1 -> getString(R.string.fajr)

                else -> throw NoWhenBranchMatchedException()
            }
        )

        settingsViewMidnightMethod.setSettingsClickListener(
            SettingsClickListener(this, 2)
        )

        settingsViewHighLatMethod =
            view.findViewById(R.id.settings_view_high_lat_method)
        // This works like the midnight row, with default "ANGLE" and three ordinals: 0
        // angle-based, 1 one-seventh, 2 midnight. Unknown names or extra constants throw.
        settingsViewHighLatMethod.setLabelText(
            when (HighLatMethod.valueOf((viewModel.settingsRepository.prefs as CalculationPrefs).sharedPreferences.getString("high_lat_adj_method", "ANGLE")!!).ordinal) {
                0 -> getString(R.string.angle_based)

                1 -> getString(R.string.one_seventh)

                2 -> getString(R.string.midnight)

                else -> throw NoWhenBranchMatchedException()
            }
        )

        settingsViewHighLatMethod.setSettingsClickListener(
            SettingsClickListener(this, 3)
        )

        // The unit string is fetched once and shared by the label and the slider listener, so both
        // use the same suffix.
        val mtrs = getString(R.string.meters)

        settingsViewElevation =
            view.findViewById(R.id.settings_view_elevation)
        // The same stored integer is read twice, once as a float for the slider and once as text;
        // for example, 250 gives slider value 250.0 and a label of "250", a space, and the meters
        // string.
        settingsViewElevation.setValue((viewModel.settingsRepository.prefs as CalculationPrefs).sharedPreferences.getInt("terrain_meters", 0).toFloat())
        settingsViewElevation.setLabelText(
            (viewModel.settingsRepository.prefs as CalculationPrefs).sharedPreferences.getInt(
                "terrain_meters",
                0
            ).toString() + " " + mtrs
        )
        settingsViewElevation.setSettingsSliderListener(ElevationChangeListener(this, mtrs))

        // The custom-offsets row is not kept in a field because only its click listener, index 4,
        // is set.
        view.findViewById<SettingsView>(R.id.settings_view_custom_offsets)
            .setSettingsClickListener(
                SettingsClickListener(this, 4)
            )

        // The same value is applied to the four label rows and to the slider through setColor.
        val persistedColor = viewModel.asrTime

        settingsViewCalculationMethod.setLabelColor(persistedColor)
        settingsViewJuristicMethod.setLabelColor(persistedColor)
        settingsViewMidnightMethod.setLabelColor(persistedColor)
        settingsViewHighLatMethod.setLabelColor(persistedColor)
        settingsViewElevation.setColor(persistedColor)
    }

    companion object {
        const val DEFAULT_INDEX = 0
    }
}
