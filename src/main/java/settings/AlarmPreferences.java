/*
 * Stores per-prayer, per-day alarm and reminder settings in shared preferences, each under a key
 * built from the prayer's enum name, the day's enum name and a fixed suffix, so FAJR with DEFAULT
 * and the enabled flag gives FAJRDEFAULT_ENABLED. The constructor seeds a small set of defaults
 * once, guarded by a flag kept in the same store, and later constructions leave stored values
 * alone. Each setter opens its own editor and applies one value; the two getters read file names
 * back and return null when none was stored. Enum values are stored by their constant names.
 */
package settings;

import android.content.SharedPreferences;

import app.model.Adhan;
import app.model.AlarmDay;
import app.model.DoNotDisturbMethod;
import app.model.MediaType;
import app.model.Prayer;
import common.StringUtils;
import preferences.PreferenceUtils;

public final class AlarmPreferences implements AlarmSettings {
    /**
     * The one backing store: the initialization check reads it and every setter writes to it.
     */
    public final SharedPreferences prefs;

    public AlarmPreferences(SharedPreferences prefs) {
        this.prefs = prefs;
        // Runs only while the flag is absent or false; once it is set, building this class again
        // does not overwrite values changed since.
        if (!prefs.getBoolean("ALARM_SETTINGS_INITIALIZED", false)) {
            Prayer prayer = Prayer.FAJR;
            // Only the DEFAULT day is seeded; entries for other days stay unset.
            AlarmDay day = AlarmDay.DEFAULT;

            // Adhan
            setAdhan(prayer, day, Adhan.ADHAN_SUNNI_MALEK);

            // Sunset alarm disabled
            Prayer sunsetMethod = Prayer.SUNSET;
            // Sunset starts disabled; the same local is reused below to give it a sound type as
            // well.
            setEnabled(sunsetMethod, day, false);

            // Alarm sound type
            Prayer sunriseMethod = Prayer.SUNRISE;
            MediaType custom = MediaType.CUSTOM;
            // Sunrise, sunset, first third, midnight and qiyam get the custom media type; other
            // prayers keep whatever type is stored, or none.
            setAlarmSoundType(sunriseMethod, day, custom);
            setAlarmSoundType(sunsetMethod, day, custom);
            setAlarmSoundType(Prayer.FIRST_THIRD, day, custom);
            setAlarmSoundType(Prayer.MIDNIGHT, day, custom);
            setAlarmSoundType(Prayer.QIYAM, day, custom);

            // The flag is written after all defaults, so if a setter above throws, the flag stays
            // unset and the whole block runs again on the next construction.
            PreferenceUtils.putBoolean(prefs, "ALARM_SETTINGS_INITIALIZED", true);
        }
    }

    @Override
    public final String getAdhanFileName(Prayer prayer, AlarmDay dayOfWeek) {
        // The key must match the one setAdhanFileName writes; the result is null until a file name
        // is stored for this prayer and day.
        return prefs.getString(prayer.name() + dayOfWeek.name() + "_ADHAN_FILE_NAME", null);
    }

    @Override
    public final String getReminderToneFileName(Prayer prayer, AlarmDay dayOfWeek) {
        return prefs.getString(prayer.name() + dayOfWeek.name() + "_REMINDER_TONE_FILE_NAME", null);
    }

    @Override
    public final void setAdhan(Prayer prayer, AlarmDay dayOfWeek, Adhan adhan) {
        // Stores the constant's name, so renaming an Adhan constant changes what gets saved and no
        // longer matches entries written under the old name.
        prefs.edit().putString(StringUtils.concat(prayer.name(), dayOfWeek.name(), "_ADHAN"), adhan.name()).apply();
    }

    @Override
    public final void setDoNotDisturbDuration(
            Prayer prayer,
            AlarmDay dayOfWeek,
            int durationMins
    ) {
        // Stored as given with no range check; zero or negative durations are saved unchanged.
        prefs.edit().putInt(prayer.name() + dayOfWeek.name() + "_DO_NOT_DISTURB_DURATION", durationMins).apply();
    }

    @Override
    public final void setDoNotDisturbEnabled(Prayer prayer, AlarmDay dayOfWeek, boolean enabled) {
        prefs.edit().putBoolean(prayer.name() + dayOfWeek.name() + "_DO_NOT_DISTURB_ENABLED", enabled).apply();
    }

    @Override
    public final void setDoNotDisturbMethod(
            Prayer prayer,
            AlarmDay dayOfWeek,
            DoNotDisturbMethod method
    ) {
        prefs.edit().putString(StringUtils.concat(prayer.name(), dayOfWeek.name(), "_DO_NOT_DISTURB_METHOD"), method.name()).apply();
    }

    @Override
    public final void setDoNotDisturbStartTime(
            Prayer prayer,
            AlarmDay dayOfWeek,
            int offsetMins
    ) {
        prefs.edit().putInt(prayer.name() + dayOfWeek.name() + "_DO_NOT_DISTURB_START_TIME", offsetMins).apply();
    }

    @Override
    public final void setEnabled(Prayer prayer, AlarmDay dayOfWeek, boolean enabled) {
        // apply() updates the in-memory map at once and writes to disk in the background, so a
        // read right after sees the new value.
        prefs.edit().putBoolean(prayer.name() + dayOfWeek.name() + "_ENABLED", enabled).apply();
    }

