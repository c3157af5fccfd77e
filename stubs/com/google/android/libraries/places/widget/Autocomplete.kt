// Stand-in for the Places SDK's Autocomplete (the Places SDK is not served here): builds the
// intent for the stand-in AutocompleteActivity and reads the chosen place from its result.
package com.google.android.libraries.places.widget

import android.content.Context
import android.content.Intent
import com.google.android.libraries.places.api.model.Place
import com.google.android.libraries.places.widget.model.AutocompleteActivityMode

object Autocomplete {
    internal const val EXTRA_PLACE = "places_place"

    /**
     * Mode and fields are ignored here; the real builder puts them into the intent.
     */
    class IntentBuilder(private val mode: AutocompleteActivityMode, private val fields: List<Place.Field>) {
        fun build(context: Context): Intent = Intent(context, AutocompleteActivity::class.java)
    }

    @JvmStatic
    fun getPlaceFromIntent(intent: Intent): Place = intent.getSerializableExtra(EXTRA_PLACE) as Place
}
