/*
 * Shows whether automatic location updates are on and lets the user switch them. onViewCreated
 * binds the views, colors them with the view model's getTimeZoneIndex value and sets the button
 * from isAutoLocationEnabled, while clicks go to LocationClickListener. When a child permission
 * dialog reports background location granted, the repository's auto location flag is set and
 * updateEnableState(true) redraws the button. The view model is scoped to the location settings
 * navigation graph, so destinations in that graph share one instance.
 */
package com.welredex.settings.location

import android.content.res.ColorStateList
import android.graphics.Color
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.appcompat.widget.AppCompatTextView
import androidx.appcompat.widget.Toolbar
import androidx.navigation.navGraphViewModels
import com.google.android.material.button.MaterialButton
import com.welredex.islamprayertime.R
import app.animation.AnimatedFragment
import app.location2.LocationClickListener
import app.location.AutoLocationManager
import app.location2.LocationViewModel
import app.permission.PermissionResult
import app.permission.PermissionStatus
import app.permission.PermissionType

class FragmentAutoUpdate : AnimatedFragment() {

    val viewModel: LocationViewModel by navGraphViewModels(R.id.nav_graph_location_settings)
    lateinit var textViewBackgroundEnabled: AppCompatTextView
    lateinit var textViewBackgroundWarning: AppCompatTextView
    lateinit var buttonEnable: MaterialButton

    /**
     * Keeps the button's label, its tint and the enabled message in step with one flag. It reads
     * the lateinit views, so it must not run before onViewCreated assigns them.
     */
    fun updateEnableState(isEnabled: Boolean) {
        if (isEnabled) {
            buttonEnable.text = getString(R.string.disable)
            buttonEnable.setBackgroundTintList(ColorStateList.valueOf(Color.GRAY))
            textViewBackgroundEnabled.visibility = View.VISIBLE
        } else {
            buttonEnable.text = getString(R.string.enable)
            buttonEnable.setBackgroundTintList(ColorStateList.valueOf(viewModel.getTimeZoneIndex()))
            textViewBackgroundEnabled.visibility = View.GONE
        }
    }

    override fun finishTransition() {}

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        return inflater.inflate(R.layout.fragment_auto_update, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        val toolbar = view.findViewById<Toolbar>(R.id.toolbar_auto_location)
        toolbar.setNavigationOnClickListener(LocationClickListener(this, 0))
        textViewBackgroundEnabled = view.findViewById<AppCompatTextView>(R.id.textview_auto_location_message_4)
        textViewBackgroundWarning = view.findViewById<AppCompatTextView>(R.id.textview_auto_location_message_2)
        textViewBackgroundEnabled.setTextColor(viewModel.getTimeZoneIndex())
        textViewBackgroundWarning.setTextColor(viewModel.getTimeZoneIndex())
        buttonEnable = view.findViewById(R.id.button_auto_location_enable)
        buttonEnable.setOnClickListener(LocationClickListener(this, 1))
        updateEnableState(viewModel.isAutoLocationEnabled())
        // Only results posted under "PERMISSION_REQUEST" through this fragment's child manager
        // arrive here. The listener is tied to this fragment's lifecycle.
        childFragmentManager.setFragmentResultListener(
            "PERMISSION_REQUEST",
            this
        ) { _, bundle ->
            // A granted background permission turns auto location on.
            val result = bundle.getParcelable<PermissionResult>("PERMISSION_REQUEST_RESULT")
            // A missing parcelable makes result null, so the safe call fails the check and nothing
            // changes. Any other permission type or a denial is also ignored.
            if (result?.permissionType == PermissionType.PERMISSION_BACKGROUND_LOCATION &&
                result.result == PermissionStatus.PERMISSION_GRANTED) {
                (viewModel.locationRepository as AutoLocationManager).setAutoLocationEnabled(true)
                updateEnableState(true)
            }
        }
    }

}
