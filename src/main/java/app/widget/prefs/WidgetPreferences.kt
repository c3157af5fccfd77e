/*
 * Reads and writes per-widget settings keyed by widget id, then derives the colours, sizes and
 * drawables the widget and its preview draw with. The theme and accent defaults come from
 * AppPreferences, so an untouched widget follows the app's look. Every derived value is recomputed
 * from the stored settings on each call; nothing is cached. The progress track is white at alpha
 * 0x33 on dark themes and black at alpha 0x22 on light ones.
 */
package app.widget.prefs

import android.content.Context
import android.content.SharedPreferences
import app.preferences.AppPreferences
import app.theme.ThemeMode
import com.welredex.islamprayertime.R
import io.reactivex.rxjava3.subjects.PublishSubject

/**
 * The settings of each placed widget, kept in the app's one preferences file under
 * "PREFS_WIDGET_<setting><widget id>", with the values derived from them (colours, text sizes,
 * background drawable). Each setter of the settings screen publishes (widget id, value) on the
 * matching subject so a live preview can follow it.
 */
class WidgetPreferences(
    private val context: Context,
    @JvmField val prefs: SharedPreferences,
    @JvmField val themePalette: AppPreferences,
) {
    /**
     * PublishSubjects replay nothing, so a preview sees only changes made after it subscribes and
     * must read the stored values first.
     */
    @JvmField val currentNextUpdates = PublishSubject.create<Pair<Int, Any>>()
    @JvmField val clockUpdates = PublishSubject.create<Pair<Int, Any>>()
    @JvmField val timerUpdates = PublishSubject.create<Pair<Int, Any>>()
    @JvmField val dateFormatUpdates = PublishSubject.create<Pair<Int, Any>>()
    @JvmField val gregorianUpdates = PublishSubject.create<Pair<Int, Any>>()
    @JvmField val hijriUpdates = PublishSubject.create<Pair<Int, Any>>()
    @JvmField val iconUpdates = PublishSubject.create<Pair<Int, Any>>()
    @JvmField val locationUpdates = PublishSubject.create<Pair<Int, Any>>()
    @JvmField val timeZoneUpdates = PublishSubject.create<Pair<Int, Any>>()
    @JvmField val themeUpdates = PublishSubject.create<Pair<Int, Any>>()
    @JvmField val backgroundColorUpdates = PublishSubject.create<Pair<Int, Any>>()
    @JvmField val backgroundAlphaUpdates = PublishSubject.create<Pair<Int, Any>>()
    @JvmField val textColorUpdates = PublishSubject.create<Pair<Int, Any>>()
    @JvmField val textColorPairUpdates = PublishSubject.create<Pair<Int, Any>>()
    @JvmField val textColorArrayUpdates = PublishSubject.create<Pair<Int, Any>>()
    @JvmField val accentColorUpdates = PublishSubject.create<Pair<Int, Any>>()
    @JvmField val textSizeUpdates = PublishSubject.create<Pair<Int, Any>>()

    /** Every subject above, for a listener that redraws on any change. */
    val allUpdates
        get() = listOf(
            currentNextUpdates, clockUpdates, timerUpdates, dateFormatUpdates, gregorianUpdates,
            hijriUpdates, iconUpdates, locationUpdates, timeZoneUpdates, themeUpdates,
            backgroundColorUpdates, backgroundAlphaUpdates, textColorUpdates, textColorPairUpdates,
            textColorArrayUpdates, accentColorUpdates, textSizeUpdates,
        )

    /** Palette index of the widget's accent; the app's own accent until one is picked. */
    fun getTextColorIndex(id: Int) = prefs.getInt("PREFS_WIDGET_TEXT_COLOR_INDEX$id", themePalette.getColorIndex())

    /** Background opacity step, 0 (clear) to 4 (opaque). */
    fun getBackgroundIndex(id: Int) = prefs.getInt("PREFS_WIDGET_BACKGROUND_INDEX$id", 3)

    /** Text size step, 0 (small) to 3 (large). */
    fun getTextSizeIndex(id: Int) = prefs.getInt("PREFS_WIDGET_TEXT_SIZE_INDEX$id", 1)

    /**
     * Stores the size step the settings screen picked; getTextSizes clamps it to 0 to 3 when
     * reading.
     */
    fun setTextSizeIndex(id: Int, index: Int) {
        // commit finishes the disk write on the calling thread before returning.
        prefs.edit().putInt("PREFS_WIDGET_TEXT_SIZE_INDEX$id", index).commit()
    }

    /** 0 shows the current prayer, 1 the next one. */
    fun getCurrentNextMode(id: Int) = prefs.getInt("PREFS_WIDGET_CURRENT_NEXT$id", 1)

    /** 0 full, 1 long, 2 medium, 3 short. */
    fun getDateFormatIndex(id: Int) = prefs.getInt("PREFS_WIDGET_DATE_FORMAT$id", 0)

    /** Stored by name; THEME_SYSTEM (the "default" button) follows the app's theme. */
    fun getThemeStyle(id: Int): ThemeMode =
        ThemeMode.valueOf(prefs.getString("PREFS_WIDGET_THEME$id", ThemeMode.THEME_SYSTEM.name)!!)

    /**
     * Hijri and Gregorian dates, location and time zone are shown by default; the timer, icon and
     * clock start hidden.
     */
    fun isShowHijri(id: Int) = prefs.getBoolean("PREFS_WIDGET_HIJRI$id", true)
    fun isShowGregorian(id: Int) = prefs.getBoolean("PREFS_WIDGET_GREGORIAN$id", true)
    fun isShowTimer(id: Int) = prefs.getBoolean("PREFS_WIDGET_TIMER$id", false)
    fun isShowIcon(id: Int) = prefs.getBoolean("PREFS_WIDGET_ICON$id", false)
    fun isShowLocation(id: Int) = prefs.getBoolean("PREFS_WIDGET_LOCATION$id", true)
    fun isShowTimezone(id: Int) = prefs.getBoolean("PREFS_WIDGET_TIMEZONE$id", true)
    fun isShowClock(id: Int) = prefs.getBoolean("PREFS_WIDGET_CLOCK$id", false)

    /** Whether the widget draws light text on a dark background. */
    fun isDark(id: Int) = when (getThemeStyle(id)) {
        // An explicit widget theme overrides the app's theme.
        ThemeMode.THEME_DARK -> true
        ThemeMode.THEME_LIGHT -> false
        // THEME_SYSTEM defers to the app theme, and when that is also THEME_SYSTEM, to the
        // device's night mode.
        ThemeMode.THEME_SYSTEM -> when (themePalette.getTheme()) {
            ThemeMode.THEME_DARK -> true
            ThemeMode.THEME_LIGHT -> false
            // isDarkTheme reads the configuration of this class's context, so the answer follows
            // that context's night mode.
            ThemeMode.THEME_SYSTEM -> themePalette.isDarkTheme(context)
        }
    }

    /**
     * Three text colours: the theme's plain text, then two shades of the widget's colour that read
     * on the theme's background (light shades on dark, dark shades on light).
     */
    fun getTextColors(id: Int): IntArray {
        // The palette of the widget's accent, clamped by getColors, so a stale index still yields
        // a palette.
        val shades = themePalette.getColors(getTextColorIndex(id))
        // Relies on seven shades running light to dark. Dark themes take shades 1 and 2, light
        // themes the darker shades 6 and 5, so the accent text contrasts with the background.
        return if (isDark(id)) intArrayOf(0xFFFFFFFF.toInt(), shades[1], shades[2])
        else intArrayOf(0xFF111111.toInt(), shades[6], shades[5])
    }

    /**
     * Builds all three colours and keeps the first, the theme's plain text colour.
     */
    fun getTextColor(id: Int) = getTextColors(id)[0]

    /**
     * Pairs the plain text colour with the first accent shade for the theme: shade 1 on dark,
     * shade 6 on light.
     */
    fun getTextColorPair(id: Int) = getTextColors(id).let { Pair(it[0], it[1]) }

    /** The background colour of the theme with the chosen opacity. */
    fun getBackgroundColor(id: Int) = (getBackgroundAlpha(id) shl 24) or ((if (isDark(id)) 0x121A1F else 0xF4F6F7) and 0xFFFFFF)

    /** 0, 64, 128, 192 or 255 for the opacity steps. */
    fun getBackgroundAlpha(id: Int) = minOf(255, getBackgroundIndex(id).coerceIn(0, 4) * 64)

    /** The rounded background drawable for the theme and the opacity step. */
    fun getBackgroundResource(id: Int): Int {
        // One drawable per opacity step 0 to 4, matching getBackgroundAlpha's steps. For example,
        // the default step 3 pairs widget_background_dark_3 with alpha 192, which
        // getBackgroundColor turns into 0xC0121A1F on a dark theme. Step 4 gives 256, which is
        // capped at 255.
        val dark = intArrayOf(
            R.drawable.widget_background_dark_0, R.drawable.widget_background_dark_1, R.drawable.widget_background_dark_2,
            R.drawable.widget_background_dark_3, R.drawable.widget_background_dark_4,
        )
        val light = intArrayOf(
            R.drawable.widget_background_light_0, R.drawable.widget_background_light_1, R.drawable.widget_background_light_2,
            R.drawable.widget_background_light_3, R.drawable.widget_background_light_4,
        )
        // Clamping keeps a stored step outside 0 to 4 inside the five-entry arrays.
        return (if (isDark(id)) dark else light)[getBackgroundIndex(id).coerceIn(0, 4)]
    }

    /** The background of the current prayer's row. */
    fun getHighlightResource(id: Int) = R.drawable.widget_row_highlight

    /** Fill and track colours of the progress bar and ring: the accent on a faint theme tone. */
    fun getBackgroundGradient(id: Int): Pair<Int, Int> =
        Pair(themePalette.getColors(getTextColorIndex(id))[3], if (isDark(id)) 0x33FFFFFF else 0x22000000)

    /**
     * Text sizes in dp for the size step: small lines (dates, place), rows, names, clock. Step 1
     * gives 12, 14, 18 and 22; each step is 15% apart.
     */
    fun getTextSizes(id: Int): FloatArray {
        // The scale is additive. Step 0 scales by 0.85 and step 3 by 1.3, so step 3 gives 15.6,
        // 18.2, 23.4 and 28.6.
        val scale = 1f + 0.15f * (getTextSizeIndex(id).coerceIn(0, 3) - 1)
        return floatArrayOf(12f * scale, 14f * scale, 18f * scale, 22f * scale)
    }
}
