/*
 * Reads and writes per-prayer, per-day alarm configuration held in the AlarmPreferences instance
 * obtained from Koin. Each value lives under a key built from the prayer name, then the day name,
 * then a suffix. loadSettings gathers those values into one AlarmSettings, and saveSettings splits
 * an AlarmSettings back into them. applyToAll reads one pair through loadSettings and copies its
 * reminder sound values to every pair. Some values go through AlarmPreferences setters, while
 * others are written straight to its prefs under the same keys that loadSettings reads.
 */
package app.prayer.settings

import app.model.AdjustmentType
import app.model.AlarmDay
import app.model.AlarmSettings
import app.model.Adhan
import app.model.DoNotDisturbMethod
import app.model.MediaType
import app.model.Prayer
import org.koin.core.component.KoinComponent
import org.koin.core.component.get
import io.reactivex.rxjava3.subjects.PublishSubject
import settings.AlarmPreferences

class PrayerSettingsRepository : KoinComponent {

    /**
     * Resolved from Koin when the repository is constructed.
     */
    @JvmField
    val settings: AlarmPreferences = get()

    val helper = PublishSubject.create<Any>()

    /**
     * Copies only seven reminder media values from the given prayer and day to every Prayer and
     * AlarmDay pair, including the source pair itself. Those values are the enabled flag, the
     * default tone flag, the media type, the adhan, the file name, the volume and the default
     * volume flag. Alarm, snooze, do-not-disturb and time values are left as they are. With N
     * prayers and M days this makes 7 × N × M setter calls.
     */
    fun applyToAll(prayer: Prayer, dayOfWeek: AlarmDay) {
        // Load settings for the specified prayer and day
        val loaded = loadSettings(prayer, dayOfWeek)

        // Copy its reminder media settings to every prayer and day
        for (p in Prayer.values()) {
            for (d in AlarmDay.values()) {
                val store = settings as AlarmPreferences
                store.setReminderMediaEnabled(p, d, loaded.reminderMediaEnabled)
                store.setReminderToneDefault(p, d, loaded.reminderUseDefault)
                store.setReminderMediaType(p, d, loaded.reminderMediaType)
                store.setReminderAdhan(p, d, loaded.reminderAdhan)
                store.setReminderToneFileName(p, d, loaded.reminderMediaFileName)
                store.setReminderVolume(p, d, loaded.reminderVolume)
                store.setReminderUseDefaultVolume(p, d, loaded.reminderUseDefaultVolume)
            }
        }
    }

