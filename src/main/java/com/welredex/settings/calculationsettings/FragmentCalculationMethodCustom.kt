/*
 * Edits a custom prayer-time calculation: four sliders hold the Fajr angle, Maghrib angle, Isha
 * angle and Isha minutes, and two pairs of radio views choose how Maghrib (sunset or angle) and
 * Isha (angle or time) are derived. onViewCreated binds each view to a field, seeds it from the
 * CalculationPrefs shared preferences with a fallback default, and attaches a shared slider or
 * selection listener told apart by an integer index. It then tints every control with one color
 * and, last, parses the stored Maghrib and Isha method names by enum name to set the radio states,
 * which needs all eight fields already bound.
 */
package com.welredex.settings.calculationsettings

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.appcompat.widget.Toolbar
import androidx.fragment.app.viewModels
import app.animation.AnimatedFragment
import prayer.calculation.ui.CustomMethodSelectionListener
import prayer.calculation.ui.PrayerSettingsViewModel
import com.welredex.islamprayertime.R
import com.welredex.settings.settingsview.SettingsViewWithRadioButton
import com.welredex.settings.settingsview.SettingsViewWithSlider
import app.alarm.SettingsActionListener
import app.model.IshaMethod
import app.model.MaghribMethod
import settings.CalculationPrefs
import java.util.Locale

class FragmentCalculationMethodCustom : AnimatedFragment() {
    val viewModel: PrayerSettingsViewModel by viewModels()
    /**
     * Assigned from R.string.degrees in onViewCreated before any slider is seeded; formatDegrees
     * reads it, so calling that earlier fails on the uninitialized property.
     */
    lateinit var stringDegrees: String
    lateinit var settingsViewFajrAngle: SettingsViewWithSlider
    lateinit var settingsViewMaghribAngle: SettingsViewWithSlider
    lateinit var settingsViewIshaAngle: SettingsViewWithSlider
    lateinit var settingsViewIshaTime: SettingsViewWithSlider
    lateinit var settingsViewMaghribMethodAngle: SettingsViewWithRadioButton
    lateinit var settingsViewMaghribMethodSunset: SettingsViewWithRadioButton
    lateinit var settingsViewIshaMethodAngle: SettingsViewWithRadioButton
    lateinit var settingsViewIshaMethodTime: SettingsViewWithRadioButton
    override fun finishTransition() {}
    /**
     * Formats in two passes: the value is rounded to one decimal in the default locale, then that
     * text fills the single argument of the degrees pattern; 15.0f becomes "15.0" first, or "15,0"
     * where the locale uses a decimal comma.
     */
    fun formatDegrees(value: Float): String { val formatted = String.format(Locale.getDefault(), "%.1f", value); return String.format(Locale.getDefault(), stringDegrees, formatted)}
    /**
     * Keeps the two Maghrib radio views mutually exclusive; under SUNSET the angle slider stays
     * visible but disabled, so the stored angle is shown yet cannot be changed.
     */
    fun updateMaghribMethod(method: MaghribMethod) { when (method) {
        MaghribMethod.SUNSET -> { settingsViewMaghribMethodAngle.setChecked(false); settingsViewMaghribMethodSunset.setChecked(true); settingsViewMaghribAngle.setEnabled(false)}
        MaghribMethod.ANGLE -> { settingsViewMaghribMethodSunset.setChecked(false); settingsViewMaghribMethodAngle.setChecked(true); settingsViewMaghribAngle.setEnabled(true) } } }
    /**
     * Unlike Maghrib, the inactive Isha slider is set GONE, so it takes no layout space, instead
     * of being disabled.
     */
    fun updateIshaMethod(method: IshaMethod) { when (method) {
        IshaMethod.ANGLE -> { settingsViewIshaMethodAngle.setChecked(true); settingsViewIshaMethodTime.setChecked(false); settingsViewIshaAngle.setVisibility(View.VISIBLE); settingsViewIshaTime.setVisibility(View.GONE) }
        IshaMethod.TIME -> { settingsViewIshaMethodTime.setChecked(true); settingsViewIshaMethodAngle.setChecked(false); settingsViewIshaTime.setVisibility(View.VISIBLE); settingsViewIshaAngle.setVisibility(View.GONE) } } }
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? = inflater.inflate(R.layout.fragment_calculation_method_custom, container, false)
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        view.findViewById<Toolbar>(R.id.toolbar_calculation_settings_custom).apply { setNavigationOnClickListener { parentFragmentManager.popBackStack() } }
        stringDegrees = view.getContext().getString(R.string.degrees)

