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
import reactive.subject.PublishSubject
import settings.AlarmPreferences
import settings.SharedAlarmPreferences

class PrayerSettingsRepository : KoinComponent {

    /**
     * Resolved from Koin when the repository is constructed; every method below casts it to
     * SharedAlarmPreferences and fails with ClassCastException otherwise.
     */
    val settings: AlarmPreferences = get()

    val helper = PublishSubject<Any>()

    /**
     * Copies only the seven reminder media fields of one prayer and day to every prayer and day,
     * the source included; all other fields keep their values.
     */
    fun applyToAll(prayer: Prayer, dayOfWeek: AlarmDay) {
        // Load settings for the specified prayer and day
        val loaded = loadSettings(prayer, dayOfWeek)

        // Copy its reminder media settings to every prayer and day
        for (p in Prayer.values()) {
            // One pass makes seven setter calls per prayer-day pair; for example, 5 prayers by 7
            // days would be 35 pairs and 245 calls.
            for (d in AlarmDay.values()) {
                val store = settings as SharedAlarmPreferences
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
     * Keys are the prayer name, then the day name, then a suffix, with no separator between the
     * names; a missing key falls back to the default given here.
     */
    fun loadSettings(prayer: Prayer, dayOfWeek: AlarmDay): AlarmSettings {
        val store = settings as SharedAlarmPreferences
        // Enum fields are stored by constant name and read back with valueOf, which throws
        // IllegalArgumentException if a stored name no longer matches a constant.
        return AlarmSettings(
            prayer = prayer,
            dayOfWeek = dayOfWeek,
            enabled = store.prefs.getBoolean("${prayer.name}${dayOfWeek.name}_ENABLED", true),
            mediaEnabled = store.prefs.getBoolean("${prayer.name}${dayOfWeek.name}_ALARM_SOUND_ENABLED", true),
            mediaType = MediaType.valueOf(store.prefs.getString("${prayer.name}${dayOfWeek.name}_ALARM_SOUND_TYPE", "ADHAN")!!),
            mediaFileName = store.getAdhanFileName(prayer, dayOfWeek),
            looping = store.prefs.getBoolean("${prayer.name}${dayOfWeek.name}_ALARM_TONE_REPEAT", false),
            volume = store.prefs.getInt("${prayer.name}${dayOfWeek.name}_ALARM_VOLUME", 5),
            useDefaultVolume = store.prefs.getBoolean("${prayer.name}${dayOfWeek.name}_USE_DEFAULT_VOLUME", false),
            adhan = Adhan.valueOf(store.prefs.getString("${prayer.name}${dayOfWeek.name}_ADHAN", Adhan.ADHAN_SUNNI_NASSER.name)!!),
            fullscreenEnabled = store.prefs.getBoolean("${prayer.name}${dayOfWeek.name}_FULLSCREEN_ENABLED", true),
            vibrateEnabled = store.prefs.getBoolean("${prayer.name}${dayOfWeek.name}_VIBRATE_ENABLED", true),
            vibrateRepeat = store.prefs.getBoolean("${prayer.name}${dayOfWeek.name}_VIBRATE_REPEAT", false),
            reminderEnabled = store.prefs.getBoolean("${prayer.name}${dayOfWeek.name}_REMINDER_ENABLED", true),
            reminderDuration = store.prefs.getInt("${prayer.name}${dayOfWeek.name}_REMINDER_TIME", 15),
            reminderMediaEnabled = store.prefs.getBoolean("${prayer.name}${dayOfWeek.name}_REMINDER_MEDIA_ENABLED", true),
            reminderMediaType = MediaType.valueOf(store.prefs.getString("${prayer.name}${dayOfWeek.name}_REMINDER_MEDIA_TYPE", "CUSTOM")!!),
            reminderAdhan = Adhan.valueOf(store.prefs.getString("${prayer.name}${dayOfWeek.name}_REMINDER_ADHAN", "ADHAN_SUNNI_NASSER")!!),
            reminderMediaFileName = store.getReminderToneFileName(prayer, dayOfWeek),
            reminderUseDefault = store.prefs.getBoolean("${prayer.name}${dayOfWeek.name}REMINDER_TONE_DEFAULT", true),
            reminderVolume = store.prefs.getInt("${prayer.name}${dayOfWeek.name}_REMINDER_VOLUME", 5),
            reminderUseDefaultVolume = store.prefs.getBoolean("${prayer.name}${dayOfWeek.name}_REMINDER_USE_DEFAULT_VOLUME", true),
            reminderVibrateEnabled = store.prefs.getBoolean("${prayer.name}${dayOfWeek.name}_REMINDER_VIBRATE_ENABLED", true),
            reminderFullscreenEnabled = store.prefs.getBoolean("${prayer.name}${dayOfWeek.name}_REMINDER_FULLSCREEN_ENABLED", false),
            snoozeEnabled = store.prefs.getBoolean("${prayer.name}${dayOfWeek.name}_SNOOZE_ENABLED", true),
            snoozeDuration = store.prefs.getInt("${prayer.name}${dayOfWeek.name}_SNOOZE_DURATION", 15),
            snoozeRepeat = store.prefs.getInt("${prayer.name}${dayOfWeek.name}_SNOOZE_REPEAT", 0),
            doNotDisturbEnabled = store.prefs.getBoolean("${prayer.name}${dayOfWeek.name}_DO_NOT_DISTURB_ENABLED", false),
            doNotDisturbMethod = DoNotDisturbMethod.valueOf(store.prefs.getString("${prayer.name}${dayOfWeek.name}_DO_NOT_DISTURB_METHOD", "AUTO")!!),
            doNotDisturbStartTime = store.prefs.getInt("${prayer.name}${dayOfWeek.name}_DO_NOT_DISTURB_START_TIME", 5),
            doNotDisturbDuration = store.prefs.getInt("${prayer.name}${dayOfWeek.name}_DO_NOT_DISTURB_DURATION", 15),
            timeOffset = store.prefs.getInt("${prayer.name}${dayOfWeek.name}_TIME_ADJUSTMENT", 0),
            timeExact = store.prefs.getInt("${prayer.name}${dayOfWeek.name}_TIME_EXACT", 720),
            timeAdjustType = AdjustmentType.valueOf(store.prefs.getString("${prayer.name}${dayOfWeek.name}_TIME_ADJUST_TYPE", "NONE")!!)
        )
    }

    /**
     * This flag is kept per prayer only; its key has no day part, and it is false until written.
     */
    fun usesDailySettings(prayer: Prayer): Boolean {
        // Load daily settings flag for prayer
        return (settings as SharedAlarmPreferences).prefs.getBoolean("${prayer.name}_USE_DAILY_SETTINGS", false)
    }

    /**
     * Writes every field of the given AlarmSettings for its own prayer and day only; other
     * prayer-day pairs are untouched.
     */
    fun saveSettings(settings: AlarmSettings) {
        // Save all fields back into underlying settings storage
        val prayer = settings.prayer
        val day = settings.dayOfWeek
        // The parameter shadows the settings property, so the repository's store is reached
        // through the qualified this.
        val store = this@PrayerSettingsRepository.settings as SharedAlarmPreferences

        store.setEnabled(prayer, day, settings.enabled)
        store.setAlarmSoundEnabled(prayer, day, settings.mediaEnabled)
        store.setAlarmSoundType(prayer, day, settings.mediaType)
        store.setAlarmToneRepeat(prayer, day, settings.looping)
        store.setAlarmVolume(prayer, day, settings.volume)
        store.setUseDefaultVolume(prayer, day, settings.useDefaultVolume)
        store.setAdhan(prayer, day, settings.adhan)
        store.setAdhanFileName(prayer, day, settings.mediaFileName)

        // Each key here gets its own edit and apply, so the writes land one at a time rather than
        // as a single batch; a reader between them can see a partly saved mix.
        store.prefs.edit().putBoolean("${prayer.name}${day.name}_FULLSCREEN_ENABLED", settings.fullscreenEnabled).apply()
        store.prefs.edit().putBoolean("${prayer.name}${day.name}_VIBRATE_ENABLED", settings.vibrateEnabled).apply()
        // Concatenation yields the same key as the template form used in loadSettings.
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
        store.prefs.edit().putBoolean("${prayer.name}${day.name}_REMINDER_FULLSCREEN_ENABLED", settings.reminderFullscreenEnabled).apply()

        store.prefs.edit().putBoolean("${prayer.name}${day.name}_SNOOZE_ENABLED", settings.snoozeEnabled).apply()
        store.prefs.edit().putInt("${prayer.name}${day.name}_SNOOZE_DURATION", settings.snoozeDuration).apply()
        store.prefs.edit().putInt(prayer.name + day.name + "_SNOOZE_REPEAT", settings.snoozeRepeat).apply()

        store.setDoNotDisturbEnabled(prayer, day, settings.doNotDisturbEnabled)
        store.setDoNotDisturbMethod(prayer, day, settings.doNotDisturbMethod)
        store.setDoNotDisturbStartTime(prayer, day, settings.doNotDisturbStartTime)
        store.setDoNotDisturbDuration(prayer, day, settings.doNotDisturbDuration)

        store.prefs.edit().putInt("${prayer.name}${day.name}_TIME_ADJUSTMENT", settings.timeOffset).apply()
        store.prefs.edit().putInt("${prayer.name}${day.name}_TIME_EXACT", settings.timeExact).apply()
        // Stored by enum name so loadSettings can rebuild it with valueOf; renaming an
        // AdjustmentType constant makes old saved values unreadable.
        store.prefs.edit().putString(prayer.name + day.name + "_TIME_ADJUST_TYPE", settings.timeAdjustType.name).apply()
    }
}