    /**
     * Builds an AlarmSettings for one prayer and day from stored values, and uses a fixed default
     * for any key never written. For example, an unset reminder time reads as 15 and an unset
     * alarm volume reads as 5. A prayer named P and a day named D give keys such as PD_ENABLED.
     * The two file names come from AlarmPreferences getters rather than from direct key reads.
     */
    fun loadSettings(prayer: Prayer, dayOfWeek: AlarmDay): AlarmSettings {
        val store = settings as AlarmPreferences
        // The arguments are positional, so their order must match the AlarmSettings constructor
        // exactly. Each valueOf throws IllegalArgumentException when the stored text names no
        // constant, and each !! throws if a null string was stored.
        return AlarmSettings(
            prayer,
            dayOfWeek,
            store.prefs.getBoolean("${prayer.name}${dayOfWeek.name}_ENABLED", true),
            store.prefs.getBoolean("${prayer.name}${dayOfWeek.name}_ALARM_SOUND_ENABLED", true),
            MediaType.valueOf(store.prefs.getString("${prayer.name}${dayOfWeek.name}_ALARM_SOUND_TYPE", "ADHAN")!!),
            store.getAdhanFileName(prayer, dayOfWeek),
            store.prefs.getBoolean("${prayer.name}${dayOfWeek.name}_ALARM_TONE_REPEAT", false),
            store.prefs.getInt("${prayer.name}${dayOfWeek.name}_ALARM_VOLUME", 5),
            store.prefs.getBoolean("${prayer.name}${dayOfWeek.name}_USE_DEFAULT_VOLUME", false),
            Adhan.valueOf(store.prefs.getString("${prayer.name}${dayOfWeek.name}_ADHAN", Adhan.ADHAN_SUNNI_NASSER.name)!!),
            store.prefs.getBoolean("${prayer.name}${dayOfWeek.name}_FULLSCREEN_ENABLED", true),
            store.prefs.getBoolean("${prayer.name}${dayOfWeek.name}_VIBRATE_ENABLED", true),
            store.prefs.getBoolean("${prayer.name}${dayOfWeek.name}_VIBRATE_REPEAT", false),
            store.prefs.getBoolean("${prayer.name}${dayOfWeek.name}_REMINDER_ENABLED", true),
            store.prefs.getInt("${prayer.name}${dayOfWeek.name}_REMINDER_TIME", 15),
            store.prefs.getBoolean("${prayer.name}${dayOfWeek.name}_REMINDER_MEDIA_ENABLED", true),
            MediaType.valueOf(store.prefs.getString("${prayer.name}${dayOfWeek.name}_REMINDER_MEDIA_TYPE", "CUSTOM")!!),
            Adhan.valueOf(store.prefs.getString("${prayer.name}${dayOfWeek.name}_REMINDER_ADHAN", "ADHAN_SUNNI_NASSER")!!),
            store.getReminderToneFileName(prayer, dayOfWeek),
            store.prefs.getBoolean("${prayer.name}${dayOfWeek.name}REMINDER_TONE_DEFAULT", true),
            store.prefs.getInt("${prayer.name}${dayOfWeek.name}_REMINDER_VOLUME", 5),
            store.prefs.getBoolean("${prayer.name}${dayOfWeek.name}_REMINDER_USE_DEFAULT_VOLUME", true),
            store.prefs.getBoolean("${prayer.name}${dayOfWeek.name}_REMINDER_VIBRATE_ENABLED", true),
            store.prefs.getBoolean("${prayer.name}${dayOfWeek.name}_REMINDER_FULLSCREEN_ENABLED", false),
            store.prefs.getBoolean("${prayer.name}${dayOfWeek.name}_SNOOZE_ENABLED", true),
            store.prefs.getInt("${prayer.name}${dayOfWeek.name}_SNOOZE_DURATION", 15),
            store.prefs.getInt("${prayer.name}${dayOfWeek.name}_SNOOZE_REPEAT", 0),
            store.prefs.getBoolean("${prayer.name}${dayOfWeek.name}_DO_NOT_DISTURB_ENABLED", false),
            DoNotDisturbMethod.valueOf(store.prefs.getString("${prayer.name}${dayOfWeek.name}_DO_NOT_DISTURB_METHOD", "AUTO")!!),
            store.prefs.getInt("${prayer.name}${dayOfWeek.name}_DO_NOT_DISTURB_START_TIME", 5),
            store.prefs.getInt("${prayer.name}${dayOfWeek.name}_DO_NOT_DISTURB_DURATION", 15),
            store.prefs.getInt("${prayer.name}${dayOfWeek.name}_TIME_ADJUSTMENT", 0),
            store.prefs.getInt("${prayer.name}${dayOfWeek.name}_TIME_EXACT", 720),
            AdjustmentType.valueOf(store.prefs.getString("${prayer.name}${dayOfWeek.name}_TIME_ADJUST_TYPE", "NONE")!!)
        )
    }

    /**
     * Reads a flag keyed by the prayer name alone, with no day part, so there is one flag per
     * prayer rather than one per prayer and day. It is false until something stores it.
     */
    fun usesDailySettings(prayer: Prayer): Boolean {
        // Load daily settings flag for prayer
        return (settings as AlarmPreferences).prefs.getBoolean("${prayer.name}_USE_DAILY_SETTINGS", false)
    }