        // The second listener argument selects which setting the shared listener handles.
        (view.findViewById<SettingsViewWithSlider>(R.id.settings_view_custom_fajr_angle)).apply { this@FragmentCalculationMethodCustom.settingsViewFajrAngle = this
            // Fajr falls back to 15.0 degrees when nothing is stored; slider and label start from
            // the same value, and 0 is this slider's index in the shared slider listener.
            apply { var currentValue: Float = (viewModel.settingsRepository.prefs as CalculationPrefs).sharedPreferences.getFloat("custom_fajr_angle", 15.0f); setValue(currentValue); setLabelText(formatDegrees(currentValue)); setSettingsSliderListener(SettingsActionListener(this@FragmentCalculationMethodCustom , 0 )) }}

        (view.findViewById<SettingsViewWithRadioButton>(R.id.settings_view_custom_maghrib_method_angle)).apply { this@FragmentCalculationMethodCustom.settingsViewMaghribMethodAngle = this
            // Indices 0 and 1 are the Maghrib angle and sunset choices; 2 and 3 further down are
            // the Isha angle and time choices.
            setSettingsCheckChangedListener(CustomMethodSelectionListener(this@FragmentCalculationMethodCustom, 0) ) }

        (view.findViewById<SettingsViewWithRadioButton>(R.id.settings_view_custom_maghrib_method_sunset)).apply { this@FragmentCalculationMethodCustom.settingsViewMaghribMethodSunset = this
            setSettingsCheckChangedListener(CustomMethodSelectionListener(this@FragmentCalculationMethodCustom, 1)) }

        (view.findViewById<SettingsViewWithSlider>(R.id.settings_view_custom_maghrib_angle)).apply { this@FragmentCalculationMethodCustom.settingsViewMaghribAngle = this
            // Defaults to 4.0 degrees and is seeded even when the sunset method later disables
            // this slider.
            val currentValue: Float = (viewModel.settingsRepository.prefs as CalculationPrefs).sharedPreferences.getFloat("custom_maghrib_angle", 4.0f)
            setValue(currentValue); setLabelText(formatDegrees(currentValue)); setSettingsSliderListener(SettingsActionListener(this@FragmentCalculationMethodCustom, 1) ) }

        (view.findViewById<SettingsViewWithSlider>(R.id.settings_view_custom_isha_angle)).apply { this@FragmentCalculationMethodCustom.settingsViewIshaAngle = this
            // Defaults to 18.0 degrees and is seeded even if the time method later hides this
            // slider.
            val currentValue: Float = (viewModel.settingsRepository.prefs as CalculationPrefs).sharedPreferences.getFloat("custom_isha_angle", 18.0f)
            setValue(currentValue); setLabelText(formatDegrees(currentValue)); setSettingsSliderListener(SettingsActionListener(this@FragmentCalculationMethodCustom, 2)) }

        (view.findViewById<SettingsViewWithSlider>(R.id.settings_view_custom_isha_time)).apply { this@FragmentCalculationMethodCustom.settingsViewIshaTime = this
            // The Isha delay is stored as an int count of minutes, default 90; the slider takes it
            // as a float while the label shows the bare integer, so 90 appears as "90" without
            // degree text.
            val currentValue: Int = (viewModel.settingsRepository.prefs as CalculationPrefs).sharedPreferences.getInt("custom_isha_minutes", 90)
            setValue(currentValue.toFloat()); setLabelText(currentValue.toString()); setSettingsSliderListener(SettingsActionListener(this@FragmentCalculationMethodCustom, 3))}

        (view.findViewById<SettingsViewWithRadioButton>(R.id.settings_view_custom_isha_method_angle)).apply { this@FragmentCalculationMethodCustom.settingsViewIshaMethodAngle = this
            setSettingsCheckChangedListener(CustomMethodSelectionListener(this@FragmentCalculationMethodCustom, 2) ) }
        (view.findViewById<SettingsViewWithRadioButton>(R.id.settings_view_custom_isha_method_time)).apply { this@FragmentCalculationMethodCustom.settingsViewIshaMethodTime = this
            setSettingsCheckChangedListener(CustomMethodSelectionListener(this@FragmentCalculationMethodCustom, 3)) }

        // The single color from viewModel.asrTime tints the sliders through setColor and the radio
        // views through setButtonColor.
        val color : Int = viewModel.asrTime;
        settingsViewFajrAngle.setColor(color); settingsViewMaghribAngle.setColor(color); settingsViewIshaAngle.setColor(color)
        settingsViewIshaTime.setColor(color); settingsViewMaghribMethodAngle.setButtonColor(color)
        settingsViewMaghribMethodSunset.setButtonColor(color); settingsViewIshaMethodAngle.setButtonColor(color)
        settingsViewIshaMethodTime.setButtonColor(color)

        (viewModel.settingsRepository.prefs as CalculationPrefs).sharedPreferences.getString("maghrib_method_custom", "SUNSET")!!.let { method -> updateMaghribMethod(MaghribMethod.valueOf(method)) }
        (viewModel.settingsRepository.prefs as CalculationPrefs).sharedPreferences.getString("isha_method_custom", "ANGLE")!!.let { method -> updateIshaMethod(IshaMethod.valueOf(method)) }
    }
}
