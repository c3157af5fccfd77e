/*
 * Shows one prayer-time widget preview. The widget id from the fragment arguments goes to a
 * fragment-scoped PrayerWidgetViewModel while the layout is inflated. Each clock, date, icon,
 * countdown and per-prayer title, time and bullet view is then looked up and stored in a field.
 * Display work is left to a WidgetSevenUpdater built with this fragment and 10, which runs each
 * time readyLiveData emits, so the fields must be bound before that observer is registered.
 */
package widget2

import android.os.Bundle
import androidx.lifecycle.Observer
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Chronometer
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextClock
import android.widget.TextView
import androidx.fragment.app.Fragment
import com.welredex.islamprayertime.R
import androidx.fragment.app.viewModels
import widget.PrayerWidgetViewModel

class WidgetSixFragment : Fragment() {
    /**
     * Created lazily on first access, which happens in onCreateView, and kept for the fragment's
     * lifetime across configuration changes.
     */
    val viewModel: PrayerWidgetViewModel by viewModels()

    /**
     * These view references stay unset until onViewCreated, and reading any of them earlier throws
     * UninitializedPropertyAccessException.
     */
    lateinit var background: RelativeLayout
    lateinit var textClock: TextClock
    lateinit var textViewHijriDate: TextView
    lateinit var textViewGregorianDate: TextView
    lateinit var imageViewIcon: ImageView
    lateinit var chronometer: Chronometer
    lateinit var textViewFajrTitle: TextView;
    lateinit var textViewFajrTime: TextView
    lateinit var textViewFajrBullet: TextView
    lateinit var textViewSunriseTitle: TextView
    lateinit var textViewSunriseTime: TextView
    lateinit var textViewSunriseBullet: TextView
    lateinit var textViewDhuhrTitle: TextView
    lateinit var textViewDhuhrTime: TextView
    lateinit var textViewDhuhrBullet: TextView
    lateinit var textViewAsrTitle: TextView;
    lateinit var textViewAsrTime: TextView
    lateinit var textViewAsrBullet: TextView
    lateinit var textViewMaghribTitle: TextView
    lateinit var textViewMaghribTime: TextView
    lateinit var textViewMaghribBullet: TextView
    lateinit var textViewIshaTitle: TextView
    lateinit var textViewIshaTime: TextView
    lateinit var textViewIshaBullet: TextView

    companion object {
        const val DEFAULT_WIDGET_ID = 0
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?,
    ): View? {
        // requireArguments throws IllegalStateException if no Bundle was supplied, while a Bundle
        // without "WIDGET_ID" yields 0, the same value as DEFAULT_WIDGET_ID.
        val widgetId = requireArguments().getInt("WIDGET_ID")
        // Loading starts before the view exists, and its result reaches the screen only through
        // readyLiveData, which is observed in onViewCreated.
        viewModel.loadWidget(widgetId)
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        return inflater.inflate(R.layout.fragment_widget_six, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        background = view.findViewById(R.id.layout_widget_six)
        textClock = view.findViewById(R.id.textclock_widget_six)
        textViewHijriDate = view.findViewById(R.id.textview_widget_six_hijri_date)
        textViewGregorianDate = view.findViewById(R.id.textview_widget_six_gregorian_date)
        imageViewIcon = view.findViewById(R.id.imageview_widget_six_icon)
        chronometer = view.findViewById(R.id.chronometer_widget_six)
        textViewFajrTitle = view.findViewById(R.id.textview_widget_six_fajr_title)
        textViewFajrTime = view.findViewById(R.id.textview_widget_six_fajr_time)
        textViewFajrBullet = view.findViewById(R.id.textview_widget_six_fajr_bullet)
        textViewSunriseTitle = view.findViewById(R.id.textview_widget_six_sunrise_title)
        textViewSunriseTime = view.findViewById(R.id.textview_widget_six_sunrise_time)
        textViewSunriseBullet = view.findViewById(R.id.textview_widget_six_sunrise_bullet)
        textViewDhuhrTitle = view.findViewById(R.id.textview_widget_six_dhuhr_title)
        textViewDhuhrTime = view.findViewById(R.id.textview_widget_six_dhuhr_time)
        textViewDhuhrBullet = view.findViewById(R.id.textview_widget_six_dhuhr_bullet)
        textViewAsrTitle = view.findViewById(R.id.textview_widget_six_asr_title)
        textViewAsrTime = view.findViewById(R.id.textview_widget_six_asr_time)
        textViewAsrBullet = view.findViewById(R.id.textview_widget_six_asr_bullet)
        textViewMaghribTitle = view.findViewById(R.id.textview_widget_six_maghrib_title)
        textViewMaghribTime = view.findViewById(R.id.textview_widget_six_maghrib_time)
        textViewMaghribBullet = view.findViewById(R.id.textview_widget_six_maghrib_bullet)
        textViewIshaTitle = view.findViewById(R.id.textview_widget_six_isha_title)
        textViewIshaTime = view.findViewById(R.id.textview_widget_six_isha_time)
        textViewIshaBullet = view.findViewById(R.id.textview_widget_six_isha_bullet)

        // Observing with viewLifecycleOwner ties the subscription to the view rather than the
        // fragment, so it ends when the view is destroyed and a recreated view does not get a
        // second observer. Registering after all the assignments above means the updater, which is
        // given the fragment, never meets an unset field.
        viewModel.readyLiveData.observe(viewLifecycleOwner, Observer(WidgetSevenUpdater(this, 10)))
    }

}
