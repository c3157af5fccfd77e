package app.prayer3

import android.app.Activity
import android.view.View
import android.widget.FrameLayout
import androidx.core.view.WindowInsetsControllerCompat
import app.preferences.AppPreferences
import com.google.android.gms.ads.AdListener
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.AdSize
import com.google.android.gms.ads.AdView
import com.google.android.gms.ads.MobileAds
import com.google.android.ump.ConsentRequestParameters
import com.google.android.ump.UserMessagingPlatform
import com.welredex.islamprayertime.R
import com.welredex.islamprayertime.activity.MainActivity
import java.util.concurrent.TimeUnit
import kotlin.concurrent.thread
import reporting.ErrorReporter

class StartupAction(
    val activity: MainActivity,
    val kind: Int,
) : (Any?) -> Unit {
    /**
     * Kind 0 takes a Boolean, and true hides the ad container. Any other kind takes an IntArray
     * and restyles the system bars.
     */
    override fun invoke(value: Any?) {
        when (kind) {
            0 -> {
                val hasTheme = value as Boolean
                if (hasTheme) {
                    activity.adView = null
                    // GONE takes the container out of the layout.
                    activity.adViewContainer.visibility = View.GONE
                } else {
                    val viewModel: AppPreferences = activity.getViewModel().subscriptionStore
                    // Only request an update once more than five days have passed.
                    if (System.currentTimeMillis() - viewModel.billingStartTime > TimeUnit.DAYS.toMillis(5L)) {
                        val consentInformation = UserMessagingPlatform.getConsentInformation(activity)
                        val adRequest = ConsentRequestParameters.Builder()
                        adRequest.setTagForUnderAgeOfConsent(false)
                        val build = adRequest.build()
                        // On an answer the consent form is shown where one is required; once it is
                        // dismissed, ActivityCallback starts the ad where consent allows it.
                        consentInformation.requestConsentInfoUpdate(
                            activity,
                            build,
                            { UserMessagingPlatform.loadAndShowConsentFormIfRequired(activity, ActivityCallback(activity, 0)) },
                            { FormErrorReporter.reportFormError(it) }
                        )
                    }
                    if (activity.getViewModel().shouldLoadAds()) {
                        requestAd()
                    }
                }
                return
            }
            else -> {
                val intArray = value as IntArray
                val window = activity.window
                val container = activity.window.decorView
                // The compat controller picks the insets API of the running release.
                val controller = WindowInsetsControllerCompat(window, container)
                controller.isAppearanceLightStatusBars = activity.resources.getBoolean(R.bool.is_light_status_bar)
                controller.isAppearanceLightNavigationBars = false
                // The theme colour array must hold at least seven entries, or this throws.
                window.navigationBarColor = intArray[6]
                return
            }
        }
    }

    /** Starts the main screen's banner ad; a failure to start it hides the ad container. */
    fun requestAd() {
        // If starting the ad request throws, the ad view is dropped and hidden as in the true
        // case. The error is reported instead of escaping.
        try {
            startBannerAd(activity, activity.adViewContainer, AdVisibilityListener(activity, 0)) { activity.adView = it }
        } catch (e: Exception) {
            activity.adView = null
            activity.adViewContainer.visibility = View.GONE
            ErrorReporter.getInstance().report(e)
        }
    }
}

/**
 * The ad start of the main and alarm screens: initialises the ad SDK off the main thread, then
 * puts a banner into [container] (unless it holds one) and requests an ad for it.
 */
fun startBannerAd(activity: Activity, container: FrameLayout, listener: AdListener, onCreated: (AdView) -> Unit) {
    thread {
        MobileAds.initialize(activity)
        activity.runOnUiThread {
            if (container.childCount == 0) {
                val adView = AdView(activity)
                adView.adSize = AdSize.BANNER
                adView.adListener = listener
                container.addView(adView)
                onCreated(adView)
                adView.loadAd(AdRequest.Builder().build())
            }
        }
    }
}
