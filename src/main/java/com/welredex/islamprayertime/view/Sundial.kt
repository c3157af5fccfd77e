/*
 * Draws a round 24-hour prayer-time dial as a custom FrameLayout: a shadowed base ring, a ring of
 * labelled prayer markers, a clock face with a darkened night sector, and a rotating hand for the
 * current time. The public nullable PrayerDto fields are read by updatePositions, which turns each
 * time of day into a canvas angle and an (x, y) point on the middle circle; onDraw then paints
 * everything from those cached values. onSizeChanged builds all geometry, bitmaps and text paths
 * and ends by calling updatePositions, so it must run before the first onDraw. Colors come from
 * AppPreferences and resources in init, and the 12- or 24-hour face choice from PrayerPreferences,
 * both resolved through Koin.
 */
package com.welredex.islamprayertime.view

import android.content.Context
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Matrix
import android.graphics.Paint
import android.graphics.Path
import android.graphics.PorterDuff
import android.graphics.PorterDuffColorFilter
import android.graphics.PorterDuffXfermode
import android.graphics.Rect
import android.graphics.RectF
import android.graphics.SweepGradient
import android.graphics.Typeface
import android.util.AttributeSet
import android.view.View
import android.widget.FrameLayout
import androidx.core.content.ContextCompat
import androidx.core.content.res.ResourcesCompat
import androidx.core.graphics.drawable.toBitmap
import com.welredex.islamprayertime.R
import org.koin.core.component.KoinComponent
import org.koin.core.component.get
import java.time.ZonedDateTime
import java.time.temporal.ChronoField
import kotlin.math.PI
import kotlin.math.abs
import kotlin.math.cos
import kotlin.math.min
import kotlin.math.sin
import app.model.Prayer
import app.prayer3.PrayerDto
import prayer.prefs.PrayerPreferences
import app.geo.dpToPx
import app.preferences.AppPreferences

/**
 * Everything is drawn in onDraw rather than by child views; KoinComponent supplies the get<>()
 * calls used for the preference objects.
 */
class Sundial(context: Context, attrs: AttributeSet?) : FrameLayout(context, attrs), KoinComponent {
    /**
     * Thickness of each ring band, set to 8.5% of the view width in onSizeChanged; it drives the
     * insets, the icon sizes and the label radius.
     */
    var ringWidth = 0F
    /**
     * Length of the circle the labels run along, used to turn a label's pixel width into degrees
     * of rotation.
     */
    var ringCircumference = 0F
    var sunIcon: Bitmap? = null
    var moonIcon: Bitmap? = null

    /**
     * Center of the dial, written in onSizeChanged and read by updatePositions and every rotate or
     * drawCircle call.
     */
    var centerX = 0F
    var centerY = 0F
    /**
     * Marker centers on the middle circle, one pair per prayer, recomputed in updatePositions from
     * the matching angle and middleRadius.
     */
    var fajrCircleX = 0F
    var fajrCircleY = 0F
    var sunriseCircleX = 0F
    var sunriseCircleY = 0F
    var dhuhrCircleX = 0F
    var dhuhrCircleY = 0F
    var asrCircleX = 0F
    var asrCircleY = 0F
    var maghribCircleX = 0F
    var maghribCircleY = 0F
    var ishaCircleX = 0F
    var ishaCircleY = 0F
    var midnightCircleX = 0F
    var midnightCircleY = 0F
    var lastThirdCircleX = 0F
    var lastThirdCircleY = 0F
    var tahajjudCircleX = 0F
    var tahajjudCircleY = 0F
    /**
     * Degrees of the night sector, drawn clockwise from sunsetAngle; see the worked example in
     * updatePositions.
     */
    var arcSweep = 0F

