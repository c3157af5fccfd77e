/*
 * Holds the calendar dialog's state: the shown day as currentTime, its offset from the starting
 * day, and four LiveData that loadDates refills from that day. The starting time comes from the
 * time zone resolved by the location manager. init loads once, so observers get values as soon as
 * they attach.
 */
package calendar

import android.app.Application
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.MutableLiveData
import app.format.DateFormatter
import app.hijri.HijriCalendarProvider
import app.location.AutoLocationManager
import app.location.LocationProvider
import app.model.Prayer
import app.prayer.PrayerTimes2
import app.preferences.AppPreferences
import org.koin.core.component.KoinComponent
import java.time.ZonedDateTime
import java.util.ArrayList

class CalendarViewModel(
  application: Application,
) : AndroidViewModel(application), KoinComponent {
  
  val prayerSettings = getKoin().get<AppPreferences>()
  private val calendarRepository = getKoin().get<HijriCalendarProvider>()
  /**
   * Requires the bound LocationProvider to be an AutoLocationManager, because the cast throws
   * ClassCastException otherwise.
   */
  var currentTime: ZonedDateTime = (getKoin().get<LocationProvider>() as AutoLocationManager).resolveTimeZone().now
  val hijriDateLive = MutableLiveData<String>()
  val gregorianDateLive = MutableLiveData<String>()
  val dayOffsetLive = MutableLiveData<Int>()
  val daysLive = MutableLiveData<ArrayList<CalendarEntry>>()
  /**
   * Evaluates to 0, and the dialog's buttons change it by one in step with currentTime.
   */
  var dayOffset = 0 and 1.inv()
  
  init {
    loadDates()
  }
  
  fun loadDates() {
    val calendar = PrayerTimes2(getApplication<Application>().applicationContext, currentTime)
    hijriDateLive.value = DateFormatter.format(calendar.zonedDateTime)
    val date = calendarRepository.toHijriDate(currentTime, 0 xor 0)
    gregorianDateLive.value = date.displayName
    val todayEvents = ArrayList<CalendarEntry>()
    // Entries follow Prayer.values() order and skip prayers that isPrayerVisible rejects, so the
    // list can be shorter than the enum.
    Prayer.values().forEach { prayer ->
      if (calendar.isPrayerVisible(prayer)) {
        val name = calendar.getPrayerName(prayer)
        val time = calendar.formatTime(calendar.getPrayerTime(prayer))
        todayEvents.add(CalendarEntry(name, time))
      }
    }
    dayOffsetLive.value = dayOffset
    daysLive.value = todayEvents
  }
  
}
