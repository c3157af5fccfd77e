/*
 * Shows the juristic shadow-factor setting as three radio-style options (standard, Hanafi, custom)
 * plus a slider, reading the current factor from JuristicViewModel and writing each change
 * straight back to it. onCreateView inflates the layout, then onViewCreated binds the four views,
 * restores their state from the stored factor, wires the listeners and applies one shared color.
 * The slider is enabled only while the custom option is chosen; a factor of exactly 1 or 2 selects
 * a preset option, and any other value selects custom.
 */
package com.welredex.settings.calculationsettings

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.appcompat.widget.Toolbar
import androidx.fragment.app.viewModels
import base.BaseSettingsFragment
import com.welredex.settings.R
import com.welredex.settings.settingsview.SettingsViewWithRadioButton
import com.welredex.settings.settingsview.SettingsViewWithSlider
import viewmodel.JuristicViewModel

class FragmentJuristic :
    BaseSettingsFragment() {

        /**
         * Bound in onViewCreated; touching these before that call throws
         * UninitializedPropertyAccessException.
         */
        lateinit var settingsViewStandard: SettingsViewWithRadioButton
        lateinit var settingsViewHanafi: SettingsViewWithRadioButton
        lateinit var settingsViewCustom: SettingsViewWithRadioButton
        lateinit var settingsViewCustomValue: SettingsViewWithSlider

        /**
         * The viewModels delegate scopes this to the fragment, creating it on first access and
         * keeping it across configuration changes.
         */
        private val viewModel by viewModels<JuristicViewModel>()

        companion object{
            const val DEFAULT_VALUE: Int = 0
        }

        override fun onCreateView(
            inflater: LayoutInflater, container: ViewGroup?,
            savedInstanceState: Bundle?
        ) = inflater.inflate(R.layout.fragment_juristic, container, false)

        override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
            super.onViewCreated(view, savedInstanceState)

            view.findViewById<Toolbar>(R.id.topAppBar).setNavigationOnClickListener {
                i()
            }

            settingsViewStandard  = view.findViewById(R.id.settingsViewStandard)
            settingsViewHanafi = view.findViewById(R.id.settingsViewHanafi)
            settingsViewCustom = view.findViewById(R.id.settingsViewCustom)
            settingsViewCustomValue = view.findViewById(R.id.settingsViewCustomValue)

            // The slider and its label start at the stored factor even when a preset is chosen, so
            // a stored 2f shows the label 2.0 on a disabled slider.
            var customValue = viewModel.juristicFactor.get()

            settingsViewCustomValue.setLabelText(customValue.toString())
            settingsViewCustomValue.setValue(customValue)

            // 1 = standard shadow factor, 2 = Hanafi, anything else is a custom value
            val juristicValue = viewModel.juristicFactor.get()
            // Exact float equality: 1.0 picks standard and 2.0 picks Hanafi, while a value such as
            // 1.5 or 0 falls through to custom and enables the slider.
            if( juristicValue == 1f){
                settingsViewStandard.setChecked(true)
                settingsViewCustomValue.setEnabled(false)

            }else if( juristicValue == 2f){
                settingsViewHanafi.setChecked(true)
                settingsViewCustomValue.setEnabled(false)

            }else{
                settingsViewCustom.setChecked(true)
                settingsViewCustomValue.setEnabled(true)
            }

            // Unchecked callbacks are ignored, so only the option that becomes checked writes a
            // factor and updates the slider state.
            settingsViewStandard.setSettingsCheckChangedListener{ checked ->
                if (checked){
                    viewModel.juristicFactor.set(1f)
                    //cambiar la propiedad de custom value
                    settingsViewCustomValue.setEnabled(false)
                }
            }

            settingsViewHanafi.setSettingsCheckChangedListener{ checked ->
                if (checked){
                    viewModel.juristicFactor.set(2f)
                    //cambiar la propiedad de custom value
                    settingsViewCustomValue.setEnabled(false)
                }
            }

            // Selecting custom writes nothing by itself: the stored factor keeps its previous
            // preset value until the slider reports a change.
            settingsViewCustom.setSettingsCheckChangedListener{ checked ->
                if (checked){
                    //cambiar la propiedad de custom value
                    settingsViewCustomValue.setEnabled(true)
                }
            }

            // Each slider change is stored as a Float and replaces any preset value saved before.
            settingsViewCustomValue.setSettingsSliderListener{ value ->
                viewModel.juristicFactor.set(value.toFloat())
            }

            // One color from the view model's list tints all four controls; the list needs at
            // least three entries or this throws IndexOutOfBoundsException.
            val color = viewModel.colors[2]
            settingsViewStandard.setButtonColor(color)
            settingsViewHanafi.setButtonColor(color)
            settingsViewCustom.setButtonColor(color)
            settingsViewCustomValue.setColor(color)

        }

        override fun i() {

        }


}
