/*
 * One callback class serves many LiveData observers of WidgetEightFragment, and type chooses which
 * views each instance updates. invoke casts the value to the type it expects and sends it to a
 * boolean handler, an int handler or a direct text, colour or size update. A type outside 0–11 is
 * the readiness signal: when true it fills the static texts and registers one new UiUpdater per
 * widget setting, types 0 to 11.
 */
package widget2

import android.content.res.ColorStateList
import android.os.SystemClock
import android.util.TypedValue
import android.view.View

class UiUpdater(private val fragment: WidgetEightFragment, private val type: Int) : (Any?) -> Unit {

  private fun onBooleanValue(value: Boolean?) {
    when (type) {
      // Types 1, 2, 4, 7, 8 and 9 show the view for true and hide it for false; a null value
      // throws NullPointerException.
      1 -> fragment.textViewGregorianDate.visibility = if (!value!!) View.GONE else View.VISIBLE
      2 -> fragment.textViewHijriDate.visibility = if (!value!!) View.GONE else View.VISIBLE
      4 -> {
        fragment.chronometer.visibility = if (!value!!) View.GONE else View.VISIBLE
        if (value) {
          // Base is set refreshInterval past the current elapsedRealtime before the chronometer
          // starts.
          fragment.chronometer.base = SystemClock.elapsedRealtime() + fragment.viewModel.refreshInterval
          fragment.chronometer.start()
        }
      }
      7 -> fragment.imageViewIcon.visibility = if (!value!!) View.GONE else View.VISIBLE
      8 -> {
        fragment.textViewLocation.visibility = if (!value!!) View.GONE else View.VISIBLE
        // Location and time-zone visibility both call the shared row update, since that row
        // depends on both views.
        WidgetEightFragment.updateLocationTimeZoneRow(fragment)
      }
      9 -> {
        fragment.textViewTimeZone.visibility = if (!value!!) View.GONE else View.VISIBLE
        WidgetEightFragment.updateLocationTimeZoneRow(fragment)
      }
      // once ready: fill the static views and start observing the widget settings
      else -> if (value!!) {
        fragment.background.layoutParams.width = fragment.viewModel.widgetSize.width
        fragment.background.layoutParams.height = fragment.viewModel.widgetSize.height
        fragment.textViewHijriDate.text = fragment.viewModel.hijriDate
        fragment.textViewLocation.text = fragment.viewModel.locationString
        fragment.textViewTimeZone.text = fragment.viewModel.timeZoneString
        // Each setting gets its own UiUpdater instance and is tied to viewLifecycleOwner, so
        // LiveData stops delivering once the fragment's view is destroyed.
        fragment.viewModel.textSizesLiveData.observe(fragment.viewLifecycleOwner, UiUpdater(fragment, 11)::invoke)
        fragment.viewModel.accentColorLiveData.observe(fragment.viewLifecycleOwner, UiUpdater(fragment, 6)::invoke)
        fragment.viewModel.backgroundLiveData.observe(fragment.viewLifecycleOwner, UiUpdater(fragment, 0)::invoke)
        fragment.viewModel.textColorsLiveData.observe(fragment.viewLifecycleOwner, UiUpdater(fragment, 10)::invoke)
        fragment.viewModel.chronometerVisibleLiveData.observe(fragment.viewLifecycleOwner, UiUpdater(fragment, 4)::invoke)
        fragment.viewModel.iconVisibleLiveData.observe(fragment.viewLifecycleOwner, UiUpdater(fragment, 7)::invoke)
        fragment.viewModel.gregorianDateVisibleLiveData.observe(fragment.viewLifecycleOwner, UiUpdater(fragment, 1)::invoke)
        fragment.viewModel.hijriDateVisibleLiveData.observe(fragment.viewLifecycleOwner, UiUpdater(fragment, 2)::invoke)
        fragment.viewModel.gregorianDateLiveData.observe(fragment.viewLifecycleOwner, UiUpdater(fragment, 3)::invoke)
        fragment.viewModel.locationVisibleLiveData.observe(fragment.viewLifecycleOwner, UiUpdater(fragment, 8)::invoke)
        fragment.viewModel.timeZoneVisibleLiveData.observe(fragment.viewLifecycleOwner, UiUpdater(fragment, 9)::invoke)
        fragment.viewModel.prayerTypeLiveData.observe(fragment.viewLifecycleOwner, UiUpdater(fragment, 5)::invoke)
      }
    }
  }

