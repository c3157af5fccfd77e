/*
 * Packs many unrelated one-argument callbacks into one function object: each instance holds a
 * captured value and a case number, and invoke(Any?) casts both to the types that case expects
 * before acting. Most cases refresh the UI of an onboarding, settings or widget screen, one
 * configures Koin at app start, and the rest are small helpers for collection text, substrings,
 * transition-name matching, continuation resumption and exception copying. The Throwable overload
 * and applyWidgetSelection are called from invoke's branches, and each branches on caseIndex
 * again. Nothing is kept between calls beyond the two constructor values.
 */
package app.datastore

import android.app.Activity
import android.content.pm.PackageManager
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.view.View
import androidx.appcompat.widget.LinearLayoutCompat
import androidx.core.content.ContextCompat
import androidx.core.view.ViewCompat
import androidx.core.view.children
import androidx.fragment.app.FragmentContainerView
import com.welredex.islamprayertime.R
import com.welredex.islamprayertime.main.MainApp
import com.welredex.islamprayertime.onboarding.OnboardingActivity
import com.welredex.settings.alarms.FragmentAlarmSettings
import com.welredex.settings.display.FragmentDisplaySettings
import com.welredex.settings.hijricalendar.FragmentHijriSettings
import com.welredex.widgets.fragment.FragmentWidgetEdit
import com.welredex.widgets.fragment.FragmentWidgetPicker
import java.util.concurrent.CancellationException
import kotlin.coroutines.Continuation
import kotlin.coroutines.resume
import kotlin.jvm.internal.Lambda
import app.compass.CompassModule
import org.koin.android.ext.koin.androidContext
import org.koin.core.KoinApplication
import app.model.AdjustmentType
import app.model.AlarmDay
import app.model.Prayer
import progress.BlockingProgressFragment
import app.time.TimeModule
import app.main.AppModule
import app.settings.SettingsModule
import app.network.NetworkModule
import app.storage.StorageModule
import app.prefs.PrefsModule
import app.sound.SoundModule

/**
 * Single-argument lambda whose behaviour is selected by [caseIndex].
 */
