package com.welredex.islamprayertime.activity

import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import android.os.Bundle
import android.widget.FrameLayout

import androidx.activity.viewModels

import com.welredex.islamprayertime.R
import com.welredex.islamprayertime.onboarding.OnboardingActivity

import e4.i_2

import app.core.d0_2
import app.core.n_2

import i8.StatusBarController

import java.util.concurrent.TimeUnit

import od.ReminderHelper

import p7.d_2

import q1.j_2

import r9.SettingsRepository

import app.geo.BorderPolygons

import app.model.ReviewStatus

import app.feedback.FeedbackDialogFragment
import app.feedback.FeedbackDialogListener

import w7.SplashListener

import settings.SettingsStore

import app.prayer3.HomeViewModel
import app.prayer3.StartupAction

class MainActivity : n_2(), FeedbackDialogListener, fe.a_2 {
  companion object {
    const val ZERO = 0
  }

  private val homeViewModel: HomeViewModel by viewModels()
  fun getViewModel(): HomeViewModel {
    return homeViewModel
  }

  private lateinit var adViewContainer: FrameLayout
  private var adView: i_2? = null
  override fun onCreate(savedInstanceState: Bundle?) {
    // Runs before super.onCreate, which the splash screen API requires.
    val splashScreen = StatusBarController.installSplashScreen(this)
    // Without completed onboarding, the onboarding screen starts and this activity finishes, but
    // the rest of onCreate still runs since there is no return.
    if (!getViewModel().appPreferences.preferences.getBoolean("prefs_onboarding_complete", false)) {
      splashScreen.a.b(SplashListener(4));
      val intent: Intent = Intent(this, OnboardingActivity::class.java)
      startActivity(intent)
      finish()
    }

    super.onCreate(savedInstanceState)
    setContentView(R.layout.activity_main)
    getViewModel().timeStates.e(this, j_2(1, StartupAction(this, 1)))
    adViewContainer = findViewById(R.id.ad_view_container)
    getViewModel().soundStates.e(this, j_2(1, StartupAction(this, 0)))
    val reminderHelper: ReminderHelper = getViewModel().reminderHelper
    // Any failure reading network state counts as no internet and is passed to d_2.a().b instead
    // of being thrown.
    val hasInternet = try {
      val connectivityManager = reminderHelper.context.getSystemService(
        Context.CONNECTIVITY_SERVICE
      ) as ConnectivityManager

      val activeNetwork = connectivityManager.activeNetwork
      val capabilities: NetworkCapabilities? =
        connectivityManager.getNetworkCapabilities(activeNetwork)

      // Needs a validated internet connection over one of the listed transports; null
      // capabilities, as with no active network, give false.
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
      d_2.a().b(Exception("Error checking NetworkCapabilities: $e"))
      false
    }
    var shouldShowFeedbackDialog: Boolean = false

    if (hasInternet) {
      val settingsStore =
        (getViewModel().localeFormatter as SettingsRepository).settingsStore as SettingsStore
      val currentTimeMillis = System.currentTimeMillis()
      // valueOf throws IllegalArgumentException for a stored string that is not a ReviewStatus
      // name; the default applies only when the key is absent.
      val reviewStatus = ReviewStatus.valueOf(
        settingsStore.preferences.getString("PREFS_REVIEW_STATUS", "STATUS_NOT_STARTED")!!
      )
      when (reviewStatus) {
        ReviewStatus.STATUS_NOT_STARTED -> {
          val firstLaunchTime =
            settingsStore.preferences.getLong("FEEDBACK_START_TIME", 0L)
          // 15 days is 1,296,000,000 ms; with no stored start time the default 0 makes the dialog
          // due at once.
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
    // The dialog is shown only when BorderPolygons.isResumed(this) holds and
    // supportFragmentManager.N() is false.
    if (shouldShowFeedbackDialog && BorderPolygons.isResumed(this) && !supportFragmentManager.N()
    ) {
      val feedbackDialog = FeedbackDialogFragment()
      feedbackDialog.m(supportFragmentManager, "TAG_FEEDBACK_DIALOG_FRAGMENT")
    }
    try {
      registerReceiver(timeTickReceiver, IntentFilter(Intent.ACTION_TIME_TICK))
    } catch (e: Exception) {
    }

  }


  override fun onPause() {
    super.onPause()
    adView?.b()
    try {
      // Unregistering a receiver that is not registered throws IllegalArgumentException; the catch
      // keeps onPause from failing.
      unregisterReceiver(timeTickReceiver)
    } catch (e: Exception) {
    }

  }

  override fun onResume() {
    super.onResume()
    adView?.c()
    try {
      registerReceiver(timeTickReceiver, IntentFilter(Intent.ACTION_TIME_TICK))
    } catch (e: Exception) {
    }
  }

  /**
   * Property initializers run at construction, so this is set before onCreate uses it despite
   * being declared last.
   */
  private val timeTickReceiver = d0_2(this, 8)
  override fun getKoin(): ee.a_2 {
    throw NullPointerException()
  }
}
