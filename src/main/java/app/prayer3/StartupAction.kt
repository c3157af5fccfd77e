package app.prayer3

import android.os.Build
import app.ads.AdServices
import app.ads.RequestInfo
import app.ads.RequestInfoProvider
import app.callbacks.SimpleCallback
import app.datastore.StartupAdRequest
import app.insets.StatusBarController
import app.preferences.AppPreferences
import app.reporting.ActivityCallback
import app.reporting.ErrorReporter
import app.request.RequestParams
import app.settings.SettingsRepository
import app.ui.InsetsControllerApi30
import app.ui.InsetsControllerLegacy
import app.ui.RequestTask
import app.view.DecorViewHelper
import com.google.android.gms.internal.measurement.i4_2
import com.welredex.islamprayertime.R
import com.welredex.islamprayertime.activity.MainActivity
import java.util.concurrent.Executor
import java.util.concurrent.TimeUnit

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
                    // 8 is View.GONE, so the container takes no layout space.
                    activity.adViewContainer.visibility = 8
                } else {
                    val viewModel = activity.viewModel.settings as SettingsRepository
                    // Only request an update once more than five days have passed.
                    if (System.currentTimeMillis() - (viewModel.preferences as AppPreferences).billingStartTime > TimeUnit.DAYS.toMillis(5L)) {
                        val adsCircuitBreaker = (AdServices.from(activity).infoProvider as RequestInfoProvider).get() as RequestInfo
                        val adRequest = RequestParams()
                        adRequest.enabled = false
                        val build = RequestParams(adRequest)
                        val executor = ActivityCallback(activity, 18)
                        val failureCallback = SimpleCallback(5)
                        // The requested flag is set under the provider's lock before the task is
                        // queued on its worker executor.
                        synchronized(adsCircuitBreaker.lock) {
                            adsCircuitBreaker.requested = true
                        }
                        val runnable = RequestTask(adsCircuitBreaker.worker, activity, build, executor, failureCallback, 3)
                        val executorService = adsCircuitBreaker.worker.executor as Executor
                        executorService.execute(runnable)
                    }
                    if (activity.viewModel.shouldLoadAds()) {
                        // If starting the ad request throws, the ad view is dropped and hidden as
                        // in the true case. The error is reported instead of escaping.
                        try {
                            i4_2.u(StartupAdRequest(activity, 9))
                        } catch (e: Exception) {
                            activity.adView = null
                            activity.adViewContainer.visibility = 8
                            ErrorReporter.getInstance().report(e)
                        }
                    }
                }
                return
            }
            else -> {
                val intArray = value as IntArray
                val window = activity.window
                val container = activity.window.decorView
                val helper = DecorViewHelper(container)
                // API 30 and above use the newer insets controller. Older releases fall back to
                // the legacy one.
                val controller: StatusBarController = if (Build.VERSION.SDK_INT >= 30) {
                    InsetsControllerApi30(window, helper)
                } else {
                    InsetsControllerLegacy(window, helper)
                }
                controller.setLightStatusBar(activity.resources.getBoolean(R.bool.is_light_status_bar))
                controller.setLightNavigationBar(false)
                // The theme colour array must hold at least seven entries, or this throws.
                window.navigationBarColor = activity.viewModel.theme.colors()[6]
                return
            }
        }
    }
}
