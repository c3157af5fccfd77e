/*
 * Lets the user edit the notification settings of one PrayerItem, looked up by the id passed in
 * the launching intent and saved back through PrayerRepository. onCreate binds the views, shows
 * the item's current values, attaches listeners and then greys out or disables controls to match
 * the two switches. Every listener writes straight into the shared prayerItem field and refreshes
 * only its own label, so edits stay in memory until onPause saves the whole item. The adhan
 * playlist is read once and used both to label the current choice and to fill the picker.
 */
package com.welredex.islamprayertime.activity

import android.content.res.ColorStateList
import android.graphics.Color
import android.os.Bundle
import android.view.MenuItem
import android.view.View
import android.widget.CompoundButton
import android.widget.ImageView
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.AppCompatImageButton
import androidx.appcompat.widget.SwitchCompat
import androidx.appcompat.widget.Toolbar
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.graphics.drawable.DrawableCompat
import androidx.core.widget.ImageViewCompat
import com.welredex.colorpalette.colorpicker.ColorPalette
import com.welredex.islamprayertime.R
import lib.prayer.core.data.PrayerRepository
import lib.prayer.core.media.AdhanPlayer
import lib.prayer.core.model.PrayerItem
import lib.prayer.core.ui.picker.ListPicker
import lib.prayer.core.ui.picker.listener.OnItemSelectedListener
import java.util.Locale

class NotificationSettingsActivity : AppCompatActivity(), p.a.b.c {
    /**
     * Looked up through getKoin() when the activity object is constructed, so it is ready before
     * onCreate runs.
     */
    private val repository: PrayerRepository =
        getKoin().c().d(PrayerRepository::class, null, null) as PrayerRepository
    /**
     * Supplies the primary colour for the toolbar, icons and buttons, and the accent colour for
     * the adhan picker.
     */
    private val colorPalette: ColorPalette =
        getKoin().c().d(ColorPalette::class, null, null) as ColorPalette

    /**
     * Read from the intent and used only as the toolbar title; if the extra is missing the title
     * is null.
     */
    private var prayerName: String? = null
    /**
     * A LinkedHashMap keeps insertion order, so a key's position here is the same index the picker
     * reports and the one stored in prayerItem.adhanIndex.
     */
    private lateinit var playlist: LinkedHashMap<String, Int>
    /**
     * The single in-memory copy that all controls edit; onPause persists it.
     */
    private lateinit var prayerItem: PrayerItem

    private lateinit var toolbar: Toolbar

    /**
     * Its alpha drops to 0.5 while notifications are off, dimming every control it holds.
     */
    private lateinit var layoutNotificationSettingsControls: ConstraintLayout
    private lateinit var imageViewNotificationSettingsOn: ImageView
    private lateinit var imageViewNotificationTimeAdjustment: ImageView
    private lateinit var imageViewNotificationMusic: ImageView
    private lateinit var imageViewNotificationRepeat: ImageView
    private lateinit var imageViewNotificationSliencing: ImageView
    private lateinit var switchNotificationSettingsOn: SwitchCompat
    private lateinit var switchNotificationSettingsAdhan: SwitchCompat
    private lateinit var buttonNotificationSettingsAdhanList: AppCompatImageButton
    private lateinit var textViewNotificationTimeAdjustmentMessage: TextView
    private lateinit var buttonNotificationSettingsTimePlus: AppCompatImageButton
    private lateinit var buttonNotificationSettingsTimeMinus: AppCompatImageButton
    private lateinit var textViewNotificationAdhanTitle: TextView
    private lateinit var textViewNotificationRepeatMessage: TextView
    private lateinit var buttonNotificationSettingsRepeatPlus: AppCompatImageButton
    private lateinit var buttonNotificationSettingsRepeatMinus: AppCompatImageButton
    private lateinit var textViewNotificationSilentMessage: TextView
    private lateinit var buttonNotificationSettingsSilentPlus: AppCompatImageButton
    private lateinit var buttonNotificationSettingsSilentMinus: AppCompatImageButton


    /**
     * A second tap target for opening the adhan picker, enabled and disabled together with the
     * list button.
     */
    private lateinit var backgroundNotificationSetting: View

