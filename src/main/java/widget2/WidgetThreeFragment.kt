package widget2

import android.os.Bundle
import android.os.SystemClock
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Chronometer
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextClock
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.fragment.app.viewModels
import androidx.lifecycle.Observer
import com.welredex.islamprayertime.R
import widget.PrayerWidgetViewModel

/**
 * Shows one widget's layout in a fragment: binds every view once the view exists, then starts the
 * chronometer when the view model reports it is ready.
 */
class WidgetThreeFragment :
    Fragment() {

    companion object {
        const val ZERO_VALUE = 0
    }

    /**
     * These are assigned only in onViewCreated, so reading any of them earlier, or from an
     * instance whose view was never created, throws UninitializedPropertyAccessException.
     */
    lateinit var rootLayout: RelativeLayout
    lateinit var clock: TextClock
    lateinit var chronometer: Chronometer
    lateinit var hijriDate: TextView
    lateinit var gregorianDate: TextView
    lateinit var icon: ImageView
    lateinit var fajrTitle: TextView
    lateinit var fajrTime: TextView
    lateinit var fajrBullet: TextView
    lateinit var sunriseTitle: TextView
    lateinit var sunriseTime: TextView
    lateinit var sunriseBullet: TextView
    lateinit var dhuhrTitle: TextView
    lateinit var dhuhrTime: TextView
    lateinit var dhuhrBullet: TextView
    lateinit var asrTitle: TextView
    lateinit var asrTime: TextView
    lateinit var asrBullet: TextView
    lateinit var sunsetTitle: TextView
    lateinit var sunsetTime: TextView
    lateinit var sunsetBullet: TextView
    lateinit var maghribTitle: TextView
    lateinit var maghribTime: TextView
    lateinit var maghribBullet: TextView
    lateinit var ishaTitle: TextView
    lateinit var ishaTime: TextView
    lateinit var ishaBullet: TextView
    lateinit var firstThirdTitle: TextView
    lateinit var firstThirdTime: TextView
    lateinit var firstThirdBullet: TextView
    lateinit var midnightTitle: TextView
    lateinit var midnightTime: TextView
    lateinit var midnightBullet: TextView
    lateinit var qiyamTitle: TextView
    lateinit var qiyamTime: TextView
    lateinit var qiyamBullet: TextView
    lateinit var fajrLayout: RelativeLayout
    lateinit var sunriseLayout: RelativeLayout
    lateinit var dhuhrLayout: RelativeLayout
    lateinit var asrLayout: RelativeLayout
    lateinit var sunsetLayout: RelativeLayout
    lateinit var maghribLayout: RelativeLayout
    lateinit var ishaLayout: RelativeLayout
    lateinit var firstThirdLayout: RelativeLayout
    lateinit var midnightLayout: RelativeLayout
    lateinit var qiyamLayout: RelativeLayout

    /**
     * Scoped to this fragment, so the same view model survives configuration changes and the
     * widget is not reloaded for each new view.
     */
    val viewModel: PrayerWidgetViewModel by
    viewModels()

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        // requireArguments() throws when the fragment was created without arguments, and getInt
        // returns 0 if "WIDGET_ID" is absent. Loading starts before any view exists; the observer
        // added later still receives the latest ready value once it becomes active.
        viewModel.loadWidget(requireArguments().getInt("WIDGET_ID"))
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        return inflater.inflate(R.layout.fragment_widget_three, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        // Each cast throws if the id is missing from fragment_widget_three, since findViewById
        // returns null, or if the view has a different type.
        rootLayout = view.findViewById(R.id.layout_widget_three) as RelativeLayout
        clock = view.findViewById(R.id.textclock_widget_three) as TextClock
        hijriDate = view.findViewById(R.id.textview_widget_three_hijri_date) as TextView
        gregorianDate = view.findViewById(R.id.textview_widget_three_gregorian_date) as TextView
        icon = view.findViewById(R.id.imageview_widget_three_icon) as ImageView
        chronometer = view.findViewById(R.id.chronometer_widget_three) as Chronometer
        fajrTitle = view.findViewById(R.id.textview_widget_three_fajr_title) as TextView
        fajrTime = view.findViewById(R.id.textview_widget_three_fajr_time) as TextView
        fajrBullet = view.findViewById(R.id.textview_widget_three_fajr_bullet) as TextView
        sunriseTitle = view.findViewById(R.id.textview_widget_three_sunrise_title) as TextView
        sunriseTime = view.findViewById(R.id.textview_widget_three_sunrise_time) as TextView
        sunriseBullet = view.findViewById(R.id.textview_widget_three_sunrise_bullet) as TextView
        dhuhrTitle = view.findViewById(R.id.textview_widget_three_dhuhr_title) as TextView
        dhuhrTime = view.findViewById(R.id.textview_widget_three_dhuhr_time) as TextView
        dhuhrBullet = view.findViewById(R.id.textview_widget_three_dhuhr_bullet) as TextView
        asrTitle = view.findViewById(R.id.textview_widget_three_asr_title) as TextView
        asrTime = view.findViewById(R.id.textview_widget_three_asr_time) as TextView
        asrBullet = view.findViewById(R.id.textview_widget_three_asr_bullet) as TextView
        sunsetTitle = view.findViewById(R.id.textview_widget_three_sunset_title) as TextView
        sunsetTime = view.findViewById(R.id.textview_widget_three_sunset_time) as TextView
        sunsetBullet = view.findViewById(R.id.textview_widget_three_sunset_bullet) as TextView
        maghribTitle = view.findViewById(R.id.textview_widget_three_maghrib_title) as TextView
        maghribTime = view.findViewById(R.id.textview_widget_three_maghrib_time) as TextView
        maghribBullet = view.findViewById(R.id.textview_widget_three_maghrib_bullet) as TextView
        ishaTitle = view.findViewById(R.id.textview_widget_three_isha_title) as TextView
        ishaTime = view.findViewById(R.id.textview_widget_three_isha_time) as TextView
        ishaBullet = view.findViewById(R.id.textview_widget_three_isha_bullet) as TextView
        firstThirdTitle = view.findViewById(R.id.textview_widget_three_first_third_title) as TextView
        firstThirdTime = view.findViewById(R.id.textview_widget_three_first_third_time) as TextView
        firstThirdBullet = view.findViewById(R.id.textview_widget_three_first_third_bullet) as TextView
        midnightTitle = view.findViewById(R.id.textview_widget_three_midnight_title) as TextView
        midnightTime = view.findViewById(R.id.textview_widget_three_midnight_time) as TextView
        midnightBullet = view.findViewById(R.id.textview_widget_three_midnight_bullet) as TextView
        qiyamTitle = view.findViewById(R.id.textview_widget_three_qiyam_title) as TextView
        qiyamTime = view.findViewById(R.id.textview_widget_three_qiyam_time) as TextView
        qiyamBullet = view.findViewById(R.id.textview_widget_three_qiyam_bullet) as TextView
        fajrLayout = view.findViewById(R.id.layout_widget_three_fajr) as RelativeLayout
        sunriseLayout = view.findViewById(R.id.layout_widget_three_sunrise) as RelativeLayout
        dhuhrLayout = view.findViewById(R.id.layout_widget_three_dhuhr) as RelativeLayout
        asrLayout = view.findViewById(R.id.layout_widget_three_asr) as RelativeLayout
        sunsetLayout = view.findViewById(R.id.layout_widget_three_sunset) as RelativeLayout
        maghribLayout = view.findViewById(R.id.layout_widget_three_maghrib) as RelativeLayout
        ishaLayout = view.findViewById(R.id.layout_widget_three_isha) as RelativeLayout
        firstThirdLayout = view.findViewById(R.id.layout_widget_three_first_third) as RelativeLayout
        midnightLayout = view.findViewById(R.id.layout_widget_three_midnight) as RelativeLayout
        qiyamLayout = view.findViewById(R.id.layout_widget_three_qiyam) as RelativeLayout
        // Tied to viewLifecycleOwner so the observer is removed when the view is destroyed and a
        // recreated view does not collect a second one.
        viewModel.readyLiveData.observe(
            viewLifecycleOwner,
            Observer { ready ->
                ready.let { isReady ->
                    if (isReady) {
                        // Chronometer displays elapsedRealtime minus base, so a base in the future
                        // starts the display negative. refreshInterval is read as milliseconds:
                        // 60000 starts at -1:00 and reaches 0:00 after one minute.
                        chronometer.base = SystemClock.elapsedRealtime() + viewModel.refreshInterval
                        // Each true emission resets the base and restarts, so the countdown begins
                        // again from the full interval.
                        chronometer.start()
                    }
                }
            }
        )
    }
}