    /**
     * Canvas angles in degrees, already shifted by 90 so that 0 is 3 o'clock and 90 is 6 o'clock,
     * where midnight sits.
     */
    var nowAngle = 0F
    var sunriseAngle = 0F
    var sunsetAngle = 0F
    var fajrAngle = 0F
    var dhuhrAngle = 0F
    var asrAngle = 0F
    var maghribAngle = 0F
    var ishaAngle = 0F
    var midnightAngle = 0F
    var lastThirdAngle = 0F
    var tahajjudAngle = 0F
    /**
     * Built in onSizeChanged from drawables; onDraw reads them, so they must be set before the
     * first draw.
     */
    lateinit var clockBaseBitmap: Bitmap
    lateinit var clockFaceBitmap: Bitmap
    lateinit var clockHandBitmap: Bitmap
    /**
     * Radii of the outer, middle and inner circles, each half the width of the matching bounds
     * rectangle.
     */
    var outerRadius = 1F
    var middleRadius = 1F
    var innerRadius = 1F
    /**
     * Placeholder rectangles until onSizeChanged replaces them with the nested outer, middle, face
     * and hand bounds.
     */
    var outerBounds = RectF(0F, 0F, 10F, 10F)
    var middleBounds = RectF(0F, 0F, 10F, 10F)
    var faceBounds = RectF(0F, 0F, 10F, 10F)
    var handBounds = RectF(0F, 0F, 10F, 10F)
    /**
     * Full circles at the label radius: the outer one runs clockwise and serves labels in the top
     * half, the inner one counter-clockwise and serves the bottom half.
     */
    var outerTextPath = Path()
    var innerTextPath = Path()
    /**
     * Twelve increasing stops ending at 1, roughly every twelfth of a turn; they double as the
     * shadow gradient positions, so the color array must also hold twelve entries.
     */
    val markerPositions = floatArrayOf(0.083F, 0.166F, 0.249F, 0.332F, 0.415F, 0.5F, 0.583F, 0.666F, 0.749F, 0.832F, 0.915F, 1F)
    val markerRadius = (dpToPx(3)).toFloat()
    val textPaint = Paint(Paint.ANTI_ALIAS_FLAG)
    val fillPaint = Paint(Paint.ANTI_ALIAS_FLAG or Paint.DITHER_FLAG or Paint.FILTER_BITMAP_FLAG)
    val textBounds = Rect()
    private val textSizeDp = 11
    private val textSize = dpToPx(textSizeDp).toFloat()
    /**
     * Vertical shifts for labels on the outer and inner text paths, derived once from sample text
     * height in init.
     */
    val outerTextOffset: Float
    val innerTextOffset: Float
    val monochromeFilter: PorterDuffColorFilter
    val handFilter: PorterDuffColorFilter
    val markerFilter: PorterDuffColorFilter
    val secondaryAccentColor: Int
    val accentColor: Int
    val backgroundColor: Int
    /**
     * Twelve colors for the sweep gradient that tints the base ring, paired one-to-one with
     * shadowGradientPositions.
     */
    val shadowGradientColors: IntArray
    private val shadowGradientPositions = markerPositions
    val cardColor: Int
    val darkColor: Int
    /**
     * Resolved from Koin at construction; only is24HourFormat is read, in onSizeChanged.
     */
    val settings: PrayerPreferences = get<PrayerPreferences>()

    companion object {
        const val ZERO = 0
    }

    /**
     * Times to plot; a null entry is neither repositioned nor drawn, and sunset only feeds the
     * night arc.
     */
    var fajr: PrayerDto? = null
    var sunrise: PrayerDto? = null
    var dhuhr: PrayerDto? = null
    var asr: PrayerDto? = null
    var sunset: PrayerDto? = null
    var maghrib: PrayerDto? = null
    var isha: PrayerDto? = null
    var midnight: PrayerDto? = null
    var lastThird: PrayerDto? = null
    var tahajjud: PrayerDto? = null
    var primaryStyle: Prayer? = null
    var secondaryStyle: Prayer? = null

