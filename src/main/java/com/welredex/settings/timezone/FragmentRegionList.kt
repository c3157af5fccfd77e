/*
 * Lists every ISO country by its name in the device language, sorted by that name, in a searchable
 * RecyclerView. The adapter gets a copy of the list in items and the same entries through
 * submitList. Search text is handled by an IndexedAdapterRef built with index 0. The toolbar's
 * back button clears the search before navigating up.
 */
package com.welredex.settings.timezone

import android.os.Bundle
import android.text.SpannableString
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.appcompat.widget.SearchView
import androidx.appcompat.widget.Toolbar
import androidx.fragment.app.viewModels
import androidx.navigation.fragment.findNavController
import androidx.recyclerview.widget.RecyclerView
import app.animation.AnimatedFragment
import app.state.IndexedAdapterRef
import app.state.RegionAdapter
import app.state.RegionListHolder
import app.state.SettingsViewModel
import com.welredex.islamprayertime.R
import java.util.ArrayList
import java.util.Locale

class FragmentRegionList : AnimatedFragment() {

    /**
     * viewModels() scopes this SettingsViewModel to this fragment alone.
     */
    private val viewModel: SettingsViewModel by viewModels()

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
        inflater.inflate(R.layout.fragment_region_list, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        val searchView = view.findViewById<SearchView>(R.id.searchview_region_list)
        val toolbar = view.findViewById<Toolbar>(R.id.toolbar_region_list)
        val recyclerView = view.findViewById<RecyclerView>(R.id.recyclerview_region_list)
        val holder = RegionListHolder(this)
        // The color at index 2 of the preference colors is passed to the adapter, and colors must
        // have at least three entries.
        val adapter = RegionAdapter(viewModel.appPreferences.colors[2], holder)
        recyclerView.adapter = adapter
        // Country codes paired with their names in the current language
        val countries = ArrayList<Pair<String, String>>()
        for (code in Locale.getISOCountries()) {
            // Each entry pairs the code with its localized name. For example, code "DE" with
            // language "en" gives ("DE", "Germany").
            countries.add(Pair(code, Locale(Locale.getDefault().language, code).displayCountry))
        }
        // Sorting is by the display name, not the code, so the order follows the user's language.
        val list = countries.sortedBy { it.second }
            .toList()
            .map { Pair(it.first, SpannableString.valueOf(it.second)) }
            .toMutableList()
        // items receives a separate ArrayList copy, so changes to it do not change the list passed
        // to submitList.
        adapter.items = ArrayList(list)
        adapter.submitList(list)
        toolbar.setNavigationOnClickListener {
            // The query is cleared and focus dropped before leaving, so the search does not stay
            // active.
            searchView.setQuery("", false)
            searchView.clearFocus()
            findNavController().navigateUp()
        }
        searchView.setOnQueryTextListener(
            IndexedAdapterRef(adapter, 0)
        )
    }

    override fun finishTransition() {}
}
