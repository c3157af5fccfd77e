/*
 * Holds the alarm settings of one prayer for one day while the user edits them, and previews the
 * sound each alarm would play. initialize stores the prayer in the SavedStateHandle so that init
 * can rebuild the state after the process is recreated. It then reads the prayer times for the
 * current moment and picks a day: today's weekday when daily settings are used, otherwise
 * AlarmDay.DEFAULT. setDay saves the settings of the previous day, loads those of the new day and
 * switches off options whose permission is missing. The getters and setters only change
 * alarmSettings in memory; it is written back on the next day switch or in onPause.
 * saveCustomSound copies a picked audio file into app storage and reports the result through
 * LiveData.
 */
package app.alarm

import android.app.Application
import android.content.Context
import android.net.Uri
import android.provider.OpenableColumns
import androidx.fragment.app.Fragment
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.DefaultLifecycleObserver
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.SavedStateHandle
import files.getCustomAdhan
import java.io.File
import java.io.FileOutputStream
import java.io.InputStream
import java.time.DayOfWeek
import java.time.ZonedDateTime
import app.audio.AdhanPlayer
import app.model.Adhan
import app.model.AdjustmentType
import app.model.AlarmDay
import app.model.AlarmSettings
import app.model.DoNotDisturbMethod
import app.model.MediaType
import app.model.Prayer
import app.prayer.PrayerTimes2
import app.prayer.settings.PrayerSettingsRepository
import app.preferences.AppPreferences
import org.koin.core.Koin
import org.koin.core.component.KoinComponent
import org.koin.core.component.get
import org.koin.core.context.GlobalContext
import app.permission.ExactAlarmPermissions
import app.permission.PermissionChecker
import prayer.prefs.PrayerPreferences
import reporting.ErrorReporter

/**
 * The state shared by the alarm settings screens of one prayer (scoped to the
 * nav_graph_alarm_settings graph): the settings of the selected day, loaded from and saved to
 * PrayerSettingsRepository, and the sound preview.
 */
