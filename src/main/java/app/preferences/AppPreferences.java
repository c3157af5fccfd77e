/*
 * Reads and writes the app's appearance settings in one SharedPreferences file and resolves the
 * accent palettes from resources. Theme and accent writes store the value with apply and then push
 * the current theme on a PublishSubject, so subscribers can redraw at once. Colours are read from
 * the resources on every call; nothing is cached.
 */
package app.preferences;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.content.res.TypedArray;

import app.theme.ThemeMode;
import io.reactivex.rxjava3.core.Observable;
import io.reactivex.rxjava3.subjects.PublishSubject;

import com.welredex.islamprayertime.R;

/**
 * The app's appearance and general settings in the one preferences file: the accent palette
 * (color_index), the theme (PREF_THEME), the billing start time and the chosen time zone.
 */
public final class AppPreferences {
    private final Context context;
    private final SharedPreferences preferences;
    /**
     * A PublishSubject replays nothing, so only subscribers present at the time of a change hear
     * it.
     */
    private final PublishSubject<ThemeMode> changes = PublishSubject.create();

    public AppPreferences(Context context, SharedPreferences preferences) {
        this.context = context;
        this.preferences = preferences;
    }

    public SharedPreferences getPreferences() {
        return preferences;
    }

    /** Emits the theme after each change of the theme or the accent colour. */
    public Observable<ThemeMode> getChanges() {
        // hide() lets callers subscribe but not cast the stream back to a subject and emit on it.
        return changes.hide();
    }

    public int getColorIndex() {
        return preferences.getInt("color_index", 0);
    }

    public void saveColorIndex(int index) {
        preferences.edit().putInt("color_index", index).apply();
        // Publishes the theme, not the index, so listeners re-read the colours themselves.
        changes.onNext(getTheme());
    }

    /** The seven shades of the chosen accent colour, from light to dark. */
    public int[] getColors() {
        return getColors(getColorIndex());
    }

    /** The seven shades of the accent palette at the given index (clamped), from light to dark. */
    public int[] getColors(int paletteIndex) {
        Resources resources = context.getResources();
        TypedArray palettes = resources.obtainTypedArray(R.array.accent_palettes);
        // Clamps the index into range. With sixteen palettes, index 20 reads palette 15 and index
        // -1 reads palette 0.
        int index = Math.max(0, Math.min(paletteIndex, palettes.length() - 1));
        int paletteId = palettes.getResourceId(index, 0);
        // Recycled as soon as the palette id is read, before the shade array is obtained.
        palettes.recycle();
        TypedArray shades = resources.obtainTypedArray(paletteId);
        int[] colors = new int[shades.length()];
        for (int i = 0; i < colors.length; i++) {
            // A missing shade reads as 0.
            colors[i] = shades.getColor(i, 0);
        }
        shades.recycle();
        return colors;
    }

    /** The main screen's name for {@link #getColors()}. */
    public int[] colors() {
        return getColors();
    }

    public ThemeMode getTheme() {
        // THEME_DARK is used when nothing is stored.
        return ThemeMode.valueOf(preferences.getString("PREF_THEME", ThemeMode.THEME_DARK.name()));
    }

    public void setTheme(ThemeMode theme) {
        preferences.edit().putString("PREF_THEME", theme.name()).apply();
        changes.onNext(theme);
    }

    public boolean isDarkTheme(Context context) {
        // Masks the night bits out of uiMode, so only the system's night flag counts.
        int nightMode = context.getResources().getConfiguration().uiMode & Configuration.UI_MODE_NIGHT_MASK;
        return nightMode == Configuration.UI_MODE_NIGHT_YES;
    }

    public long getBillingStartTime() {
        // With nothing stored, each call returns the current clock time.
        return preferences.getLong("BILLING_START_TIME", System.currentTimeMillis());
    }
}