    /**
     * Stores the new notification flag and refreshes dependent controls; it is attached only after
     * the initial isChecked assignment, so populating the switch does not fire it.
     */
    private val notificationSwitchListener = object : CompoundButton.OnCheckedChangeListener {
        override fun onCheckedChanged(buttonView: CompoundButton?, isChecked: Boolean) {
            prayerItem.setNotificationEnabled(isChecked)
            updateNotificationControls(isChecked)
        }
    }

    /**
     * Stores the adhan flag and restyles the adhan row; whether the list button becomes clickable
     * also depends on the notification flag.
     */
    private val adhanSwitchListener = object : CompoundButton.OnCheckedChangeListener {
        override fun onCheckedChanged(buttonView: CompoundButton?, isChecked: Boolean) {
            prayerItem.setAdhanEnabled(isChecked)
            updateAdhanControls(isChecked)
        }
    }

    /**
     * Shared by the list button and the row background, so both open the same picker.
     */
    private val adhanListClickListener = object : View.OnClickListener {
        override fun onClick(v: View?) {
            showAdhanPicker()
        }
    }

    /**
     * Raises the offset by one minute, up to 30; at 29 a tap gives 30, and a further tap is
     * ignored.
     */
    private val timePlusListener = object : View.OnClickListener {
        override fun onClick(v: View?) {
            if (prayerItem.notificationOffset < 30) {
                prayerItem.notificationOffset++
                textViewNotificationTimeAdjustmentMessage.text =
                    formatOffset(prayerItem.notificationOffset)
            }
        }
    }

    /**
     * Lowers the offset by one minute, down to -30; e.g. 0 becomes -1, which formatOffset shows as
     * before the prayer.
     */
    private val timeMinusListener = object : View.OnClickListener {
        override fun onClick(v: View?) {
            if (prayerItem.notificationOffset > -30) {
                prayerItem.notificationOffset--
                textViewNotificationTimeAdjustmentMessage.text =
                    formatOffset(prayerItem.notificationOffset)
            }
        }
    }

    /**
     * Repeat interval steps up by one minute to a maximum of 30.
     */
    private val repeatPlusListener = object : View.OnClickListener {
        override fun onClick(v: View?) {
            if (prayerItem.repeatInterval < 30) {
                prayerItem.repeatInterval++
                textViewNotificationRepeatMessage.text =
                    formatMinutes(prayerItem.repeatInterval)
            }
        }
    }

    /**
     * Repeat interval cannot go below 2 minutes; at 2 the tap is ignored.
     */
    private val repeatMinusListener = object : View.OnClickListener {
        override fun onClick(v: View?) {
            if (prayerItem.repeatInterval > 2) {
                prayerItem.repeatInterval--
                textViewNotificationRepeatMessage.text =
                    formatMinutes(prayerItem.repeatInterval)
            }
        }
    }

    /**
     * Silent duration steps up by one minute to a maximum of 30.
     */
    private val silentPlusListener = object : View.OnClickListener {
        override fun onClick(v: View?) {
            if (prayerItem.silentDuration < 30) {
                prayerItem.silentDuration++
                textViewNotificationSilentMessage.text =
                    formatMinutes(prayerItem.silentDuration)
            }
        }
    }

