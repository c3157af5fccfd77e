/*
 * Builds the compass face from an inflated layout that holds a dial, a needle, a Kaaba image and
 * two degree labels, and tints them by theme. setLocation turns a device location into the bearing
 * toward the fixed destination and writes it to the bearing label. The views, tints, bearing and
 * displayRotation are public fields, and QiblaCompass writes displayRotation in degrees.
 */
package com.welredex.qiblacompass.compass

import android.content.Context
import android.content.res.ColorStateList
import android.location.Location
import android.util.AttributeSet
import android.view.View

import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat

import com.welredex.islamprayertime.R

import org.koin.core.component.KoinComponent

import app.preferences.AppPreferences

import java.util.Locale

import kotlin.math.roundToInt

class CompassFace(context: Context, attrs: AttributeSet?) : ConstraintLayout(context, attrs), KoinComponent {
    private val appPreferences: AppPreferences = getKoin().get()
    /**
     * Read before inflation; setLocation fills it with the bearing after turning it into a
     * locale-formatted integer string.
     */
    val degreesFormat: String
    val dialView: RotatingImageView
    val kaabaImage: AppCompatImageView
    val needleView: RotatingImageView
    private val bearingText: AppCompatTextView
    val currentDegreesText: AppCompatTextView
    var bearing = 0f
    private val destination: Location
    val kaabaOffTint: ColorStateList
    val kaabaOnTint: ColorStateList
    /**
     * Screen rotation in degrees, one of 0, 90, 180 or 270, as mapped by
     * QiblaCompass.updateDisplayRotation.
     */
    var displayRotation = 0

    init {
        degreesFormat = context.getString(R.string.degrees)
        View.inflate(context, R.layout.layout_compass_face, this)
        dialView = findViewById(R.id.compass_dial)
        needleView = findViewById(R.id.compass_needle)
        kaabaImage = findViewById(R.id.imageview_kaaba)
        bearingText = findViewById(R.id.degrees_bearing)
        currentDegreesText = findViewById(R.id.degrees_current)
        val themeColors = appPreferences.colors
        val needleColor: Int
        val bearingColor: Int
        val dialColor: Int
        // In the light theme the bearing colour equals the needle colour; in the dark theme it
        // takes a separate theme colour.
        if (appPreferences.isDarkTheme(getContext())) {
            needleColor = -1
            bearingColor = themeColors[5]
            dialColor = themeColors[1]
        } else {
            needleColor = themeColors[6]
            dialColor = themeColors[5]
            bearingColor = needleColor
        }
        dialView.imageTintList = ColorStateList.valueOf(ContextCompat.getColor(getContext(), R.color.color_compass_dial))
        kaabaOffTint = ColorStateList.valueOf(ContextCompat.getColor(getContext(), R.color.color_compass_kaaba_off))
        kaabaOnTint = ColorStateList.valueOf(bearingColor)
        // The Kaaba image starts with the off tint.
        kaabaImage.imageTintList = kaabaOffTint
        needleView.imageTintList = ColorStateList.valueOf(needleColor)
        bearingText.setTextColor(dialColor)
        currentDegreesText.setTextColor(needleColor)
        // Location of the Kaaba in Mecca
        destination = Location("Destination")
        destination.latitude = 21.4225
        destination.longitude = 39.8262
        destination.altitude = 277.0
        dialView.setSpeedLimit(10000.0f)
        needleView.setSpeedLimit(4000.0f)
    }

    fun setLocation(location: Location) {
        // bearingTo gives the initial great-circle bearing in degrees east of true north, in the
        // range -180 to 180, so westward results stay negative.
        bearing = location.bearingTo(destination)
        // Rounded to whole degrees, so 58.6 becomes 59 and -12.4 becomes -12, and the label and
        // the bearing field hold the same value.
        bearing = bearing.roundToInt().toFloat()
        bearingText.text = String.format(
            Locale.getDefault(),
            degreesFormat,
            String.format(Locale.getDefault(), "%d", bearing.toInt())
        )
    }
}
