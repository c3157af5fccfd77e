/*
 * A full-screen event screen that turns the display on and shows over the lock screen. onCreate
 * sets the window flags, may start ad setup, wires the views, observes the view model's event
 * details and starts a one-minute ticker. onStart binds EventNotificationService, whose
 * LocalBinder supplies playbackController. The controller stays null until that connection
 * arrives, so every lifecycle call on it is null-safe, and onDestroy disposes the ticker. An
 * instance that the system recreates finishes at once instead of restoring itself.
 */
package com.welredex.notifications.eventnotification

import L1.i_2
import alarm.AdsInitTask
import alarm.EventSlideListener
import alarm.EventViewModel
import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.content.ServiceConnection
import android.content.res.ColorStateList
import android.graphics.Color
import android.os.Build
import android.os.Bundle
import android.os.IBinder
import android.util.Log
import android.view.WindowManager
import android.widget.FrameLayout
import androidx.activity.viewModels
import androidx.appcompat.widget.AppCompatTextView
import androidx.core.view.WindowCompat
import androidx.core.view.WindowInsetsCompat
import androidx.core.view.WindowInsetsControllerCompat
import androidx.lifecycle.Observer
import billing.BillingManager
import clock.DateTickConsumer
import com.flaviofaria.kenburnsview.KenBurnsView
import com.google.android.gms.internal.play_billing.I_2
import com.google.android.material.button.MaterialButton
import com.google.android.ump.ConsentRequestParameters
import com.google.android.ump.UserMessagingPlatform
import com.welredex.islamprayertime.R
import h.n_2
import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers
import io.reactivex.rxjava3.core.Observable
import io.reactivex.rxjava3.disposables.Disposable
import io.reactivex.rxjava3.schedulers.Schedulers
import java.util.concurrent.TimeUnit
import m6.D_2
import m6.O_2
import org.koin.core.component.KoinComponent
import preferences.PreferenceStore

class EventActivity : n_2(), KoinComponent {

    private lateinit var backgroundImage: KenBurnsView
    lateinit var textViewTitle: AppCompatTextView
    lateinit var textViewSubtitle: AppCompatTextView
    private lateinit var buttonPlayPause: MaterialButton
    private lateinit var buttonSnooze: MaterialButton
    lateinit var buttonDoNotDisturb: MaterialButton
    private lateinit var customDragSwitch: CustomDragSwitch
    private lateinit var textViewHijriDate: AppCompatTextView
    private lateinit var textViewGregorianDate: AppCompatTextView
    lateinit var rootContainer: FrameLayout
    /**
     * Set from the service binder in onServiceConnected and cleared on disconnect; it stays null
     * while the service is unbound.
     */
    var playbackController: i_2? = null

    private val viewModel: EventViewModel by viewModels()
    /**
     * Starts as an empty Disposable, so calling dispose() in onCreate and onDestroy is valid
     * before any subscription exists.
     */
    private var disposable: Disposable = Disposable.empty()


    fun sendServiceAction(action: String?) {
        val intent = Intent().apply { setAction(action) }
        // Setting the package limits delivery to receivers inside this app; a null action is
        // passed through as it is.
        intent.setPackage(packageName)
        sendBroadcast(intent)
    }

