/*
 * Shows a settings screen for three Hijri calendar options: a day adjustment from -2 to +2, the
 * calendar method, and whether the day changes at midnight or maghrib. Each option has a label
 * array, a selected index and a summary TextView; onCreate loads each index from prayerSettings
 * and shows the matching label. Tapping a row opens a single-choice dialog; OK writes the checked
 * position back to prayerSettings, refreshes the summary and builds a "settings_update" intent
 * with update_type 1, while Cancel only dismisses. The method row is hidden below Android N.
 */
package com.welredex.islamprayertime.activity

import android.content.Intent
import android.os.Build
import android.os.Bundle
import android.view.MenuItem
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.widget.Toolbar
import androidx.coordinatorlayout.widget.CoordinatorLayout
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import com.welredex.islamprayertime.R
import java.util.Locale
import kotlin.math.abs

class HijriOptionsActivity : BaseActivity(R.layout.activity_hijri_options) {
    private var coordinatorLayout: CoordinatorLayout? = null
    private var toolbar: Toolbar? = null

    /**
     * Builds a localized day label: the plural form is picked by the absolute count, but the shown
     * number keeps its sign. For days = -2, abs is 2 and formatted is "-2", so the plural form for
     * a quantity of 2 is filled with "-2".
     */
    private fun formatDayLabel(days: Int): String {
        val resources = resources
        val abs = abs(days)
        val formatted = String.format(Locale.getDefault(), "%d", days)
        return resources.getQuantityString(R.plurals.day, abs, formatted)
    }

    /**
     * Five labels at positions 0..4 for offsets -2..+2; filled in onCreate before any button can
     * open the dialog.
     */
    private lateinit var hijriAdjustmentOptions: Array<String>
    /**
     * Position in hijriAdjustmentOptions, equal to the stored adjustment plus 2.
     */
    private var adjustmentIndex: Int = 0
    private var adjustmentView: TextView? = null

    private fun showAdjustmentDialog() {
        val builder = AlertDialog.Builder(this, dialogTheme)

        builder.setTitle(R.string.hijri_adj)
        // No item listener is passed: tapping only moves the check mark, and nothing is saved
        // until OK reads the checked position.
        builder.setSingleChoiceItems(hijriAdjustmentOptions, adjustmentIndex, null)

        builder.setPositiveButton(android.R.string.ok) { di, _ ->
            val lw = (di as AlertDialog).listView
            // Example: the first row gives position 0 and saves an adjustment of -2; the last row,
            // position 4, saves +2.
            adjustmentIndex = lw.checkedItemPosition
            // options run from -2 to +2 days, so the index is offset by 2
            prayerSettings.setHijriAdjustment(adjustmentIndex - 2)
            adjustmentView!!.text = hijriAdjustmentOptions[adjustmentIndex]
            // update_type 1 is the same value the other two Hijri dialogs put on their intents.
            val intent = Intent("settings_update")
            intent.putExtra("update_type", 1)
            LocalBroadcastManager.getInstance(this).d(intent)
        }
        // Cancel only dismisses, so adjustmentIndex keeps its old value and the next dialog opens
        // on the previous choice.
        builder.setNegativeButton(android.R.string.cancel, AdjustmentCancelListener)
        builder.show()
    }

    /**
     * The saved method value is the array position itself, so this order must match the method
     * numbers prayerSettings stores.
     */
    private lateinit var hijriMethods: Array<String>
    private var methodIndex: Int = 0
    private var methodView: TextView? = null

    private fun showMethodDialog() {
        val builder = AlertDialog.Builder(this, dialogTheme)
        builder.setTitle(R.string.hijri_calendar)
        builder.setSingleChoiceItems(hijriMethods, methodIndex, null)
        builder.setPositiveButton(android.R.string.ok) { di, _ ->
            val listView = (di as AlertDialog).listView
            methodIndex = listView.checkedItemPosition
            // The list position is saved unchanged, e.g. position 1, the tabular label, saves 1.
            prayerSettings.setHijriMethod(methodIndex)
            methodView?.text = hijriMethods[methodIndex]
            val intent = Intent("settings_update")
            intent.putExtra("update_type", 1)
            LocalBroadcastManager.getInstance(this).d(intent)
        }
        builder.setNegativeButton(android.R.string.cancel, MethodCancelListener)
        val create = builder.create()
        create.show()
    }

