/*
 * Turns accelerometer and magnetometer readings into a smoothed compass heading and draws it on
 * the face of the listener, which is cast to QiblaCompass. Each sensor event stores its own axis
 * values and recomputes orientation from the newest pair. The azimuth is averaged over up to ten
 * readings, then throttled before the dial, needle, degree text and qibla icon are updated.
 * Magnetometer accuracy goes through a BehaviorSubject to a CompassCalibrationListener on the main
 * thread. start() must be called and listener set before any events are handled.
 */
package app.compass

import android.content.Context
import android.hardware.Sensor
import android.hardware.SensorEvent
import android.hardware.SensorEventListener
import android.hardware.SensorManager
import app.billing2.CompassCalibrationListener
import com.welredex.qiblacompass.compass.QiblaCompass
import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers
import io.reactivex.rxjava3.disposables.Disposable
import io.reactivex.rxjava3.schedulers.Schedulers
import io.reactivex.rxjava3.subjects.BehaviorSubject
import reporting.ErrorReporter
import java.util.Locale
import java.util.Objects

class CompassSensorListener(context: Context) : SensorEventListener {
    @JvmField var listener: CompassListener? = null

    val sensorManager = context.getSystemService(Context.SENSOR_SERVICE) as SensorManager
    private val accelerometer = sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER)
    private val magnetometer = sensorManager.getDefaultSensor(Sensor.TYPE_MAGNETIC_FIELD)

    /**
     * Latest magnetometer accuracy; a BehaviorSubject hands its most recent value to a new
     * subscriber.
     */
    private val usageList = BehaviorSubject.create<Int>()
    /**
     * Starts out disposed so the first start() can dispose it without effect.
     */
    var angleDispose = Disposable.disposed()
    /**
     * Ring of recent azimuth readings in radians, filled at index and averaged into average.
     */
    private val angleHistory = AngleBuffer()

    /**
     * Newest three-axis values of each sensor, kept so an event from one sensor can be combined
     * with the other's last reading.
     */
    private val accelerometerValues = FloatArray(3)
    private val magnetometerValues = FloatArray(3)

    private val rotationMatrix = FloatArray(9)
    private val inclinationMatrix = FloatArray(9)

    private val orientation = FloatArray(3)
    /**
     * Stays NaN until a rotation matrix has been computed; no views are updated until then.
     */
    var azimuth = Double.NaN

    /**
     * A missing sensor throws UnsupportedOperationException, but a failed registration is only
     * reported and the listener still subscribes.
     */
    fun start() {
        when (magnetometer) {
            null -> throw UnsupportedOperationException()
            else -> when (accelerometer) {
                null -> throw UnsupportedOperationException()
                else -> {
                    val accelerometerRegistered = sensorManager.registerListener(this, accelerometer, SensorManager.SENSOR_DELAY_UI)
                    val magneticRegistered = sensorManager.registerListener(this, magnetometer, SensorManager.SENSOR_DELAY_UI)
                    if (!accelerometerRegistered || !magneticRegistered)
                        ErrorReporter.getInstance().recordException(Exception("accelerometerRegistered = $accelerometerRegistered magneticRegistered = $magneticRegistered"))

                    // Drops the previous subscription so that calling start() again does not add a
                    // second subscriber.
                    angleDispose.dispose()
                    // accuracy updates, passed on only when they change
                    angleDispose = usageList.distinctUntilChanged()
                        .subscribeOn(Schedulers.computation())
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(CompassCalibrationListener(this, 2))
                }
            }
        }
    }

    override fun onAccuracyChanged(sensor: Sensor, accuracy: Int) {
    }

    override fun onSensorChanged(event: SensorEvent) {
        // Without a listener events are ignored, so the averaging ring does not fill.
        listener ?: return

        when (event.sensor.type) {
            Sensor.TYPE_ACCELEROMETER -> {
                System.arraycopy(event.values, 0, accelerometerValues, 0, 3)
                updateOrientation()
            }
            Sensor.TYPE_MAGNETIC_FIELD -> {
                System.arraycopy(event.values, 0, magnetometerValues, 0, 3)
                updateOrientation()

                // field strength, computed but not used
                val values = event.values
                Math.sqrt(Math.pow(values[0].toDouble(), 2.0) + Math.pow(values[1].toDouble(), 2.0) + Math.pow(values[2].toDouble(), 2.0))

                // Only magnetometer events carry accuracy; distinctUntilChanged in start() filters
                // repeats.
                usageList.onNext(event.accuracy)
            }
        }
    }

    /**
     * -1 makes the first time check pass at once.
     */
    private var lastUpdateTime = -1L
    private var lastNotifiedAzimuth = Double.NaN
    private fun updateOrientation() {
        // When getRotationMatrix returns false, azimuth keeps its last value and the views may
        // still be refreshed with it.
        if (SensorManager.getRotationMatrix(rotationMatrix, inclinationMatrix, accelerometerValues, magnetometerValues)) {
            SensorManager.getOrientation(rotationMatrix, orientation)

            // circular mean over the last 10 azimuth readings
            val buffer = angleHistory
            val index = buffer.index
            buffer.values[index] = orientation[0].toDouble()
            // Index wraps from 9 back to 0, and isFull then keeps count at 10.
            if (index == 9) {
                buffer.index = 0
                buffer.isFull = true
            } else {
                buffer.index = index + 1
            }
            // Before the first wrap, count is the number of readings so far, e.g. three readings
            // give index 3 and count 3.
            val count = if (!buffer.isFull) buffer.index else 10
            if (count == 1) {
                buffer.average = buffer.values[0]
            } else {
                // Sines and cosines are summed so readings either side of ±180° average correctly:
                // 179° and -179° give atan2(0, -2cos 1°) = 180°, not 0°.
                var sinSum = 0.0
                var cosSum = 0.0
                for (i in 0 until count) {
                    val angle = buffer.values[i]
                    sinSum += Math.sin(angle)
                    cosSum += Math.cos(angle)
                }
                buffer.average = Math.atan2(sinSum, cosSum)
            }
            // getOrientation gives azimuth in radians within -π..π, so this is degrees within
            // -180..180.
            azimuth = Math.toDegrees(buffer.average)
        }

        if (azimuth.isNaN().not()) {
            val azimuthToNotify = azimuth
            val diffTime = System.currentTimeMillis() - lastUpdateTime
            // At most one update per 50 ms, and only when the heading moved at least 0.5° from the
            // last one drawn.
            if (diffTime > 50) {
                if (lastNotifiedAzimuth.isNaN() || Math.abs(lastNotifiedAzimuth - azimuthToNotify) >= 0.5) {
                    lastNotifiedAzimuth = azimuthToNotify
                    val face = (listener as QiblaCompass).compassFace

                    // Shifts by the display rotation and wraps once, e.g. 170 + 90 = 260 becomes
                    // -100.
                    var heading = azimuthToNotify + face.displayRotation
                    if (heading <= -180.0) {
                        heading += 360.0
                    }
                    if (heading >= 180.0) {
                        heading -= 360.0
                    }

                    // highlight the icon when facing the qibla (the difference is taken the short
                    // way round, so 178° and -179° are 3° apart)
                    val qiblaIcon = face.kaabaImage
                    // Icon is tinted on while the heading is within 5° of the bearing.
                    if (Math.abs(face.bearing - heading).let { Math.min(it, 360 - it) } < 5.0) {
                        qiblaIcon.imageTintList = face.kaabaOnTint
                    } else {
                        qiblaIcon.imageTintList = face.kaabaOffTint
                    }

                    val locale = Locale.getDefault()
                    // toInt() truncates toward zero, so -100.7 is shown as -100.
                    face.currentDegreesText.text = String.format(locale, face.degreesFormat, String.format(Locale.getDefault(), "%d", heading.toInt()))

                    // Dial turns opposite to the heading.
                    face.dialView.setTargetAngle((-heading).toFloat())
                    val relative = (heading - face.bearing).toFloat()
                    // Relative angle is moved into 0..360 and negated, e.g. heading -100 and
                    // bearing 120 give -220, then 140, so the needle is set to -140.
                    face.needleView.setTargetAngle(-(if (relative < 0f) relative + 360 else relative))

                    // Set only after a drawn update, so skipped readings do not reset the 50 ms
                    // window.
                    lastUpdateTime = System.currentTimeMillis()
                }
            }
        }

    }
}
