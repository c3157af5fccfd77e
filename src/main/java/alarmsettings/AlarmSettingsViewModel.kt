package alarmsettings

import android.app.Application
import android.content.Context
import android.net.Uri
import android.provider.OpenableColumns
import androidx.fragment.app.e0_2
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.SavedStateHandle
import androidx.lifecycle.f0_2
import androidx.lifecycle.f_2
import androidx.lifecycle.g0_2
import androidx.lifecycle.v_2
import files.getCustomAdhan
import format.formatTime
import java.io.File
import java.io.FileOutputStream
import java.io.InputStream
import java.time.DayOfWeek
import java.time.ZonedDateTime
import java.time.temporal.ChronoField
import location.EncryptedLocationProvider
import app.model.AlarmDay
import app.model.AlarmSettings
import model.AlarmSound
import model.AlarmTone
import model.OffsetType
import app.model.Prayer
import model.SoundSource
import org.koin.core.Koin
import org.koin.core.component.KoinComponent
import org.koin.core.component.get
import org.koin.core.context.GlobalContext
import p7.d_2
import app.permission.ExactAlarmPermissions
import player.AlarmPlayer
import prayersource.PrayerTimeSource
import prayertimes.PrayerTimes
import repository.AlarmRepository
import timezone.TimeZoneProvider

