// Stand-in for the Places SDK's AutocompleteActivityMode (the Places SDK is not served here).
package com.google.android.libraries.places.widget.model

enum class AutocompleteActivityMode { FULLSCREEN, OVERLAY }
