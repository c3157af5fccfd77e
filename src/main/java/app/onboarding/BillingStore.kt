package app.onboarding

import android.content.SharedPreferences

/** The app's preferences as the start reads them (prefs_onboarding_complete). */
class BillingStore(val prefs: SharedPreferences)
