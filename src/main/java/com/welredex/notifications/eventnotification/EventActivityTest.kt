/*
 * A preview screen that renders the event layout for one fixed theme, MIDNIGHT, without binding
 * services, checking billing or loading ads. Each styling choice is a when over theme.ordinal that
 * picks a resource ID for the thumb and Hijri date colour, the background image, the button tint
 * and the title string. The result therefore depends on the declaration order of
 * AlarmPrayerSettings: reordering its constants changes which branch applies.
 */
package com.welredex.notifications.eventnotification

import alarm.EventSlideListener
import alarm.EventTransitionGenerator
import android.content.res.ColorStateList
import android.graphics.Color
import android.os.Build
import android.os.Bundle
import android.view.WindowManager
import androidx.appcompat.widget.AppCompatTextView
import androidx.core.content.ContextCompat
import androidx.core.view.WindowCompat
import androidx.core.view.WindowInsetsCompat
import androidx.core.view.WindowInsetsControllerCompat
import com.flaviofaria.kenburnsview.KenBurnsView
import com.google.android.material.button.MaterialButton
import com.welredex.islamprayertime.R
import h.n_2
import org.koin.core.component.KoinComponent
import settings.AlarmPrayerSettings

class EventActivityTest : n_2(), KoinComponent {

    private lateinit var backgroundImage: KenBurnsView
    private lateinit var textViewTitle: AppCompatTextView
    private lateinit var buttonPlayPause: MaterialButton
    private lateinit var buttonSnooze: MaterialButton
    private lateinit var buttonDoNotDisturb: MaterialButton
    private lateinit var customDragSwitch: CustomDragSwitch
    private lateinit var textViewHijriDate: AppCompatTextView
    /**
     * Fixed at MIDNIGHT, so only one branch of each when below ever runs.
     */
    val theme = AlarmPrayerSettings.MIDNIGHT


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setContentView(R.layout.activity_main_test)

        WindowCompat.getInsetsController(window, window.decorView).apply {
            // Hides the status and navigation bars; a swipe shows them for a moment.
            hide(WindowInsetsCompat.Type.systemBars())
            // Show the hidden bars transiently on swipe
            systemBarsBehavior = WindowInsetsControllerCompat.BEHAVIOR_SHOW_TRANSIENT_BARS_BY_SWIPE
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P)
            // On API 28 and newer, lets content extend into the display cutout along the short
            // edges.
            window.attributes.layoutInDisplayCutoutMode =
                WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES


        backgroundImage = findViewById(R.id.backgroundImage)
        textViewTitle = findViewById(R.id.textViewTitle)
        val textViewSubtitle = findViewById<AppCompatTextView>(R.id.textViewSubtitle)
        buttonPlayPause = findViewById(R.id.buttonPlayPause)
        buttonSnooze = findViewById(R.id.buttonSnooze)
        buttonDoNotDisturb = findViewById(R.id.buttonDoNotDisturb)
        customDragSwitch = findViewById(R.id.customDragSwitch)
        textViewHijriDate = findViewById(R.id.textViewHijriDate)
        val textViewGregorianDate = findViewById<AppCompatTextView>(R.id.textViewGregorianDate)

        customDragSwitch.setSlideButtonListener(EventSlideListener(this, 1))
        // Replaces KenBurnsView's default pan-and-zoom transitions with EventTransitionGenerator.
        backgroundImage.setTransitionGenerator(EventTransitionGenerator())

        // Thumb and Hijri date color resource per theme
        val thumbColor = when (theme.ordinal) {
            // These values are colour resource IDs passed to ContextCompat.getColor; ordinals 1
            // and 4 share one, as do 7, 8 and 9.
            0 -> 2131034204
            1, 4 -> 2131035083
            2 -> 2131034287
            3 -> 2131035114
            5 -> 2131035081
            6 -> 2131034289
            7, 8, 9 -> 2131034288
            else -> Color.GRAY
        }

        // Apply colors
        val thumbColorInt = ContextCompat.getColor(this, thumbColor)
        customDragSwitch.setThumbColor(thumbColorInt)
        // The Hijri date reuses the thumb colour, so the two always match for a theme.
        textViewHijriDate.setTextColor(thumbColorInt)

        // Background image per theme
        val backgrounder = when (theme.ordinal) {
            // These are drawable resource IDs; ordinals 1 and 4, and any ordinal above 9, fall
            // through to the else image.
            0 -> 2131165386
            2 -> 2131165385
            3 -> 2131165384
            5 -> 2131165388
            6 -> 2131165387
            7, 8, 9 -> 2131165389
            else -> 2131165390
        }
        backgroundImage.setImageResource(backgrounder)

        // Button tint color resource per theme
        val buttonColorRes = when (theme.ordinal) {
            // Tints are shared by ordinals 0 and 5, by 1 and 4, by 2 and 3, and by 6, 8 and 9;
            // ordinal 7 has its own.
            0, 5 -> 2131034164
            1, 4 -> 2131034293
            2, 3 -> 2131034291
            6, 8, 9 -> 2131035004
            7 -> 2131035014
            else -> Color.GRAY
        }
        val buttonColor = ContextCompat.getColor(this, buttonColorRes)
        // All three buttons share one ColorStateList, so they always carry the same tint.
        val buttonColorStateList = ColorStateList.valueOf(buttonColor)
        buttonPlayPause.backgroundTintList = buttonColorStateList
        buttonSnooze.backgroundTintList = buttonColorStateList
        buttonDoNotDisturb.backgroundTintList = buttonColorStateList

        textViewTitle.text = when (theme.ordinal) {
            // String resource IDs, one for each ordinal from 0 to 9; any other ordinal reuses the
            // title of ordinal 0.
            0 -> getString(2131886313)
            1 -> getString(2131886649)
            2 -> getString(2131886684)
            3 -> getString(2131886123)
            4 -> getString(2131886650)
            5 -> getString(2131886418)
            6 -> getString(2131886366)
            7 -> getString(2131886326)
            8 -> getString(2131886452)
            9 -> getString(2131886593)
            else -> getString(2131886313)
        }
    }
}
