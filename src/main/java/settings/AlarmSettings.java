/*
 * Defines the alarm settings kept for each prayer and each day of the week. Every call is keyed by
 * a Prayer and an AlarmDay, so each pair holds its own values. The prayer alarm and its earlier
 * reminder have parallel groups of setters for tone, media type, volume and vibration.
 * Do-not-disturb has its own group: enabled, method, start offset and duration.
 */
package settings;

import app.model.Adhan;
import app.model.AlarmDay;
import app.model.DoNotDisturbMethod;
import app.model.MediaType;
import app.model.Prayer;

/** The per-prayer, per-day alarm store; {@link AlarmPreferences} is the one kind. */
public interface AlarmSettings {
    /**
     * The two getters read back file names, for the adhan and the reminder tone; the other values
     * are only written through this interface.
     */
    String getAdhanFileName(Prayer prayer, AlarmDay dayOfWeek);

    String getReminderToneFileName(Prayer prayer, AlarmDay dayOfWeek);

    void setAdhan(Prayer prayer, AlarmDay dayOfWeek, Adhan adhan);

    void setDoNotDisturbDuration(Prayer prayer, AlarmDay dayOfWeek, int durationMins);

    void setDoNotDisturbEnabled(Prayer prayer, AlarmDay dayOfWeek, boolean enabled);

    void setDoNotDisturbMethod(Prayer prayer, AlarmDay dayOfWeek, DoNotDisturbMethod method);

    void setDoNotDisturbStartTime(Prayer prayer, AlarmDay dayOfWeek, int offsetMins);

    void setEnabled(Prayer prayer, AlarmDay dayOfWeek, boolean enabled);

    void setAlarmToneRepeat(Prayer prayer, AlarmDay dayOfWeek, boolean enabled);

    void setAlarmSoundEnabled(Prayer prayer, AlarmDay dayOfWeek, boolean enabled);

    void setAdhanFileName(Prayer prayer, AlarmDay dayOfWeek, String fileName);

    void setAlarmSoundType(Prayer prayer, AlarmDay dayOfWeek, MediaType soundType);

    /**
     * Reminder setters mirror the alarm's own, keyed the same way, so changing one never touches
     * the other.
     */
    void setReminderAdhan(Prayer prayer, AlarmDay dayOfWeek, Adhan adhan);

    void setReminderTime(Prayer prayer, AlarmDay dayOfWeek, int offsetMins);

    void setReminderEnabled(Prayer prayer, AlarmDay dayOfWeek, boolean enabled);

    void setReminderMediaEnabled(Prayer prayer, AlarmDay dayOfWeek, boolean enabled);

    void setReminderToneFileName(Prayer prayer, AlarmDay dayOfWeek, String fileName);

    void setReminderMediaType(Prayer prayer, AlarmDay dayOfWeek, MediaType soundType);

    void setReminderToneDefault(Prayer prayer, AlarmDay dayOfWeek, boolean isDefault);

    void setReminderUseDefaultVolume(Prayer prayer, AlarmDay dayOfWeek, boolean enabled);

    void setReminderVibrateEnabled(Prayer prayer, AlarmDay dayOfWeek, boolean enabled);

    void setReminderVolume(Prayer prayer, AlarmDay dayOfWeek, int volume);

    void setUseDefaultVolume(Prayer prayer, AlarmDay dayOfWeek, boolean enabled);

    void setAlarmVolume(Prayer prayer, AlarmDay dayOfWeek, int volume);
}
