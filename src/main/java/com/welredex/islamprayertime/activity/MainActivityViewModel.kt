/*
 * Holds the main screen's state as LiveData fields that the UI observes, with every data source
 * pulled from Koin. Construction starts three stream subscriptions (location, colors, purchase
 * state), and each one writes its results into its own LiveData. Prayer data is rebuilt only by
 * loadPrayerTimes, which is reached through refresh() or the lifecycle callback a. onCleared
 * releases all three subscriptions. The ready and tracking flags have no effect inside this class;
 * outside code writes them and reads them back.
 */
package com.welredex.islamprayertime.activity

import android.app.Application
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.DefaultLifecycleObserver
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.MutableLiveData
import billing.BillingRepository
import io.reactivex.rxjava3.disposables.Disposable
import location.LocationRepository
import mc.g_2
import model.PrayerItem
import notification.PrayerNotifier
import org.koin.core.component.KoinComponent
import org.koin.core.component.get
import permission.PermissionChecker
import prayer.Prayer.NotificationType
import prayer.PrayerData
import settings.SettingsView
import theme.ThemeSettings
import util.GregorianDateFormatter
import util.HijriDateFormatter
import util.LocationNameFormatter
import util.PrayerTimeUtils
import util.TimeZoneFormatter
import util.WidgetUpdater
import widget.WidgetRefresher

class MainActivityViewModel(application: Application) : AndroidViewModel(application), DefaultLifecycleObserver, KoinComponent {

    /**
     * All eight dependencies are resolved with Koin's get() while the object is constructed, so
     * their definitions must already be registered when the ViewModel is created.
     */
    private val permissionChecker: PermissionChecker = get()
    private val settings: SettingsView = get()
    private val locationRepository: LocationRepository = get()
    private val billingRepository: BillingRepository = get()
    private val prayerNotifier: PrayerNotifier = get()
    private val widgetRefresher: WidgetRefresher = get()
    private val themeSettings: ThemeSettings = get()
    private val widgetUpdater: WidgetUpdater = get()

    private var ready = false
    private var tracking = false

    /**
     * Starting from Disposable.empty() gives each observe method an object to call c() on, even
     * before its first subscription.
     */
    private var colorDisposable = Disposable.empty()
    private var locationDisposable = Disposable.empty()
    private var purchaseDisposable = Disposable.empty()

    val prayerList = MutableLiveData<ArrayList<PrayerItem>>()
    val nextPrayer = MutableLiveData<PrayerItem?>()
    val currentPrayer = MutableLiveData<PrayerItem>()

    val prayerData = MutableLiveData<PrayerData>()
    val locationTimeZone = MutableLiveData<String>()
    val coordinates = MutableLiveData<Pair<Double, Double>>()
    val locationName = MutableLiveData<String>()
    val gregorianDate = MutableLiveData<String>()
    val hijriDate = MutableLiveData<String>()

    val dateMillis = MutableLiveData<Long>()
    /**
     * When both a next and a current prayer exist, the value from the current prayer is written
     * last and replaces the next prayer's index.
     */
    val currentPrayerIndex = MutableLiveData<Int?>()

    val colors = MutableLiveData<IntArray>()

    val purchased = MutableLiveData<Boolean?>()

    val isTracking: Boolean
        get() = tracking

    /**
     * These subscriptions start inside the constructor, so their LiveData can be written before
     * any observer is attached.
     */
    init {
        observeLocation()
        observeColor()
        observePurchase()
        // The widget is updated only when the value is above 4: a value of 5 triggers the update
        // and 4 does not.
        if (settings.getConsecutiveZoom() > 4) {
            widgetUpdater.updateWidget()
        }
    }

    private fun observeColor() {
        // The previous disposable is handled before the field is reassigned, so the field always
        // holds the newest subscription; the same pattern repeats for location and purchase.
        colorDisposable.c()
        colorDisposable = permissionChecker.observeColor()
            .r(z9.a_2.b())
            .k(i9.b_2.c())
            .i {
                // Publishes the current colors as soon as the stream is subscribed
                colors.j(permissionChecker.colors)
            }.o {
                colors.l(it)
            }
    }

    private fun observeLocation() {
        locationDisposable.c()
        locationDisposable = locationRepository.observeLocation()
            .r(z9.a_2.b())
            .k(i9.b_2.c())
            .o {
                // The pair is ordered as latitude first, then longitude.
                coordinates.l(Pair(it.latitude, it.longitude))
                val context = getApplication<Application>().applicationContext
                locationName.l(LocationNameFormatter.format(context, it))
                // The time zone comes from the repository's zoneId, not from the emitted location.
                locationTimeZone.l(TimeZoneFormatter.format(locationRepository.zoneId))
            }
    }

    private fun observePurchase() {
        purchaseDisposable.c()
        purchaseDisposable = billingRepository.getConsumeHandler().getConsumedLiveData()
            .r(z9.a_2.b())
            .k(i9.b_2.c())
            .o {
                purchased.l(it)
            }
    }

