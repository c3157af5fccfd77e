// Stand-in for Firebase Analytics, which sends to Google's servers. It keeps the call the app
// makes and writes each user property to the log.
package com.google.firebase.analytics

import android.util.Log

class FirebaseAnalytics private constructor() {

    fun setUserProperty(name: String, value: String?) {
        Log.i("FirebaseAnalytics", "user property $name = $value")
    }

    internal companion object {
        val instance = FirebaseAnalytics()
    }
}
