/*
 * Draws a 24-hour dial for one day's prayer schedule. setPrayerTimes stores the schedule, and
 * computeAngles turns each time of day into degrees as minutes / 1440 * 360. It also works out the
 * day and night wedges, the arc from Maghrib to now and the arc from now to the current prayer,
 * then adds 90 degrees so that midnight sits at the bottom. onMeasure makes the view square, and
 * onSizeChanged derives the center, radii, text paths, scaled clock bitmaps and gradients from the
 * new size. onDraw paints nothing until a schedule is set. It then paints in layers: wedges, arcs,
 * markers, sun or moon, labels, clock face and hand, icons, center circle, reusing one Paint whose
 * settings each step changes in turn.
 */
package com.welredex.islamprayertime.view;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.DashPathEffect;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RadialGradient;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Shader;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;

import androidx.core.content.ContextCompat;

import com.welredex.islamprayertime.R;

import org.threeten.bp.temporal.ChronoField;

import prayer.data.core.model.PrayerSchedule;

/**
 * Custom view, a graphical daily prayer time card
 */
public class SunDial extends LinearLayout {

    /**
     * Values in degrees as Canvas.drawArc takes them, where 0 is 3 o'clock and angles grow
     * clockwise on the y-down canvas; after computeAngles 0 minutes maps to 90 (bottom) and 720
     * minutes to 270 (top).
     */
    private float sunriseAngle;
    private float dhuhrAngle;
    private float sunsetAngle;
    private float maghribAngle;
    private float currentAngle;
    /**
     * Clockwise degrees from Maghrib to the current time, computed before the 90-degree shift; a
     * shift applied to both ends leaves the difference unchanged.
     */
    private float progressSweep;
    /**
     * Clockwise degrees from the current time to the current prayer's time, drawn dashed; set to 0
     * when the schedule has no current prayer.
     */
    private float currentSweep;
    /**
     * Widths in degrees of the two filled wedges, the day one from sunrise and the night one from
     * sunset.
     */
    private float daySweep;
    private float nightSweep;

    // Angles of the prayers on the dial, computed from the minutes of the day
    // and shifted by 90 degrees so that midnight is at the bottom.
    private float fajrAngle;
    private float asrAngle;
    private float ishaAngle;
    private float imsakAngle;
    private float tahajjudAngle;
    private float midnightAngle;

    /**
     * Index of the current prayer as given by the schedule, compared against the marker indices 0
     * to 9 to choose the white, enlarged marker and bold label; it is not changed when the
     * schedule has no current prayer.
     */
    private int currentIndex;
    private int shadowColor;
    /**
     * Used as the stroke width of the progress arc and as the radius of a normal marker; the inner
     * gradient circle is this much smaller than centerRadius.
     */
    private float progressWidth;
    private float centerRadius;
    private float shadowRadius;
    /**
     * Length of the circle that labels run along, used to convert a label's pixel width into
     * degrees.
     */
    private float textCircumference;
    private float textOffsetTop;
    private float textOffsetBottom;

    /**
     * Scratch rectangle reused for every text measurement, so its contents are only valid right
     * after a getTextBounds call.
     */
    private Rect textBounds;
    private Paint arcPaint;
    private Path topTextPath;
    private Path bottomTextPath;
    private Paint textPaint;
    private int smallTextSize;
    private int largeTextSize;

    private DashPathEffect dashEffect;

    /**
     * Icon bitmaps decoded once, at their resource size, and drawn unscaled just inside the marker
     * ring.
     */
    private Bitmap tahajjudIconBitmap;
    private Bitmap midnightIconBitmap;
    private Bitmap imsakIconBitmap;
    private Bitmap sunriseIconBitmap;
    private Bitmap sunsetIconBitmap;

    /**
     * Set in onSizeChanged; they stay 0 until the view has been laid out.
     */
    private int centerX;
    private int centerY;
    /**
     * Radius of the ring through the prayer markers: half the view width less the inset on both
     * sides.
     */
    private float markerRadius;

    private RectF arcBounds;
    private RadialGradient dayGradient;
    private RadialGradient nightGradient;
    private RadialGradient centerGradient;

    /**
     * Stay 0 until setColors is called, so arcs and markers drawn before that use a fully
     * transparent color.
     */
    private int primaryColor;
    private int accentColor;

    /**
     * clockFace and hourHand are decoded again and scaled to the arc bounds on every size change;
     * sunBitmap and moonBitmap are decoded once in initialize.
     */
    private Bitmap clockFace;
    private Bitmap hourHand;
    private Bitmap sunBitmap;
    private Bitmap moonBitmap;

    /**
     * Null until setPrayerTimes; onDraw returns early while it is null.
     */
    private PrayerSchedule prayerTimes;

    /**
     * The constructor taking Context and AttributeSet is the one used when the view is inflated
     * from a layout XML file.
     */
    public SunDial(Context context, AttributeSet attrs) {
        super(context, attrs);

        initialize();
    }

