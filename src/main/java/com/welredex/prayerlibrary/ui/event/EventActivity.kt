/*
 * Shows a full-screen alarm over the lock screen for one ScheduledAlarm read from the launching
 * intent, and closes its task when that alarm cannot be read or the activity is being recreated.
 * onCreate has to run in order: window setup, then the alarm handed to viewModel.initAlarm, then
 * view lookup, then styling and listeners that read viewModel.alarmSettings and scheduledAlarm.
 * Button clicks, the drag switch, two LiveData observers and a receiver for
 * NOTIFICATION_ACTION_DISMISSED report back through helper objects built with this activity. A
 * banner ad loads only past a purchase gate, and its AdView follows the activity's pause and
 * resume.
 */
package com.welredex.prayerlibrary.ui.event

import android.content.Intent
import android.content.IntentFilter
import android.content.res.ColorStateList
import android.graphics.Color
import android.os.Build
import android.os.Bundle
import android.os.UserManager
import android.view.View
import android.view.WindowManager
import android.widget.FrameLayout
import android.widget.HorizontalScrollView

import base.BaseActivity
import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView
import androidx.core.content.IntentCompat
import androidx.core.view.WindowCompat
import androidx.core.view.WindowInsetsCompat
import androidx.core.view.WindowInsetsControllerCompat
import androidx.lifecycle.ViewModelLazy

import com.google.android.gms.ads.AdView
import com.google.android.material.button.MaterialButton
import com.welredex.islamprayertime.R
import com.welredex.prayerlibrary.ui.CustomDragSwitch

import app.model.DoNotDisturbMethod
import app.model.ScheduledAlarm

import app.core.DispatchReceiver

import app.billing2.BillingViewModel
import app.model.PrayerKey

import androidx.core.content.ContextCompat

import reporting.ErrorReporter

import org.koin.core.component.KoinComponent
import org.koin.core.context.GlobalContext

import event.AlarmLiveDataObserver
import event.ButtonClickListener
import app.event.EventViewModel
import event.ScrollTouchListener
import eventslide.EventSlideButtonListener

import java.util.concurrent.TimeUnit

import org.koin.core.Koin

import layout.LayoutListener

import widget2.FunctionObserver

import settings.PurchasePreferences

import config.AppConfig

import app.prayer3.AdVisibilityListener
import app.prayer3.CreationExtrasLambda
import app.prayer3.ViewModelOwnerLambda
import app.prayer3.startBannerAd

class EventActivity : BaseActivity(), KoinComponent {

    companion object {
        const val DEFAULT_INDEX = 0
    }

    val viewModel: EventViewModel by ViewModelLazy(
        EventViewModel::class,
        { ViewModelOwnerLambda(this, 5).getStore() },
        { ViewModelOwnerLambda(this, 4).getDefaultFactory() },
        CreationExtrasLambda(this, 2)
    )

    /**
     * Created eagerly so onDestroy can always refer to it, even when onCreate returned before
     * registering it.
     */
    val dismissReceiver = DispatchReceiver(this, 10)

    lateinit var imageViewForeground: AppCompatImageView

    lateinit var textViewTitle: AppCompatTextView

    lateinit var textViewTime: AppCompatTextView

    lateinit var buttonPlayPause: MaterialButton

    lateinit var buttonSnooze: MaterialButton

    lateinit var buttonDoNotDisturb: MaterialButton

    lateinit var customDragSwitch: CustomDragSwitch

    lateinit var textViewHijriDate: AppCompatTextView

    lateinit var textViewGregorianDate: AppCompatTextView

    lateinit var adViewContainer: FrameLayout

    lateinit var scrollView: HorizontalScrollView

    /**
     * Stays null until startBannerAd hands back an AdView through its callback, and is set to null
     * when the ad gate fails, so onPause and onResume skip the ad in those cases.
     */
    var adController: AdView? = null

    override fun getKoin(): Koin = GlobalContext.get()

    /**
     * setPackage limits the broadcast to this app's own package, so only receivers inside the app
     * can get it.
     */
    fun sendActionBroadcast(action: String) {
        val intent = Intent()
        intent.action = action
        intent.setPackage(packageName)
        sendBroadcast(intent)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // A non-null bundle means the system is recreating this activity, for example after a
        // configuration change or process death, so the alarm is not shown again and the task
        // closes before any view is set up.
        if (savedInstanceState != null) {
            finishAndRemoveTask()
            return
        }

        setContentView(R.layout.activity_notification)

        // From API 27 the activity methods are used; lower releases get the matching window flags
        // below.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O_MR1) {
            setShowWhenLocked(true)
            setTurnScreenOn(true)
        }

