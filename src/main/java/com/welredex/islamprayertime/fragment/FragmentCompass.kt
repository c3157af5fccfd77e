/*
 * Hosts a QiblaCompass view and starts and stops its display listener and sensor controller with
 * the fragment's resume and pause. It uses the activity-scoped HomeViewModel for theme colors and
 * the user location. onResume refreshes the rotation, registers the display listener, then starts
 * the controller; onPause unregisters both and disposes the angle subscription. qiblaCompass is
 * set in onViewCreated, which runs before the first onResume or onPause.
 */
package com.welredex.islamprayertime.fragment

import android.content.Context
import android.content.res.ColorStateList
import android.hardware.display.DisplayManager
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.fragment.app.Fragment
import androidx.fragment.app.activityViewModels
import com.welredex.islamprayertime.R
import com.welredex.qiblacompass.compass.QiblaCompass
import app.calendar.CalendarUiCallback
import app.prayer3.HomeViewModel
import org.koin.core.component.KoinComponent

class FragmentCompass : Fragment(), KoinComponent {

    lateinit var qiblaCompass: QiblaCompass

    val viewModel: HomeViewModel by activityViewModels()

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        return inflater.inflate(R.layout.fragment_compass, container, false)
    }


    override fun onPause() {
        super.onPause()
        // Stop display and sensor updates while the compass is hidden
        try {
            val displayManager = qiblaCompass.context.getSystemService(Context.DISPLAY_SERVICE) as DisplayManager
            displayManager.unregisterDisplayListener(qiblaCompass.compassListener)
        } catch (e: UnsupportedOperationException) {
        }
        val sensorListener = qiblaCompass.compassController
        // Any failure here is ignored so the subscription below is still disposed.
        try {
            sensorListener.sensorManager.unregisterListener(sensorListener)
        } catch (e: Exception) {
        }
        sensorListener.angleDispose.dispose()
    }

    override fun onResume() {
        super.onResume()
        // Refreshed first, since the display listener is unregistered while paused and no rotation
        // events arrive then.
        qiblaCompass.updateDisplayRotation()
        try {
            val displayManager = qiblaCompass.context.getSystemService(Context.DISPLAY_SERVICE) as DisplayManager
            // With a null handler, display callbacks are delivered on the calling thread's looper,
            // here the main thread.
            displayManager.registerDisplayListener(qiblaCompass.compassListener, null)
        } catch (e: UnsupportedOperationException) {
        }
        // Only UnsupportedOperationException is caught; any other failure from start() propagates
        // out of onResume.
        try {
            qiblaCompass.compassController.start()
        } catch (e: UnsupportedOperationException) {
            // No usable sensor: show the warning instead
            qiblaCompass.sensorWarning.visibility = View.VISIBLE
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        qiblaCompass = view.findViewById(R.id.qibla_compass)
        val bottomLayout: ConstraintLayout = view.findViewById(R.id.layout_compass_bottom)
        bottomLayout.backgroundTintList =
            ColorStateList.valueOf(viewModel.themeProvider.colors[6])
        // Tied to the view's lifecycle, so location updates stop reaching the callback once the
        // view is gone.
        viewModel.userLocation.observe(viewLifecycleOwner, CalendarUiCallback(this, 2)::invoke)
    }
}