    init {
        val appPreferences = get<AppPreferences>()
        // A ViewGroup skips onDraw by default; this turns drawing back on so the dial is painted.
        setWillNotDraw(false)
        setLayerType(View.LAYER_TYPE_SOFTWARE, null)
        // The palette indices used depend on the theme, so accent and secondary accent swap
        // sources between dark and light modes.
        val colorArray = appPreferences.colors
        if (appPreferences.isDarkTheme(context)) {
            secondaryAccentColor = colorArray[6]
            accentColor = colorArray[2]
        } else {
            secondaryAccentColor = colorArray[5]
            accentColor = colorArray[6]
        }
        backgroundColor = ContextCompat.getColor(context, R.color.main_app_background_color)
        val darkShadowBottomLeft = ContextCompat.getColor(context, R.color.sundial_base_shadow_dark)
        val mediumDarkShadowLeft = ContextCompat.getColor(context, R.color.sundial_base_shadow_medium_dark)
        val lighterShadowLeft = ContextCompat.getColor(context, R.color.sundial_base_shadow_light)
        val lightShadowRight = ContextCompat.getColor(context, R.color.sundial_base_shadow_light)
        // The sequence is mirrored around the middle stops, going dark, through background, to
        // light and back, so the shading is symmetric across the sweep.
        shadowGradientColors = intArrayOf(
            darkShadowBottomLeft,
            darkShadowBottomLeft,
            mediumDarkShadowLeft,
            backgroundColor,
            lighterShadowLeft,
            lightShadowRight,
            lightShadowRight,
            lightShadowRight,
            lighterShadowLeft,
            backgroundColor,
            mediumDarkShadowLeft,
            darkShadowBottomLeft)
        cardColor = ContextCompat.getColor(context, R.color.main_app_card_color)
        darkColor = ContextCompat.getColor(context, R.color.sundial_color_dark)
        val monochromeColor = ContextCompat.getColor(context, R.color.monochrome)
        val textColorPrimary = ContextCompat.getColor(context, R.color.text_color_headline)
        val shadowColor = ContextCompat.getColor(context, R.color.sundial_shadow)
        // SRC_ATOP recolors only the opaque pixels of a bitmap, keeping its shape while replacing
        // its color.
        monochromeFilter = PorterDuffColorFilter(monochromeColor, PorterDuff.Mode.SRC_ATOP)
        handFilter = PorterDuffColorFilter(accentColor, PorterDuff.Mode.SRC_ATOP)
        markerFilter = PorterDuffColorFilter(textColorPrimary, PorterDuff.Mode.SRC_ATOP)
        // Several names are measured together only to get one text height, so every label shares
        // the same vertical offset whatever its own glyphs are.
        val boundsText =
                getResources().getString(R.string.fajr) +
                        getResources().getString(R.string.sunrise) +
                        getResources().getString(R.string.maghrib) +
                        getResources().getString(R.string.midnight)
        textPaint.color = monochromeColor
        textPaint.textSize = textSize
        textPaint.typeface = Typeface.create(Typeface.DEFAULT, Typeface.ITALIC)
        textPaint.getTextBounds(boundsText, ZERO, boundsText.length, textBounds)
        // Setting the color also sets alpha, so the alpha has to be set after the color or it
        // would be lost.
        textPaint.alpha = 140
        // Half and a quarter of the measured height; with an 8 px high sample the outer offset is
        // 4 px and the inner 2 px.
        outerTextOffset = (textBounds.height() / 2F)
        innerTextOffset = (textBounds.height() / 4F)
    }

