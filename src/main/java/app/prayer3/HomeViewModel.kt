/*
 * Backs the home screen with one lifecycle-aware view model that rebuilds a full snapshot of
 * prayer and alarm state and publishes it through LiveData. Location, time-zone, preference,
 * banner and calculation-setting streams, plus lifecycle start and time ticks, all lead into
 * refreshPrayerState. That method reads the stored scheduled alarm, the place and time zone, and
 * the Gregorian and Hijri dates, then builds one PrayerDto row per prayer. Every Rx subscription
 * sits in subscriptionBag and is observed on the main thread, because LiveData.value may only be
 * set there. The bag is cleared in onCleared.
 */
package app.prayer3

import android.app.Application
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.DefaultLifecycleObserver
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.MutableLiveData
import app.alarm2.ScheduledAlarmReader
import app.billing2.BillingHost
import app.billing2.BillingViewModel
import app.format.DateFormatter
import app.hijri.HijriCalendarProvider
import app.review.LocaleFormatter
import app.location.LocationProvider
import app.location.LogErrorConsumer
import app.location.AutoLocationManager
import app.lockscreen.LockscreenNotifier
import app.model.AdjustmentType
import app.model.AlarmDay
import app.model.AlarmSettings
import app.model.AlarmType
import app.model.HijriDate
import app.model.Prayer
import app.model.ScheduledAlarm
import com.google.android.gms.maps.model.LatLng
import com.google.android.ump.UserMessagingPlatform
import app.onboarding.BillingStore
import app.permission.ExactAlarmPermissions
import app.permission.PermissionChecker
import app.preferences.AppPreferences
import app.prayer.PrayerTimes2
import prayer.notify.NotificationScheduler
import prayer.prefs.PrayerPreferences
import app.prayer.reminder.ReminderHelper
import app.prayer.settings.PrayerSettingsRepository
import app.prayer2.CalculationSettings
import settings.PurchasePreferences
import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers
import io.reactivex.rxjava3.disposables.CompositeDisposable
import io.reactivex.rxjava3.schedulers.Schedulers
import org.koin.core.component.KoinComponent
import org.koin.core.component.get
import java.time.DayOfWeek
import java.time.ZonedDateTime
import java.util.concurrent.TimeUnit

class HomeViewModel(application: Application) : AndroidViewModel(application), DefaultLifecycleObserver, KoinComponent {

    /**
     * Each dependency is resolved from Koin once, when the view model is built. Several are later
     * cast to concrete classes, so a different binding fails with ClassCastException at the point
     * of the cast.
     */
    val billingStore = get<BillingStore>()
    val subscriptionStore = get<AppPreferences>()
    val settingsStore = get<PrayerSettingsRepository>()
    val alarmPreferencesHolder = get<ScheduledAlarmReader>()

    val prayerDataSource = get<LocationProvider>()
    val billingHost = get<BillingHost>()
    val localeFormatter = get<LocaleFormatter>()
    val alarmScheduler = get<NotificationScheduler>()
    val lockscreenHelper = get<ExactAlarmPermissions>()
    val dateFormatPreference = get<PrayerPreferences>()
    val lockscreenNotifier = get<LockscreenNotifier>()
    val prayerOffsetRepository = get<HijriCalendarProvider>()
    val reminderHelper = get<ReminderHelper>()

    /**
     * Holds all six subscriptions made in init so that onCleared can dispose them together.
     */
    val subscriptionBag = CompositeDisposable()

    val isLoadingPrayer = MutableLiveData<Boolean>()
    val isLoadingDay = MutableLiveData<Boolean>()
    val isLoadingOffset = MutableLiveData<Boolean>()
    val isLoadingMode = MutableLiveData<Boolean>()
    val isLoadingSound = MutableLiveData<Boolean>()
    val isLoadingTime = MutableLiveData<Boolean>()
    val isLoadingDate = MutableLiveData<Boolean>()
    val isLoadingRow = MutableLiveData<Boolean>()
    val isLoadingAlarm = MutableLiveData<Boolean>()
    val isLoadingBanner = MutableLiveData<Boolean>()
    /**
     * selectedAlarm and nextAlarm hold the rows for the current and the next prayer. Each refresh
     * first resets both to null, so either stays null when PrayerTimes2 reports no such prayer.
     */
    val selectedAlarm = MutableLiveData<PrayerDto?>()
    val nextAlarm = MutableLiveData<PrayerDto?>()
    val formattedDate = MutableLiveData<String>()
    val prayerOffsetState = MutableLiveData<HijriDate>()
    val alarmOptions = MutableLiveData<List<AlarmSettings>>()
    val dayStates = MutableLiveData<List<AlarmDay>>()
    val prayerStates = MutableLiveData<List<Prayer>>()
    val timeStates = MutableLiveData<IntArray>()
    val soundStates = MutableLiveData<Boolean>()
    val scheduledAlarmState = MutableLiveData<ScheduledAlarm?>()
    /**
     * The full list of rows, one per Prayer value, in Prayer's declaration order.
     */
    val alarmRows = MutableLiveData<List<PrayerDto>?>()
    val mainState = MutableLiveData<Any>()
    // The stored place for the compass, and its name and time zone for the sundial tab
    val userLocation = MutableLiveData<LatLng>()
    val locationName = MutableLiveData<String>()
    val timeZoneName = MutableLiveData<String>()