    private void initialize() {

        // A LinearLayout is a ViewGroup, which skips onDraw unless this flag is cleared; without
        // it the dial would never be painted.
        setWillNotDraw(false);
        // Disable hardware acceleration for this view
        setLayerType(View.LAYER_TYPE_SOFTWARE, null);
        setOrientation(LinearLayout.VERTICAL);
        setGravity(Gravity.CENTER);

        final Resources res = getResources();

        // The single Paint for all shapes; onDraw changes its style, color, alpha, shader, shadow
        // and path effect step by step, so the order of those calls decides how each shape looks.
        arcPaint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.DITHER_FLAG
                | Paint.FILTER_BITMAP_FLAG);
        arcPaint.setStrokeJoin(Paint.Join.ROUND);
        arcPaint.setStrokeCap(Paint.Cap.ROUND);

        // Small size is used for normal labels and large size for the current prayer's label; both
        // are read from dimension resources by numeric id.
        smallTextSize = res.getDimensionPixelSize(2131100103);
        largeTextSize = res.getDimensionPixelSize(2131100102);
        textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        textPaint.setStyle(Paint.Style.FILL_AND_STROKE);
        textPaint.setColor(Color.WHITE);
        textPaint.setTextSize(smallTextSize);

        textBounds = new Rect();
        // Measuring several labels joined together gives one height that covers their glyphs, so
        // every label gets the same offset from the circle.
        String prayers = res.getString(R.string.fajr)
                + res.getString(R.string.sunrise)
                + res.getString(R.string.maghrib)
                + res.getString(R.string.midnight);
        textPaint.getTextBounds(prayers, 0, prayers.length(), textBounds);
        // Vertical offsets of the text from the circular path, based on the
        // bounds of the text
        textOffsetTop = textBounds.height() / 2f;
        // For example, a measured height of 40 px gives a top offset of 20 px and a bottom offset
        // of 10 px.
        textOffsetBottom = textBounds.height() / 4f;

        // Shadow color and blur radius for setShadowLayer in onDraw; the ring, arcs, markers and
        // accent center circle are drawn while it is set.
        shadowColor = ContextCompat.getColor(getContext(), R.color.translucent_black_50);
        progressWidth = getResources().getDimension(R.dimen.progress_width);
        centerRadius = getResources().getDimension(R.dimen.center_circle_radius);
        shadowRadius = getResources().getDimension(R.dimen.shadow_blur_radius);

        // Empty until onSizeChanged adds a circle to each.
        topTextPath = new Path();
        bottomTextPath = new Path();

        // Each drawable is read by numeric resource id.
        sunriseIconBitmap = BitmapFactory.decodeResource(getResources(),
                2131165452);
        sunsetIconBitmap = BitmapFactory.decodeResource(getResources(),
                2131165453);
        tahajjudIconBitmap = BitmapFactory.decodeResource(getResources(),
                2131165408);
        midnightIconBitmap = BitmapFactory.decodeResource(getResources(),
                2131165414);
        imsakIconBitmap = BitmapFactory.decodeResource(getResources(),
                2131165419);
        sunBitmap = BitmapFactory.decodeResource(getResources(),
                2131165450);
        moonBitmap = BitmapFactory.decodeResource(getResources(),
                2131165421);