    /**
     * Each call builds a fresh PrayerData and republishes every derived value from it.
     */
    private fun loadPrayerTimes() {
        val context = getApplication<Application>().applicationContext
        val prayerTimes = PrayerData(context, g_2.S())
        prayerData.l(prayerTimes)
        dateMillis.l(PrayerTimeUtils.currentDate(context))
        // The Gregorian date shown is formatted from nextDay, not from the current date.
        val time = prayerTimes.nextDay
        gregorianDate.l(GregorianDateFormatter.format(time))
        hijriDate.l(hijriDateFormatted(prayerTimes))

        val prayerList = arrayListOf<PrayerItem>()

        for (prayer in prayerTimes.prayers) {
            // Prayers that are not regular are left out of the list, but they can still become the
            // next or current prayer below.
            if (prayer.isRegular) {
                val id = prayer.id
                val name = prayerTimes.getPrayerName(prayer.id)
                val timeStr = prayerTimes.getPrayerTime(prayer.id)
                // When themes are disabled, every item shows OFF whatever the prayer's own
                // notification setting is.
                val notificationType = if (isThemeEnabled) prayer.notification else NotificationType.OFF
                prayerList.add(PrayerItem(id, name, timeStr, notificationType))
            }
        }
        this.prayerList.l(prayerList)

        if (prayerTimes.nextPrayer != null) {
            val id = prayerTimes.nextPrayer!!.id
            val name = prayerTimes.getPrayerName(prayerTimes.nextPrayer!!.id)
            val timeStr = prayerTimes.getPrayerTime(prayerTimes.nextPrayer!!.id)
            val notification = if (isThemeEnabled) prayerTimes.nextPrayer!!.notification else NotificationType.OFF
            nextPrayer.l(PrayerItem(id, name, timeStr, notification))
            currentPrayerIndex.l(PrayerTimeUtils.prayerIdToIndex(prayerTimes.nextPrayer!!.id))
        } else {
            // currentPrayerIndex is left unchanged here, so it keeps its earlier value.
            nextPrayer.l(null)
        }

        if (prayerTimes.currentPrayer != null) {
            val id = prayerTimes.currentPrayer!!.id
            val name = prayerTimes.getPrayerName(prayerTimes.currentPrayer!!.id)
            val timeStr = prayerTimes.getPrayerTime(prayerTimes.currentPrayer!!.id)
            val notification = if (isThemeEnabled) prayerTimes.currentPrayer!!.notification else NotificationType.OFF
            currentPrayer.l(PrayerItem(id, name, timeStr, notification))
            currentPrayerIndex.l(PrayerTimeUtils.prayerIdToIndex(prayerTimes.currentPrayer!!.id))
        } else {
            // A placeholder item (id 0, empty name and time, DEFAULT) is published instead of
            // null, so currentPrayer never carries null; the index is left unchanged.
            currentPrayer.l(PrayerItem(0, "", "", NotificationType.DEFAULT))
        }
    }

    private fun hijriDateFormatted(prayerData: PrayerData): String {
        val hijriAdjustment = settings.hijriAdjustment
        // Prayer 5's time is looked up only when hijriDateForwardBack equals 1. Any other value
        // gives an offset of 0.
        val prayerTime = if (settings.hijriDateForwardBack == 1) prayerData.getTimeForPrayer(5) else null
        // Minutes left in the day after that prayer time, or no offset
        val hijriDateOffset = if (prayerTime != null) 24 * 60 - prayerTime else 0
        return HijriDateFormatter.format(hijriAdjustment, hijriDateOffset, settings.hijriDateFormat)
    }

    val isThemeEnabled: Boolean
        get() = themeSettings.isDynamic && themeSettings.isEnabled && themeSettings.isSupported

    val isReady: Boolean
        get() = ready
    val isPermissionGranted: Boolean
        get() = permissionChecker.hasPermission(getApplication<Application>().applicationContext)

    val isLocationEnabled: Boolean
        get() = locationRepository.isLocationEnabled

    fun refresh() {
        loadPrayerTimes()
    }

    fun setTracking(tracking: Boolean) {
        this.tracking = tracking
    }

    fun setReady(ready: Boolean) {
        this.ready = ready
    }

    /**
     * The widget is refreshed first, then the prayer data is reloaded.
     */
    override fun a(owner: LifecycleOwner) {
        super.a(owner)
        widgetRefresher.refreshWidget()
        loadPrayerTimes()
    }

    override fun onCleared() {
        super.onCleared()
        colorDisposable.c()
        locationDisposable.c()
        purchaseDisposable.c()
    }

    val isNotificationEnabled: Boolean
        get() = prayerNotifier.isNotificationEnabled

    fun isSettingsFlagSet(): Boolean {
        return settings.settingsFlag
    }
}