class MultiCaseLambda(val capturedValue: Any, val caseIndex: Int) : Lambda<Any?>(1), Function1<Any?, Any?> {
    /**
     * The result type depends on the branch: Unit for side effects, Boolean for case 1, String for
     * cases 15 and 16, and a Throwable or null for case 18. A captured value or argument of the
     * wrong type for its case ends in a ClassCastException.
     */
    override fun invoke(p1: Any?): Any? = when (caseIndex) {
        // Casting p1 to Throwable? selects the overload below rather than recursing into this
        // method. That overload acts only for case 17, so here nothing happens and Unit is
        // returned.
        0 -> { invoke(p1 as Throwable?); Unit }
        1 -> {
            // True when the entry's View has a transition name found in the captured collection.
            // For example, names ["header"] and a view named "header" give true. A view without a
            // transition name is looked up as null.
            val entry = p1 as Map.Entry<*, *>
            (capturedValue as Iterable<*>).contains(ViewCompat.getTransitionName(entry.value as View))
        }
        // Same as case 0: no effect, returns Unit.
        4 -> { invoke(p1 as Throwable?); Unit }
        8 -> {
            // startKoin's declaration: the Android context first, then the app's modules.
            val app = capturedValue as MainApp
            val koinApplication = p1 as KoinApplication
            koinApplication.androidContext(app)
            koinApplication.modules(listOf(TimeModule, AppModule, SettingsModule, CompassModule, NetworkModule, StorageModule, PrefsModule, SoundModule))
            Unit
        }
        9 -> {
            // Only a true argument starts the handoff to the main screen; false leaves onboarding
            // as it is.
            if (p1 as Boolean) {
                val activity = capturedValue as OnboardingActivity
                val color = ContextCompat.getColor(activity, R.color.turquoise_3)
                val color1 = ContextCompat.getColor(activity, R.color.monochrome_85)
                // The two colours travel in the dialog's argument bundle under fixed keys, so they
                // stay with the fragment if it is recreated.
                val dialog = BlockingProgressFragment()
                val bundle = Bundle()
                bundle.putInt("BLOCKING_PROGRESS_INDICATOR_COLOR", color)
                bundle.putInt("BLOCKING_PROGRESS_TRACK_COLOR", color1)
                dialog.arguments = bundle
                dialog.show(activity.supportFragmentManager, "TAG_PROGRESS_DIALOG")
                // Navigation runs 500 ms later on the main thread, after the dialog has been
                // shown. The posted task holds the activity until it runs.
                Handler(Looper.getMainLooper()).postDelayed({ OnboardingActivity.navigateToMain(activity) }, 500L)
            }
            Unit
        }
        10 -> {
            val day = p1 as AlarmDay
            val settings = capturedValue as FragmentAlarmSettings
            // Every weekday button is first reset to the unselected stroke and label colour, so
            // only the day matched below ends up highlighted.
            val defaultStroke = settings.emptyColorStateList
            settings.buttonSunday.setStrokeColor(defaultStroke)
            settings.buttonMonday.setStrokeColor(defaultStroke)
            settings.buttonTuesday.setStrokeColor(defaultStroke)
            settings.buttonWednesday.setStrokeColor(defaultStroke)
            settings.buttonThursday.setStrokeColor(defaultStroke)
            settings.buttonFriday.setStrokeColor(defaultStroke)
            settings.buttonSaturday.setStrokeColor(defaultStroke)
            settings.buttonSunday.setTextColor(settings.labelTextColor)
            settings.buttonMonday.setTextColor(settings.labelTextColor)
            settings.buttonTuesday.setTextColor(settings.labelTextColor)
            settings.buttonWednesday.setTextColor(settings.labelTextColor)
            settings.buttonThursday.setTextColor(settings.labelTextColor)
            settings.buttonFriday.setTextColor(settings.labelTextColor)
            settings.buttonSaturday.setTextColor(settings.labelTextColor)
            // Highlight the button of the selected day
            when (day.ordinal) {
                // Ordinals 1 to 7 map Monday through Sunday. Any other ordinal, such as 0, leaves
                // all seven buttons in the reset style.
                1 -> {
                    settings.buttonMonday.setStrokeColor(settings.colorControlStateList)
                    settings.buttonMonday.setTextColor(settings.titleTextColor)
                }
                2 -> {
                    settings.buttonTuesday.setStrokeColor(settings.colorControlStateList)
                    settings.buttonTuesday.setTextColor(settings.titleTextColor)
                }
                3 -> {
                    settings.buttonWednesday.setStrokeColor(settings.colorControlStateList)
                    settings.buttonWednesday.setTextColor(settings.titleTextColor)
                }
                4 -> {
                    settings.buttonThursday.setStrokeColor(settings.colorControlStateList)
                    settings.buttonThursday.setTextColor(settings.titleTextColor)
                }
                5 -> {
                    settings.buttonFriday.setStrokeColor(settings.colorControlStateList)
                    settings.buttonFriday.setTextColor(settings.titleTextColor)
                }
                6 -> {
                    settings.buttonSaturday.setStrokeColor(settings.colorControlStateList)
                    settings.buttonSaturday.setTextColor(settings.titleTextColor)
                }
                7 -> {
                    settings.buttonSunday.setStrokeColor(settings.colorControlStateList)
                    settings.buttonSunday.setTextColor(settings.titleTextColor)
                }
                else -> {}
            }
            // The main title changes only for Zuhr, which reads as Jumuah on Friday; for other
            // prayers the title is left untouched.
            val isZuhr = settings.viewModel.getPrayer() == Prayer.ZUHR
            if (isZuhr) {
                if (day == AlarmDay.FRIDAY) {
                    settings.textViewTitle.text = settings.getString(R.string.jumuah)
                } else {
                    settings.textViewTitle.text = settings.getString(R.string.zuhr)
                }
            }
            // The weekday title is skipped only for the default day of a prayer other than Zuhr
            if (isZuhr || day != AlarmDay.DEFAULT) {
                // This uses the same ordinal mapping as the buttons, and ordinals outside 1 to 7
                // show the default label. Zuhr on its default day is one such case.
                settings.textViewWeekdayTitle.text = when (day.ordinal) {
                    1 -> settings.getString(R.string.monday)
                    2 -> settings.getString(R.string.tuesday)
                    3 -> settings.getString(R.string.wednesday)
                    4 -> settings.getString(R.string.thursday)
                    5 -> settings.getString(R.string.friday)
                    6 -> settings.getString(R.string.saturday)
                    7 -> settings.getString(R.string.sunday)
                    else -> settings.getString(R.string.default_value)
                }
            }
            with(FragmentAlarmSettings) {
                settings.updateMediaLabel()
                settings.updateReminderLabel()
                settings.updateSnoozeLabel()
            }
            settings.updateDnDLabel()
            // Each switch state is read from the view model on every call rather than kept from
            // before.
            settings.settingsViewAlarmEnabled.setChecked(settings.viewModel.isWeekly())
            settings.settingsViewMedia.setChecked(settings.viewModel.isMediaEnabled())
            settings.settingsViewFullscreen.setChecked(settings.viewModel.alarmSettings.fullscreenEnabled)
            settings.settingsViewReminder.setChecked(settings.viewModel.isReminderEnabled())
            settings.settingsViewSnooze.setChecked(settings.viewModel.isSnoozeEnabled())
            settings.settingsViewDnD.setChecked(settings.viewModel.isDndEnabled())
            val viewModel = settings.viewModel
            val prayerTimes = viewModel.prayerTimes
            // The first button shows the prayer's time from prayerTimes and the second the
            // adjusted text. Both are visible only when an adjustment type other than NONE is set,
            // and are removed from layout with GONE otherwise.
            settings.infoButtonTimeDefault.text = prayerTimes.formatTime(prayerTimes.getPrayerTime(viewModel.getPrayer()))
            settings.infoButtonTimeAdjusted.text = settings.viewModel.getAdjustedTimeText()
            if (settings.viewModel.getAdjustmentType() != AdjustmentType.NONE) {
                settings.infoButtonTimeDefault.visibility = View.VISIBLE
                settings.infoButtonTimeAdjusted.visibility = View.VISIBLE
            } else {
                settings.infoButtonTimeDefault.visibility = View.GONE
                settings.infoButtonTimeAdjusted.visibility = View.GONE
            }
            Unit
        }
        11 -> {
            // This needs at least five colours. Index 2 colours the switches, the labels and the
            // middle swatch, while the swatches take the array in reverse, so colorImageView1 gets
            // colors[4] and colorImageView5 gets colors[0].
            val colors = p1 as IntArray
            val settings = capturedValue as FragmentDisplaySettings
            settings.settingsViewLockscreen.setSwitchColor(colors[2])
            settings.settingsView24Hour.setSwitchColor(colors[2])
            settings.settingsViewLanguage.setLabelColor(colors[2])
            settings.settingsViewDateFormat.setLabelColor(colors[2])
            settings.colorImageView1.setBackgroundColor(colors[4])
            settings.colorImageView2.setBackgroundColor(colors[3])
            settings.colorImageView3.setBackgroundColor(colors[2])
            settings.colorImageView4.setBackgroundColor(colors[1])
            settings.colorImageView5.setBackgroundColor(colors[0])
            // The theme choice takes the new accent colour too.
            settings.updateThemeSelection()
            Unit
        }
        // Shows the given string as the Hijri date text.
        12 -> {
            (capturedValue as FragmentHijriSettings).hijriDateText.text = p1 as String
            Unit
        }
        // Reconciles the edit screen's widget containers with the new selection.
        13 -> { applyWidgetSelection(p1 as List<Pair<Int, *>>); Unit }
        // Falls to applyWidgetSelection's else branch, which treats the captured value as a widget
        // picker.
        14 -> { applyWidgetSelection(p1 as List<Pair<Int, *>>); Unit }
        // Prints a placeholder when an element is the collection itself, so building the
        // collection's text does not recurse into its own toString.
        15 -> if (p1 === capturedValue) "(this Collection)" else p1.toString()
        // An IntRange is inclusive at both ends: "Maghrib".substring(0..2) gives "Mag", and a
        // range past the end throws.
        16 -> (capturedValue as CharSequence).substring(p1 as IntRange)
        17 -> { invoke(p1 as Throwable?); Unit }
        // Copies an exception with the captured factory; if the factory throws, runCatching turns
        // that into null.
        18 -> {
            val error = p1 as Throwable
            val factory = capturedValue as (Throwable) -> Throwable
            // Keep the copy only if it carries the original message
            runCatching {
                val copy = factory(error)
                // For an error with message "timeout", a copy whose message is "timeout" or equals
                // error.toString() is returned. Any other message gives null.
                if (error.message != copy.message && copy.message != error.toString()) null else copy
            }.getOrNull()
        }
        19 -> { invoke(p1 as Throwable?); Unit }
        else -> { invoke(p1 as Throwable?); Unit }
    }