class AlarmSettingsViewModel(
    application: Application,
    private val state: SavedStateHandle
) : AndroidViewModel(application), DefaultLifecycleObserver, KoinComponent {

    /**
     * Loads and saves the settings of each prayer and day; its helper is sent Unit after every
     * save.
     */
    @JvmField
    val alarmRepository: PrayerSettingsRepository = get()
    // The 24-hour display setting.
    @JvmField
    val timeZoneProvider: PrayerPreferences = get()
    /**
     * The same instance answers the DnD access and full-screen intent checks in setDay.
     */
    @JvmField
    val exactAlarmPermissions: PermissionChecker = get<ExactAlarmPermissions>() as PermissionChecker
    /**
     * The same object as exactAlarmPermissions under a second name.
     */
    @JvmField
    val permissionChecker: PermissionChecker = exactAlarmPermissions
    // The accent palette.
    @JvmField
    val prayerTimeSource: AppPreferences = get()
    @JvmField
    val alarmPlayer: AdhanPlayer = get()
    /**
     * Another name for alarmPlayer.
     */
    val player: AdhanPlayer get() = alarmPlayer
    val context: Context get() = getApplication()

    /**
     * Set by initialize; formatAlarmTime reads it.
     */
    lateinit var prayerTimes: PrayerTimes2
    private lateinit var prayer: Prayer
    /**
     * Replaced on each setDay; any accessor used before the first setDay throws
     * UninitializedPropertyAccessException.
     */
    lateinit var alarmSettings: AlarmSettings
    /**
     * One timestamp, used both for the prayer times and to choose today's weekday.
     */
    private lateinit var zonedDateTime: ZonedDateTime

    /**
     * Emits the dayOfWeek of each settings object that is loaded.
     */
    val selectedDay = MutableLiveData<AlarmDay>()
    /**
     * The file name and resolved Uri of a custom sound that was stored successfully.
     */
    val selectedSound = MutableLiveData<Pair<String, Uri>>()
    /**
     * Set to true when saveCustomSound ends without a usable file name.
     */
    val soundPicked = MutableLiveData<Boolean>()

    /**
     * After the process is recreated the saved prayer is still in the handle, so the settings are
     * loaded again without waiting for the screen.
     */
    init {
        state.get<Prayer>(TAG_PRAYER_SAVED_STATE)?.let { savedPrayer ->
            initialize(savedPrayer)
        }
    }

    fun initialize(prayer: Prayer) {
        // Later calls return at once, so edits survive a second call, and a different prayer
        // passed later is ignored.
        if (this::alarmSettings.isInitialized) return

        val context = getApplication<Application>().applicationContext

        this.prayer = prayer
        // Kept in the handle so the init block can restore it.
        state.set(TAG_PRAYER_SAVED_STATE, prayer)
        zonedDateTime = ZonedDateTime.now()
        prayerTimes = PrayerTimes2(context, zonedDateTime)
        // usesDailySettings true selects today's weekday; false selects the shared DEFAULT day.
        setDayOfWeekEnabled(alarmRepository.usesDailySettings(getPrayer()))
    }

    /** The accent colour of the screens (it was named as prayer minutes). */
    val prayerMinutes: Int
        get() = prayerTimeSource.getColors()[3]

    /**
     * Reads the same flag as isDndEnabled; setDay clears it when DnD access is missing.
     */
    fun isActive(): Boolean = alarmSettings.doNotDisturbEnabled

    fun setActive(active: Boolean) {
        alarmSettings.doNotDisturbEnabled = active
    }

    fun isDndEnabled(): Boolean = alarmSettings.doNotDisturbEnabled

    fun setDndEnabled(enabled: Boolean) {
        alarmSettings.doNotDisturbEnabled = enabled
    }

    fun setDndMethod(method: DoNotDisturbMethod) {
        alarmSettings.doNotDisturbMethod = method
    }

    // Whether the alarm of this prayer and day is on.
    fun isWeekly(): Boolean = alarmSettings.enabled

    /**
     * Gates the alarm branch of previewSound.
     */
    fun isAlarmEnabled(): Boolean = alarmSettings.mediaEnabled

    fun isMediaEnabled(): Boolean = alarmSettings.mediaEnabled

    /**
     * Reads the reminder's media flag and gates the reminder branch of previewSound.
     */
    fun isPrayerEnabled(): Boolean = alarmSettings.reminderMediaEnabled

    fun isReminderEnabled(): Boolean = alarmSettings.reminderEnabled

    fun isSnoozeEnabled(): Boolean = alarmSettings.snoozeEnabled

    fun isSilent(): Boolean = alarmSettings.snoozeEnabled

    /**
     * The custom alarm file name that previewSound resolves through getCustomAdhan.
     */
    val soundPath: String? get() = alarmSettings.mediaFileName

    /**
     * The reminder's custom file name, resolved in the same way.
     */
    val customSoundPath: String? get() = alarmSettings.reminderMediaFileName

    var soundSource: MediaType
        get() = alarmSettings.mediaType
        set(value) {
            // Decides whether previewSound plays the custom file or the bundled adhan.
            alarmSettings.mediaType = value
        }

    /** The alarm's custom sound file; deleting it sends the alarm back to an adhan. */
    val selectedSoundFile: String? get() = alarmSettings.mediaFileName

    /**
     * Writes the same field as the soundSource setter.
     */
    fun setSoundType(type: MediaType) {
        alarmSettings.mediaType = type
    }

    // DnD start delay in minutes.
    fun setRepeatCount(repeatCount: Int) {
        alarmSettings.doNotDisturbStartTime = repeatCount
    }

    // DnD duration in minutes.
    fun getSnoozeMinutes(): Int = alarmSettings.doNotDisturbDuration

    /**
     * Writes the DnD duration, not a snooze value.
     */
    fun setSnoozeMinutes(minute: Int) {
        alarmSettings.doNotDisturbDuration = minute
    }

    /**
     * This setter, unlike setSnoozeMinutes, changes the snooze length.
     */
    fun setSnoozeDuration(minute: Int) {
        alarmSettings.snoozeDuration = minute
    }

    // Reminder lead time in minutes.
    fun setMinuteOffset(minute: Int) {
        alarmSettings.reminderDuration = minute
    }

    /**
     * The alarm preview in previewSound always uses this volume, even when useDefaultVolume is
     * set.
     */
    val volume: Int get() = alarmSettings.volume

    /** The volume a custom-sound preview plays at: null keeps the device volume. */
    val playbackOptions: Int? get() = if (alarmSettings.useDefaultVolume) null else alarmSettings.volume

    fun getOffsetType(): AdjustmentType = alarmSettings.timeAdjustType

    /**
     * Returns the same field as getOffsetType.
     */
    fun getAdjustmentType(): AdjustmentType = alarmSettings.timeAdjustType

    /**
     * onCleared may turn an OFFSET with a zero offset back into NONE.
     */
    fun setAdjustment(offsetType: AdjustmentType) {
        alarmSettings.timeAdjustType = offsetType
    }

    fun getPrayer(): Prayer = prayer

    fun selectedPrayer(): Prayer = prayer

    /**
     * Replaces the in-memory settings without saving them, so callers must save first, as setDay
     * does.
     */
    private fun updateSettings(day: AlarmDay) {
        alarmSettings = alarmRepository.loadSettings(getPrayer(), day)

        selectedDay.value = alarmSettings.dayOfWeek
    }

    fun previewAdhan(adhan: Adhan) {
        // Tapping the adhan that is already playing stops it. Any other adhan, or none playing,
        // starts it at the current volume.
        if (alarmPlayer.currentResId == null || alarmPlayer.currentResId != adhan.resId) {
            alarmPlayer.playRawResource(adhan.resId, playbackOptions)
            alarmPlayer.startPlayback()
            return
        }
        // Reached only when the tapped adhan's resource id equals the one that is currently
        // loaded.
        alarmPlayer.releasePlayer()
    }

    /**
     * Each branch returns early when its media is off or something is already playing, so a repeat
     * tap never restarts the sound. The alarm plays at volume, and the reminder plays at
     * reminderVolume.
     */
    fun previewSound(type: MediaSettingsType) {
        when (type) {
            MediaSettingsType.TYPE_ALARM -> {
                if (!isAlarmEnabled()) {
                    return
                }

                // With no player present, the `?: false` counts as not playing.
                if (alarmPlayer.mediaPlayer?.isPlaying ?: false) {
                    return
                }

                when (alarmSettings.mediaType) {
                    MediaType.CUSTOM -> {
                        alarmPlayer.playUri(getApplication<Application>().applicationContext.getCustomAdhan(soundPath), volume)
                        alarmPlayer.startPlayback()
                    }
                    MediaType.ADHAN -> {
                        alarmPlayer.playRawResource(alarmSettings.adhan.resId, volume)
                        alarmPlayer.startPlayback()
                    }
                }
            }
            MediaSettingsType.TYPE_REMINDER -> {
                if (!isPrayerEnabled()) {
                    return
                }

                if (alarmPlayer.mediaPlayer?.isPlaying ?: false) {
                    return
                }

                when (alarmSettings.reminderMediaType) {
                    MediaType.CUSTOM -> {
                        alarmPlayer.playUri(
                            getApplication<Application>().applicationContext.getCustomAdhan(
                                customSoundPath
                            ), alarmSettings.reminderVolume
                        )
                        alarmPlayer.startPlayback()
                    }

                    MediaType.ADHAN -> {
                        alarmPlayer.playRawResource(
                            alarmSettings.reminderAdhan.resId,
                            alarmSettings.reminderVolume
                        )
                        alarmPlayer.startPlayback()
                    }
                }
            }
        }
    }

    /**
     * Works in three steps: find a display name, copy the file into storage unless a file of that
     * name is already there, then publish the result.
     */
    fun saveCustomSound(adhanUri: Uri) {
        val context: Context = getApplication<Application>().applicationContext
        // The path is only used when the content resolver gives no display name
        val selectedSoundFileName: String? = try {
            // A null cursor or an empty cursor falls through to the last segment of the Uri path,
            // so a path of "/external/audio/media/42" gives "42".
            context.contentResolver.query(adhanUri, null, null, null, null)
                ?.use { cursor ->
                    val columnIndex: Int = cursor.getColumnIndex(OpenableColumns.DISPLAY_NAME)
                    if (cursor.moveToFirst()) {
                        cursor.getString(columnIndex)
                    } else {
                        null
                    }
                }
                ?: adhanUri.path?.let {
                    File(it).name
                }
        } catch (e: Exception) {
            ErrorReporter.getInstance().report(e)
            null
        }

        // Without a name nothing is copied, and soundPicked is set further down.
        val fileName: String? = when (selectedSoundFileName) {
            null -> {
                ErrorReporter.getInstance().report(Exception("Error saving new file: Missing file name from adhan"))
                null
            }
            else -> when (context.getCustomAdhan(selectedSoundFileName)) {
                Uri.EMPTY -> {
                    var outputStream: FileOutputStream? = null
                    var inputStream: InputStream? = null
                    try {
                        // Device-protected storage can be read before the user first unlocks the
                        // device after boot.
                        val dir = File(context.createDeviceProtectedStorageContext().filesDir, "custom_sound_files")

                        val target = File(dir, selectedSoundFileName)
                        // Rejects names that resolve outside the directory. For example,
                        // "../x.mp3" canonicalises to the parent directory. The appended separator
                        // also rejects a sibling such as "custom_sound_files2/x".
                        if (!target.canonicalPath.startsWith(dir.canonicalPath + File.separator)) {
                            throw Exception("Error saving new file: Invalid file name from adhan")
                        }

                        // Create directory, get streams and copy files
                        dir.mkdirs()

                        // openInputStream may return null; the `!!` below then throws, and the
                        // catch reports it.
                        inputStream = context.contentResolver.openInputStream(adhanUri)
                        outputStream = FileOutputStream(target)

                        // Copies in 1 KB chunks; read returns -1 at end of stream, which ends the
                        // loop.
                        val buffer = ByteArray(1024)
                        var length: Int

                        while (inputStream!!.read(buffer).also { length = it } > 0) {
                            outputStream.write(buffer, 0, length)
                        }

                        selectedSoundFileName
                    } catch (e: Exception) {
                        ErrorReporter.getInstance().report(e)
                        null
                    } finally {
                        // Both streams are closed whether the copy succeeded or not.
                        inputStream?.close()
                        outputStream?.close()
                    }
                }
                else -> {
                    selectedSoundFileName
                }
            }
        }

        // The lambda returns Unit, so the elvis branch runs only when fileName is null.
        fileName?.let {
            val uri: Uri = getApplication<Application>().applicationContext.getCustomAdhan(fileName)
            val sound = Pair(fileName, uri)
            selectedSound.value = sound
        } ?: soundPicked.setValue(true)
    }

    /**
     * On the first call there is nothing to save, so it only loads.
     */
    fun setDay(day: AlarmDay) {
        // Save the settings of the previously selected day
        if (this::alarmSettings.isInitialized) {
            alarmRepository.saveSettings(alarmSettings)
            // Tells the helper's subscribers that saved settings changed.
            alarmRepository.helper.onNext(Unit)
        }

        // Update prayer settings day
        updateSettings(day)

        // Dependencies & Permissions
        if (isActive() && !exactAlarmPermissions.isDndAccessGranted()) {
            // Changed only in memory; the value is persisted at the next save.
            setActive(false)
        }

        // Full-screen is switched off in the same way when the intent is not allowed.
        if (alarmSettings.fullscreenEnabled && !exactAlarmPermissions.canShowFullScreenIntent()) {
            alarmSettings.fullscreenEnabled = false
        }
    }

    /**
     * Maps the java.time weekday to AlarmDay, so a Friday timestamp selects AlarmDay.FRIDAY.
     */
    fun setDayOfWeekEnabled(weekly: Boolean) {
        val day = if (weekly) {
            when (zonedDateTime.dayOfWeek) {
                DayOfWeek.MONDAY -> AlarmDay.MONDAY
                DayOfWeek.TUESDAY -> AlarmDay.TUESDAY
                DayOfWeek.WEDNESDAY -> AlarmDay.WEDNESDAY
                DayOfWeek.THURSDAY -> AlarmDay.THURSDAY
                DayOfWeek.FRIDAY -> AlarmDay.FRIDAY
                DayOfWeek.SATURDAY -> AlarmDay.SATURDAY
                DayOfWeek.SUNDAY -> AlarmDay.SUNDAY
            }
        } else {
            AlarmDay.DEFAULT
        }
        setDay(day)
    }

    // Saves the settings and stops the preview unless the screen is only being recreated
    override fun onPause(owner: LifecycleOwner) {
        // Saves on every pause, so edits on the last selected day are kept without a day switch.
        if (this::alarmSettings.isInitialized) {
            alarmRepository.saveSettings(alarmSettings)
            alarmRepository.helper.onNext(Unit)
        }

        // The owner must be a Fragment, otherwise the cast throws ClassCastException.
        val activity = (owner as Fragment).activity
        // A detached fragment, which has no activity, also stops playback.
        if (activity == null || !activity.isChangingConfigurations) {
            alarmPlayer.releasePlayer()
        }
    }

    override fun onCleared() {
        alarmPlayer.releasePlayer()

        // A zero offset behaves like no offset, so the type is reset, but only in the in-memory
        // settings.
        if (getOffsetType() == AdjustmentType.OFFSET && alarmSettings.timeOffset == 0) {
            setAdjustment(AdjustmentType.NONE)
        }
    }

    /**
     * NONE formats the prayer time, OFFSET adds timeOffset to it, and EXACT formats the stored
     * minute of the day.
     */
    fun formatAlarmTime(): String? {
        return when (getOffsetType()) {
            AdjustmentType.NONE -> prayerTimes.formatTime(prayerTimes.getPrayerTime(prayer))
            AdjustmentType.OFFSET -> {
                val prayerTimeReminderOffset = alarmSettings.timeOffset
                // The safe call keeps null when the prayer has no time, and formatTime receives
                // that null.
                val prayerTime = prayerTimes.getPrayerTime(prayer)?.plus(prayerTimeReminderOffset)

                prayerTimes.formatTime(prayerTime)
            }
            AdjustmentType.EXACT -> {
                // The exact time is a minute of the day, so 330 gives 05:30.
                val fixed = alarmSettings.timeExact

                return prayerTimes.formatTime(fixed)
            }
        }
    }

    /**
     * Another name for formatAlarmTime.
     */
    fun getAdjustedTimeText(): String? = formatAlarmTime()

    /**
     * Resolves get() from the globally started Koin container.
     */
    override fun getKoin(): Koin = GlobalContext.get()

    companion object {
        // The key under which the prayer is kept in the SavedStateHandle.
        private const val TAG_PRAYER_SAVED_STATE = "AlarmSettingsViewModel_TAG_PRAYER_SAVED_STATE"
    }

}