    /**
     * Two labels: position 0 is midnight and position 1 is maghrib, and that position is what gets
     * stored.
     */
    private lateinit var hijriDayChangeOptions: Array<String>
    private var dayChangeIndex = 0
    private var dayChangeView: TextView? = null

    private fun showDayChangeDialog() {
        val builder = AlertDialog.Builder(this, dialogTheme)

        builder.setTitle(R.string.hijri_adj)
        builder.setSingleChoiceItems(hijriDayChangeOptions, dayChangeIndex, null)

        builder.setPositiveButton(android.R.string.ok) { di, _ ->
            val lw = (di as AlertDialog).listView
            dayChangeIndex = lw.checkedItemPosition
            // Stored value is the position: 0 for midnight, 1 for maghrib.
            prayerSettings.setHijriDayChange(dayChangeIndex)
            dayChangeView!!.text = hijriDayChangeOptions[dayChangeIndex]
            val intent = Intent("settings_update")
            intent.putExtra("update_type", 1)
            LocalBroadcastManager.getInstance(this).d(intent)
        }
        builder.setNegativeButton(android.R.string.cancel, DayChangeCancelListener)
        builder.show()
    }

    private fun applyBackgroundColor() {
        coordinatorLayout!!.setBackgroundColor(backgroundColor)
        toolbar!!.setBackgroundColor(backgroundColor)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        coordinatorLayout = findViewById(R.id.coordinator_layout)
        coordinatorLayout?.setBackgroundColor(backgroundColor)
        toolbar = findViewById(R.id.toolbar)
        toolbar?.setBackgroundColor(backgroundColor)
        setSupportActionBar(toolbar)
        supportActionBar!!.u(false)
        supportActionBar!!.t(true)
        supportActionBar!!.s(true)

        val buttonAdjustment = findViewById<LinearLayout>(R.id.button_hijri_adjustment)
        buttonAdjustment.setOnClickListener { showAdjustmentDialog() }

        val buttonDayChange = findViewById<LinearLayout>(R.id.button_hijri_day)
        buttonDayChange.setOnClickListener { showDayChangeDialog() }

        val buttonHijriMethod = findViewById<View>(R.id.button_hijri_method)
        // Below Android N (API 24) the method row is hidden and never gets a click listener, so
        // showMethodDialog cannot be reached; its index and label are still loaded below.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N)
            buttonHijriMethod.visibility = View.GONE
        else {
            buttonHijriMethod.visibility = View.VISIBLE
            buttonHijriMethod.setOnClickListener { showMethodDialog() }
        }

        // Stored adjustments -2..+2 become indices 0..4, e.g. a stored -1 gives index 1; a stored
        // value outside that range would make the array lookup below throw.
        adjustmentIndex = prayerSettings.getHijriAdjustment() + 2
        hijriAdjustmentOptions = arrayOf(formatDayLabel(-2), formatDayLabel(-1), formatDayLabel(0), formatDayLabel(+1), formatDayLabel(+2))
        adjustmentView = findViewById(R.id.settings_hijri)
        adjustmentView?.text =
            hijriAdjustmentOptions[adjustmentIndex]

        // Used directly as an array index, so the stored method must lie in 0..3.
        methodIndex = prayerSettings.getHijriMethod()
        hijriMethods = arrayOf(
            getString(R.string.hijri_method_umm_al_qura), getString(R.string.hijri_method_tabular), getString(
                R.string.hijri_method_civil), getString(R.string.hijri_method_islamic)
        )
        methodView = findViewById(R.id.settings_hijri_method)
        methodView?.text =
            hijriMethods[methodIndex]

        // Likewise must be 0 or 1 to index the two day-change labels.
        dayChangeIndex = prayerSettings.getHijriDayChange()
        hijriDayChangeOptions = arrayOf(getString(R.string.midnight), getString(R.string.maghrib))
        dayChangeView = findViewById(R.id.settings_hijri_day)
        dayChangeView?.text = hijriDayChangeOptions[dayChangeIndex]

        applyBackgroundColor()
    }

    /**
     * Always returns true, so every menu item counts as handled, though only home does anything.
     */
    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        // handle back button
        if (item.itemId == android.R.id.home) {
            onBackPressed()
        }
        return true
    }
}