class AlarmSettingsViewModel(
    application: Application,
    private val state: SavedStateHandle
) : AndroidViewModel(application), f_2, KoinComponent {

    private val alarmRepository: AlarmRepository = get()
    private val timeZoneProvider: TimeZoneProvider = get()
    private val exactAlarmPermissions: ExactAlarmPermissions = get()
    private val prayerTimeSource: PrayerTimeSource = get()
    private val alarmPlayer: AlarmPlayer = get()
    private val locationProvider: EncryptedLocationProvider = get()

    private lateinit var prayerTimes: PrayerTimes
    private lateinit var prayer: Prayer
    private lateinit var alarmSettings: AlarmSettings
    private lateinit var zonedDateTime: ZonedDateTime

    val selectedDay = g0_2<AlarmDay>()
    val selectedSound = f0_2<Pair<String, Uri>>(1)
    val soundPicked = f0_2<Boolean>(1)

    init {
        // Rebuilds the screen after process recreation, using the prayer that initialize stored.
        state.get<Prayer>(TAG_PRAYER_SAVED_STATE)?.let { savedPrayer ->
            initialize(savedPrayer)
        }
    }

    fun initialize(prayer: Prayer) {
        // Later calls are ignored, so recreating the view does not reload settings and drop
        // unsaved edits.
        if (this::alarmSettings.isInitialized) return

        val context = getApplication<Application>().applicationContext

        this.prayer = prayer
        state.set(TAG_PRAYER_SAVED_STATE, prayer)
        // This is captured once. The weekly day chosen below is the weekday at initialization,
        // even if the screen stays open past midnight.
        zonedDateTime = ZonedDateTime.now()
        prayerTimes = PrayerTimes(context, locationProvider.location.coordinates)
        setDayOfWeekEnabled(alarmRepository.isWeekly(getPrayer()))
    }

    val prayerMinutes: Int
        get() = prayerTimeSource.nowMinutes[3]

    val snoozeMinutes
        get() = alarmSettings.snoozeMinutes

    /**
     * These accessors throw if called before initialize has loaded alarmSettings through setDay.
     */
    fun isActive(): Boolean = alarmSettings.isActive

    fun setActive(active: Boolean) {
        alarmSettings.isActive = active
    }

    fun isAlarmEnabled(): Boolean = alarmSettings.isAlarmEnabled

    fun isPrayerEnabled(): Boolean = alarmSettings.isPrayerEnabled

    fun isWeekly(): Boolean = alarmSettings.isWeekly

    fun isVibrationEnabled(): Boolean = alarmSettings.isVibrationEnabled

    fun isSilent(): Boolean = alarmSettings.isSilent

    fun getSoundPath(): String = alarmSettings.adhanSoundPath

    fun setTone(tone: AlarmTone) {
        alarmSettings.tone = tone
    }

    fun setSoundSource(soundSource: SoundSource) {
        alarmSettings.soundSource = soundSource
    }

    fun setRepeatCount(repeatCount: Int) {
        alarmSettings.repeatCount = repeatCount
    }

    fun setSnoozeMinutes(minute: Int) {
        alarmSettings.snoozeMinutes = minute
    }

    fun setRingDuration(ringDuration: Int) {
        alarmSettings.ringDuration = ringDuration
    }

    fun setSnoozeCount(snoozeCount: Int) {
        alarmSettings.snoozeCount = snoozeCount
    }

    fun getVolume(): Int = alarmSettings.volume

    fun getCustomSoundPath(): String = alarmSettings.customSoundPath

    fun getOffsetType(): OffsetType = alarmSettings.offsetType

    fun setOffsetType(offsetType: OffsetType) {
        alarmSettings.offsetType = offsetType
    }

    fun getPrayer(): Prayer = prayer

    private fun updateSettings(day: AlarmDay) {
        alarmSettings = alarmRepository.getSettings(getPrayer(), day)

        selectedDay.j(alarmSettings.day)
    }

    fun updateVolume(sound: AlarmSound) {
        val selectedSoundId = alarmPlayer.selectedSoundId
        val soundId = sound.soundId

        // Tapping the sound that is already selected stops playback. Any other sound, or no
        // selection, starts playback at the current volume.
        if (selectedSoundId == null || selectedSoundId != soundId) {
            alarmPlayer.setPrayerSound(soundId, getVolume())
            alarmPlayer.start()
            return
        }
        alarmPlayer.stop()
    }

    fun previewSound(volume: Volume) {
        when (volume) {
            Volume.ALARM_VOLUME -> {
                if (!isAlarmEnabled()) {
                    return
                }

                // A preview never starts over one that is already playing.
                if (alarmPlayer.player?.isPlaying ?: false) {
                    return
                }

                when (alarmSettings.soundSource) {
                    SoundSource.PRAYER -> {
                        alarmPlayer.setAdhanSound(getApplication<Application>().applicationContext.getCustomAdhan(getSoundPath()), getVolume())
                        alarmPlayer.start()
                    }
                    SoundSource.ADHAN -> {
                        alarmPlayer.setPrayerSound(alarmSettings.sound.soundId, getVolume())
                        alarmPlayer.start()
                    }
                }
            }
            Volume.SOUND_VOLUME -> {
                if (!isSilent()) {
                    return
                }

                if (alarmPlayer.player?.isPlaying ?: false) {
                    return
                }

                when (alarmSettings.prayerSoundSource) {
                    SoundSource.PRAYER -> {
                        alarmPlayer.setAdhanSound(
                            getApplication<Application>().applicationContext.getCustomAdhan(
                                getCustomSoundPath()
                            ), alarmSettings.prayerSoundVolume
                        )
                        alarmPlayer.start()
                    }

                    SoundSource.ADHAN -> {
                        alarmPlayer.setPrayerSound(
                            alarmSettings.prayerSound.soundId,
                            alarmSettings.prayerSoundVolume
                        )
                        alarmPlayer.start()
                    }
                }
            }
        }
    }

    fun saveCustomSound(adhanUri: Uri) {
        val context: Context = getApplication<Application>().applicationContext
        // The path is only used when the content resolver gives no display name
        val selectedSoundFileName: String? = try {
            // A failed query or a missing display name column throws. The error is logged and the
            // sound is treated as having no name.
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
            d_2.a().b(e)
            null
        }

        val fileName: String? = when (selectedSoundFileName) {
            null -> {
                d_2.a().b(Exception("Error saving new file: Missing file name from adhan"))
                null
            }
            else -> when (context.getCustomAdhan(selectedSoundFileName)) {
                // Uri.EMPTY from getCustomAdhan means no stored file has this name, so the file is
                // copied. Any other result reuses the existing file without copying.
                Uri.EMPTY -> {
                    var outputStream: FileOutputStream? = null
                    var inputStream: InputStream? = null
                    try {
                        // Device-protected storage can be read before the user first unlocks the
                        // device after boot.
                        val dir = File(context.createDeviceProtectedStorageContext().filesDir, "custom_sound_files")

                        val target = File(dir, selectedSoundFileName)
                        // Rejects names that resolve outside the folder, such as "../a.mp3". The
                        // added separator also stops a sibling like "custom_sound_files2" from
                        // passing the prefix check.
                        if (!target.canonicalPath.startsWith(dir.canonicalPath + File.separator)) {
                            throw Exception("Error saving new file: Invalid file name from adhan")
                        }

                        // Create directory, get streams and copy files
                        dir.mkdirs()

                        inputStream = context.contentResolver.openInputStream(adhanUri)
                        outputStream = FileOutputStream(target)

                        // Copies in 1024-byte chunks until read returns -1 at the end of the
                        // stream.
                        val buffer = ByteArray(1024)
                        var length: Int

                        while (inputStream!!.read(buffer).also { length = it } > 0) {
                            outputStream.write(buffer, 0, length)
                        }

                        selectedSoundFileName
                    } catch (e: Exception) {
                        d_2.a().b(e)
                        null
                    } finally {
                        // Both streams are closed whether the copy succeeded or failed.
                        inputStream?.close()
                        outputStream?.close()
                    }
                }
                else -> {
                    selectedSoundFileName
                }
            }
        }

        // A successful save emits the name and its Uri. Any failure emits soundPicked instead.
        fileName?.let {
            val uri: Uri = getApplication<Application>().applicationContext.getCustomAdhan(fileName)
            val sound = Pair(fileName, uri)
            selectedSound.j(sound)
        } ?: soundPicked.j(true)
    }

    fun setDay(day: AlarmDay) {
        // Save the settings of the previously selected day
        if (this::alarmSettings.isInitialized) {
            // Saves the previous day before loading the next one, so switching days keeps the
            // edits made to it.
            alarmRepository.saveSettings(alarmSettings)
            alarmRepository.settingsChanged.h(Unit)
        }

        // Update prayer settings day
        updateSettings(day)

        // Dependencies & Permissions
        if (isActive() && !exactAlarmPermissions.canSetExactAlarms) {
            // Options that the missing permissions cannot support are switched off. These changes
            // are only saved on the next setDay or lifecycle save.
            setActive(false)
        }

        if (alarmSettings.isSnoozeEnabled && !exactAlarmPermissions.canUseFullScreenIntent) {
            alarmSettings.isSnoozeEnabled = false
        }
    }

    fun setDayOfWeekEnabled(weekly: Boolean) {
        val day = if (weekly) {
            // Weekly alarms load the settings for today's weekday. Otherwise the shared DEFAULT
            // settings are used.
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
    override fun e(owner: v_2) {
        if (this::alarmSettings.isInitialized) {
            alarmRepository.saveSettings(alarmSettings)
            alarmRepository.settingsChanged.h(Unit)
        }

        val activity = (owner as e0_2).activity
        if (activity == null || !activity.isChangingConfigurations) {
            alarmPlayer.stop()
        }
    }

    override fun onCleared() {
        alarmPlayer.stop()

        // An offset of zero gives the same time as NONE, so it is switched to NONE.
        if (getOffsetType() == OffsetType.OFFSET && alarmSettings.minuteOffset == 0) {
            setOffsetType(OffsetType.NONE)
        }
    }

    fun formatAlarmTime(): String? {
        return when (getOffsetType()) {
            // getPrayerTime can return null, and formatTime accepts that.
            OffsetType.NONE -> prayerTimes.formatTime(prayerTimes.getPrayerTime(prayer))
            OffsetType.OFFSET -> {
                val prayerTimeReminderOffset = alarmSettings.minuteOffset
                val prayerTime = prayerTimes.getPrayerTime(prayer)?.plus(prayerTimeReminderOffset)

                prayerTimes.formatTime(prayerTime)
            }
            OffsetType.FIXED -> {
                // fixed is a minute of the day applied to today's date, with seconds cleared, so
                // 330 gives 05:30. Values outside 0 to 1439 make with() throw.
                val fixed = alarmSettings.fixed

                return ZonedDateTime.now().with(
                    ChronoField.MINUTE_OF_DAY,
                    fixed.toLong()
                ).withSecond(0).formatTime(timeZoneProvider.timeFormattingZone)
            }
        }
    }

    override fun getKoin(): Koin = GlobalContext.get()

    companion object {
        private const val TAG_PRAYER_SAVED_STATE = "AlarmSettingsViewModel_TAG_PRAYER_SAVED_STATE"
    }

}