    // Clicks of the tabs, which FragmentMain turns into navigation
    val prayerClicked = EventLiveData<Prayer>()
    val sundialClicked = EventLiveData<Unit>()
    val firstSettingClicked = EventLiveData<Unit>()
    val secondSettingClicked = EventLiveData<Unit>()
    val thirdSettingClicked = EventLiveData<Unit>()
    val fourthSettingClicked = EventLiveData<Unit>()
    val fifthSettingClicked = EventLiveData<Unit>()
    val sixthSettingClicked = EventLiveData<Unit>()
    val seventhSettingClicked = EventLiveData<Unit>()
    val eighthSettingClicked = EventLiveData<Unit>()
    val ninthSettingClicked = EventLiveData<Unit>()

    /**
     * Casts on every access, so it only works while the ExactAlarmPermissions binding also
     * implements PermissionChecker.
     */
    val permissionChecker get() = lockscreenHelper as PermissionChecker
    val themeProvider get() = subscriptionStore

    /** Ads are requested once the consent step allows it. */
    fun shouldLoadAds() = UserMessagingPlatform.getConsentInformation(reminderHelper.context).canRequestAds()

    /**
     * Each tick recomputes the whole snapshot rather than just the clock-dependent fields.
     */
    fun onTimeTick() = refreshPrayerState()

    /** The donation screen is offered to everyone who hasn't donated. */
    fun canShowDonate() = true

    /**
     * clear disposes every collected subscription, so no stream can call refreshPrayerState after
     * the view model is gone.
     */
    override fun onCleared() { subscriptionBag.clear() }

    /**
     * Pausing the observed lifecycle reschedules the next alarm from the current settings.
     */
    override fun onPause(owner: LifecycleOwner) { alarmScheduler.scheduleNextAlarm() }

    override fun onStart(owner: LifecycleOwner) { refreshPrayerState() }

    /**
     * The preference defaults to false, so the notifier is only restarted when the user turned it
     * on and its service is not already running.
     */
    override fun onResume(owner: LifecycleOwner) {
        val p = lockscreenNotifier
        if (p.preferences.getBoolean(PREFS_SHOW_LOCKSCREEN_NOTIFICATION, false)) {
            if (!p.isServiceRunning()) { lockscreenNotifier.updateNotificationState() }
        }
    }

    init {
        val calculationSettings = get<CalculationSettings>()

        // Each change of the location data rebuilds the state, so rows and place names follow a
        // new position.
        subscriptionBag.add(
            (prayerDataSource as AutoLocationManager)
                .observeLocationData()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({ refreshPrayerState() }, LogErrorConsumer.SINK_1)
        )

        // Only emissions whose zone differs from the previous one pass distinctUntilChanged.
        // Repeated emissions within the same zone therefore cause no refresh.
        subscriptionBag.add(
            (prayerDataSource as AutoLocationManager)
                .timeZoneState
                .hide()
                .distinctUntilChanged { it.now.zone }
                .hide()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({ refreshPrayerState() }, LogErrorConsumer.SINK_2)
        )

        // doOnNext runs before the subscriber, so the LiveData is refreshed first and then the
        // next alarm is rescheduled for the same change.
        subscriptionBag.add(
            subscriptionStore.changes
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .doOnNext { refreshPrayerState() }
                .subscribe { alarmScheduler.scheduleNextAlarm() }
        )

        // distinctUntilChanged drops repeated visibility values, so only a real switch of the
        // banner triggers a refresh.
        subscriptionBag.add(
            (billingHost as BillingViewModel).bannerVisibility
                .distinctUntilChanged()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe { refreshPrayerState() }
        )

        subscriptionBag.add(
            settingsStore.helper
                .hide()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe { refreshPrayerState() }
        )

        subscriptionBag.add(
            calculationSettings.settingsChanged
                .hide()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe { refreshPrayerState() }
        )

        // Fills every LiveData once at construction, before any stream has emitted.
        refreshPrayerState()
    }