    /**
     * Silent duration has the same 2-minute floor as the repeat interval.
     */
    private val silentMinusListener = object : View.OnClickListener {
        override fun onClick(v: View?) {
            if (prayerItem.silentDuration > 2) {
                prayerItem.silentDuration--
                textViewNotificationSilentMessage.text =
                    formatMinutes(prayerItem.silentDuration)
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_notification_settings)

        // Falls back to id 0 when the extra is absent.
        val prayerItemId = intent.getIntExtra(
            "com.welredex.prayerlibrary.notifications.PrayerSettingsActivity.prayer",
            0
        )
        prayerItem = repository.getPrayerItem(prayerItemId)
        prayerName = intent.getStringExtra(
            "com.welredex.prayerlibrary.notifications.PrayerSettingsActivity.prayerName"
        )

        // Must be loaded before the adhan title is set below, since that label is indexed into its
        // keys.
        playlist = AdhanPlayer.getPlaylist(this)

        toolbar = findViewById(R.id.toolbar_notification_settings)
        // The home-as-up arrow enabled here is handled in onOptionsItemSelected.
        setSupportActionBar(toolbar)
        supportActionBar?.apply {
            title = prayerName
            setDisplayHomeAsUpEnabled(true)
        }

        layoutNotificationSettingsControls = findViewById(R.id.layout_notification_settings_controls)
        imageViewNotificationSettingsOn = findViewById(R.id.imageview_notification_settings_on)
        imageViewNotificationTimeAdjustment =
            findViewById(R.id.imageview_notification_settings_time)
        imageViewNotificationMusic = findViewById(R.id.imageview_notification_settings_music)
        imageViewNotificationRepeat = findViewById(R.id.imageview_notification_settings_repeat)
        imageViewNotificationSliencing = findViewById(R.id.imageview_notification_settings_silent)
        switchNotificationSettingsOn = findViewById(R.id.switch_notification_settings_on)
        switchNotificationSettingsAdhan = findViewById(R.id.switch_notification_settings_adhan)
        buttonNotificationSettingsAdhanList =
            findViewById(R.id.button_notification_settings_adhan_list)
        buttonNotificationSettingsTimePlus =
            findViewById(R.id.button_notification_settings_time_plus)
        buttonNotificationSettingsTimeMinus =
            findViewById(R.id.button_notification_settings_time_minus)
        buttonNotificationSettingsRepeatPlus =
            findViewById(R.id.button_notification_settings_repeat_plus)
        buttonNotificationSettingsRepeatMinus =
            findViewById(R.id.button_notification_settings_repeat_minus)
        buttonNotificationSettingsSilentPlus =
            findViewById(R.id.button_notification_settings_silent_plus)
        buttonNotificationSettingsSilentMinus =
            findViewById(R.id.button_notification_settings_silent_minus)
        textViewNotificationTimeAdjustmentMessage = findViewById(R.id.textview_notification_time_message)
        textViewNotificationAdhanTitle = findViewById(R.id.textview_notification_adhan_title)
        textViewNotificationRepeatMessage = findViewById(R.id.textview_notification_repeat_message)
        textViewNotificationSilentMessage = findViewById(R.id.textview_notification_silent_message)

        backgroundNotificationSetting = findViewById(R.id.background_notification_settings_music)

        // Switch states are set before their listeners are attached, so these assignments do not
        // write back into prayerItem or run the update methods.
        switchNotificationSettingsOn.isChecked = prayerItem.isNotificationEnabled()
        switchNotificationSettingsAdhan.isChecked = prayerItem.isAdhanEnabled()
        textViewNotificationTimeAdjustmentMessage.text =
            formatOffset(prayerItem.notificationOffset)
        // The stored adhanIndex has to be a valid position among the playlist keys, since
        // elementAt takes the key at that position.
        textViewNotificationAdhanTitle.text = playlist.keys.elementAt(prayerItem.adhanIndex)
        textViewNotificationRepeatMessage.text =
            formatMinutes(prayerItem.repeatInterval)
        textViewNotificationSilentMessage.text =
            formatMinutes(prayerItem.silentDuration)

        // Toggling either switch later updates prayerItem and the related controls immediately.
        switchNotificationSettingsOn.setOnCheckedChangeListener(notificationSwitchListener)
        switchNotificationSettingsAdhan.setOnCheckedChangeListener(adhanSwitchListener)

        buttonNotificationSettingsAdhanList.setOnClickListener(adhanListClickListener)

        buttonNotificationSettingsTimePlus.setOnClickListener(timePlusListener)
        buttonNotificationSettingsTimeMinus.setOnClickListener(timeMinusListener)
        buttonNotificationSettingsRepeatPlus.setOnClickListener(repeatPlusListener)
        buttonNotificationSettingsRepeatMinus.setOnClickListener(repeatMinusListener)
        buttonNotificationSettingsSilentPlus.setOnClickListener(silentPlusListener)
        buttonNotificationSettingsSilentMinus.setOnClickListener(silentMinusListener)

        // View.setOnClickListener makes a view clickable, so all listeners are attached before the
        // update calls below that may turn clickability off again.
        backgroundNotificationSetting.setOnClickListener(adhanListClickListener)

        // Tinting uses views bound above, so it must follow the findViewById calls.
        applyThemeColor()

        // Both calls are needed: each method sets the shared adhan list clickability using the
        // other flag, so the result is clickable only when notifications and adhan are both on.
        updateNotificationControls(prayerItem.isNotificationEnabled())
        updateAdhanControls(prayerItem.isAdhanEnabled())
    }

    /**
     * Home goes back like the system back action; true is returned for every item, so no menu item
     * is passed on to the superclass.
     */
    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        when (item.itemId) {
            android.R.id.home -> onBackPressed()
        }
        return true
    }