    private val serviceConnection = object : ServiceConnection {
        override fun onServiceConnected(className: ComponentName, service: IBinder) {
            // as? turns a binder of any other type into null instead of throwing.
            playbackController = (service as? EventNotificationService.LocalBinder)?.getService()
        }


        override fun onServiceDisconnected(className: ComponentName) {
            playbackController?.a()
            playbackController = null
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // A non-null bundle means the system recreated the activity; it is closed and removed from
        // recents, and the early return skips all view setup.
        if (savedInstanceState != null) {
            finishAndRemoveTask()
            return
        }
        setContentView(R.layout.activity_main)

        val isOMr1 = Build.VERSION.SDK_INT >= Build.VERSION_CODES.O_MR1

        // API 27 added these activity methods; older releases get the equivalent window flags
        // below.
        if (isOMr1){
            setShowWhenLocked(true)
            setTurnScreenOn(true)
        }

        // Keeps the screen on while the event is shown, on every API level.
        window.addFlags(
            WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON
                    or WindowManager.LayoutParams.FLAG_ALLOW_LOCK_WHILE_SCREEN_ON
        )

        if (!isOMr1)
            window.addFlags(
                WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED
                        or WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON
            )

        WindowCompat.getInsetsController(window, window.decorView).apply {
                hide(WindowInsetsCompat.Type.systemBars())
                // Show the hidden bars transiently on swipe
                systemBarsBehavior = WindowInsetsControllerCompat.BEHAVIOR_SHOW_TRANSIENT_BARS_BY_SWIPE
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P)
            // On API 28 and newer, lets content extend into the display cutout along the short
            // edges.
            window.attributes.layoutInDisplayCutoutMode =
                WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES

        rootContainer = findViewById(R.id.rootLayout)
        // This cast and the one below throw ClassCastException if the view model supplies a
        // different implementation.
        val billingManager = viewModel.billing as BillingManager
        if (!billingManager.isPremium()) {
            // A missing start time reads as 0, which makes the elapsed time huge, so the 20-day
            // check passes.
            val firstLaunchTime = (billingManager.billingRepository as PreferenceStore).preferences.getLong("BILLING_START_TIME", 0L)
            val twentyDaysInMillis = TimeUnit.DAYS.toMillis(20L)
            val currentTime = System.currentTimeMillis()
            // 20 days is 1,728,000,000 ms; with a start time 10 days ago this is false, and no
            // consent or ad work happens.
            val shouldShowAd = currentTime - firstLaunchTime > twentyDaysInMillis

            if (shouldShowAd && I_2.s(this)) {
                val consentInformation = UserMessagingPlatform.getConsentInformation(this)
                consentInformation.requestConsentInfoUpdate(
                    this,
                    ConsentRequestParameters.Builder().build(),
                    { },
                    { requestConsentError ->
                        Log.w(
                            "MyActivity",
                            String.format("%s: %s",
                            requestConsentError.errorCode,
                            requestConsentError.message))
                    }
                )
                // The consent update runs asynchronously and its success callback is empty, so
                // this check sees the consent state already stored on the device.
                if (consentInformation.canRequestAds()) {
                    F5.a_2.A(D_2.a(O_2.b), null, AdsInitTask(this, null), 3)
                }
            }
        }

        backgroundImage = findViewById(R.id.backgroundImage)
        textViewTitle = findViewById(R.id.textViewTitle)
        textViewSubtitle = findViewById(R.id.textViewSubtitle)
        buttonPlayPause = findViewById(R.id.buttonPlayPause)
        buttonSnooze = findViewById(R.id.buttonSnooze)
        buttonDoNotDisturb = findViewById(R.id.buttonDoNotDisturb)
        customDragSwitch = findViewById(R.id.customDragSwitch)
        textViewHijriDate = findViewById(R.id.textViewHijriDate)
        textViewGregorianDate = findViewById(R.id.textViewGregorianDate)

        customDragSwitch.setSlideButtonListener(EventSlideListener(this, 0))
        // The pair is destructured as theme and title. A null theme gives grey controls and the
        // generic notification title; otherwise only the title changes.
        viewModel.eventDetails.observe(this, Observer { (theme, title) ->
            if (theme == null) {
                customDragSwitch.setThumbColor(Color.GRAY)
                textViewHijriDate.setTextColor(Color.GRAY)
                buttonPlayPause.backgroundTintList = ColorStateList.valueOf(Color.GRAY)
                buttonSnooze.backgroundTintList = ColorStateList.valueOf(Color.GRAY)
                buttonDoNotDisturb.backgroundTintList = ColorStateList.valueOf(Color.GRAY)
                textViewTitle.text = getString(R.string.notification)
            } else {
                textViewTitle.text = title
            }
        })
        // Disposing first means that running this code again never leaves an older ticker alive.
        disposable.dispose()
        // interval emits its first tick after one minute, not at once; observeOn moves each tick
        // to the main thread so that DateTickConsumer can update views.
        disposable = Observable.interval(1, TimeUnit.MINUTES, Schedulers.io())
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(DateTickConsumer(this, 1))
    }

        override fun onDestroy() {
            playbackController?.a()
            // Stops the ticker so that it no longer calls into a destroyed activity.
            disposable.dispose()
            p2.a_2.S(this@EventActivity)
            super.onDestroy()
        }


    override fun onPause() {
        super.onPause()
        playbackController?.c()
    }

    override fun onResume() {
        super.onResume()
        playbackController?.d()
    }

    override fun onStart() {
        super.onStart()
        // The bind runs on every start; BIND_ABOVE_CLIENT tells the system to treat the service as
        // more important than this activity.
        Intent(this, EventNotificationService::class.java).also { intent ->
            bindService(intent, serviceConnection, Context.BIND_ABOVE_CLIENT)
        }
    }

    companion object {
        const val DEFAULT_INT = 0
    }
}
