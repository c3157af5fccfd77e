/*
 * Hosts the onboarding steps and moves to MainActivity once the shared OnboardingViewModel reports
 * completion. It initializes the Places SDK if that has not been done yet. navigateToMain finishes
 * this activity, so going back from MainActivity does not return to onboarding.
 */
package com.welredex.islamprayertime.onboarding

import android.app.Activity
import android.content.Intent
import android.os.Build
import android.os.Bundle
import androidx.activity.enableEdgeToEdge
import androidx.activity.viewModels
import androidx.appcompat.app.AppCompatActivity
import com.google.android.libraries.places.api.Places
import com.welredex.islamprayertime.R
import com.welredex.islamprayertime.activity.MainActivity
import org.koin.core.component.KoinComponent
import app.onboarding.OnboardingViewModel

/**
 * Onboarding screen.
 */
class OnboardingActivity : AppCompatActivity(), KoinComponent {

    companion object {
        @JvmStatic
        fun navigateToMain(activity: OnboardingActivity) {
            val mainActivityIntent = Intent(activity, MainActivity::class.java)
            activity.startActivity(mainActivityIntent)
            activity.finish()
            // overrideActivityTransition exists only from API 34; older versions fall back to the
            // deprecated overridePendingTransition with the same fade animations.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.UPSIDE_DOWN_CAKE) {
                activity.overrideActivityTransition(
                    Activity.OVERRIDE_TRANSITION_OPEN,
                    android.R.anim.fade_in,
                    android.R.anim.fade_out
                )
            } else {
                @Suppress("DEPRECATION")
                activity.overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out)
            }
        }
    }

    private val viewModel: OnboardingViewModel by viewModels()

    override fun onCreate(savedInstanceState: Bundle?) {
        // Edge-to-edge is enabled before super.onCreate and before the content view is set.
        enableEdgeToEdge()
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_onboarding)

        if (!Places.isInitialized()) {
            Places.initialize(applicationContext, getString(R.string.maps_api_key))
            Places.createClient(applicationContext)
        }

        // The observer follows this activity's lifecycle. A false value does nothing, and a true
        // value leaves onboarding through navigateToMain.
        viewModel.completed.observe(this) { isCompleted: Boolean ->
            if (isCompleted) {
                navigateToMain(this)
            }
        }
    }
}