    /**
     * The only point where edits are persisted, so leaving the screen in any way that pauses it
     * saves the current values.
     */
    override fun onPause() {
        super.onPause()
        repository.savePrayerItem(prayerItem)
    }

    /**
     * Switches the bell icon and enables or disables all steppers and the adhan switch together;
     * the steppers only lose clickability, their look is dimmed through the container alpha.
     */
    private fun updateNotificationControls(isEnabled: Boolean) {
        when (isEnabled) {
            true -> {
                imageViewNotificationSettingsOn.setImageResource(
                    R.drawable.ic_notification_on
                )
                buttonNotificationSettingsTimePlus.isClickable = true
                buttonNotificationSettingsTimeMinus.isClickable = true
                buttonNotificationSettingsRepeatPlus.isClickable = true
                buttonNotificationSettingsRepeatMinus.isClickable = true
                buttonNotificationSettingsSilentPlus.isClickable = true
                buttonNotificationSettingsSilentMinus.isClickable = true
                switchNotificationSettingsAdhan.isEnabled = true
                // With notifications on, the adhan picker still stays closed unless adhan is also
                // enabled.
                buttonNotificationSettingsAdhanList.isClickable = prayerItem.isAdhanEnabled()
                backgroundNotificationSetting.isClickable = prayerItem.isAdhanEnabled()
                layoutNotificationSettingsControls.alpha = 1f
            }
            false -> {
                imageViewNotificationSettingsOn.setImageResource(
                    R.drawable.ic_notifications_off
                )
                buttonNotificationSettingsTimePlus.isClickable = false
                buttonNotificationSettingsTimeMinus.isClickable = false
                buttonNotificationSettingsRepeatPlus.isClickable = false
                buttonNotificationSettingsRepeatMinus.isClickable = false
                buttonNotificationSettingsSilentPlus.isClickable = false
                buttonNotificationSettingsSilentMinus.isClickable = false
                // The adhan switch is disabled rather than made non-clickable, so it also cannot
                // be toggled while notifications are off.
                switchNotificationSettingsAdhan.isEnabled = false
                buttonNotificationSettingsAdhanList.isClickable = false
                backgroundNotificationSetting.isClickable = false
                layoutNotificationSettingsControls.alpha = 0.5f
            }
        }
    }

    /**
     * Restyles only the adhan row: full opacity and music-on icon when enabled, faded with the
     * music-off icon when disabled.
     */
    private fun updateAdhanControls(isEnabled: Boolean) {
        when (isEnabled) {
            true -> {
                imageViewNotificationMusic.setImageResource(
                    R.drawable.ic_music_on
                )
                imageViewNotificationMusic.alpha = 1f
                buttonNotificationSettingsAdhanList.alpha = 1f
                textViewNotificationAdhanTitle.alpha = 1f
                textViewNotificationAdhanTitle.alpha = 1f
                // Enabling adhan reopens the picker only if notifications are on, mirroring the
                // check in updateNotificationControls.
                buttonNotificationSettingsAdhanList.isClickable = prayerItem.isNotificationEnabled()
                backgroundNotificationSetting.isClickable = prayerItem.isNotificationEnabled()
            }
            false -> {
                imageViewNotificationMusic.setImageResource(
                    R.drawable.ic_music_off
                )
                imageViewNotificationMusic.alpha = 0.4f
                buttonNotificationSettingsAdhanList.alpha = 0.3f
                textViewNotificationAdhanTitle.alpha = 0.4f
                textViewNotificationAdhanTitle.alpha = 0.4f
                buttonNotificationSettingsAdhanList.isClickable = false
                backgroundNotificationSetting.isClickable = false
            }
        }
    }

