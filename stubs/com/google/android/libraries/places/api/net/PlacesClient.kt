// Stand-in for the Places SDK's client (the Places SDK is not served here): the app only creates
// it; searches go through the stand-in AutocompleteActivity.
package com.google.android.libraries.places.api.net

class PlacesClient internal constructor()
