/*
 * Hosts the compass widget. It inflates its layout into itself, keeps the base and dial child
 * views, and records the default display's rotation in degrees and a fixed destination location.
 * It then registers itself as heading, calibration and sensor listener on the SensorReader fetched
 * through getKoin(). onMeasure forces a square size, setColor forwards to the base view, and
 * getSensorInfo reports whichever sensors the reader exposes.
 */
package com.welredex.compass.qibla

import O6.a_2
import android.content.Context
import android.hardware.display.DisplayManager
import android.location.Location
import android.util.AttributeSet
import android.view.Display.DEFAULT_DISPLAY
import android.view.LayoutInflater
import android.view.Surface.ROTATION_180
import android.view.Surface.ROTATION_270
import android.view.Surface.ROTATION_90
import android.view.View
import androidx.annotation.ColorInt
import androidx.annotation.UiThread
import androidx.constraintlayout.widget.ConstraintLayout
import com.welredex.compass.R
import kotlin.math.min
import listener.CompassListener
import sensor.CalibrationListener
import sensor.HeadingListener
import sensor.SensorInfo
import sensor.SensorListener
import sensor.SensorReader

class QiblaCompass(context: Context, attrs: AttributeSet?) : ConstraintLayout(context, attrs),
  HeadingListener, CalibrationListener, SensorListener, a_2 {
  private val sensorReader: SensorReader = getKoin().a.b.a(SensorReader::class) as SensorReader
  private var compassListener: CompassListener? = null
  private val baseView: CompassBase
  private val dialView: CompassDial
  private val displayRotation: Int
  private val destination: Location
  private var currentHeading = 0f

  init {
    val inflatedView = (context.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater)
      .inflate(R.layout.pluton, this, true)

    val display = (context.getSystemService(Context.DISPLAY_SERVICE) as DisplayManager)
      .getDisplay(DEFAULT_DISPLAY)

    // A null display or any other rotation value falls back to 0 degrees; ROTATION_90, for
    // example, maps to 90.
    displayRotation = when (display?.rotation) {
      ROTATION_90 -> 90
      ROTATION_270 -> 270
      ROTATION_180 -> 180
      else -> 0
    }

    baseView = inflatedView.findViewById(R.id.base)
    dialView = inflatedView.findViewById(R.id.dial)

    // The destination is built from literal coordinates and stays the same regardless of any
    // sensor or user input.
    destination = Location("PROVIDER_DESTINATION_TO").apply {
      latitude = 21.4225
      longitude = 39.8262
      altitude = 277.0
    }

    with(sensorReader) {
      headingListener = this@QiblaCompass
      calibrationListener = this@QiblaCompass
      sensorListener = this@QiblaCompass
    }
  }

  /**
   * Collects accelerometer, magnetometer and rotation-sensor details in that order, skipping any
   * the reader reports as null, so the result holds zero to three entries; toList returns a
   * read-only copy.
   */
  fun getSensorInfo(): List<SensorInfo> = mutableListOf<SensorInfo>()
      .apply {
          sensorReader.accelerometer?.let {
              add(SensorInfo(
                  name = it.name,
                  type = it.type,
                  vendor = it.vendor,
                  version = it.version))
          }

          sensorReader.magnetometer?.let {
              add(SensorInfo(
                  name = it.name,
                  type = it.type,
                  vendor = it.vendor,
                  version = it.version))
          }

          sensorReader.rotationSensor?.let {
              add(SensorInfo(
                  name = it.name,
                  type = it.type,
                  vendor = it.vendor,
                  version = it.version))
          }
      }
      .toList()

  override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
    var width = View.MeasureSpec.getSize(widthMeasureSpec)
    var height = View.MeasureSpec.getSize(heightMeasureSpec)
    // Both sides take the smaller of the two offered sizes and are passed on as EXACTLY, so a
    // 1080x1600 offer measures as 1080x1080. Spec modes are ignored, so an UNSPECIFIED spec of
    // size 0 yields a 0x0 view.
    width = min(width, height)
    height = width
    val squareWidthMeasureSpec = View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.EXACTLY)
    val squareHeightMeasureSpec = View.MeasureSpec.makeMeasureSpec(height, View.MeasureSpec.EXACTLY)
    super.onMeasure(squareWidthMeasureSpec, squareHeightMeasureSpec)
  }

  @UiThread
  fun setColor(@ColorInt color: Int) = baseView.setColor(color)

  /**
   * Only the most recently set listener is kept.
   */
  fun setCompassListener(listener: CompassListener) {
    compassListener = listener
  }
}