        val window = window
        window.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON or WindowManager.LayoutParams.FLAG_ALLOW_LOCK_WHILE_SCREEN_ON)

        // Older releases show the activity over the lock screen through window flags.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O_MR1) {
            window.addFlags((WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED or WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON))
        }

        // Hides the system bars (type mask 7).
        val controller = WindowCompat.getInsetsController(window, window.decorView)
        controller.hide(WindowInsetsCompat.Type.systemBars())
        // Hidden bars come back for a moment on an edge swipe and then hide again, so the alarm
        // stays full screen.
        controller.systemBarsBehavior = WindowInsetsControllerCompat.BEHAVIOR_SHOW_TRANSIENT_BARS_BY_SWIPE

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            // From API 28 the layout may extend into the display cutout on the short edges.
            window.attributes.layoutInDisplayCutoutMode = WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES
        }

        try {
            // API 33 and later use the type-checked IntentCompat lookup, while older releases cast
            // the untyped extra and get null on a wrong type. Both paths give null when
            // EXTRA_SCHEDULED_ALARM is absent, and the !! below then throws into the catch.
            val scheduledAlarm = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) IntentCompat.getSerializableExtra(intent, "EXTRA_SCHEDULED_ALARM", ScheduledAlarm::class.java) else intent.getSerializableExtra("EXTRA_SCHEDULED_ALARM") as? ScheduledAlarm
            viewModel.initAlarm(scheduledAlarm!! as ScheduledAlarm)
        } catch (ex: Exception) {
            // A failure while reading or initializing the alarm is reported only when AppConfig
            // enables error reporting, but the activity closes in every case, so no later step
            // runs without an alarm.
            if (AppConfig.isErrorReportingEnabled(this)) {
                ErrorReporter.getInstance().recordException(ex)
            }

            finishAndRemoveTask()
            return
        }

        imageViewForeground = findViewById(R.id.imageview_notification_event_foreground)

        textViewTitle = findViewById(R.id.textview_notification_activity_title)

        textViewTime = findViewById(R.id.textview_notification_activity_time)

        buttonPlayPause = findViewById(R.id.button_notification_activity_media_control)

        buttonSnooze = findViewById(R.id.button_notification_activity_snooze)

        buttonDoNotDisturb = findViewById(R.id.button_notification_activity_no_not_disturb)

        customDragSwitch = findViewById(R.id.slider_notification_activity)

        textViewHijriDate = findViewById(R.id.textview_notification_activity_hijri_date)

        textViewGregorianDate = findViewById(R.id.textview_notification_activity_gregorian_date)

        adViewContainer = findViewById(R.id.ad_view_container)

        scrollView = findViewById(R.id.scrollview_notification_activity)

        scrollView.setOnTouchListener(ScrollTouchListener())

        customDragSwitch.slideButtonListener = EventSlideButtonListener(this, 0)

        val alarmSettings = viewModel.alarmSettings

        // Snooze appears only when the alarm's settings enable it; GONE takes it out of the layout
        // so it uses no space.
        if (alarmSettings.snoozeEnabled) {
            buttonSnooze.visibility = View.VISIBLE
            buttonSnooze.setOnClickListener(ButtonClickListener(this, 0))
        } else {
            buttonSnooze.visibility = View.GONE
        }

        buttonPlayPause.setOnClickListener(ButtonClickListener(this, 1))

        val alarmSettings1 = viewModel.alarmSettings

        // The Do Not Disturb button needs both DND enabled and the MANUAL method, so any other
        // method gets no button.
        if (alarmSettings1.doNotDisturbEnabled && alarmSettings1.doNotDisturbMethod == DoNotDisturbMethod.MANUAL) {
            buttonDoNotDisturb.visibility = View.VISIBLE
            buttonDoNotDisturb.setOnClickListener(ButtonClickListener(this, 2))
        } else {
            buttonDoNotDisturb.visibility = View.GONE
        }

        textViewTitle.text = viewModel.scheduledAlarm.displayName

        textViewTime.text = viewModel.scheduledAlarm.displayTime

        textViewHijriDate.text = viewModel.hijriDate

        textViewGregorianDate.text = viewModel.gregorianDate

        // Colors and backgrounds follow the prayer's position in its enum.
        val alarmSettings3 = viewModel.alarmSettings
        // For example, ordinal 4 gives orange_6 here, ice_7 for the buttons and falls to
        // bg_drawable_su for the image, and ordinal 1 makes the same three choices. Ordinals 6 to
        // 9 share both colors but split on the image: 6 takes bg_drawable_is and 7 to 9 take
        // bg_drawable_mi.
        val prayerColor = when (alarmSettings3.prayer.ordinal) {
            0 -> R.color.cyan_1
            1, 4 -> R.color.orange_6
            2 -> R.color.ice_1
            3 -> R.color.pomegranate_6
            5 -> R.color.orange_4
            6, 7, 8, 9 -> R.color.ice_3
            else -> Color.GRAY
        }

        val color = ContextCompat.getColor(this, prayerColor)
        // The same resolved color goes to the drag switch thumb and the Hijri date text, so the
        // two always match.
        customDragSwitch.setThumbColor(color)
        textViewHijriDate.setTextColor(color)

        val alarmSettings2 = viewModel.alarmSettings
        val image = when (alarmSettings2.prayer.ordinal) {
            0 -> R.drawable.bg_drawable_fa
            2 -> R.drawable.bg_drawable_dh
            3 -> R.drawable.bg_drawable_as
            5 -> R.drawable.bg_drawable_ma
            6 -> R.drawable.bg_drawable_is
            7, 8, 9 -> R.drawable.bg_drawable_mi
            else -> R.drawable.bg_drawable_su
        }

        imageViewForeground.setImageResource(image)
        // A global layout listener is called on each layout pass of the image's view tree, after
        // the image has been sized.
        imageViewForeground.viewTreeObserver.addOnGlobalLayoutListener(LayoutListener(this, 4))

        val alarmSettings4 = viewModel.alarmSettings
        val buttonColor = when (alarmSettings4.prayer.ordinal) {
            0, 5 -> R.color.blue_7
            1, 4 -> R.color.ice_7
            2, 3 -> R.color.ice_5
            6, 7, 8, 9 -> R.color.monochrome_85
            else -> Color.GRAY
        }

        // A single tint list is shared by all three buttons, hidden ones included, so they always
        // match.
        val buttonColorStateList = ColorStateList.valueOf(ContextCompat.getColor(this, buttonColor))
        buttonPlayPause.backgroundTintList = buttonColorStateList
        buttonSnooze.backgroundTintList = buttonColorStateList
        buttonDoNotDisturb.backgroundTintList = buttonColorStateList

        val applicationContext = applicationContext
        val filter = IntentFilter()
        filter.addAction("NOTIFICATION_ACTION_DISMISSED")
        // The receiver is registered on the application context, so onDestroy must unregister it
        // from applicationContext too; both calls have to use the same context.
        ContextCompat.registerReceiver(applicationContext, dismissReceiver, filter, 4)

        // Both observers are bound to this activity's lifecycle, so they stop getting updates once
        // it is destroyed.
        viewModel.alarmLiveData.observe(this, FunctionObserver(12, AlarmLiveDataObserver(this, 0)))
        viewModel.stateLiveData.observe(this, FunctionObserver(12, AlarmLiveDataObserver(this, 1)))

        // The ad loads only without a purchase, after 20 days and once the user is unlocked.
        val billing = viewModel.billing as BillingViewModel
        val purchases = billing.preferences as PurchasePreferences
        // 20 days is 1,728,000,000 ms. A billing start time 21 days ago passes this check, while
        // one 19 days ago does not.
        if (billing.toSubscriptionStatus(purchases.purchaseState) != PrayerKey.PURCHASED && System.currentTimeMillis() - purchases.getBillingStartTime() > TimeUnit.DAYS.toMillis(20L)) {
            // onCreate returns here with the ad loading only when all three conditions hold; every
            // other path falls through and hides the container.
            if ((getSystemService("user") as UserManager).isUserUnlocked) {
                loadBannerAd()
                return
            }
        }

        // Clearing the reference leaves onPause and onResume nothing to act on, and GONE frees the
        // container's space.
        adController = null
        adViewContainer.visibility = View.GONE
    }

    override fun onDestroy() {
        super.onDestroy()

        try {
            // This throws when onCreate returned before registering, so the error is swallowed.
            applicationContext.unregisterReceiver(dismissReceiver)
        } catch (e: Exception) {
        }
    }

    /** The banner ad in adViewContainer, shown only past the purchase gate in onCreate. */
    fun loadBannerAd() {
        // The callback stores the AdView that startBannerAd supplies, and onPause and onResume
        // then pass their lifecycle calls to it.
        startBannerAd(this, adViewContainer, AdVisibilityListener(this, 1)) { adController = it }
    }

    override fun onPause() {
        super.onPause()
        // Pausing the ad here and resuming it in onResume keeps ad work stopped while the alarm
        // screen is not in front.
        adController?.pause()
    }

    override fun onResume() {
        super.onResume()
        adController?.resume()
    }
}