    /**
     * Converts all stored times and the current clock into shifted canvas angles and marker
     * points; it relies on centerX, centerY and middleRadius from onSizeChanged.
     */
    fun updatePositions() {
        // update clock values
        val now = ZonedDateTime.now()
        // MINUTE_OF_DAY over 60 gives hours, over 24 the fraction of a day; at 15:00 that is 900 /
        // 60 / 24 = 0.625, or 225 degrees before the shift.
        val minutesFraction = (now.getLong(ChronoField.MINUTE_OF_DAY) / 60F) / 24F
        nowAngle = (minutesFraction * 360F)
        // update ring positions
        sunrise?.time?.let { sunriseAngle = ((it / 1440F) * 360F) }
        sunset?.time?.let { sunsetAngle = ((it / 1440F) * 360F) }
        fajr?.time?.let { fajrAngle = ((it / 1440F) * 360F) }
        lastThird?.time?.let { lastThirdAngle = ((it / 1440F) * 360F) }
        midnight?.time?.let { midnightAngle = ((it / 1440F) * 360F) }
        tahajjud?.time?.let { tahajjudAngle = ((it / 1440F) * 360F) }
        isha?.time?.let { ishaAngle = ((it / 1440F) * 360F) }
        maghrib?.time?.let { maghribAngle = ((it / 1440F) * 360F) }
        asr?.time?.let { asrAngle = ((it / 1440F) * 360F) }
        dhuhr?.time?.let { dhuhrAngle = ((it / 1440F) * 360F) }

        // Computed before the shift, because both ends move by the same 90 degrees. With sunrise
        // at 06:00 (90) and sunset at 18:00 (270), the sweep is |360 − 270 + 90| = 180, half the
        // dial.
        arcSweep = abs(360 - sunsetAngle + sunriseAngle)
        // canvas angles start at 3 o'clock and run clockwise; shift by 90 degrees so that midnight is at the bottom
        sunriseAngle = if (sunriseAngle + 90F >= 360F) sunriseAngle + 90F - 360F else sunriseAngle + 90F
        dhuhrAngle = if (dhuhrAngle + 90F >= 360F) dhuhrAngle + 90F - 360F else dhuhrAngle + 90F
        fajrAngle = if (fajrAngle + 90F >= 360F) fajrAngle + 90F - 360F else fajrAngle + 90F
        asrAngle = if (asrAngle + 90F >= 360F) asrAngle + 90F - 360F else asrAngle + 90F
        sunsetAngle = if (sunsetAngle + 90F >= 360F) sunsetAngle + 90F - 360F else sunsetAngle + 90F
        maghribAngle = if (maghribAngle + 90F > 360F) maghribAngle + 90F - 360F else maghribAngle + 90F
        ishaAngle = if (ishaAngle + 90F >= 360F) ishaAngle + 90F - 360F else ishaAngle + 90F
        lastThirdAngle = if (lastThirdAngle + 90F >= 360F) lastThirdAngle + 90F - 360F else lastThirdAngle + 90F
        midnightAngle = if (midnightAngle + 90F >= 360F) midnightAngle + 90F - 360F else midnightAngle + 90F
        tahajjudAngle = if (tahajjudAngle + 90F >= 360F) tahajjudAngle + 90F - 360F else tahajjudAngle + 90F
        // For 15:00 the hand angle becomes 225 + 90 = 315, which is up and to the right on screen.
        nowAngle = if (nowAngle + 90F >= 360F) nowAngle + 90F - 360F else nowAngle + 90F
        val relativeCurrentTime = nowAngle.toDouble()
        // position of each time on the middle circle
        @Suppress("UNUSED_VARIABLE")
        val cosOfRadianToCurrentTime = cos((Math.PI * relativeCurrentTime) / 180F)

        @Suppress("UNUSED_VARIABLE")
        val sinOfRadianToCurrentTime = sin((Math.PI * relativeCurrentTime) / 180F)
        // Polar to screen coordinates: degrees to radians, then cos for x and sin for y. With y
        // growing downward, an angle of 90 lands directly below the center.
        fajrCircleX = (centerX + (middleRadius * cos((PI * fajrAngle) / 180))).toFloat()
        fajrCircleY = (centerY + (middleRadius * sin((PI * fajrAngle) / 180))).toFloat()
        sunriseCircleX = (centerX + (middleRadius * cos((PI * sunriseAngle) / 180))).toFloat()
        sunriseCircleY = (centerY + (middleRadius * sin((PI * sunriseAngle) / 180))).toFloat()

        dhuhrCircleX = (centerX + (middleRadius * cos((PI * dhuhrAngle) / 180))).toFloat()
        dhuhrCircleY = (centerY + (middleRadius * sin((PI * dhuhrAngle) / 180))).toFloat()
        asrCircleX = (centerX + (middleRadius * cos((PI * asrAngle) / 180))).toFloat()
        asrCircleY = (centerY + (middleRadius * sin((PI * asrAngle) / 180))).toFloat()

        maghribCircleX = (centerX + (middleRadius * cos((PI * maghribAngle) / 180))).toFloat()
        maghribCircleY = (centerY + (middleRadius * sin((PI * maghribAngle) / 180))).toFloat()
        ishaCircleX = (centerX + (middleRadius * cos((PI * ishaAngle) / 180))).toFloat()
        ishaCircleY = (centerY + (middleRadius * sin((PI * ishaAngle) / 180))).toFloat()

        midnightCircleX =
            (centerX + (middleRadius * cos((PI * midnightAngle) / 180))).toFloat()
        midnightCircleY =
            (centerY + (middleRadius * sin((PI * midnightAngle) / 180))).toFloat()
        lastThirdCircleX =
            (centerX + (middleRadius * cos((PI * lastThirdAngle) / 180))).toFloat()
        lastThirdCircleY =
            (centerY + (middleRadius * sin((PI * lastThirdAngle) / 180))).toFloat()
        tahajjudCircleX =
            (centerX + (middleRadius * cos((PI * tahajjudAngle) / 180))).toFloat()
        tahajjudCircleY =
            (centerY + (middleRadius * sin((PI * tahajjudAngle) / 180))).toFloat()
    }

