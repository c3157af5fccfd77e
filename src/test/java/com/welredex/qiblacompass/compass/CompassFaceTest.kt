/*
 * Checks the Qibla bearing that a CompassFace view computes from a location, the text it writes
 * into its degrees label and the dial's drawing settings. The view is built with the app theme
 * wrapped around the Robolectric application, so its themed attributes resolve without an
 * activity.
 */
package com.welredex.qiblacompass.compass

import android.location.Location
import android.view.ContextThemeWrapper
import com.welredex.islamprayertime.R
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.core.context.stopKoin
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class CompassFaceTest {
    @After
    fun stop() = stopKoin()

    @Test
    fun qiblaBearingIsTheRoundedGreatCircleBearingToTheKaaba() {
        val face = CompassFace(ContextThemeWrapper(RuntimeEnvironment.getApplication(), R.style.AppTheme), null)
        // Each call sets a new location on the same view and reads back the bearing it stored, so
        // the label check right after London sees London's value.
        fun bearingFrom(latitude: Double, longitude: Double): Float {
            face.setLocation(Location("test").apply { this.latitude = latitude; this.longitude = longitude })
            return face.bearing
        }
        // Published Qibla directions: London 119°, New York 58°, Jakarta 295° (= -65°).
        assertEquals(119f, bearingFrom(51.5074, -0.1278))
        assertEquals("119°", face.findViewById<android.widget.TextView>(R.id.degrees_bearing).text.toString())
        assertEquals(58f, bearingFrom(40.7128, -74.0060))
        assertEquals(-65f, bearingFrom(-6.2088, 106.8456))
        // The dial is drawn opaque; its speed limit sets the rotation's inertia.
        assertEquals(1f, face.dialView.alpha)
        assertEquals(10f, face.dialView.inertia)
    }
}
