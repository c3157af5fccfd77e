/*
 * Builds the settings screen from a fixed layout of nine icon rows. Each row gets a click listener
 * that carries the fragment and a distinct index from 0 to 8, so one listener type can tell the
 * rows apart. After wiring the clicks, it tints every row icon with one color from the view
 * model's subscription store and observes the shared sound state through a callback bound to this
 * fragment.
 */
package com.welredex.islamprayertime.fragment

import android.app.Application
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import androidx.fragment.app.activityViewModels
import androidx.lifecycle.Observer
import app.calendar.CalendarUiCallback
import app.calendar.SettingsClickListener
import app.prayer3.HomeViewModel
import com.welredex.islamprayertime.R
import com.welredex.settings.settingsview.SettingsViewWithIcon
import org.koin.core.component.KoinComponent

class FragmentSettings : Fragment(), KoinComponent {
    /**
     * Resolved lazily from the host activity's ViewModelStore, so its state is shared with other
     * fragments in that activity and it must not be read before the fragment is attached.
     */
    val viewModel : HomeViewModel by activityViewModels()
    /**
     * Every row field is lateinit and assigned only in onViewCreated; reading one earlier throws
     * UninitializedPropertyAccessException.
     */
    lateinit var settingsRowCalculation : SettingsViewWithIcon
    lateinit var settingsRowLocation: SettingsViewWithIcon
    lateinit var settingsRowDisplay: SettingsViewWithIcon
    lateinit var settingsRowHijri: SettingsViewWithIcon
    lateinit var settingsRowWidgets: SettingsViewWithIcon
    lateinit var settingsRowShare: SettingsViewWithIcon
    lateinit var settingsRowContact: SettingsViewWithIcon
    lateinit var settingsRowDonate: SettingsViewWithIcon
    lateinit var settingsRowPolicy: SettingsViewWithIcon

    companion object {
        /**
         * Index for the first row; the other rows pass the literal indexes 1 through 8.
         */
        const val defaultInt = 0
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {

        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        return inflater.inflate(R.layout.fragment_settings, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {

        // Each lookup must come before its setOnClickListener call, since the listener is set on
        // the field that was just assigned.
        settingsRowCalculation = view.findViewById(R.id.settings_row_calculation_settings)
        settingsRowCalculation.setOnClickListener(SettingsClickListener(this, defaultInt))
        settingsRowLocation = view.findViewById(R.id.settings_row_location)
        settingsRowLocation.setOnClickListener(SettingsClickListener(this, 1))
        settingsRowDisplay = view.findViewById(R.id.settings_row_display_options)
        settingsRowDisplay.setOnClickListener(SettingsClickListener(this, 2))
        settingsRowHijri = view.findViewById(R.id.settings_row_hijri_options)
        settingsRowHijri.setOnClickListener(SettingsClickListener(this, 3))
        settingsRowWidgets = view.findViewById(R.id.settings_row_widgets)
        settingsRowWidgets.setOnClickListener(SettingsClickListener(this, 4))
        settingsRowShare = view.findViewById(R.id.settings_row_share)
        settingsRowShare.setOnClickListener(SettingsClickListener(this, 5))
        settingsRowContact = view.findViewById(R.id.settings_row_contact)
        settingsRowContact.setOnClickListener(SettingsClickListener(this, 6))
        settingsRowDonate = view.findViewById(R.id.settings_row_donate)
        settingsRowDonate.setOnClickListener(SettingsClickListener(this, 7))
        settingsRowPolicy = view.findViewById(R.id.settings_row_policy)
        settingsRowPolicy.setOnClickListener(SettingsClickListener(this, 8))

        // Both branches pick the same entry of the color set
        val color = if (viewModel.subscriptionStore.isDarkTheme(viewModel.getApplication<Application>().applicationContext)) {
            viewModel.subscriptionStore.colors[2]
        } else {
            viewModel.subscriptionStore.colors[2]
        }

        // The same color goes to all nine rows.
        settingsRowCalculation.setIconTint(color)
        settingsRowLocation.setIconTint(color)
        settingsRowDisplay.setIconTint(color)
        settingsRowHijri.setIconTint(color)
        settingsRowWidgets.setIconTint(color)
        settingsRowShare.setIconTint(color)
        settingsRowContact.setIconTint(color)
        settingsRowDonate.setIconTint(color)
        settingsRowPolicy.setIconTint(color)

        // Bound to viewLifecycleOwner, so the observer is removed when the view is destroyed and
        // added again on the next onViewCreated, which avoids stacking duplicate callbacks.
        viewModel.soundStates.observe(viewLifecycleOwner, Observer(CalendarUiCallback(this,3)))

    }
}
