package widget2

import app.calendar.FactoryProducer
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Chronometer
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextClock
import android.widget.TextView
import androidx.fragment.app.Fragment
import c1.ViewModelInitializer
import com.google.android.gms.internal.measurement.x5_2
import com.welredex.islamprayertime.R
import widget.WidgetViewModel
import m5.NavigationHelper
import app.feedback.StoreProducer

class WidgetSixFragment : Fragment() {
    // The owner is resolved once and shared by the store, extras and factory producers
    val viewModel: WidgetViewModel by run {
        val owner = NavigationHelper.createLazy(ViewModelInitializer(OwnerProducer(this, 3), 26))
        x5_2.d(
            this,
            WidgetViewModel::class,
            StoreProducer(owner, 19),
            ExtrasProducer(owner, 7),
            FactoryProducer(this, owner, 24)
        )
    }

    /**
     * These are bound in onViewCreated. Reading one earlier throws
     * UninitializedPropertyAccessException. After the view is destroyed they still point at the
     * old views until the next onViewCreated rebinds them.
     */
    lateinit var layoutView: RelativeLayout
    lateinit var textClockView: TextClock
    lateinit var hijriDateView: TextView
    lateinit var gregorianDateView: TextView
    lateinit var iconView: ImageView
    lateinit var chronometerView: Chronometer
    lateinit var fajrTitleView: TextView;
    lateinit var fajrTimeView: TextView
    lateinit var fajrBulletView: TextView
    lateinit var sunriseTitleView: TextView
    lateinit var sunriseTimeView: TextView
    lateinit var sunriseBulletView: TextView
    lateinit var dhuhrTitleView: TextView
    lateinit var dhuhrTimeView: TextView
    lateinit var dhuhrBulletView: TextView
    lateinit var asrTitleView: TextView;
    lateinit var asrTimeView: TextView
    lateinit var asrBulletView: TextView
    lateinit var maghribTitleView: TextView
    lateinit var maghribTimeView: TextView
    lateinit var maghribBulletView: TextView
    lateinit var ishaTitleView: TextView
    lateinit var ishaTimeView: TextView
    lateinit var ishaBulletView: TextView

    companion object {
        const val DEFAULT_WIDGET_ID = 0
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?,
    ): View? {
        // requireArguments() throws if the fragment was created without arguments. A missing
        // "WIDGET_ID" key yields 0, the same value as DEFAULT_WIDGET_ID.
        val widgetId = requireArguments().getInt("WIDGET_ID")
        // The widget is loaded before the view is inflated, so loading starts even before any
        // observer is attached.
        viewModel.loadWidget(widgetId)
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        return inflater.inflate(R.layout.fragment_widget_six, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        layoutView = view.findViewById(R.id.layout_widget_six)
        textClockView = view.findViewById(R.id.textclock_widget_six)
        hijriDateView = view.findViewById(R.id.textview_widget_six_hijri_date)
        gregorianDateView = view.findViewById(R.id.textview_widget_six_gregorian_date)
        iconView = view.findViewById(R.id.imageview_widget_six_icon)
        chronometerView = view.findViewById(R.id.chronometer_widget_six)
        fajrTitleView = view.findViewById(R.id.textview_widget_six_fajr_title)
        fajrTimeView = view.findViewById(R.id.textview_widget_six_fajr_time)
        fajrBulletView = view.findViewById(R.id.textview_widget_six_fajr_bullet)
        sunriseTitleView = view.findViewById(R.id.textview_widget_six_sunrise_title)
        sunriseTimeView = view.findViewById(R.id.textview_widget_six_sunrise_time)
        sunriseBulletView = view.findViewById(R.id.textview_widget_six_sunrise_bullet)
        dhuhrTitleView = view.findViewById(R.id.textview_widget_six_dhuhr_title)
        dhuhrTimeView = view.findViewById(R.id.textview_widget_six_dhuhr_time)
        dhuhrBulletView = view.findViewById(R.id.textview_widget_six_dhuhr_bullet)
        asrTitleView = view.findViewById(R.id.textview_widget_six_asr_title)
        asrTimeView = view.findViewById(R.id.textview_widget_six_asr_time)
        asrBulletView = view.findViewById(R.id.textview_widget_six_asr_bullet)
        maghribTitleView = view.findViewById(R.id.textview_widget_six_maghrib_title)
        maghribTimeView = view.findViewById(R.id.textview_widget_six_maghrib_time)
        maghribBulletView = view.findViewById(R.id.textview_widget_six_maghrib_bullet)
        ishaTitleView = view.findViewById(R.id.textview_widget_six_isha_title)
        ishaTimeView = view.findViewById(R.id.textview_widget_six_isha_time)
        ishaBulletView = view.findViewById(R.id.textview_widget_six_isha_bullet)

        val widgetSixUpdater = FragmentCallback(this, 10)
        // Observing with viewLifecycleOwner drops the observer when the view is destroyed, so a
        // recreated view never gets a second, duplicate observer. Registration comes after every
        // view is bound, so the callback can touch them.
        viewModel.readyLiveData.observe(viewLifecycleOwner, WidgetSevenUpdater(1, widgetSixUpdater))
    }

}
