/*
 * The alarm screen builds this view model, then fills it with a single initAlarm call. That call
 * loads the alarm's settings and the two dates once, and starts two subscriptions, the player's
 * state stream and a timer, which feed the LiveData the screen observes. The player, settings
 * store and billing host come from Koin at construction, and onCleared ends both subscriptions.
 */
package app.event

import android.app.Application
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import app.audio.AdhanPlayer
import app.audio.PlaybackState
import app.billing2.BillingHost
import app.hijri.HijriCalendarProvider
import app.model.AlarmSettings
import app.model.Prayer
import app.model.ScheduledAlarm
import app.prayer.PrayerTimes2
import app.prayer.settings.PrayerSettingsRepository
import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers
import io.reactivex.rxjava3.core.Completable
import io.reactivex.rxjava3.disposables.CompositeDisposable
import org.koin.core.component.KoinComponent
import org.koin.core.component.get
import java.time.ZonedDateTime
import java.time.format.DateTimeFormatter
import java.time.format.FormatStyle
import java.util.concurrent.TimeUnit

/**
 * State of the full-screen alarm (EventActivity, also named event.EventViewModel and
 * app.events.EventViewModel): the alarm and its settings, today's Hijri and Gregorian dates, the
 * adhan player's state, and a done flag set once the longest playback has passed.
 */
class EventViewModel(application: Application) : AndroidViewModel(application), KoinComponent {
    val player: AdhanPlayer = get()
    val alarmRepository: PrayerSettingsRepository = get()
    val billing: BillingHost = get()

    /**
     * Reading either lateinit field before initAlarm throws UninitializedPropertyAccessException.
     */
    lateinit var scheduledAlarm: ScheduledAlarm
    lateinit var alarmSettings: AlarmSettings
    var hijriDate: String = ""
    var gregorianDate: String = ""

    val playbackEvents = MutableLiveData<PlaybackState>()
    val completed = MutableLiveData<Boolean>()
    /**
     * Read-only views, so observers cannot post to the mutable holders.
     */
    val alarmLiveData: LiveData<PlaybackState> get() = playbackEvents
    val stateLiveData: LiveData<Boolean> get() = completed

    private val disposables = CompositeDisposable()

    /**
     * Each call adds two subscriptions without removing earlier ones; all of them stay live until
     * onCleared.
     */
    fun initAlarm(alarm: ScheduledAlarm) {
        scheduledAlarm = alarm
        alarmSettings = alarmRepository.loadSettings(alarm.prayer, alarm.dayOfWeek)

        val now = ZonedDateTime.now()
        val hijri = get<HijriCalendarProvider>()
        // With the Maghrib day change on, the Hijri date moves on at Maghrib.
        val maghribTime = if (hijri.isMaghribDayChangeEnabled()) PrayerTimes2(getApplication(), now).getPrayerTime(Prayer.MAGHRIB) else 0
        hijriDate = hijri.getHijriNow(maghribTime).displayName
        gregorianDate = now.format(DateTimeFormatter.ofLocalizedDate(FormatStyle.LONG))

        // Delivered on the main thread because setting LiveData.value on any other thread throws.
        disposables.add(player.playbackState.observeOn(AndroidSchedulers.mainThread()).subscribe { playbackEvents.value = it })
        // Fires once after MAX_PLAYBACK_MINUTES, even if playback stopped sooner.
        disposables.add(
            Completable.timer(AdhanPlayer.MAX_PLAYBACK_MINUTES, TimeUnit.MINUTES)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe { completed.value = true }
        )
    }

    override fun onCleared() {
        // Disposes both subscriptions, so neither the stream nor a pending timer writes to
        // LiveData after the view model is gone.
        disposables.clear()
    }
}
