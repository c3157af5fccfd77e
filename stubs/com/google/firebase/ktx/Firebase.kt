// Stand-in for Firebase's Kotlin entry point (com.google.firebase:firebase-common-ktx): the
// object the app's `Firebase.analytics` hangs off.
package com.google.firebase.ktx

object Firebase
