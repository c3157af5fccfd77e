// Stand-in for the Places SDK's search screen (the Places SDK is not served here). It searches the
// places of the tz database (zone.tab, shipped as res/raw/zone_tab.txt and read by app.geo.TimeZones)
// by name as the user types; choosing one returns a Place with its name, point, locality and
// country. Back returns RESULT_CANCELED.
package com.google.android.libraries.places.widget

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.widget.ArrayAdapter
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.ListView
import app.geo.TimeZones
import com.google.android.libraries.places.api.model.AddressComponent
import com.google.android.libraries.places.api.model.AddressComponents
import com.google.android.libraries.places.api.model.Place
import java.util.Locale

class AutocompleteActivity : Activity() {
    private val matches = ArrayList<Place>()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val query = EditText(this).apply { id = android.R.id.edit }
        val list = ListView(this).apply { id = android.R.id.list }
        val adapter = ArrayAdapter<String>(this, android.R.layout.simple_list_item_1)
        list.adapter = adapter
        setContentView(LinearLayout(this).apply {
            orientation = LinearLayout.VERTICAL
            addView(query)
            addView(list)
        })
        query.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}
            override fun afterTextChanged(s: Editable) {
                matches.clear()
                matches.addAll(search(s.toString()))
                adapter.clear()
                adapter.addAll(matches.map { "${it.getName()}, ${it.getAddressComponents()!!.asList().last().getName()}" })
            }
        })
        list.setOnItemClickListener { _, _, position, _ ->
            setResult(RESULT_OK, Intent().putExtra(Autocomplete.EXTRA_PLACE, matches[position]))
            finish()
        }
    }

    /**
     * Unlike the real search, only the city part of each tz zone id is matched (America/New_York
     * reads as New York), and names that start with the text sort first.
     */
    private fun search(text: String): List<Place> {
        val wanted = text.trim()
        if (wanted.isEmpty()) return emptyList()
        return TimeZones.zones.mapNotNull { (country, point, zoneId) ->
            val name = zoneId.substringAfterLast('/').replace('_', ' ')
            if (!name.contains(wanted, ignoreCase = true)) return@mapNotNull null
            val countryName = Locale("", country).displayCountry
            Place(name, point.latitude, point.longitude, AddressComponents(listOf(
                AddressComponent(name, name, listOf("locality", "political")),
                AddressComponent(countryName, country, listOf("country", "political")))))
        }.sortedBy { !it.getName()!!.startsWith(wanted, ignoreCase = true) }
    }

    companion object {
        const val RESULT_ERROR = 2
    }
}