    /**
     * Painting order sets the layering: base, outer and middle disks, night sector, face, inner
     * disk, inner night sector, hand, hub, then markers, icons and labels on top. The shared
     * fillPaint is reconfigured between steps, so each filter or alpha change must be undone
     * before the next shape uses it.
     */
    override fun onDraw(canvas: Canvas) {
        canvas.drawBitmap(clockBaseBitmap, outerBounds.left, outerBounds.top, null)
        val heavyPaint = fillPaint
        heavyPaint.style = Paint.Style.FILL
        heavyPaint.color = backgroundColor
        // The outer disk in background color covers the base bitmap's center and leaves only its
        // shadowed rim visible.
        canvas.drawCircle(centerX, centerY, outerRadius, heavyPaint)
        heavyPaint.color = secondaryAccentColor
        canvas.drawCircle(centerX, centerY, middleRadius, heavyPaint)
        heavyPaint.color = darkColor
        // After the shift, the example sunset of 270 becomes 0 and sunrise 180, so a 180 degree
        // sweep from 0 runs clockwise through the bottom and shades the night half.
        canvas.drawArc(faceBounds, sunsetAngle, arcSweep, true, heavyPaint)
        // The face bitmap is drawn in the monochrome color at alpha 190 over the night sector.
        heavyPaint.colorFilter = monochromeFilter
        heavyPaint.alpha = 190
        canvas.drawBitmap(clockFaceBitmap, faceBounds.left, faceBounds.top, heavyPaint)
        heavyPaint.colorFilter = null
        // Assigning a color resets alpha to that color's own, which clears the 190 used for the
        // face.
        heavyPaint.color = cardColor
        canvas.drawCircle(centerX, centerY, innerRadius, heavyPaint)
        heavyPaint.color = darkColor
        heavyPaint.alpha = 100
        // A second, translucent night sector on the inner disk, using the same start and sweep as
        // the face arc.
        canvas.drawArc(handBounds, sunsetAngle, arcSweep, true, heavyPaint)
        heavyPaint.colorFilter = handFilter
        heavyPaint.alpha = 255
        canvas.save()
        // nowAngle was shifted by +90, so rotating by nowAngle − 90 applies the raw time-of-day
        // angle; at 00:00 the hand bitmap keeps its unrotated orientation.
        canvas.rotate(nowAngle - 90, centerX, centerY)
        canvas.drawBitmap(clockHandBitmap, faceBounds.left, faceBounds.top, heavyPaint)
        canvas.restore()
        heavyPaint.colorFilter = null
        heavyPaint.color = accentColor
        // Center hub, one and a half times the size of a marker dot.
        canvas.drawCircle(centerX, centerY, markerRadius * 1.5F, heavyPaint)
        heavyPaint.style = Paint.Style.FILL
        heavyPaint.color = accentColor
        // Every label block follows the same steps: draw the dot, measure the name, then rotate
        // the canvas so the text centers on the marker angle.
        fajr?.let { prayerItem ->
            if (prayerItem.isVisible) {
                canvas.drawCircle(fajrCircleX, fajrCircleY, markerRadius, heavyPaint)
                canvas.save()
                textPaint.getTextBounds(
                    prayerItem.displayName,
                    ZERO,
                    prayerItem.displayName.length,
                    textBounds)
                // Half the label's width expressed in degrees of the ring; a 60 px label on a 2464
                // px ring gives 60 / 2464 × 360 / 2 ≈ 4.4 degrees.
                val deltaRotation = ((textBounds.width() / ringCircumference) * 360 / 2)
                // Both text paths start at the 0 degree point. The counter-clockwise path, rotated
                // to angle + delta, runs back through the marker angle. The clockwise path,
                // rotated to angle − delta, runs forward through it. Either way the text is
                // centered on the marker and reads upright in its half.
                if (fajrAngle < 180F) { // text is in bottom-facing half-circle
                    canvas.rotate(fajrAngle + deltaRotation, centerX, centerY)
                    canvas.drawTextOnPath(
                        prayerItem.displayName, innerTextPath, 0F, innerTextOffset, textPaint)
                } else { // text is in top-facing half-circle
                    canvas.rotate(fajrAngle - deltaRotation, centerX, centerY)
                    canvas.drawTextOnPath(
                        prayerItem.displayName, outerTextPath, 0F, outerTextOffset, textPaint)
                }
                canvas.restore()
            }
        }
        // The sunrise dot and sun icon depend only on sunrise being non-null, not on isVisible,
        // and need sunIcon from onSizeChanged.
        if (sunrise != null) {
            canvas.drawCircle(
                sunriseCircleX,
                sunriseCircleY,
                markerRadius,
                heavyPaint)
            heavyPaint.colorFilter = markerFilter
            heavyPaint.alpha = 140
            canvas.save()
            canvas.rotate(sunriseAngle, centerX, centerY)
            // The icon is placed on the 3 o'clock radius inside the outer ring band, then carried
            // to the sunrise angle by the rotation around the center.
            canvas.drawBitmap(
                sunIcon!!,
                centerX + outerRadius - (ringWidth - (sunIcon!!.height / 2)),
                centerY - (sunIcon!!.width / 2F),
                heavyPaint)
            // The filter and alpha are reset before restore so the next marker dot draws in the
            // plain accent color.
            heavyPaint.colorFilter = null
            heavyPaint.alpha = 255
            canvas.restore()
        }
        // Same dot-and-label steps as fajr, using dhuhr's angle and point.
        dhuhr?.let { prayerItem ->
            if (prayerItem.isVisible) {
                canvas.drawCircle(dhuhrCircleX, dhuhrCircleY, markerRadius, heavyPaint)
                canvas.save()
                textPaint.getTextBounds(
                    prayerItem.displayName,
                    ZERO,
                    prayerItem.displayName.length,
                    textBounds)
                val deltaRotation = ((textBounds.width() / ringCircumference) * 360 / 2)
                if (dhuhrAngle < 180F) { // text is in bottom-facing half-circle
                    canvas.rotate(dhuhrAngle + deltaRotation, centerX, centerY)
                    canvas.drawTextOnPath(
                        prayerItem.displayName, innerTextPath, 0F, innerTextOffset, textPaint)
                } else { // text is in top-facing half-circle
                    canvas.rotate(dhuhrAngle - deltaRotation, centerX, centerY)
                    canvas.drawTextOnPath(
                        prayerItem.displayName, outerTextPath, 0F, outerTextOffset, textPaint)
                }
                canvas.restore()
            }
        }
        asr?.let { prayerItem ->
            if (prayerItem.isVisible) {
                canvas.drawCircle(asrCircleX, asrCircleY, markerRadius, heavyPaint)
                canvas.save()
                textPaint.getTextBounds(
                    prayerItem.displayName,
                    ZERO,
                    prayerItem.displayName.length,
                    textBounds)
                val deltaRotation = ((textBounds.width() / ringCircumference) * 360 / 2)
                if (asrAngle < 180F) { // text is in bottom-facing half-circle
                    canvas.rotate(asrAngle + deltaRotation, centerX, centerY)
                    canvas.drawTextOnPath(
                        prayerItem.displayName, innerTextPath, 0F, innerTextOffset, textPaint)
                } else { // text is in top-facing half-circle
                    canvas.rotate(asrAngle - deltaRotation, centerX, centerY)
                    canvas.drawTextOnPath(
                        prayerItem.displayName, outerTextPath, 0F, outerTextOffset, textPaint)
                }
                canvas.restore()
            }
        }
        maghrib?.let { prayerItem ->
            if (prayerItem.isVisible) {
                canvas.drawCircle(maghribCircleX, maghribCircleY, markerRadius, heavyPaint)
                canvas.save()
                textPaint.getTextBounds(
                    prayerItem.displayName,
                    ZERO,
                    prayerItem.displayName.length,
                    textBounds)
                val deltaRotation = ((textBounds.width() / ringCircumference) * 360 / 2)
                if (maghribAngle < 180F) { // text is in bottom-facing half-circle
                    canvas.rotate(maghribAngle + deltaRotation, centerX, centerY)
                    canvas.drawTextOnPath(
                        prayerItem.displayName, innerTextPath, 0F, innerTextOffset, textPaint)
                } else { // text is in top-facing half-circle
                    canvas.rotate(maghribAngle - deltaRotation, centerX, centerY)
                    canvas.drawTextOnPath(
                        prayerItem.displayName, outerTextPath, 0F, outerTextOffset, textPaint)
                }
                canvas.restore()
            }
        }
        isha?.let { prayerItem ->
            if (prayerItem.isVisible) {
                canvas.drawCircle(ishaCircleX, ishaCircleY, markerRadius, heavyPaint)
                canvas.save()
                textPaint.getTextBounds(
                    prayerItem.displayName,
                    ZERO,
                    prayerItem.displayName.length,
                    textBounds)
                val deltaRotation = ((textBounds.width() / ringCircumference) * 360 / 2)
                if (ishaAngle < 180F) { // text is in bottom-facing half-circle
                    canvas.rotate(ishaAngle + deltaRotation, centerX, centerY)
                    canvas.drawTextOnPath(
                        prayerItem.displayName, innerTextPath, 0F, innerTextOffset, textPaint)
                } else { // text is in top-facing half-circle
                    canvas.rotate(ishaAngle - deltaRotation, centerX, centerY)
                    canvas.drawTextOnPath(
                        prayerItem.displayName, outerTextPath, 0F, outerTextOffset, textPaint)
                }
                canvas.restore()
            }
        }
        // Midnight shows the moon icon instead of a text label, placed on the 3 o'clock radius and
        // rotated into position like the sun icon.
        midnight?.let { prayerItem ->
            if (prayerItem.isVisible) {
                canvas.drawCircle(midnightCircleX, midnightCircleY, markerRadius, heavyPaint)
                heavyPaint.colorFilter = markerFilter
                heavyPaint.alpha = 140
                canvas.save()
                canvas.rotate(midnightAngle, centerX, centerY)
                canvas.drawBitmap(
                    moonIcon!!,
                    centerX + outerRadius - (ringWidth - (moonIcon!!.height / 2.5F)),
                    centerY - (moonIcon!!.width / 2F),
                    heavyPaint)
                heavyPaint.colorFilter = null
                heavyPaint.alpha = 255
                canvas.restore()
            }
        }
        // Same dot-and-label steps as fajr, using lastThird's angle and point.
        lastThird?.let { prayerItem ->
            if (prayerItem.isVisible) {
                canvas.drawCircle(lastThirdCircleX, lastThirdCircleY, markerRadius, heavyPaint)
                canvas.save()
                textPaint.getTextBounds(
                    prayerItem.displayName,
                    ZERO,
                    prayerItem.displayName.length,
                    textBounds)
                val deltaRotation = ((textBounds.width() / ringCircumference) * 360 / 2)
                if (lastThirdAngle < 180F) {
                    canvas.rotate(lastThirdAngle + deltaRotation, centerX, centerY)
                    canvas.drawTextOnPath(
                        prayerItem.displayName, innerTextPath, 0F, innerTextOffset, textPaint)
                } else {
                    canvas.rotate(lastThirdAngle - deltaRotation, centerX, centerY)
                    canvas.drawTextOnPath(
                        prayerItem.displayName, outerTextPath, 0F, outerTextOffset, textPaint)
                }
                canvas.restore()
            }
        }
        // Same dot-and-label steps as fajr, using tahajjud's angle and point.
        tahajjud?.let { prayerItem ->
            if (prayerItem.isVisible) {
                canvas.drawCircle(tahajjudCircleX, tahajjudCircleY, markerRadius, heavyPaint)
                canvas.save()
                textPaint.getTextBounds(
                    prayerItem.displayName,
                    ZERO,
                    prayerItem.displayName.length,
                    textBounds)
                val deltaRotation = ((textBounds.width() / ringCircumference) * 360 / 2)
                if (tahajjudAngle < 180F) {
                    canvas.rotate(tahajjudAngle + deltaRotation, centerX, centerY)
                    canvas.drawTextOnPath(
                        prayerItem.displayName, innerTextPath, 0F, innerTextOffset, textPaint)
                } else {
                    canvas.rotate(tahajjudAngle - deltaRotation, centerX, centerY)
                    canvas.drawTextOnPath(
                        prayerItem.displayName, outerTextPath, 0F, outerTextOffset, textPaint)
                }
                canvas.restore()
            }
        }
    }

