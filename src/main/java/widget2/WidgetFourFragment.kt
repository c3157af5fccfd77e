/*
 * Shows one preview of a prayer widget. onCreateView asks PrayerWidgetViewModel to load the widget
 * named by the "WIDGET_ID" argument and then inflates the layout. onViewCreated then looks up each
 * child view into the lateinit fields. Only readyLiveData is observed here. The WidgetFourHandler
 * built with kind 11 does the rest of the wiring from those fields and viewModel, so every lookup
 * must finish before that observer is attached.
 */
package widget2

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
import androidx.fragment.app.viewModels
import androidx.lifecycle.Observer

import com.welredex.islamprayertime.R
import widget.PrayerWidgetViewModel

class WidgetFourFragment: Fragment() {

    /**
     * These fields are filled in onViewCreated and read by WidgetFourHandler. Reading one before
     * then throws UninitializedPropertyAccessException.
     */
    lateinit var textViewCurrentTime: TextView
    lateinit var textViewCurrentBullet: TextView
    lateinit var textViewNextName: TextView
    lateinit var textViewNextTime: TextView
    lateinit var textViewNextBullet: TextView
    lateinit var textViewGregorianDate: TextView
    lateinit var textViewLocation: TextView
    lateinit var textViewHijriDate: TextView
    lateinit var imageViewIcon: ImageView
    lateinit var imageViewLocationIcon: ImageView
    lateinit var textClock: TextClock
    lateinit var chronometer: Chronometer
    lateinit var progressBar: ImageView
    lateinit var background: RelativeLayout
    lateinit var textViewCurrentName: TextView

    /**
     * viewModels() scopes this to the fragment, and the handlers reach it through the fragment
     * reference.
     */
    val viewModel: PrayerWidgetViewModel by viewModels()

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        // requireArguments throws if the fragment has no arguments, and a missing WIDGET_ID key
        // reads as 0. Loading starts before the layout exists.
        viewModel.loadWidget(requireArguments().getInt("WIDGET_ID"))
        return inflater.inflate(R.layout.fragment_widget_four, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        background = view.findViewById(R.id.layout_widget_four)
        textViewCurrentName = view.findViewById(R.id.textview_widget_four_current_title)
        textViewCurrentBullet = view.findViewById(R.id.textview_widget_four_current_bullet)
        textViewCurrentTime = view.findViewById(R.id.textview_widget_four_current_time)
        textViewNextName = view.findViewById(R.id.textview_widget_four_next_title)
        textViewNextBullet = view.findViewById(R.id.textview_widget_four_next_bullet)
        textViewNextTime = view.findViewById(R.id.textview_widget_four_next_time)
        textViewGregorianDate = view.findViewById(R.id.textview_widget_four_gregorian_date)
        textViewHijriDate = view.findViewById(R.id.textview_widget_four_hijri_date)
        imageViewIcon = view.findViewById(R.id.imageview_widget_four_icon)
        textClock = view.findViewById(R.id.textclock_widget_four)
        chronometer = view.findViewById(R.id.chronometer_widget_four)
        progressBar = view.findViewById(R.id.imageview_widget_four_progress_bar)
        textViewLocation = view.findViewById(R.id.textview_widget_four_location)
        imageViewLocationIcon = view.findViewById(R.id.imageview_widget_four_location_icon)

        // Bound to viewLifecycleOwner, so the observer is dropped when the view is destroyed. Kind
        // 11 lands in the catch-all branch of WidgetFourHandler.applyVisibility.
        viewModel.readyLiveData.observe(viewLifecycleOwner, Observer(WidgetFourHandler(this, 11)))
    }
}
