/*
 * Shows a settings screen with a checkbox for each of ten prayer and night-time entries, plus a
 * colour picker for the screen background. On creation the views are found, the toolbar becomes
 * the action bar, the checkboxes are seeded from prayerSettings and bound so each toggle is saved,
 * and the background is painted. Choosing a colour builds a "settings_update" intent with
 * update_type 0, reloads settings and repaints the coordinator layout and toolbar.
 * applyBackgroundColor needs both view fields to be assigned, so onCreate must run before it.
 */
package com.welredex.islamprayertime.activity

import android.content.Intent
import android.os.Bundle
import android.view.MenuItem
import android.widget.CheckBox
import android.widget.LinearLayout
import androidx.appcompat.widget.Toolbar
import androidx.coordinatorlayout.widget.CoordinatorLayout
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import com.welredex.colorpalette.colorpicker.ColorPicker
import com.welredex.colorpalette.colorpicker.listener.OnColorSelectedListener
import com.welredex.islamprayertime.R

class DisplayOptionsActivity : BaseActivity(R.layout.activity_display_options) {
    /**
     * Kept as a field so the colour-picker callback can repaint it later; it is null until
     * onCreate assigns it.
     */
    private var coordinatorLayout: CoordinatorLayout? = null
    private var toolbar: Toolbar? = null

    /**
     * Every block follows one pattern: read the entry object once, show its isEnabled state, then
     * attach a listener that flips isEnabled on that same object and saves the whole object back.
     * The checked state is set before the listener is attached, so seeding the box does not
     * trigger a save.
     */
    private fun setupCheckboxes() {
        val checkboxFajr = findViewById<CheckBox>(R.id.checkbox_fajr)
        val fajr = prayerSettings.fajr
        checkboxFajr.isChecked = fajr.isEnabled
        // The lambda captures fajr, so later toggles keep changing and saving the object read
        // above rather than re-reading prayerSettings.
        checkboxFajr.setOnCheckedChangeListener { _, isChecked ->
            fajr.isEnabled = isChecked
            prayerSettings.saveFajr(fajr)
        }

        val checkboxSunrise = findViewById<CheckBox>(R.id.checkbox_sunrise)
        val sunrise = prayerSettings.sunrise
        checkboxSunrise.isChecked = sunrise.isEnabled
        checkboxSunrise.setOnCheckedChangeListener { _, isChecked ->
            sunrise.isEnabled =
                isChecked
            prayerSettings.saveSunrise(sunrise)
        }

        val checkboxZuhr = findViewById<CheckBox>(R.id.checkbox_dhuhr)
        val dhuhr = prayerSettings.dhuhr
        checkboxZuhr.isChecked = dhuhr.isEnabled
        checkboxZuhr.setOnCheckedChangeListener { _, isChecked ->
            dhuhr.isEnabled = isChecked
            prayerSettings.saveDhuhr(dhuhr)
        }

        val checkboxAsr = findViewById<CheckBox>(R.id.checkbox_asr)
        val asr = prayerSettings.asr
        checkboxAsr.isChecked = asr.isEnabled
        checkboxAsr.setOnCheckedChangeListener { _, isChecked ->
            asr.isEnabled = isChecked
            prayerSettings.saveAsr(asr)
        }

        val checkboxSunset = findViewById<CheckBox>(R.id.checkbox_sunset)
        val sunset = prayerSettings.sunset
        checkboxSunset.isChecked = sunset.isEnabled
        checkboxSunset.setOnCheckedChangeListener { _, isChecked ->
            sunset.isEnabled =
                isChecked
            prayerSettings.saveSunset(sunset)
        }

        val checkboxMaghrib = findViewById<CheckBox>(R.id.checkbox_maghrib)
        val maghrib = prayerSettings.maghrib
        checkboxMaghrib.isChecked = maghrib.isEnabled
        checkboxMaghrib.setOnCheckedChangeListener { _, isChecked ->
            maghrib.isEnabled = isChecked
            prayerSettings.saveMaghrib(maghrib)
        }

        val checkboxIsha = findViewById<CheckBox>(R.id.checkbox_isha)
        val isha = prayerSettings.isha
        checkboxIsha.isChecked = isha.isEnabled
        checkboxIsha.setOnCheckedChangeListener { _, isChecked ->
            isha.isEnabled = isChecked
            prayerSettings.saveIsha(isha)
        }

        val checkboxFirstThird = findViewById<CheckBox>(R.id.checkbox_first_third)
        val firstThird = prayerSettings.firstThird
        checkboxFirstThird.isChecked = firstThird.isEnabled
        checkboxFirstThird.setOnCheckedChangeListener { _, isChecked ->
            firstThird.isEnabled =
                isChecked
            prayerSettings.saveFirstThird(firstThird)
        }

        val checkboxMidnight = findViewById<CheckBox>(R.id.checkbox_midnight)
        val midnight = prayerSettings.midnight
        checkboxMidnight.isChecked = midnight.isEnabled
        checkboxMidnight.setOnCheckedChangeListener { _, isChecked ->
            midnight.isEnabled =
                isChecked
            prayerSettings.saveMidnight(midnight)
        }

        val showLastThird = findViewById<CheckBox>(R.id.checkbox_last_third)
        val lastThird = prayerSettings.lastThird
        showLastThird.isChecked = lastThird.isEnabled
        showLastThird.setOnCheckedChangeListener { _, isChecked ->
            lastThird.isEnabled =
                isChecked
            prayerSettings.saveLastThird(lastThird)
        }
    }

    /**
     * A new picker is built on each click and preloaded with the current dialogTheme and
     * selectedColor, so it opens on the colour now in use.
     */
    private fun showColorPicker() {
        val picker = ColorPicker()

        picker.setFragmentManager(supportFragmentManager)
        picker.setDialogTheme(dialogTheme)
        picker.setSelectedColor(selectedColor)
        picker.setOnColorSelectedListener(object : OnColorSelectedListener {
            // onColorSelected receives no colour value, so this screen learns of the change only
            // by reloading settings afterwards.
            override fun onColorSelected() {
                val intent = Intent("settings_update")
                intent.putExtra("update_type", 0)
                LocalBroadcastManager.getInstance(this@DisplayOptionsActivity).d(intent)
                // The reload comes before applyBackgroundColor so the repaint reads
                // backgroundColor after the reload, not the value from before the pick.
                reloadSettings()
                applyBackgroundColor()
            }
        })
        picker.show()
    }

    /**
     * Both views get the same colour; the !! assertions throw if this runs before onCreate has
     * found them.
     */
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
        // The toolbar must be installed as the action bar before supportActionBar is read below,
        // or the !! calls would throw on null.
        setSupportActionBar(toolbar)
        supportActionBar!!.u(false)
        supportActionBar!!.t(true)
        supportActionBar!!.s(true)

        val buttonColor = findViewById<LinearLayout>(R.id.button_color)
        buttonColor.setOnClickListener { showColorPicker() }

        setupCheckboxes()
        applyBackgroundColor()
    }

    /**
     * Returns true for every item, so any menu selection counts as handled here; only the home
     * item triggers back navigation.
     */
    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        // handle back button
        if (item.itemId == android.R.id.home) {
            onBackPressed()
        }
        return true
    }
}