  private fun onIntValue(value: Int?) {
    when (type) {
      0 -> fragment.background.setBackgroundResource(value!!)
      5 -> {
        // 0 selects the current prayer and 1 the next; any other value, including null, shows
        // placeholder text and icon resource 0.
        when (value) { 0 -> fragment.viewModel.currentPrayer.displayName; 1 -> fragment.viewModel.nextPrayer.displayName; else -> "-----" }.let { fragment.textViewName.text = it }
        when (value) { 0 -> fragment.viewModel.currentPrayer.displayTime; 1 -> fragment.viewModel.nextPrayer.displayTime; else -> "--:--" }.let { fragment.textViewTime.text = it }
        when (value) { 0 -> fragment.viewModel.currentPrayer.iconRes; 1 -> fragment.viewModel.nextPrayer.iconRes; else -> 0 }.let(fragment.imageViewIcon::setImageResource)
      }
      else -> fragment.imageViewIcon.imageTintList = ColorStateList.valueOf(value!!)
    }
  }

  override fun invoke(value: Any?) {
    when (type) {
      // A value of the wrong type throws ClassCastException here.
      0 -> onIntValue(value as Int?)
      1 -> onBooleanValue(value as Boolean?)
      2 -> onBooleanValue(value as Boolean?)
      3 -> fragment.textViewGregorianDate.setText(value as String?)
      4 -> onBooleanValue(value as Boolean?)
      5 -> onIntValue(value as Int?)
      6 -> onIntValue(value as Int?)
      7 -> onBooleanValue(value as Boolean?)
      8 -> onBooleanValue(value as Boolean?)
      9 -> onBooleanValue(value as Boolean?)
      // Text colours: index 0 for the name, 1 for the chronometer, 2 for all other texts; the
      // array needs at least three entries.
      10 -> with(value as IntArray) {
        fragment.textViewName.setTextColor(this[0])
        fragment.textViewHijriDate.setTextColor(this[2])
        fragment.textViewGregorianDate.setTextColor(this[2])
        fragment.textViewLocation.setTextColor(this[2])
        fragment.textViewTimeZone.setTextColor(this[2])
        fragment.textViewTime.setTextColor(this[2])
        fragment.chronometer.setTextColor(this[1])
      }
      // Text sizes in dip: index 0 for most texts, 2 for the name, 3 for the chronometer, and
      // index 1 is not read; the array needs at least four entries.
      11 -> with(value as FloatArray) {
        fragment.textViewHijriDate.setTextSize(TypedValue.COMPLEX_UNIT_DIP, this[0])
        fragment.textViewGregorianDate.setTextSize(TypedValue.COMPLEX_UNIT_DIP, this[0])
        fragment.textViewLocation.setTextSize(TypedValue.COMPLEX_UNIT_DIP, this[0])
        fragment.textViewTimeZone.setTextSize(TypedValue.COMPLEX_UNIT_DIP, this[0])
        fragment.textViewName.setTextSize(TypedValue.COMPLEX_UNIT_DIP, this[2])
        fragment.textViewTime.setTextSize(TypedValue.COMPLEX_UNIT_DIP, this[0])
        fragment.chronometer.setTextSize(TypedValue.COMPLEX_UNIT_DIP, this[3])
      }
      else -> onBooleanValue(value as Boolean?)
    }
  }
}