    /**
     * A new picker is built on each call, filled from the playlist and preselected at the stored
     * adhan index.
     */
    private fun showAdhanPicker() {
        val adhanPicker = ListPicker()
        adhanPicker.setItems(playlist)
        adhanPicker.setTitle(getString(R.string.adhan))
        adhanPicker.setFragmentManager(supportFragmentManager)
        adhanPicker.setSelectedIndex(prayerItem.adhanIndex)
        // The picker uses the accent colour while the rest of the screen uses the primary colour.
        adhanPicker.setColor(colorPalette.getAccentColor())
        adhanPicker.setOnItemSelectedListener(object : OnItemSelectedListener {
            override fun onItemSelected(index: Int) {
                // Only the index is stored; the label is refreshed from the same ordered keys, and
                // saving waits for onPause.
                prayerItem.adhanIndex = index
                textViewNotificationAdhanTitle.text = playlist.keys.elementAt(index)
            }
        })
        adhanPicker.show()
    }

    /**
     * Applies the palette's primary colour to the toolbar, the two switch thumbs, the five row
     * icons and all seven image buttons.
     */
    private fun applyThemeColor() {
        val colorPrimary = colorPalette.getPrimaryColor()
        toolbar.setBackgroundColor(colorPrimary)
        // ColorStateList uses the first matching state set: an unchecked switch matches the
        // negated state and gets light grey, a checked one gets the primary colour.
        val states = arrayOf(
            intArrayOf(-android.R.attr.state_checked),
            intArrayOf(android.R.attr.state_checked)
        )
        val colors = intArrayOf(Color.LTGRAY, colorPrimary)
        DrawableCompat.setTintList(
            DrawableCompat.wrap(switchNotificationSettingsOn.thumbDrawable),
            ColorStateList(states, colors)
        )
        DrawableCompat.setTintList(
            DrawableCompat.wrap(switchNotificationSettingsAdhan.thumbDrawable),
            ColorStateList(states, colors)
        )
        // Icons get a fixed tint, so swapping images in the update methods keeps the primary
        // colour.
        ImageViewCompat.setImageTintList(imageViewNotificationSettingsOn, ColorStateList.valueOf(colorPrimary))
        ImageViewCompat.setImageTintList(imageViewNotificationTimeAdjustment, ColorStateList.valueOf(colorPrimary))
        ImageViewCompat.setImageTintList(imageViewNotificationMusic, ColorStateList.valueOf(colorPrimary))
        ImageViewCompat.setImageTintList(imageViewNotificationRepeat, ColorStateList.valueOf(colorPrimary))
        ImageViewCompat.setImageTintList(imageViewNotificationSliencing, ColorStateList.valueOf(colorPrimary))
        buttonNotificationSettingsAdhanList.backgroundTintList =
            ColorStateList.valueOf(colorPrimary)
        buttonNotificationSettingsTimePlus.backgroundTintList =
            ColorStateList.valueOf(colorPrimary)
        buttonNotificationSettingsRepeatPlus.backgroundTintList =
            ColorStateList.valueOf(colorPrimary)
        buttonNotificationSettingsSilentPlus.backgroundTintList =
            ColorStateList.valueOf(colorPrimary)
        buttonNotificationSettingsTimeMinus.backgroundTintList =
            ColorStateList.valueOf(colorPrimary)
        buttonNotificationSettingsRepeatMinus.backgroundTintList =
            ColorStateList.valueOf(colorPrimary)
        buttonNotificationSettingsSilentMinus.backgroundTintList =
            ColorStateList.valueOf(colorPrimary)
    }

    // Positive offsets fall after the prayer, zero and negative ones before it.
    private fun formatOffset(offset: Int): String {
        val builder = StringBuilder()
        // The plural form comes from the signed offset and the number is formatted in the default
        // locale, e.g. 5 gives the plural text for 5 followed by a space and the after-prayer
        // string.
        builder.append(
            resources.getQuantityString(
                R.plurals.minute,
                offset,
                String.format(
                    Locale.getDefault(),
                    "%d",
                    offset
                )
            )
        )
        builder.append(" ")
        // Only strictly positive values take the after-prayer text.
        if (offset > 0) {
            builder.append(
                getString(R.string.after_prayer)
            )
        } else {
            builder.append(
                getString(R.string.before_prayer)
            )
        }
        return builder.toString()
    }

    /**
     * Used for the repeat interval and silent duration, which the steppers keep between 2 and 30.
     */
    private fun formatMinutes(minutes: Int): String {
        return resources.getQuantityString(
            R.plurals.minute,
            kotlin.math.abs(minutes),
            String.format(
                Locale.getDefault(),
                "%d",
                minutes
            )
        )
    }
}