        float interval = getResources().getDimension(R.dimen.dash_path_interval);
        // Dash pattern of one interval drawn and two intervals skipped; with an interval of 4 px
        // that is 4 px of dash then an 8 px gap.
        dashEffect = new DashPathEffect(new float[]{interval, interval * 2}, 0);
    }

    /**
     * Assign the passed primaryColor and accentColor to the corresponding
     * components in this view
     */
    public void setColors(int primaryColor, int accentColor) {

        // The center gradient depends on centerX, centerY and the colors, so it is rebuilt here;
        // onSizeChanged rebuilds it as well, covering a call made before layout when the center
        // was still 0.
        this.primaryColor = primaryColor;
        this.accentColor = accentColor;
        // Gradient of the center circle
        centerGradient = new RadialGradient(centerX, centerY, centerRadius
                - progressWidth, accentColor, primaryColor, Shader.TileMode.CLAMP);

        // Only a redraw is requested; the layout stays the same.
        invalidate();
    }

    /**
     * Set the prayer schedule shown by this view
     */
    public void setPrayerTimes(PrayerSchedule prayerTimes) {
        // The schedule must not be null, as computeAngles reads from it right away.
        this.prayerTimes = prayerTimes;

        // Angles are computed once here rather than in onDraw; a later change in the current time
        // or prayer shows only after this method is called again.
        computeAngles();

        invalidate();
    }

    /**
     * Calculate the angles from the prayer schedule
     */
    private void computeAngles() {

        // Minutes of the day as decimal hours from 0 to 24
        this.currentAngle = prayerTimes.getTime().h(ChronoField.MINUTE_OF_DAY) / 60f;
        // Fraction of the day
        this.currentAngle = currentAngle / 24;
        // Convert the fraction of the day to an angle value
        this.currentAngle = currentAngle * 360;


        // The schedule is read by index: 0 Fajr, 1 sunrise, 2 Dhuhr, 3 Asr, 4 sunset, 5 Maghrib, 6
        // Isha, 7 Tahajjud, 8 Imsak, 9 midnight. When a value is null, the field keeps its
        // previous value, which is 0 on the first call. Example: 360 minutes gives 360 / 1440 =
        // 0.25, so 90 degrees.
        Integer sunriseMinutes = prayerTimes.getMinutes(1);
        if (sunriseMinutes != null) {
            // Fraction of the day
            this.sunriseAngle = sunriseMinutes / 1440f;
            // Convert the fraction of the day to an angle value
            this.sunriseAngle = sunriseAngle * 360;
        }

        Integer sunsetMinutes = prayerTimes.getMinutes(4);
        if (sunsetMinutes != null) {
            // Fraction of the day
            this.sunsetAngle = sunsetMinutes / 1440f;
            // Convert the fraction of the day to an angle value
            this.sunsetAngle = sunsetAngle * 360;
        }

        // Example: sunrise at 360 minutes is 90 degrees and sunset at 1080 minutes is 270 degrees,
        // so the day wedge is 180 degrees.
        this.daySweep = Math.abs(sunsetAngle - sunriseAngle);
        // With the same example the night wedge is 90 + (360 - 270) = 180 degrees, running from
        // sunset past the 360/0 point to sunrise.
        this.nightSweep = Math.abs(sunriseAngle + (360F - sunsetAngle));


        // The remaining times use the same minutes-to-degrees conversion and the same handling of
        // null values.
        Integer fajrMinutes = prayerTimes.getMinutes(0);
        if (fajrMinutes != null) {
            // Fraction of the day
            this.fajrAngle = fajrMinutes / 1440f;
            // Convert the fraction of the day to an angle value
            this.fajrAngle = fajrAngle * 360;
        }

        Integer midnightMinutes = prayerTimes.getMinutes(9);
        if (midnightMinutes != null) {
            // Fraction of the day
            this.midnightAngle = midnightMinutes / 1440f;
            // Convert the fraction of the day to an angle value
            this.midnightAngle = midnightAngle * 360;
        }

        Integer imsakMinutes = prayerTimes.getMinutes(8);
        if (imsakMinutes != null) {
            // Fraction of the day
            this.imsakAngle = imsakMinutes / 1440f;
            // Convert the fraction of the day to an angle value
            this.imsakAngle = imsakAngle * 360;
        }

        Integer tahajjudMinutes = prayerTimes.getMinutes(7);
        if (tahajjudMinutes != null) {
            // Fraction of the day
            this.tahajjudAngle = tahajjudMinutes / 1440f;
            // Convert the fraction of the day to an angle value
            this.tahajjudAngle = tahajjudAngle * 360;
        }

        Integer ishaMinutes = prayerTimes.getMinutes(6);
        if (ishaMinutes != null) {
            // Fraction of the day
            this.ishaAngle = ishaMinutes / 1440f;
            // Convert the fraction of the day to an angle value
            this.ishaAngle = ishaAngle * 360;
        }

        Integer maghribMinutes = prayerTimes.getMinutes(5);
        if (maghribMinutes != null) {
            // Fraction of the day
            this.maghribAngle = maghribMinutes / 1440f;
            // Convert the fraction of the day to an angle value
            this.maghribAngle = maghribAngle * 360;
        }


        Integer asrMinutes = prayerTimes.getMinutes(3);
        if (asrMinutes != null) {
            // Fraction of the day
            this.asrAngle = asrMinutes / 1440f;
            // Convert the fraction of the day to an angle value
            this.asrAngle = asrAngle * 360;
        }

        Integer dhuhrMinutes = prayerTimes.getMinutes(2);
        if (dhuhrMinutes != null) {
            // Fraction of the day
            this.dhuhrAngle = dhuhrMinutes / 1440f;
            // Convert the fraction of the day to an angle value
            this.dhuhrAngle = dhuhrAngle * 360;
        }

        // Sweep from Maghrib until the current time
        this.progressSweep = currentAngle >= maghribAngle ?
                currentAngle - maghribAngle : (360 - maghribAngle) + currentAngle;

        // Example for the Maghrib-to-now arc: Maghrib at 1095 minutes is 273.75 degrees; at 300
        // degrees (20:00) the arc is 26.25 degrees, and at 75 degrees (05:00) it wraps to 360 -
        // 273.75 + 75 = 161.25.
        if (prayerTimes.getCurrentPrayer() != null) {

            currentIndex = prayerTimes.getCurrentPrayer().index;
            float currentPrayerTime = -1;

            // Only Fajr, Dhuhr, Asr, Maghrib and Isha set a time here. For other indices the value
            // stays at -1, the sweep test below fails, and currentSweep keeps its earlier value.
            // Example: now at 300 degrees and the prayer at 292.5 degrees gives 360 - 300 + 292.5
            // = 352.5.
            switch (currentIndex) {

                case 0: // Fajr
                    currentPrayerTime = fajrAngle;
                    break;
                case 2: // Dhuhr
                    currentPrayerTime = dhuhrAngle;
                    break;
                case 3: // Asr
                    currentPrayerTime = asrAngle;
                    break;
                case 5: // Maghrib
                    currentPrayerTime = maghribAngle;
                    break;
                case 6: // Isha
                    currentPrayerTime = ishaAngle;
                    break;
            }
            // If the current prayer has an angle
            if (currentPrayerTime > -1) {
                // Sweep from the current time until the current prayer time
                currentSweep = currentPrayerTime >= currentAngle ?
                        (currentPrayerTime - currentAngle) :
                        (360 - currentAngle) + currentPrayerTime;
            }
        } else {
            // No current prayer means no dashed arc.
            currentSweep = 0;
        }

        // The drawn angles start at 3 O'clock, so they are shifted by 90
        // degrees to put midnight at the bottom.
        // If the angle reaches 360, then subtract 360 as well
        this.sunriseAngle += 90;
        // Example: noon is 180 + 90 = 270 (top), while 20:00 is 300 + 90 = 390, which wraps to 30.
        if (this.sunriseAngle >= 360) {
            this.sunriseAngle -= 360;
        }
        this.fajrAngle += 90;
        if (this.fajrAngle >= 360) {
            this.fajrAngle -= 360;
        }
        this.dhuhrAngle += 90;
        if (this.dhuhrAngle >= 360) {
            this.dhuhrAngle -= 360;
        }
        this.asrAngle += 90;
        if (this.asrAngle >= 360) {
            this.asrAngle -= 360;
        }
        this.sunsetAngle += 90;
        if (this.sunsetAngle >= 360) {
            this.sunsetAngle -= 360;
        }
        this.maghribAngle += 90;
        if (this.maghribAngle > 360) {
            this.maghribAngle -= 360;
        }
        this.ishaAngle += 90;
        if (this.ishaAngle >= 360) {
            this.ishaAngle -= 360;
        }
        this.imsakAngle += 90;
        if (this.imsakAngle >= 360) {
            this.imsakAngle -= 360;
        }
        this.tahajjudAngle += 90;
        if (this.tahajjudAngle >= 360) {
            this.tahajjudAngle -= 360;
        }
        this.midnightAngle += 90;
        if (this.midnightAngle >= 360) {
            this.midnightAngle -= 360;
        }
        // The current time is shifted last, after every sweep has been computed from the unshifted
        // angles.
        this.currentAngle += 90;
        if (this.currentAngle >= 360) {
            this.currentAngle -= 360;
        }
    }

    /**
     * The dial is always measured as a square
     */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Get the smaller dimension
        int minDimen = Math.min(MeasureSpec.getSize(widthMeasureSpec),
                MeasureSpec.getSize(heightMeasureSpec));
        // Define a square based on that dimension
        int squareMeasureSpec = MeasureSpec.makeMeasureSpec(minDimen,
                MeasureSpec.EXACTLY);

        // Both sides get the smaller available size in EXACTLY mode; for example, 1080 by 1500
        // becomes a 1080 by 1080 square.
        super.onMeasure(squareMeasureSpec, squareMeasureSpec);
    }

    /**
     * Every size-dependent value is built here from the new width and height: center, text circle,
     * arc bounds, marker radius, scaled bitmaps and gradients.
     */
    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);

        // With the square measure from onMeasure, h and w are equal, so either half gives the
        // center.
        centerX = h / 2;
        centerY = w / 2;

        // Setting the text paths
        float textMargin = getResources().getDimension(R.dimen.text_circle_inset);

        RectF textRect = new RectF(0f, 0f, w, h);
        textRect.inset(textMargin, textMargin);
        // Radius of the circular path
        float outerRadius = (w - (textMargin * 2)) / 2;
        // Circumference of the text circle
        textCircumference = (float) (outerRadius * 2 * Math.PI);

        // Labels in the top half run clockwise, and labels in the bottom half run on the
        // counter-clockwise circle so that they read upright rather than upside down.
        topTextPath.addCircle(centerX, centerY, outerRadius, Path.Direction.CW);
        bottomTextPath.addCircle(centerX, centerY, outerRadius, Path.Direction.CCW);

        float margin = getResources().getDimension(R.dimen.time_circle_inset);

        arcBounds = new RectF(0f, 0f, w, h);
        arcBounds.inset(margin, margin);

        // Example: a width of 1000 with an inset of 60 gives arc bounds from 60 to 940 and a
        // marker radius of 440.
        markerRadius = (w - (margin * 2)) / 2;

        // The clock face and hand are scaled to the arc bounds' height so that they fill the
        // marker ring exactly.
        float scale = arcBounds.height();

        clockFace = BitmapFactory.decodeResource(getResources(),
                R.drawable.clock_face);
        clockFace = Bitmap.createScaledBitmap(clockFace, (int) scale, (int) scale, true);

        hourHand = BitmapFactory.decodeResource(getResources(),
                R.drawable.hour_hand);
        hourHand = Bitmap.createScaledBitmap(hourHand, (int) scale, (int) scale, true);

        // Both gradients run from transparent at the center to an opaque color at the marker ring:
        // dark grey for the day wedge and black for the night wedge.
        dayGradient = new RadialGradient(centerX, centerY, markerRadius, 0,
                0xff444444, Shader.TileMode.CLAMP);
        nightGradient = new RadialGradient(centerX, centerY, markerRadius, 0,
                0xff000000, Shader.TileMode.CLAMP);

        // Gradient of the center circle
        centerGradient = new RadialGradient(centerX, centerY, centerRadius
                - progressWidth, accentColor, primaryColor, Shader.TileMode.CLAMP);
    }

    /**
     * Draw the dial with the prayer times around the clock face
     */
    @Override
    public void onDraw(Canvas canvas) {

        // Nothing is drawn without a schedule, because every angle and every enabled check depends
        // on it.
        if (this.prayerTimes == null)
            return;

        // setColor also resets alpha to the color's own alpha. The style, shader and shadow here
        // are whatever the previous frame left: FILL, no shader and no shadow after the first
        // draw.
        arcPaint.setColor(primaryColor);
        canvas.drawCircle(centerX, centerY, markerRadius, arcPaint);

        arcPaint.setStyle(Paint.Style.FILL);
        arcPaint.setAlpha(200);

        // Filled pie wedges, with useCenter true, from the center to the ring: one from sunrise
        // for the day and one from sunset for the night.
        arcPaint.setShader(dayGradient);
        canvas.drawArc(arcBounds, sunriseAngle, daySweep, true,
                arcPaint);
        arcPaint.setShader(nightGradient);
        canvas.drawArc(arcBounds, sunsetAngle, nightSweep, true,
                arcPaint);

        arcPaint.setShader(null);
        // The shadow applies to every shape drawn from here until clearShadowLayer near the end of
        // the method.
        arcPaint.setShadowLayer(shadowRadius, 0, 0, shadowColor);
        arcPaint.setStyle(Paint.Style.STROKE);
        arcPaint.setColor(accentColor);
        arcPaint.setStrokeWidth(progressWidth);
        // Maghrib until the current time
        canvas.drawArc(arcBounds, maghribAngle, progressSweep, false,
                arcPaint);
        //Circle
        arcPaint.setAlpha(150);
        // A thinner full ring at the lower alpha is drawn over the whole dial, under the markers.
        arcPaint.setStrokeWidth(progressWidth / 2);
        canvas.drawArc(arcBounds, 0, 360, false,
                arcPaint);
        // Current time until the current prayer time as dashes
        arcPaint.setColor(Color.WHITE);
        // setAlpha comes after setColor because setColor would overwrite the alpha.
        arcPaint.setAlpha(180);
        arcPaint.setPathEffect(dashEffect);
        canvas.drawArc(arcBounds, currentAngle, currentSweep, false, arcPaint);
        // The dash effect is removed so that the markers and circles drawn after this are not
        // broken into dashes.
        arcPaint.setPathEffect(null);

        // Drawing the prayer markers
        arcPaint.setStyle(Paint.Style.FILL);

        // Fajr
        if (prayerTimes.getPrayer(0).isEnabled()) {

            // The current prayer is white, with enlarged size
            // Others are accent colored and small
            float fajrX = (float) (centerX + markerRadius * Math.cos(fajrAngle * Math.PI / 180));
            // Position on the ring is center + radius * (cos, sin) of the angle in radians.
            // Example: 270 degrees gives cos 0 and sin -1, so the point sits straight above the
            // center.
            float fajrY = (float) (centerY + markerRadius * Math.sin(fajrAngle * Math.PI / 180));
            // The current prayer's marker is white with a radius of 1.25 * progressWidth; the
            // others use the accent color at progressWidth.
            arcPaint.setColor((currentIndex == 0) ? Color.WHITE : accentColor);

            canvas.drawCircle(fajrX, fajrY, (currentIndex == 0) ?
                    progressWidth * 1.25f : progressWidth, arcPaint);
        }

        // Sunrise
        float sunriseX = (float) (arcBounds.centerX() + markerRadius * Math.cos(sunriseAngle * Math.PI / 180));
        // Sunrise and sunset markers are drawn without checking whether the prayer is enabled.
        float sunriseY = (float) (arcBounds.centerY() + markerRadius * Math.sin(sunriseAngle * Math.PI / 180));
        arcPaint.setColor((currentIndex == 1) ? Color.WHITE : accentColor);

        canvas.drawCircle(sunriseX, sunriseY, (currentIndex == 1) ?
                progressWidth * 1.25f : progressWidth, arcPaint);

        // Dhuhr

        if (prayerTimes.getPrayer(2).isEnabled()) {

            // arcBounds is inset evenly from the full view, so its center is the same point as
            // centerX and centerY.
            float dhuhrX = (float) (arcBounds.centerX() + markerRadius * Math.cos(dhuhrAngle * Math.PI / 180));
            float dhuhrY = (float) (arcBounds.centerY() + markerRadius * Math.sin(dhuhrAngle * Math.PI / 180));
            arcPaint.setColor((currentIndex == 2) ? Color.WHITE : accentColor);

            canvas.drawCircle(dhuhrX, dhuhrY, (currentIndex == 2) ?
                    progressWidth * 1.25f : progressWidth, arcPaint);
        }

        //Asr
        if (prayerTimes.getPrayer(3).isEnabled()) {

            float asrX = (float) (arcBounds.centerX() + markerRadius * Math.cos(asrAngle * Math.PI / 180));
            float asrY = (float) (arcBounds.centerY() + markerRadius * Math.sin(asrAngle * Math.PI / 180));
            arcPaint.setColor((currentIndex == 3) ? Color.WHITE : accentColor);

            canvas.drawCircle(asrX, asrY, (currentIndex == 3) ?
                    progressWidth * 1.25f : progressWidth, arcPaint);
        }

        //Sunset
        float sunsetX = (float) (arcBounds.centerX() + markerRadius * Math.cos(sunsetAngle * Math.PI / 180));
        float sunsetY = (float) (arcBounds.centerY() + markerRadius * Math.sin(sunsetAngle * Math.PI / 180));

        arcPaint.setColor((currentIndex == 4) ? Color.WHITE : accentColor);

        canvas.drawCircle(sunsetX, sunsetY, (currentIndex == 4) ?
                progressWidth * 1.25f : progressWidth, arcPaint);


        // Maghrib

        if (prayerTimes.getPrayer(5).isEnabled()) {

            float maghribX = (float) (arcBounds.centerX() + markerRadius * Math.cos(maghribAngle * Math.PI / 180));
            float maghribY = (float) (arcBounds.centerY() + markerRadius * Math.sin(maghribAngle * Math.PI / 180));
            arcPaint.setColor((currentIndex == 5) ? Color.WHITE : accentColor);

            canvas.drawCircle(maghribX, maghribY, (currentIndex == 5) ?
                    progressWidth * 1.25f : progressWidth, arcPaint);
        }

        //Isha
        if (prayerTimes.getPrayer(6).isEnabled()) {

            float ishaX = (float) (arcBounds.centerX() + markerRadius * Math.cos(ishaAngle * Math.PI / 180));
            float ishaY = (float) (arcBounds.centerY() + markerRadius * Math.sin(ishaAngle * Math.PI / 180));
            arcPaint.setColor((currentIndex == 6) ? Color.WHITE : accentColor);

            canvas.drawCircle(ishaX, ishaY, (currentIndex == 6) ?
                    progressWidth * 1.25f : progressWidth, arcPaint);
        }

        //Tahajjud
        if (prayerTimes.getPrayer(7).isEnabled()) {

            float tahajjudX = (float) (arcBounds.centerX() + markerRadius * Math.cos(tahajjudAngle * Math.PI / 180));
            float tahajjudY = (float) (arcBounds.centerY() + markerRadius * Math.sin(tahajjudAngle * Math.PI / 180));
            arcPaint.setColor((currentIndex == 7) ? Color.WHITE : accentColor);

            canvas.drawCircle(tahajjudX, tahajjudY, (currentIndex == 7) ?
                    progressWidth * 1.25f : progressWidth, arcPaint);
        }

        //Imsak
        if (prayerTimes.getPrayer(8).isEnabled()) {

            float imsakX = (float) (arcBounds.centerX() + markerRadius * Math.cos(imsakAngle * Math.PI / 180));
            float imsakY = (float) (arcBounds.centerY() + markerRadius * Math.sin(imsakAngle * Math.PI / 180));
            arcPaint.setColor((currentIndex == 8) ? Color.WHITE : accentColor);

            canvas.drawCircle(imsakX, imsakY, (currentIndex == 8) ?
                    progressWidth * 1.25f : progressWidth, arcPaint);
        }

        //Midnight
        if (prayerTimes.getPrayer(9).isEnabled()) {

            float middleNightX = (float) (arcBounds.centerX() + markerRadius * Math.cos(midnightAngle * Math.PI / 180));
            float middleNightY = (float) (arcBounds.centerY() + markerRadius * Math.sin(midnightAngle * Math.PI / 180));
            arcPaint.setColor((currentIndex == 9) ? Color.WHITE : accentColor);
            canvas.drawCircle(middleNightX, middleNightY, (currentIndex == 9) ?
                    progressWidth * 1.25f : progressWidth, arcPaint);
        }

        // The current-time marker sits on the same ring, and the sun or moon bitmap is centered on
        // it.
        float currentTimeMarkerX = (float) (arcBounds.centerX() + markerRadius * Math.cos(currentAngle * Math.PI / 180));
        float currentTimeMarkerY = (float) (arcBounds.centerY() + markerRadius * Math.sin(currentAngle * Math.PI / 180));

        //Draw Sun when after sunrise until sunset OTHERWISE Moon
        if (sunriseAngle < sunsetAngle
                ? (currentAngle > sunriseAngle && currentAngle < sunsetAngle)
                : (currentAngle > sunriseAngle || currentAngle < sunsetAngle)) {
            // While sunrise's angle is below sunset's, daytime is the range between them.
            // Otherwise day wraps past 0: sunrise at 180 and sunset at 15 (19:00 shifted) means
            // day is above 180 or below 15.
            canvas.drawBitmap(sunBitmap, currentTimeMarkerX - (sunBitmap.getHeight() / 2f), currentTimeMarkerY - (sunBitmap.getWidth() / 2f), null);
        } else {
            canvas.drawBitmap(moonBitmap, currentTimeMarkerX - (moonBitmap.getHeight() / 2f), currentTimeMarkerY - (moonBitmap.getWidth() / 2f), null);
        }

        // Fajr
        if (prayerTimes.getPrayer(0).isEnabled()) {

            // Each label rotates the canvas, so save and restore keep the rotations from piling
            // up.
            canvas.save();

            String prayerTitle = prayerTimes.getName(0);
            // textPaint is shared by all labels, so typeface, size and alpha are set again for
            // every label rather than carried over from the previous one.
            if (currentIndex == 0) {
                textPaint.setTypeface(Typeface.create(Typeface.DEFAULT, Typeface.BOLD));
                textPaint.setTextSize(largeTextSize);
                textPaint.setAlpha(255);
            } else {
                textPaint.setTypeface(Typeface.create(Typeface.DEFAULT, Typeface.NORMAL));
                textPaint.setTextSize(smallTextSize);
                textPaint.setAlpha(180);
            }

            // The label's width is measured at the size just chosen, because the angular centering
            // below depends on it.
            textPaint.getTextBounds(prayerTitle, 0, prayerTitle.length(), textBounds);
            // Half the length of the text in degrees
            float textCharRotation = (360f * (textBounds.width() / textCircumference)) / 2f;
            // Identify whether the text is in the top or bottom half
            if (fajrAngle < 180) { // Bottom

                // Rotating by the angle moves the start of the circle path onto the marker, and
                // adding half the label's length in degrees centers the label there. Example: a
                // width of 60 on a circumference of 1885 is 11.46 degrees, so the half is 5.73.
                canvas.rotate(fajrAngle + textCharRotation, centerX, centerY);
                canvas.drawTextOnPath(prayerTitle, bottomTextPath, 0, textOffsetBottom,
                        textPaint);

            } else { // Top

                // On the clockwise path the text runs toward larger angles, so it starts half its
                // length before the marker.
                canvas.rotate(fajrAngle - textCharRotation, centerX, centerY);
                canvas.drawTextOnPath(prayerTitle, topTextPath, 0, textOffsetTop,
                        textPaint);
            }
            canvas.restore();
        }

        // Dhuhr
        if (prayerTimes.getPrayer(2).isEnabled()) {

            canvas.save();

            String prayerTitle = prayerTimes.getName(2);
            if (currentIndex == 2) {
                textPaint.setTypeface(Typeface.create(Typeface.DEFAULT, Typeface.BOLD));
                textPaint.setTextSize(largeTextSize);
                textPaint.setAlpha(255);
            } else {
                textPaint.setTypeface(Typeface.create(Typeface.DEFAULT, Typeface.NORMAL));
                textPaint.setTextSize(smallTextSize);
                textPaint.setAlpha(180);
            }

            // Same measuring and centering as for Fajr, using Dhuhr's angle.
            textPaint.getTextBounds(prayerTitle, 0, prayerTitle.length(), textBounds);
            // Half the length of the text in degrees
            float textCharRotation = (360f * (textBounds.width() / textCircumference)) / 2f;
            // Identify whether the text is in the top or bottom half
            if (dhuhrAngle < 180) { // Bottom

                canvas.rotate(dhuhrAngle + textCharRotation, centerX, centerY);
                canvas.drawTextOnPath(prayerTitle, bottomTextPath, 0, textOffsetBottom,
                        textPaint);

            } else { // Top

                canvas.rotate(dhuhrAngle - textCharRotation, centerX, centerY);
                canvas.drawTextOnPath(prayerTitle, topTextPath, 0, textOffsetTop,
                        textPaint);
            }

            canvas.restore();
        }

        // Asr
        if (prayerTimes.getPrayer(3).isEnabled()) {

            canvas.save();
            String prayerTitle = prayerTimes.getName(3);

            if (currentIndex == 3) {
                textPaint.setTypeface(Typeface.create(Typeface.DEFAULT, Typeface.BOLD));
                textPaint.setTextSize(largeTextSize);
                textPaint.setAlpha(255);
            } else {
                textPaint.setTypeface(Typeface.create(Typeface.DEFAULT, Typeface.NORMAL));
                textPaint.setTextSize(smallTextSize);
                textPaint.setAlpha(180);
            }

            // Same measuring and centering, using Asr's angle.
            textPaint.getTextBounds(prayerTitle, 0, prayerTitle.length(), textBounds);

            float textCharRotation = (360f * (textBounds.width() / textCircumference)) / 2f;

            if (asrAngle < 180) { // Bottom

                canvas.rotate(asrAngle + textCharRotation, centerX, centerY);
                canvas.drawTextOnPath(prayerTitle, bottomTextPath, 0, textOffsetBottom,
                        textPaint);

            } else { // Top

                canvas.rotate(asrAngle - textCharRotation, centerX, centerY);
                canvas.drawTextOnPath(prayerTitle, topTextPath, 0, textOffsetTop,
                        textPaint);
            }

            canvas.restore();
        }


        //Maghrib
        if (prayerTimes.getPrayer(5).isEnabled()) {

            canvas.save();
            String prayerTitle = prayerTimes.getName(5);

            if (currentIndex == 5) {
                textPaint.setTypeface(Typeface.create(Typeface.DEFAULT, Typeface.BOLD));
                textPaint.setTextSize(largeTextSize);
                textPaint.setAlpha(255);
            } else {
                textPaint.setTypeface(Typeface.create(Typeface.DEFAULT, Typeface.NORMAL));
                textPaint.setTextSize(smallTextSize);
                textPaint.setAlpha(180);
            }

            // Same measuring and centering, using Maghrib's angle.
            textPaint.getTextBounds(prayerTitle, 0, prayerTitle.length(), textBounds);

            float textCharRotation = (360f * (textBounds.width() / textCircumference)) / 2f;

            if (maghribAngle < 180) { // Bottom

                canvas.rotate(maghribAngle + textCharRotation, centerX, centerY);
                canvas.drawTextOnPath(prayerTitle, bottomTextPath, 0, textOffsetBottom,
                        textPaint);

            } else { // Top

                canvas.rotate(maghribAngle - textCharRotation, centerX, centerY);
                canvas.drawTextOnPath(prayerTitle, topTextPath, 0, textOffsetTop,
                        textPaint);
            }

            canvas.restore();
        }

        //Isha
        if (prayerTimes.getPrayer(6).isEnabled()) {

            canvas.save();
            String prayerTitle = prayerTimes.getName(6);
            if (currentIndex == 6) {
                textPaint.setTypeface(Typeface.create(Typeface.DEFAULT, Typeface.BOLD));
                textPaint.setTextSize(largeTextSize);
                textPaint.setAlpha(255);
            } else {
                textPaint.setTypeface(Typeface.create(Typeface.DEFAULT, Typeface.NORMAL));
                textPaint.setTextSize(smallTextSize);
                textPaint.setAlpha(180);
            }

            // Same measuring and centering, using Isha's angle; sunrise, sunset, Tahajjud, Imsak
            // and midnight get icons instead of labels.
            textPaint.getTextBounds(prayerTitle, 0, prayerTitle.length(), textBounds);

            float textCharRotation = (360f * (textBounds.width() / textCircumference)) / 2f;

            if (ishaAngle < 180) { // Bottom

                canvas.rotate(ishaAngle + textCharRotation, centerX, centerY);
                canvas.drawTextOnPath(prayerTitle, bottomTextPath, 0, textOffsetBottom,
                        textPaint);

            } else { // Top

                canvas.rotate(ishaAngle - textCharRotation, centerX, centerY);
                canvas.drawTextOnPath(prayerTitle, topTextPath, 0, textOffsetTop,
                        textPaint);
            }
            canvas.restore();
        }

        // The clock face is drawn over the wedges, arcs and labels.
        canvas.drawBitmap(clockFace, arcBounds.left, arcBounds.top, null);
        canvas.save();
        // currentAngle already includes the 90-degree shift, so the hand turns by the raw angle
        // plus 180. For example, midnight turns it by 180 degrees.
        canvas.rotate(currentAngle + 90, centerX, centerY);
        canvas.drawBitmap(hourHand, arcBounds.left, arcBounds.top, null);
        canvas.restore();

        // Sunrise
        canvas.save();
        canvas.rotate(sunriseAngle, centerX, centerY);
        // The icon is placed just inside the ring at 3 o'clock, 1.25 widths in from the ring, and
        // the canvas rotation then carries it to the event's angle.
        canvas.drawBitmap(sunriseIconBitmap, centerX + markerRadius - (sunriseIconBitmap.getWidth() * 1.25f), centerY - (sunriseIconBitmap.getHeight() / 2f), null);
        canvas.restore();
        // Sunset
        canvas.save();
        canvas.rotate(sunsetAngle, centerX, centerY);
        canvas.drawBitmap(sunsetIconBitmap, centerX + markerRadius - (sunsetIconBitmap.getWidth() * 1.25f), centerY - (sunsetIconBitmap.getHeight() / 2f), null);
        canvas.restore();

        //Tahajjud
        if (prayerTimes.getPrayer(7).isEnabled()) {
            canvas.save();
            // Same rotated placement, drawn only while the Tahajjud entry is enabled.
            canvas.rotate(tahajjudAngle, centerX, centerY);
            canvas.drawBitmap(tahajjudIconBitmap, centerX + markerRadius - (tahajjudIconBitmap.getWidth() * 1.25f), centerY - (tahajjudIconBitmap.getHeight() / 2f), null);
            canvas.restore();
        }
        //Midnight
        if (prayerTimes.getPrayer(9).isEnabled()) {
            canvas.save();
            canvas.rotate(midnightAngle, centerX, centerY);
            // Same rotated placement, drawn only while the midnight entry is enabled.
            canvas.drawBitmap(midnightIconBitmap, centerX + markerRadius - (midnightIconBitmap.getWidth() * 1.25f), centerY - (midnightIconBitmap.getHeight() / 2f), null);
            canvas.restore();
        }

        //Imsak
        if (prayerTimes.getPrayer(8).isEnabled()) {
            canvas.save();
            canvas.rotate(imsakAngle, centerX, centerY);
            // Same rotated placement, drawn only while the Imsak entry is enabled.
            canvas.drawBitmap(imsakIconBitmap, centerX + markerRadius - (imsakIconBitmap.getWidth() * 1.25f), centerY - (imsakIconBitmap.getHeight() / 2f), null);
            canvas.restore();
        }


        // Center circle in the accent color
        arcPaint.setColor(accentColor);
        // The outer center disc is still drawn with the shadow set earlier in this method, and any
        // shader was already cleared.
        canvas.drawCircle(centerX, centerY, centerRadius, arcPaint);
        // The shadow is removed so that the inner gradient disc has none.
        arcPaint.clearShadowLayer();

        // Fill the inner circle with the gradient
        arcPaint.setShader(centerGradient);
        // The alpha is set after the shader and scales the gradient's colors.
        arcPaint.setAlpha(140);
        canvas.drawCircle(centerX, centerY, centerRadius - progressWidth, arcPaint);

        // The shader is cleared so that the next frame's first circle is drawn in a flat color.
        arcPaint.setShader(null);
    }
}