    /**
     * Both conditions must hold. With the grace counter unset (default 10) and billing started 11
     * days ago, 10 >= 10 and 11 days > 10 days, so this returns true. A stored counter of 3
     * returns false regardless of the elapsed time.
     */
    fun shouldShowBillingBanner(): Boolean {
        val billingPreferences = (billingHost as BillingViewModel).preferences as PurchasePreferences
        return billingPreferences.prefs.getInt("BILLING_BANNER_1_GRACE", 10) >= 10 &&
            System.currentTimeMillis() - billingPreferences.getBillingStartTime() > TimeUnit.DAYS.toMillis(10L)
    }

    /**
     * Rebuilds the snapshot synchronously on the caller's thread, which is the main thread for
     * every caller in this class.
     */
    fun refreshPrayerState() {
        // The scheduled alarm is read field by field with defaults, so a fresh install yields a
        // FAJR, DEFAULT, "----", "--:--" alarm at epoch 0. A stored name that is not an enum
        // constant makes valueOf throw IllegalArgumentException.
        val alarmPreferences = alarmPreferencesHolder.alarmPreferences
        val timeStamp = alarmPreferences.prefs.getLong("SCHEDULED_ALARM_EPOCH_SECONDS", 0L)
        val prefs = alarmPreferences.prefs
        val prayerId = Prayer.valueOf(prefs.getString("SCHEDULED_ALARM_PRAYER", "FAJR")!!)
        val dayOfWeek = AlarmDay.valueOf(prefs.getString("SCHEDULED_ALARM_DAY_OF_WEEK", "DEFAULT")!!)
        val type = AlarmType.valueOf(prefs.getString("SCHEDULED_ALARM_TYPE", "DEFAULT")!!)
        val prayerName = prefs.getString("SCHEDULED_ALARM_DISPLAY_NAME", "----")!!
        val prayerTime = prefs.getString("SCHEDULED_ALARM_DISPLAY_TIME", "--:--")!!

        // Set only on a change: their observers restyle the bars and run the consent and ad step.
        val colors = subscriptionStore.colors
        // contentEquals compares element by element. On the first call the LiveData value is null,
        // so the colors are always set once.
        if (!colors.contentEquals(timeStates.value)) timeStates.value = colors
        val purchased = (billingHost as BillingViewModel).isPurchased()
        if (soundStates.value != purchased) soundStates.value = purchased
        scheduledAlarmState.value = ScheduledAlarm(timeStamp, prayerId, dayOfWeek, type, prayerName, prayerTime)

        val applicationContext = getApplication<Application>().applicationContext
        // The zone is resolved before the PrayerTimes2 instance is built, so prayer times and
        // dates use the same now.
        val timeZone = (prayerDataSource as AutoLocationManager).resolveTimeZone()
        val now = timeZone.now
        val place = prayerDataSource.loadStoredLocation()
        userLocation.value = place.toLatLng()
        locationName.value = place.displayName()
        // Joins the zone id and its GMT offset with a single space.
        timeZoneName.value = "${timeZone.zoneId} ${timeZone.formatGmtOffset()}"
        val prayer2 = PrayerTimes2(applicationContext, now)
        // With no current prayer the index is 0, so no row is marked as before it.
        val indexPrayer = prayer2.currentPrayer?.ordinal ?: 0
        val dateFormat = dateFormatPreference.dateFormat
        formattedDate.value = DateFormatter.format(prayer2.zonedDateTime, dateFormat)

        // The Hijri date only moves forward at Maghrib when that option is enabled
        val maghribTime = prayer2.getPrayerTime(Prayer.MAGHRIB)
        prayerOffsetState.value = prayerOffsetRepository.getHijriNow(
            if (!prayerOffsetRepository.isMaghribDayChangeEnabled()) 0 else maghribTime
        )

        // Cleared before the loop so that rows from an earlier refresh are never kept.
        nextAlarm.value = null
        selectedAlarm.value = null
        val list = arrayListOf<PrayerDto>()
        for (day in Prayer.values()) {
            var d = AlarmDay.DEFAULT
            var s: AlarmSettings? = null
            // With daily settings, every weekday's settings are loaded. The one matching today's
            // day of week becomes s and d, and each weekday's enabled flag is recorded. Sunday's
            // flag goes into enabled.
            val customSettings = settingsStore.usesDailySettings(day)
            var enabledMon = true
            var enabledTue = true
            var enabledWed = true
            var enabledThu = true
            var enabledFri = true
            var enabledSat = true
            var enabled = true
            if (customSettings) {
                var dow = now.dayOfWeek
                for (alarmDay in AlarmDay.values()) {
                    val settings = settingsStore.loadSettings(day, alarmDay)
                    when (alarmDay) {
                        AlarmDay.MONDAY -> {
                            if (dow == DayOfWeek.MONDAY) {
                                s = settings
                                d = alarmDay
                            }
                            enabledMon = settings.enabled
                        }
                        AlarmDay.TUESDAY -> {
                            if (dow == DayOfWeek.TUESDAY) {
                                s = settings
                                d = alarmDay
                            }
                            enabledTue = settings.enabled
                        }
                        AlarmDay.WEDNESDAY -> {
                            if (dow == DayOfWeek.WEDNESDAY) {
                                s = settings
                                d = alarmDay
                            }
                            enabledWed = settings.enabled
                        }
                        AlarmDay.THURSDAY -> {
                            if (dow == DayOfWeek.THURSDAY) {
                                s = settings
                                d = alarmDay
                            }
                            enabledThu = settings.enabled
                        }
                        AlarmDay.FRIDAY -> {
                            if (dow == DayOfWeek.FRIDAY) {
                                s = settings
                                d = alarmDay
                            }
                            enabledFri = settings.enabled
                        }
                        AlarmDay.SATURDAY -> {
                            if (dow == DayOfWeek.SATURDAY) {
                                s = settings
                                d = alarmDay
                            }
                            enabledSat = settings.enabled
                        }
                        AlarmDay.SUNDAY -> {
                            if (dow == DayOfWeek.SUNDAY) {
                                s = settings
                                d = alarmDay
                            }
                            enabled = settings.enabled
                        }
                        else -> {}
                    }
                }
            } else {
                s = settingsStore.loadSettings(day, d)
            }

            // displayTime is the calculated prayer time. actualTime is when the alarm fires,
            // depending on the adjustment type.
            val displayTime = prayer2.formatTime(prayer2.getPrayerTime(day))
            val actualTime = when (s!!.timeAdjustType) {
                AdjustmentType.NONE -> displayTime
                // OFFSET adds timeOffset to the calculated time, in the same units getPrayerTime
                // returns. For example, 1000 with an offset of -5 gives 995 before formatting. A
                // missing prayer time stays null.
                AdjustmentType.OFFSET -> {
                    val timeOffset = s.timeOffset
                    val alarmTime = prayer2.getPrayerTime(day)?.plus(timeOffset)
                    prayer2.formatTime(alarmTime)
                }
                // EXACT ignores the calculated time and formats the stored timeExact.
                AdjustmentType.EXACT -> {
                    val alarmTime = s.timeExact
                    prayer2.formatTime(alarmTime)
                }
            }

            val isSelected = day == prayer2.currentPrayer
            val isNext = day == prayer2.nextPrayer

            // A missing prayer time is stored as 0 in the row.
            val time = prayer2.getPrayerTime(day) ?: 0
            val offset = s.timeOffset
            val minute = s.timeExact

            // type holds isPrayerVisible's result and icon holds getPrayerName's. They are passed
            // on in that order.
            val type = prayer2.isPrayerVisible(day)
            val icon = prayer2.getPrayerName(day)
            val type2 = s.timeAdjustType
            val enabled01 = s.enabled
            val mediaEnabled = s.mediaEnabled
            val mediaType = s.mediaType
            val vibrate = s.vibrateEnabled

            // The last argument marks prayers whose ordinal is below the current one. With the
            // current prayer at ordinal 3, the rows for ordinals 0, 1 and 2 get true.
            val i = PrayerDto(day, time, offset, minute,
                type, icon, displayTime, actualTime, type2, enabled01, mediaEnabled, mediaType, vibrate, isSelected, isNext, customSettings, d,
                enabled, enabledMon, enabledTue, enabledWed, enabledThu, enabledFri, enabledSat, (day.ordinal < indexPrayer)
            )
            list.add(i)

            if (isSelected) { selectedAlarm.value = i }
            if (isNext) { nextAlarm.value = i }
        }

        // Published once after the loop, so observers see the complete list in a single update.
        alarmRows.value = list
    }

    companion object {
        /**
         * Key of the boolean preference that onResume reads to decide whether to restart the
         * lockscreen notifier.
         */
        private val PREFS_SHOW_LOCKSCREEN_NOTIFICATION = "prefs_show_lockscreen_notification"
    }
}
