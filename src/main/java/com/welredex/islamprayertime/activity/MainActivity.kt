/*
 * Acts as the entry screen. It sends the user to onboarding until the onboarding flag is set.
 * Otherwise it wires view-model observers and the ad container, and may show a feedback dialog.
 * That needs validated internet and enough elapsed time for the stored review status: 15 days
 * while not started, 3 days while in progress. The dialog reports back through the
 * FeedbackDialogListener methods, which save a new status and may open email or the store page. A
 * time-tick receiver and the ad view follow the resume/pause cycle.
 */
package com.welredex.islamprayertime.activity

import android.content.ActivityNotFoundException
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import android.net.Uri
import android.os.Bundle
import android.widget.FrameLayout

import androidx.activity.viewModels
import androidx.appcompat.app.AppCompatActivity
import androidx.core.splashscreen.SplashScreen.Companion.installSplashScreen
import androidx.lifecycle.Observer

import com.welredex.islamprayertime.R
import com.welredex.islamprayertime.onboarding.OnboardingActivity

import com.google.android.gms.ads.AdView

import app.core.DispatchReceiver

import java.util.concurrent.TimeUnit

import app.prayer.reminder.ReminderHelper

import reporting.ErrorReporter

import settings.ReviewPreferences

import app.geo.isAlive

import app.model.ReviewStatus

import app.feedback.FeedbackDialogFragment
import app.feedback.FeedbackDialogListener


import app.prayer3.HomeViewModel
import app.prayer3.StartupAction

import org.koin.core.component.KoinComponent

class MainActivity : AppCompatActivity(), FeedbackDialogListener, KoinComponent {
  companion object {
    const val ZERO = 0
  }

  /**
   * Created lazily on first access and scoped to this activity, so it survives configuration
   * changes.
   */
  private val homeViewModel: HomeViewModel by viewModels()
  fun getViewModel(): HomeViewModel {
    return homeViewModel
  }

  /**
   * Assigned only on the post-onboarding path of onCreate, so reading it after the onboarding
   * redirect throws UninitializedPropertyAccessException.
   */
  lateinit var adViewContainer: FrameLayout
  /**
   * Stays null unless set elsewhere, which is why onPause and onResume use safe calls.
   */
  var adView: AdView? = null
  override fun onCreate(savedInstanceState: Bundle?) {
    val splashScreen = installSplashScreen()
    // Without completed onboarding, the onboarding screen starts and this activity finishes.
    if (!getViewModel().billingStore.prefs.getBoolean("prefs_onboarding_complete", false)) {
      // Keeps the splash visible until finish() below marks the activity as finishing.
      splashScreen.setKeepOnScreenCondition { !isFinishing }
      val intent: Intent = Intent(this, OnboardingActivity::class.java)
      startActivity(intent)
      finish()
      // super.onCreate must still run on this early-return path, because an activity whose
      // onCreate skips it fails with SuperNotCalledException.
      super.onCreate(savedInstanceState)
      return
    }

    super.onCreate(savedInstanceState)
    setContentView(R.layout.activity_main)
    getViewModel().timeStates.observe(this, Observer(StartupAction(this, 1)))
    adViewContainer = findViewById(R.id.ad_view_container)
    getViewModel().soundStates.observe(this, Observer(StartupAction(this, 0)))
    val reminderHelper: ReminderHelper = getViewModel().reminderHelper
    // Any failure reading network state counts as no internet and is reported instead of being
    // thrown.
    val hasInternet = try {
      val connectivityManager = reminderHelper.context.getSystemService(
        Context.CONNECTIVITY_SERVICE
      ) as ConnectivityManager

      val activeNetwork = connectivityManager.activeNetwork
      val capabilities: NetworkCapabilities? =
        connectivityManager.getNetworkCapabilities(activeNetwork)

      // All checks must pass. A network that has internet but is not yet validated counts as
      // offline, so no dialog appears. If there is no active network, getNetworkCapabilities
      // returns null and the result is false.
      capabilities != null &&
              capabilities.hasCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET) &&
              capabilities.hasCapability(NetworkCapabilities.NET_CAPABILITY_VALIDATED) &&
              (
                      capabilities.hasTransport(NetworkCapabilities.TRANSPORT_WIFI) ||
                              capabilities.hasTransport(NetworkCapabilities.TRANSPORT_CELLULAR) ||
                              capabilities.hasTransport(NetworkCapabilities.TRANSPORT_ETHERNET) ||
                              capabilities.hasTransport(NetworkCapabilities.TRANSPORT_BLUETOOTH) ||
                              capabilities.hasTransport(NetworkCapabilities.TRANSPORT_VPN)
                      )

    } catch (e: Exception) {
      ErrorReporter.getInstance().report(Exception("Error checking NetworkCapabilities: $e"))
      false
    }
    var shouldShowFeedbackDialog: Boolean = false