    @Override
    public final void setAlarmToneRepeat(
            Prayer prayer,
            AlarmDay dayOfWeek,
            boolean enabled
    ) {
        prefs.edit().putBoolean(prayer.name() + dayOfWeek.name() + "_ALARM_TONE_REPEAT", enabled).apply();
    }

    @Override
    public final void setAlarmSoundEnabled(Prayer prayer, AlarmDay dayOfWeek, boolean enabled) {
        prefs.edit().putBoolean(prayer.name() + dayOfWeek.name() + "_ALARM_SOUND_ENABLED", enabled).apply();
    }

    @Override
    public final void setAdhanFileName(Prayer prayer, AlarmDay dayOfWeek, String fileName) {
        // A null file name is accepted; SharedPreferences treats putting null as removing the key,
        // so getAdhanFileName returns null again.
        prefs.edit().putString(prayer.name() + dayOfWeek.name() + "_ADHAN_FILE_NAME", fileName).apply();
    }

    @Override
    public final void setAlarmSoundType(
            Prayer prayer,
            AlarmDay dayOfWeek,
            MediaType soundType
    ) {
        prefs.edit().putString(StringUtils.concat(prayer.name(), dayOfWeek.name(), "_ALARM_SOUND_TYPE"), soundType.name()).apply();
    }

    @Override
    public final void setReminderAdhan(Prayer prayer, AlarmDay dayOfWeek, Adhan adhan) {
        prefs.edit().putString(StringUtils.concat(prayer.name(), dayOfWeek.name(), "_REMINDER_ADHAN"), adhan.name()).apply();
    }

    @Override
    public final void setReminderTime(Prayer prayer, AlarmDay dayOfWeek, int offsetMins) {
        prefs.edit().putInt(prayer.name() + dayOfWeek.name() + "_REMINDER_TIME", offsetMins).apply();
    }

    @Override
    public final void setReminderEnabled(
            Prayer prayer,
            AlarmDay dayOfWeek,
            boolean enabled
    ) {
        prefs.edit().putBoolean(prayer.name() + dayOfWeek.name() + "_REMINDER_ENABLED", enabled).apply();
    }

    @Override
    public final void setReminderMediaEnabled(
            Prayer prayer, AlarmDay dayOfWeek, boolean enabled) {
        prefs.edit().putBoolean(prayer.name() + dayOfWeek.name() + "_REMINDER_MEDIA_ENABLED", enabled).apply();
    }

    @Override
    public final void setReminderToneFileName(
            Prayer prayer,
            AlarmDay dayOfWeek,
            String fileName
    ) {
        prefs.edit().putString(prayer.name() + dayOfWeek.name() + "_REMINDER_TONE_FILE_NAME", fileName).apply();
    }

    @Override
    public final void setReminderMediaType(
            Prayer prayer,
            AlarmDay dayOfWeek,
            MediaType soundType
    ) {
        prefs.edit().putString(StringUtils.concat(prayer.name(), dayOfWeek.name(), "_REMINDER_MEDIA_TYPE"), soundType.name()).apply();
    }

    @Override
    public final void setReminderToneDefault(
            Prayer prayer,
            AlarmDay dayOfWeek,
            boolean isDefault
    ) {
        // Unlike the other keys, this suffix has no leading underscore, giving
        // FAJRDEFAULTREMINDER_TONE_DEFAULT; SettingsMigrator writes the same spelling, so both
        // must change together.
        prefs.edit().putBoolean(prayer.name() + dayOfWeek.name() + "REMINDER_TONE_DEFAULT", isDefault).apply();
    }

    @Override
    public final void setReminderUseDefaultVolume(
            Prayer prayer,
            AlarmDay dayOfWeek,
            boolean enabled
    ) {
        prefs.edit().putBoolean(prayer.name() + dayOfWeek.name() + "_REMINDER_USE_DEFAULT_VOLUME", enabled).apply();
    }

    @Override
    public final void setReminderVibrateEnabled(
            Prayer prayer,
            AlarmDay dayOfWeek,
            boolean enabled
    ) {
        prefs.edit().putBoolean(prayer.name() + dayOfWeek.name() + "_REMINDER_VIBRATE_ENABLED", enabled).apply();
    }

    @Override
    public final void setReminderVolume(Prayer prayer, AlarmDay dayOfWeek, int volume) {
        prefs.edit().putInt(prayer.name() + dayOfWeek.name() + "_REMINDER_VOLUME", volume).apply();
    }

    @Override
    public final void setUseDefaultVolume(Prayer prayer, AlarmDay dayOfWeek, boolean enabled) {
        prefs.edit().putBoolean(prayer.name() + dayOfWeek.name() + "_USE_DEFAULT_VOLUME", enabled).apply();
    }

    @Override
    public final void setAlarmVolume(Prayer prayer, AlarmDay dayOfWeek, int volume) {
        // The volume is stored as passed; any scale or range is up to callers.
        prefs.edit().putInt(prayer.name() + dayOfWeek.name() + "_ALARM_VOLUME", volume).apply();
    }
}