    /**
     * Reached from invoke through a Throwable cast. Only case 17 acts here: it resumes the
     * captured continuation with Unit and ignores the throwable, so null and non-null arguments
     * resume it alike.
     */
    fun invoke(p1: Throwable?) {
        when (caseIndex) {
            17 -> (capturedValue as Continuation<Unit>).resume(Unit)
        }
    }

    /**
     * Case 13 syncs the edit screen's containers with the list. Every other case index is treated
     * as the picker.
     */
    fun applyWidgetSelection(list: List<Pair<Int, *>>) {
        when (caseIndex) {
            13 -> {
                val edit = capturedValue as FragmentWidgetEdit

                val linearLayout : LinearLayoutCompat = edit.linearLayout

                // Existing IDs come from the container's direct children. For children [1, 2, 3]
                // and a list with IDs [2, 4], containers 1 and 3 and their fragments tagged "1"
                // and "3" are removed, 4 is added through addWidgetFragment, and 2 keeps its place
                // and fragment. commit() schedules the removals, so they complete after this
                // method returns.
                val currentWidgetIds: List<Int> = linearLayout.children.map { it.id }.toList()
                // IDs of the widgets in the new selection
                val validIds : List<Int> = list.map { it.first }



                // Step 1: Remove containers that are no longer in the selection
                currentWidgetIds
                    .filter { it !in validIds }
                    .forEach { removeId ->
                        // 1. Remove container
                        linearLayout.findViewById<FragmentContainerView>(removeId)?.let { view ->
                            linearLayout.removeView(view)
                        }
                        // 2. Clean up fragment manager
                        edit.childFragmentManager.findFragmentByTag(removeId.toString())
                            ?.let { fragment ->
                                edit.childFragmentManager.beginTransaction()
                                    .remove(fragment)
                                    .commit()
                            }
                    }


                // Step 2: Add new items from the selection list only if they don't exist yet
                list.filter { it.first !in currentWidgetIds }
                    .forEach { selection ->
                        @Suppress("UNCHECKED_CAST")
                        edit.addWidgetFragment(selection as Pair<Int, Int>)
                    }
            }

            else -> {
                // Any case index other than 13 lands here, which case 14 relies on.
                val picker = capturedValue as FragmentWidgetPicker
                // The edit item is shown only while the selection is non-empty.
                picker.updateEditItemVisibility(list.isNotEmpty())
            }


        }


    }
}
