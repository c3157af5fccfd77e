/*
 * Turns each LiveData emission into view updates on WidgetThreeFragment. Each observed stream gets
 * its own binder instance, and an integer mode fixes how the untyped value is cast and which views
 * it touches. invoke is the entry point: it casts the value and either handles it inline (date
 * text, color and size arrays) or passes it to applyBoolean or applyInt. A mode outside 0 to 9
 * acts as the starting point. When it receives true, applyBoolean copies the view model's texts,
 * visibilities and size onto the views and then registers ten more binders, one per mode 0 to 9,
 * on the view model's other LiveData. Those observers are tied to the fragment's view lifecycle
 * owner, so they only fire while its views exist.
 */
package widget2

import android.content.res.ColorStateList
import androidx.lifecycle.Observer
import android.os.SystemClock
import android.util.TypedValue
import android.view.View

// Observer callback for the LiveData of WidgetThreeViewModel that applies the emitted
// values to the views of WidgetThreeFragment. The mode selects which value is expected
// and which views it is applied to.
class PrayerTimesBinder(
    val fragment: WidgetThreeFragment, // Pass the fragment to access its views
    val mode: Int
) : Function1<Any?, Unit> {

    /**
     * Shows or hides views for the visibility modes, and for any mode without its own branch
     * performs the initial bind. GONE is used rather than INVISIBLE, so hidden views give up their
     * layout space.
     */
    fun applyBoolean(value: Boolean) {
        when (mode) {
            1 -> fragment.textViewHijriDate.visibility = if (value) View.VISIBLE else View.GONE

            2 -> fragment.textViewGregorianDate.visibility = if (value) View.VISIBLE else View.GONE

            4 -> {
                fragment.chronometer.visibility = if (value) View.VISIBLE else View.GONE
                if (value) {
                    // The base is set refreshInterval milliseconds after the current
                    // elapsed-realtime reading, which is the clock Chronometer measures against,
                    // so the displayed value is relative to that future instant. For example, with
                    // elapsedRealtime 500000 and refreshInterval 60000 the base becomes 560000.
                    // start is only called when showing; hiding leaves the chronometer's ticking
                    // state as it was.
                    fragment.chronometer.base =
                        SystemClock.elapsedRealtime() + fragment.viewModel.refreshInterval
                    fragment.chronometer.start()
                }
            }

            5 -> fragment.textClock.visibility = if (value) View.VISIBLE else View.GONE

            7 -> fragment.imageViewIcon.visibility = if (value) View.VISIBLE else View.GONE

            else -> {
                // Through invoke, this branch only sees modes outside 0 to 9. A false value does
                // nothing here, so nothing is bound or observed until true arrives.
                if (value) {
                    // Size the background like the view model's background view
                    fragment.background.layoutParams.width = fragment.viewModel.widgetSize.width
                    fragment.background.layoutParams.height = fragment.viewModel.widgetSize.height

                    // Apply text to views
                    fragment.textViewHijriDate.text = fragment.viewModel.hijriDate
                    // These texts are copied once. Later changes to these view model properties
                    // reach the views only if this branch runs again.
                    fragment.textViewFajrTime.text = fragment.viewModel.formattedTimeFajr
                    fragment.textViewSunriseTime.text = fragment.viewModel.formattedTimeSunrise
                    fragment.textViewDhuhrTime.text = fragment.viewModel.formattedTimeDhuhr
                    fragment.textViewAsrTime.text = fragment.viewModel.formattedTimeAsr
                    fragment.textViewSunsetTime.text = fragment.viewModel.formattedTimeSunset
                    fragment.textViewMaghribTime.text = fragment.viewModel.formattedTimeMaghrib
                    fragment.textViewIshaTime.text = fragment.viewModel.formattedTimeIsha
                    fragment.textViewFirstThirdTime.text = fragment.viewModel.formattedTimeFirstThird
                    fragment.textViewMidnightTime.text = fragment.viewModel.formattedTimeMidnight
                    fragment.textViewQiyamTime.text = fragment.viewModel.formattedTimeQiyam

                    // Each prayer row's whole layout follows its own flag, so rows are shown or
                    // hidden independently of one another.
                    fragment.layoutFajr.visibility =
                        if (fragment.viewModel.fajrVisible) View.VISIBLE else View.GONE
                    fragment.layoutSunrise.visibility =
                        if (fragment.viewModel.sunriseVisible) View.VISIBLE else View.GONE
                    fragment.layoutDhuhr.visibility =
                        if (fragment.viewModel.dhuhrVisible) View.VISIBLE else View.GONE
                    fragment.layoutAsr.visibility =
                        if (fragment.viewModel.asrVisible) View.VISIBLE else View.GONE
                    fragment.layoutSunset.visibility =
                        if (fragment.viewModel.sunsetVisible) View.VISIBLE else View.GONE
                    fragment.layoutMaghrib.visibility =
                        if (fragment.viewModel.maghribVisible) View.VISIBLE else View.GONE
                    fragment.layoutIsha.visibility =
                        if (fragment.viewModel.ishaVisible) View.VISIBLE else View.GONE
                    fragment.layoutFirstThird.visibility =
                        if (fragment.viewModel.firstThirdVisible) View.VISIBLE else View.GONE
                    fragment.layoutMidnight.visibility =
                        if (fragment.viewModel.midnightVisible) View.VISIBLE else View.GONE
                    fragment.layoutQiyam.visibility =
                        if (fragment.viewModel.qiyamVisible) View.VISIBLE else View.GONE

                    // Every binder registered here shares the same fragment and differs only by
                    // mode. The mode must match the type its LiveData emits, because invoke casts
                    // without checking. For example, backgroundLiveData pairs with mode 0 and must
                    // emit an Int resource id, while textSizesLiveData pairs with mode 9 and must
                    // emit a FloatArray.
                    fragment.viewModel.backgroundLiveData.observe(
                        fragment.viewLifecycleOwner,
                        Observer(PrayerTimesBinder(
                            fragment,
                            0
                        ))
                    )
                    fragment.viewModel.textSizesLiveData.observe(
                        fragment.viewLifecycleOwner,
                        Observer(PrayerTimesBinder(
                            fragment,
                            9
                        ))
                    )
                    fragment.viewModel.accentColorLiveData.observe(
                        fragment.viewLifecycleOwner,
                        Observer(PrayerTimesBinder(
                            fragment,
                            6
                        ))
                    )
                    fragment.viewModel.iconVisibleLiveData.observe(
                        fragment.viewLifecycleOwner,
                        Observer(PrayerTimesBinder(
                            fragment,
                            7
                        ))
                    )
                    fragment.viewModel.textColorsLiveData.observe(
                        fragment.viewLifecycleOwner,
                        Observer(PrayerTimesBinder(
                            fragment,
                            8
                        ))
                    )
                    fragment.viewModel.chronometerVisibleLiveData.observe(
                        fragment.viewLifecycleOwner,
                        Observer(PrayerTimesBinder(
                            fragment,
                            4
                        ))
                    )
                    fragment.viewModel.clockVisibleLiveData.observe(
                        fragment.viewLifecycleOwner,
                        Observer(PrayerTimesBinder(
                            fragment,
                            5
                        ))
                    )
                    fragment.viewModel.hijriDateVisibleLiveData.observe(
                        fragment.viewLifecycleOwner,
                        Observer(PrayerTimesBinder(
                            fragment,
                            1
                        ))
                    )
                    fragment.viewModel.gregorianDateVisibleLiveData.observe(
                        fragment.viewLifecycleOwner,
                        Observer(PrayerTimesBinder(
                            fragment,
                            2
                        ))
                    )
                    // Mode 3 is the only mode whose value is text. The Gregorian date string
                    // arrives separately from its visibility flag, which comes through mode 2.
                    fragment.viewModel.gregorianDateLiveData.observe(
                        fragment.viewLifecycleOwner,
                        Observer(PrayerTimesBinder(
                            fragment,
                            3
                        ))
                    )
                }
            }
        }
    }

    /**
     * Handles the two Int modes. Mode 0 treats the value as a drawable resource id, and any other
     * mode treats it as a packed ARGB color; through invoke that other mode is 6.
     */
    fun applyInt(value: Int) {
        when (mode) {
            0 -> {
                // Apply background resource
                fragment.background.setBackgroundResource(value)
            }

            else -> {
                // Apply the accent color to the icon and the bullets
                fragment.imageViewIcon.imageTintList = ColorStateList.valueOf(value)
                // The same color goes to all ten bullet views. The icon gets a single-color
                // ColorStateList, so its tint stays the same in every view state.
                fragment.textViewFajrBullet.setTextColor(value)
                fragment.textViewSunriseBullet.setTextColor(value)
                fragment.textViewDhuhrBullet.setTextColor(value)
                fragment.textViewAsrBullet.setTextColor(value)
                fragment.textViewSunsetBullet.setTextColor(value)
                fragment.textViewMaghribBullet.setTextColor(value)
                fragment.textViewIshaBullet.setTextColor(value)
                fragment.textViewFirstThirdBullet.setTextColor(value)
                fragment.textViewMidnightBullet.setTextColor(value)
                fragment.textViewQiyamBullet.setTextColor(value)
            }
        }
    }

    /**
     * Dispatches on mode with unchecked casts. A value of the wrong type throws
     * ClassCastException, and null also throws for the Int and Boolean modes; only mode 3 accepts
     * null.
     */
    override fun invoke(p1: Any?) {
        when (mode) {
            0 -> applyInt(p1 as Int)

            1 -> applyBoolean(p1 as Boolean)

            2 -> applyBoolean(p1 as Boolean)

            // A null string is passed on to the TextView, which then shows empty text.
            3 -> {
                // Apply text to views
                fragment.textViewGregorianDate.text = p1 as String?
            }

            4 -> applyBoolean(p1 as Boolean)

            5 -> applyBoolean(p1 as Boolean)

            // Mode 6 carries the accent color and lands in applyInt's else branch, unlike mode 0,
            // which is treated as a resource id.
            6 -> applyInt(p1 as Int)

            7 -> applyBoolean(p1 as Boolean)

            // The array needs at least three entries, or indexing throws. Index 0 colors the clock
            // and the Asr row, index 1 the Dhuhr row, and index 2 both dates and the chronometer.
            // Views not listed here keep their current colors.
            8 -> {
                // Apply text colors to views
                val colors = p1 as IntArray
                fragment.textViewHijriDate.setTextColor(colors[2])
                fragment.textViewGregorianDate.setTextColor(colors[2])
                fragment.textClock.setTextColor(colors[0])
                fragment.chronometer.setTextColor(colors[2])
                fragment.textViewDhuhrTitle.setTextColor(colors[1])
                fragment.textViewDhuhrTime.setTextColor(colors[1])
                fragment.textViewAsrTitle.setTextColor(colors[0])
                fragment.textViewAsrTime.setTextColor(colors[0])
            }

            // The array needs at least four entries. Index 0 sizes both dates, index 1 the
            // chronometer and every prayer title and time, and index 3 the clock; nothing here
            // reads index 2.
            9 -> {
                // Apply text sizes (in sp) to views
                val sizes = p1 as FloatArray
                // SP units scale with the user's font size setting. For example, sizes[3] of 32
                // draws the clock larger when that setting is raised.
                fragment.textClock.setTextSize(TypedValue.COMPLEX_UNIT_SP, sizes[3])
                fragment.textViewGregorianDate.setTextSize(TypedValue.COMPLEX_UNIT_SP, sizes[0])
                fragment.textViewHijriDate.setTextSize(TypedValue.COMPLEX_UNIT_SP, sizes[0])
                fragment.chronometer.setTextSize(TypedValue.COMPLEX_UNIT_SP, sizes[1])
                fragment.textViewFajrTime.setTextSize(TypedValue.COMPLEX_UNIT_SP, sizes[1])
                fragment.textViewFajrTitle.setTextSize(TypedValue.COMPLEX_UNIT_SP, sizes[1])
                fragment.textViewSunriseTime.setTextSize(TypedValue.COMPLEX_UNIT_SP, sizes[1])
                fragment.textViewSunriseTitle.setTextSize(TypedValue.COMPLEX_UNIT_SP, sizes[1])
                fragment.textViewDhuhrTime.setTextSize(TypedValue.COMPLEX_UNIT_SP, sizes[1])
                fragment.textViewDhuhrTitle.setTextSize(TypedValue.COMPLEX_UNIT_SP, sizes[1])
                fragment.textViewAsrTime.setTextSize(TypedValue.COMPLEX_UNIT_SP, sizes[1])
                fragment.textViewAsrTitle.setTextSize(TypedValue.COMPLEX_UNIT_SP, sizes[1])
                fragment.textViewSunsetTime.setTextSize(TypedValue.COMPLEX_UNIT_SP, sizes[1])
                fragment.textViewSunsetTitle.setTextSize(TypedValue.COMPLEX_UNIT_SP, sizes[1])
                fragment.textViewMaghribTime.setTextSize(TypedValue.COMPLEX_UNIT_SP, sizes[1])
                fragment.textViewMaghribTitle.setTextSize(TypedValue.COMPLEX_UNIT_SP, sizes[1])
                fragment.textViewIshaTime.setTextSize(TypedValue.COMPLEX_UNIT_SP, sizes[1])
                fragment.textViewIshaTitle.setTextSize(TypedValue.COMPLEX_UNIT_SP, sizes[1])
                fragment.textViewFirstThirdTime.setTextSize(TypedValue.COMPLEX_UNIT_SP, sizes[1])
                fragment.textViewFirstThirdTitle.setTextSize(TypedValue.COMPLEX_UNIT_SP, sizes[1])
                fragment.textViewMidnightTime.setTextSize(TypedValue.COMPLEX_UNIT_SP, sizes[1])
                fragment.textViewMidnightTitle.setTextSize(TypedValue.COMPLEX_UNIT_SP, sizes[1])
                // The Qiyam title and time share index 1 with every other row, so all prayer rows
                // always change size together.
                fragment.textViewQiyamTitle.setTextSize(TypedValue.COMPLEX_UNIT_SP, sizes[1])
                fragment.textViewQiyamTime.setTextSize(TypedValue.COMPLEX_UNIT_SP, sizes[1])
            }

            else -> applyBoolean(p1 as Boolean)
        }
    }
}
