/*
 * Hosts the whole qibla compass. It inflates the base, the face, a sensor warning and an animated
 * calibration hint, registers itself as the listener of the sensor controller taken from Koin, and
 * keeps itself square. updateDisplayRotation has to be called whenever the screen may have turned,
 * because it is the only code here that refreshes the face's displayRotation.
 */
package com.welredex.qiblacompass.compass

import android.content.Context
import android.os.Build
import android.util.AttributeSet
import android.view.Display
import android.view.LayoutInflater
import android.view.Surface
import android.widget.ImageView

import androidx.appcompat.widget.AppCompatTextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.hardware.display.DisplayManagerCompat

import coil.ImageLoader
import coil.decode.GifDecoder
import coil.decode.ImageDecoderDecoder
import coil.load

import app.compass.CompassListener
import compass.CompassRotationListener
import app.compass.CompassSensorListener

import org.koin.core.component.KoinComponent

import com.welredex.islamprayertime.R

class QiblaCompass(context: Context, attrs: AttributeSet?) : ConstraintLayout(context, attrs), CompassListener, KoinComponent {
    val compassController: CompassSensorListener = getKoin().get()
    val compassListener = CompassRotationListener(this)
    var compassFace: CompassFace
    var sensorWarning: AppCompatTextView
    @JvmField var calibrationWarning: ConstraintLayout
    private var calibrationWarningGif: ImageView

    init {
        val inflater = getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
        // attachToRoot is true, so the returned view is this layout itself, and the lookups below
        // search its children.
        val inflate = inflater.inflate(R.layout.layout_qibla_compass, this, true)
        val compassBase: CompassBase = inflate.findViewById(R.id.compass_base)
        compassFace = inflate.findViewById(R.id.compass_face)
        // Registers this view as the controller's listener, replacing any listener assigned
        // before.
        compassController.listener = this
        sensorWarning = inflate.findViewById(R.id.sensor_warning)
        calibrationWarning = inflate.findViewById(R.id.calibration_warning)
        calibrationWarningGif = inflate.findViewById(R.id.imageview_calibration_warning)
        // Animated GIF decoding: ImageDecoder on API 28+, GifDecoder below
        val imageLoader = ImageLoader.Builder(getContext())
            .components {
                if (Build.VERSION.SDK_INT >= 28) {
                    add(ImageDecoderDecoder.Factory())
                } else {
                    add(GifDecoder.Factory())
                }
            }
            .build()
        calibrationWarningGif.load(R.drawable.calibrate, imageLoader)
    }

    fun updateDisplayRotation() {
        // If the default display is missing, ROTATION_0 is used.
        val displayRotation: Int = DisplayManagerCompat.getInstance(this.context).getDisplay(Display.DEFAULT_DISPLAY)?.rotation
                ?: defaultRotation
        // Surface constants are indices, not angles, so ROTATION_90 becomes 90 degrees. ROTATION_0
        // falls to the else branch, which yields defaultRotation, whose value 0 means upright.
        compassFace.displayRotation = when (displayRotation) {
            Surface.ROTATION_90 -> 90
            Surface.ROTATION_180 -> 180
            Surface.ROTATION_270 -> 270
            else -> defaultRotation
        }
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        // Uses the smaller offered size for both sides, so 1080 by 1500 becomes 1080 by 1080 and
        // the round base stays square; a zero on either axis makes the view 0 by 0.
        val size: Int = MeasureSpec.getSize(widthMeasureSpec).coerceAtMost(MeasureSpec.getSize(heightMeasureSpec))
        val dimensionSpec = MeasureSpec.makeMeasureSpec(size, MeasureSpec.EXACTLY)
        super.onMeasure(dimensionSpec, dimensionSpec)
    }

    companion object {
        /**
         * Serves both as the fallback rotation index and as the 0 degree result.
         */
        private const val defaultRotation = Surface.ROTATION_0
    }
}
