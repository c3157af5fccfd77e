// Stand-in for Firebase Analytics' Kotlin accessor (firebase-analytics-ktx); see
// com/google/firebase/analytics/FirebaseAnalytics.kt.
package com.google.firebase.analytics.ktx

import com.google.firebase.analytics.FirebaseAnalytics
import com.google.firebase.ktx.Firebase

val Firebase.analytics: FirebaseAnalytics
    get() = FirebaseAnalytics.instance