    /**
     * Writes every field of the given AlarmSettings back under its prayer and day. Fields that
     * loadSettings reads through direct key lookups are written here under the matching keys, so a
     * save followed by a load returns those values.
     */
    fun saveSettings(settings: AlarmSettings) {
        // Save all fields back into underlying settings storage
        val prayer = settings.prayer
        val day = settings.dayOfWeek
        // The parameter named settings shadows the property, so the qualified this is needed to
        // reach the store. Without it, the cast would be applied to the AlarmSettings argument and
        // would throw ClassCastException.
        val store = this@PrayerSettingsRepository.settings as AlarmPreferences

        store.setEnabled(prayer, day, settings.enabled)
        store.setAlarmSoundEnabled(prayer, day, settings.mediaEnabled)
        store.setAlarmSoundType(prayer, day, settings.mediaType)
        store.setAlarmToneRepeat(prayer, day, settings.looping)
        store.setAlarmVolume(prayer, day, settings.volume)
        store.setUseDefaultVolume(prayer, day, settings.useDefaultVolume)
        store.setAdhan(prayer, day, settings.adhan)
        store.setAdhanFileName(prayer, day, settings.mediaFileName)

        // These three values are written directly under the keys loadSettings reads. Each one
        // opens and applies its own editor instead of sharing one edit.
        store.prefs.edit().putBoolean("${prayer.name}${day.name}_FULLSCREEN_ENABLED", settings.fullscreenEnabled).apply()
        store.prefs.edit().putBoolean("${prayer.name}${day.name}_VIBRATE_ENABLED", settings.vibrateEnabled).apply()
        store.prefs.edit().putBoolean(prayer.name + day.name + "_VIBRATE_REPEAT", settings.vibrateRepeat).apply()

        store.setReminderEnabled(prayer, day, settings.reminderEnabled)
        store.setReminderMediaEnabled(prayer, day, settings.reminderMediaEnabled)
        store.setReminderMediaType(prayer, day, settings.reminderMediaType)
        store.setReminderAdhan(prayer, day, settings.reminderAdhan)
        store.setReminderTime(prayer, day, settings.reminderDuration)
        store.setReminderToneFileName(prayer, day, settings.reminderMediaFileName)
        store.setReminderToneDefault(prayer, day, settings.reminderUseDefault)
        store.setReminderVolume(prayer, day, settings.reminderVolume)
        store.setReminderUseDefaultVolume(prayer, day, settings.reminderUseDefaultVolume)
        store.setReminderVibrateEnabled(prayer, day, settings.reminderVibrateEnabled)
        // Reminder fullscreen goes straight to prefs under the key that loadSettings reads, whose
        // default there is false.
        store.prefs.edit().putBoolean("${prayer.name}${day.name}_REMINDER_FULLSCREEN_ENABLED", settings.reminderFullscreenEnabled).apply()

        // Snooze values have no setter calls here and are written directly, each one with a
        // separate editor.
        store.prefs.edit().putBoolean("${prayer.name}${day.name}_SNOOZE_ENABLED", settings.snoozeEnabled).apply()
        store.prefs.edit().putInt("${prayer.name}${day.name}_SNOOZE_DURATION", settings.snoozeDuration).apply()
        store.prefs.edit().putInt(prayer.name + day.name + "_SNOOZE_REPEAT", settings.snoozeRepeat).apply()

        store.setDoNotDisturbEnabled(prayer, day, settings.doNotDisturbEnabled)
        store.setDoNotDisturbMethod(prayer, day, settings.doNotDisturbMethod)
        store.setDoNotDisturbStartTime(prayer, day, settings.doNotDisturbStartTime)
        store.setDoNotDisturbDuration(prayer, day, settings.doNotDisturbDuration)

        store.prefs.edit().putInt("${prayer.name}${day.name}_TIME_ADJUSTMENT", settings.timeOffset).apply()
        store.prefs.edit().putInt("${prayer.name}${day.name}_TIME_EXACT", settings.timeExact).apply()
        // The enum is stored by its name, so AdjustmentType.valueOf in loadSettings can restore
        // it.
        store.prefs.edit().putString(prayer.name + day.name + "_TIME_ADJUST_TYPE", settings.timeAdjustType.name).apply()
    }
}