    /**
     * Forces a square view using the smaller of the two offered sizes, so width equals height from
     * then on.
     */
    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        val size =
            min(MeasureSpec.getSize(widthMeasureSpec), MeasureSpec.getSize(heightMeasureSpec))
        super.onMeasure(
            MeasureSpec.makeMeasureSpec(size, MeasureSpec.EXACTLY),
            MeasureSpec.makeMeasureSpec(size, MeasureSpec.EXACTLY))
    }

    /**
     * Rebuilds all size-dependent state and bitmaps and ends by recomputing positions, so a resize
     * never leaves stale geometry.
     */
    override fun onSizeChanged(width: Int, height: Int, oldWidth: Int, oldHeight: Int) {
        super.onSizeChanged(width, height, oldWidth, oldHeight)
        // onMeasure makes the view square, so height / 2 and width / 2 are the same value.
        centerX = height / 2F
        centerY = width / 2F
        // At 1000 px wide the ring band is 85 px.
        ringWidth = width * 0.085F
        val w = width.toFloat()
        val h = height.toFloat()
        outerBounds = RectF(0f, 0f, w, h)
        outerBounds.width()
        val strokeConstant = 2F
        middleBounds = RectF(outerBounds)
        // The rectangles nest inward. At 1000 px, the middle bounds are inset by about 65.4 on
        // each side, giving width ≈ 869.2 and outerRadius ≈ 434.6; the face is inset 85 more,
        // giving middleRadius ≈ 349.6; the hand bounds another 85, giving innerRadius ≈ 264.6.
        middleBounds.inset(ringWidth / 1.3F, ringWidth / 1.3F)
        outerRadius = middleBounds.width() / strokeConstant
        faceBounds = RectF(middleBounds)
        faceBounds.inset(ringWidth, ringWidth)
        middleRadius = faceBounds.width() / strokeConstant
        handBounds = RectF(faceBounds)
        handBounds.inset(ringWidth, ringWidth)
        innerRadius = handBounds.width() / strokeConstant
        // The base drawable is rasterized at the full view size, then tinted with the sweep
        // gradient into a new bitmap that becomes clockBaseBitmap.
        val baseBitmapHeight = outerBounds.height().toInt()
        val resources = getResources()
        ResourcesCompat.getDrawable(resources, R.drawable.sundial_base, null)?.apply {
            val base = this.toBitmap(baseBitmapHeight, baseBitmapHeight)
            val baseSize = base.width
            val baseHeight = base.height
            val shadowMaskPaint = Paint()
            // A SweepGradient goes around the center starting from 3 o'clock, with colors placed
            // at the marker fractions of a turn.
            shadowMaskPaint.shader =
                SweepGradient(centerX, centerY, shadowGradientColors, shadowGradientPositions)
            // SRC_IN keeps the gradient only where the base bitmap already has pixels, so the
            // shading takes the base's shape.
            shadowMaskPaint.xfermode = PorterDuffXfermode(PorterDuff.Mode.SRC_IN)
            val shadowedBase = Bitmap.createBitmap(baseSize, baseHeight, Bitmap.Config.ARGB_8888)
            val shadowCanvas = Canvas(shadowedBase)
            shadowCanvas.drawBitmap(base, 0F, 0F, null)
            shadowCanvas.drawRect(
                0F, 0F, baseSize.toFloat(), baseHeight.toFloat(), shadowMaskPaint)
            clockBaseBitmap = shadowedBase
        }
        val faceBitmapHeight = faceBounds.height().toInt()
        // Anything other than true selects the 12-hour face; the face and hand are both rasterized
        // at the face bounds' size.
        if (settings.is24HourFormat == true) {
            ResourcesCompat.getDrawable(getResources(), R.drawable.clock_face_24, null).let { d ->
                if (d != null) clockFaceBitmap = d.toBitmap(faceBitmapHeight, faceBitmapHeight)
            }
        } else {
            ResourcesCompat.getDrawable(getResources(), R.drawable.clock_face_12, null).let { d ->
                if (d != null) clockFaceBitmap = d.toBitmap(faceBitmapHeight, faceBitmapHeight)
            }
        }

        ResourcesCompat.getDrawable(getResources(), R.drawable.hand, null).let { d ->
            if (d != null) clockHandBitmap = d.toBitmap(faceBitmapHeight, faceBitmapHeight)
        }
        // The sun icon is half the ring width; at 1000 px that is 42 px square after truncation to
        // Int.
        val sunIconSize = ringWidth / strokeConstant
        val sunDrawable = ResourcesCompat.getDrawable(getResources(), R.drawable.ic_sunny, null)
        sunIcon = sunDrawable!!.toBitmap(sunIconSize.toInt(), sunIconSize.toInt())
        val moonIconSize = ringWidth / 1.75F
        val moonDrawable =
            ResourcesCompat.getDrawable(getResources(), R.drawable.ic_timelapse, null)
        val moonBitmap = moonDrawable!!.toBitmap(moonIconSize.toInt(), moonIconSize.toInt())
        // The moon bitmap is rotated 270 degrees with filtering into a new bitmap, which becomes
        // moonIcon.
        val matrix = Matrix()
        matrix.postRotate(270F)
        moonIcon =
            Bitmap.createBitmap(
                moonBitmap, ZERO, ZERO, moonBitmap.width, moonBitmap.height, matrix, true)
        // Labels run along the middle of the outer ring band. At 1000 px that radius is 434.6 −
        // 42.5 ≈ 392.1, giving a circumference of about 2464.
        val circleRadius = outerRadius - (ringWidth / 2F)
        ringCircumference = (2 * circleRadius * PI).toFloat()
        val topTextPath = Path()
        // The same circle is built in both directions; direction decides which way drawTextOnPath
        // lays glyphs, which onDraw uses to keep labels upright.
        topTextPath.addCircle(centerX, centerY, circleRadius, Path.Direction.CW)
        outerTextPath = topTextPath
        val bottomTextPath = Path()
        bottomTextPath.addCircle(centerX, centerY, circleRadius, Path.Direction.CCW)
        innerTextPath = bottomTextPath
        // Positions depend on the center and middleRadius just computed, so they are refreshed
        // here.
        updatePositions()
    }
}