    if (hasInternet) {
      val settingsStore = getViewModel().localeFormatter as ReviewPreferences
      val currentTimeMillis = System.currentTimeMillis()
      // A stored string that names no ReviewStatus constant makes valueOf throw here.
      val reviewStatus = ReviewStatus.valueOf(
        settingsStore.preferences.getString("PREFS_REVIEW_STATUS", "STATUS_NOT_STARTED")!!
      )
      when (reviewStatus) {
        ReviewStatus.STATUS_NOT_STARTED -> {
          val firstLaunchTime =
            settingsStore.preferences.getLong("FEEDBACK_START_TIME", 0L)
          // 15 days is 1,296,000,000 ms. If FEEDBACK_START_TIME was never written, the default 0
          // makes the difference the whole epoch time, so the dialog is due at once.
          if (currentTimeMillis - firstLaunchTime > TimeUnit.DAYS.toMillis(15)) {
            shouldShowFeedbackDialog = true
          }
        }

        ReviewStatus.STATUS_IN_PROGRESS -> {
          val startTime = settingsStore.preferences.getLong("FEEDBACK_START_TIME", 0L)
          // 3 days is 259,200,000 ms after the stored start time.
          if (currentTimeMillis > (startTime + TimeUnit.DAYS.toMillis(3))) {
            shouldShowFeedbackDialog = true
          }
        }

        else -> {
        }
      }
    }
    // The dialog is shown only when isAlive(this) holds and
    // supportFragmentManager.isStateSaved() is false.
    if (shouldShowFeedbackDialog && isAlive(this) && !supportFragmentManager.isStateSaved()
    ) {
      val feedbackDialog = FeedbackDialogFragment()
      // This tag must match the one closeFeedbackDialog looks up, or the button callbacks find no
      // dialog.
      feedbackDialog.show(supportFragmentManager, "TAG_FEEDBACK_DIALOG_FRAGMENT")
    }
    try {
      // Registration failures are swallowed, so the screen still opens without minute ticks.
      registerReceiver(timeTickReceiver, IntentFilter(Intent.ACTION_TIME_TICK))
    } catch (e: Exception) {
    }

  }


  override fun onPause() {
    super.onPause()
    adView?.pause()
    try {
      // Unregistering a receiver that is not registered throws IllegalArgumentException, and that
      // is swallowed here.
      unregisterReceiver(timeTickReceiver)
    } catch (e: Exception) {
    }

  }

  override fun onResume() {
    super.onResume()
    adView?.resume()
    try {
      registerReceiver(timeTickReceiver, IntentFilter(Intent.ACTION_TIME_TICK))
    } catch (e: Exception) {
    }
  }

  /**
   * The initializer runs when the activity object is constructed, so the receiver exists before
   * onCreate and onResume register it.
   */
  private val timeTickReceiver = DispatchReceiver(this, 8)

  /** The feedback dialog's buttons: each closes it and stores where the review prompt stands. */
  override fun onFeedbackNegative(requestCode: Int) {
    closeFeedbackDialog(ReviewStatus.STATUS_COMPLETE)
    // ACTION_SENDTO with a bare mailto: URI limits the handlers to email apps. The recipient and
    // subject come from string resources.
    val email = Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:"))
      .putExtra(Intent.EXTRA_EMAIL, arrayOf(getString(R.string.email_address)))
      .putExtra(Intent.EXTRA_SUBJECT, getString(R.string.app_name))
    startIfHandled(Intent.createChooser(email, ""))
  }

  override fun onReviewPositive(requestCode: Int) {
    closeFeedbackDialog(ReviewStatus.STATUS_COMPLETE)
    // Opens the store listing for this app's own package name.
    startIfHandled(Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=$packageName")))
  }

  /**
   * STATUS_IN_PROGRESS brings onCreate's 3-day rule into force on later launches.
   */
  override fun onReviewLater(requestCode: Int) = closeFeedbackDialog(ReviewStatus.STATUS_IN_PROGRESS)

  override fun onReviewNever(requestCode: Int) = closeFeedbackDialog(ReviewStatus.STATUS_COMPLETE)

  private fun closeFeedbackDialog(status: ReviewStatus) {
    // If no fragment carries the tag, for example because the dialog is already gone, the method
    // returns without saving any status.
    val dialog = supportFragmentManager.findFragmentByTag("TAG_FEEDBACK_DIALOG_FRAGMENT") as? FeedbackDialogFragment ?: return
    dialog.viewModel.saveReviewStatus(status)
    dialog.dismiss()
  }

  private fun startIfHandled(intent: Intent) {
    try {
      startActivity(intent)
    } catch (e: ActivityNotFoundException) {
      ErrorReporter.getInstance().report(e)
    }
  }
}
