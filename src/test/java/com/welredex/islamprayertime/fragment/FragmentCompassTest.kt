/*
 * Sets a stored place in London and feeds the compass fragment one flat accelerometer reading and
 * one magnetometer reading. It checks the Qibla bearing text, the current heading text, the Kaaba
 * tint and the target angles of the dial and the needle.
 */
package com.welredex.islamprayertime.fragment

import android.content.Context
import android.hardware.Sensor
import android.hardware.SensorManager
import com.welredex.islamprayertime.R
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertSame
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.core.context.stopKoin
import org.robolectric.RobolectricTestRunner
import start.TestApp
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.SensorEventBuilder
import org.robolectric.shadows.ShadowSensor
import kotlin.math.cos
import kotlin.math.sin

@RunWith(RobolectricTestRunner::class)
class FragmentCompassTest {
    @Before
    fun start() = TestApp.place(51.51, -0.13, "Europe/London")

    @After
    fun stop() = stopKoin()

    @Test
    fun turnsToTheQiblaOfTheStoredPlaceForTheDeviceHeading() {
        val sensors = shadowOf(TestApp.app.getSystemService(Context.SENSOR_SERVICE) as SensorManager)
        // Both sensors are added before the fragment is created, so they already exist whenever it
        // asks the sensor manager for them.
        val accelerometer = ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER).also(sensors::addSensor)
        val magnetometer = ShadowSensor.newInstance(Sensor.TYPE_MAGNETIC_FIELD).also(sensors::addSensor)
        val activity = TestApp.activity()
        val fragment = FragmentCompass()
        activity.supportFragmentManager.beginTransaction().add(android.R.id.content, fragment).commitNow()
        TestApp.idle()
        val face = fragment.qiblaCompass.compassFace
        assertEquals("119°", face.findViewById<android.widget.TextView>(R.id.degrees_bearing).text.toString())

        // The phone lies flat, its top pointing 119.3° east of north: it faces the Qibla.
        val heading = Math.toRadians(119.3)
        // Gravity along +z only means the screen faces up with no tilt.
        sensors.sendSensorEventToListeners(SensorEventBuilder.newBuilder().setSensor(accelerometer).setValues(floatArrayOf(0f, 0f, 9.81f)).build())
        // The field's horizontal part points north. At heading 0 it lies along +y, toward the
        // phone's top, and at 90° along −x. The −30 on z is its downward part.
        sensors.sendSensorEventToListeners(SensorEventBuilder.newBuilder().setSensor(magnetometer)
            .setValues(floatArrayOf((-30 * sin(heading)).toFloat(), (30 * cos(heading)).toFloat(), -30f)).setAccuracy(SensorManager.SENSOR_STATUS_ACCURACY_HIGH).build())
        TestApp.idle()
        assertEquals("119°", face.currentDegreesText.text.toString())
        assertSame(face.kaabaOnTint, face.kaabaImage.imageTintList)
        // The dial turns by minus the heading. The needle turns only by the small gap between the
        // 119° Qibla bearing and the 119.3° heading.
        assertEquals(-119.3f, face.dialView.targetAngle, 0.1f)
        assertEquals(-0.3f, face.needleView.targetAngle, 0.1f)
    }
}
