/*
 * Lists the time zones of one region whose code and name come in the fragment arguments.
 * onCreateView copies those arguments into DetailViewModel, and onViewCreated reads them back to
 * query ICU time zone ids. Each kept id becomes a TimeZoneDto with a localized long name, the
 * current local time and its GMT offset. The list is then deduplicated and sorted by location name
 * and handed to the adapter, with search handled by an IndexedAdapterRef built with index 1.
 */
package com.welredex.settings.timezone

import android.icu.text.TimeZoneNames
import android.icu.util.TimeZone
import android.os.Bundle
import android.text.SpannableString
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.appcompat.widget.AppCompatTextView
import androidx.appcompat.widget.SearchView
import androidx.appcompat.widget.Toolbar
import androidx.fragment.app.viewModels
import androidx.navigation.fragment.findNavController
import androidx.recyclerview.widget.RecyclerView
import app.animation.AnimatedFragment
import app.state.DetailViewModel
import app.state.IndexedAdapterRef
import app.state.TimeZoneAdapter
import app.state.TimeZoneDto
import app.state.TimeZoneItem
import app.state.TimeZoneListHolder
import com.welredex.islamprayertime.R
import java.time.ZoneId
import java.time.ZonedDateTime
import java.time.format.DateTimeFormatter
import java.util.ArrayList
import java.util.Locale

class FragmentTimeZoneList : AnimatedFragment() {

    val viewModel: DetailViewModel by viewModels()

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        // requireArguments throws IllegalStateException when the fragment has no arguments. A
        // missing key gives null.
        val keyRegion = requireArguments().getString(KEY_REGION_CODE, null)
        val keyRegionName = requireArguments().getString(KEY_REGION_NAME, null)
        viewModel.regionId = keyRegion
        viewModel.regionName = keyRegionName
        return inflater.inflate(R.layout.fragment_time_zone_list, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        val searchView = view.findViewById<SearchView>(R.id.searchview_time_zone_list)
        val toolbar = view.findViewById<Toolbar>(R.id.toolbar_time_zone_list)
        val recyclerView = view.findViewById<RecyclerView>(R.id.recyclerview_time_zone_list)
        val textView = view.findViewById<AppCompatTextView>(R.id.recyclerview_time_zone_title)
        val holder = TimeZoneListHolder(this)
        val adapter = TimeZoneAdapter(viewModel.appPreferences.colors[2], holder)
        recyclerView.adapter = adapter
        val viewModel = viewModel
        val timeZoneNames = TimeZoneNames.getInstance(Locale.getDefault())
        val timeZones = ArrayList<TimeZoneDto>()
        val availableIds = TimeZone.getAvailableIDs(viewModel.regionId)
        for (id in availableIds) {
            // Skip the legacy "US/..." aliases and keep only "Area/Location" ids
            if (id.startsWith("US/")) continue
            // A slash is required: "Europe/Paris" and "America/Argentina/Buenos_Aires" pass, while
            // "UTC" is dropped.
            if (!id.contains('/')) continue
            // Ids with no exemplar location name are skipped.
            val location = timeZoneNames.getExemplarLocationName(id) ?: continue
            // ZoneId.of throws for ids that java.time does not know, and those ids are skipped.
            val now = try {
                ZonedDateTime.now(ZoneId.of(id))
            } catch (e: Exception) {
                continue
            }
            val name = try {
                // "zzzz" gives the full zone name, for example "Central European Standard Time"
                // for Europe/Paris in winter with an English locale.
                now.format(DateTimeFormatter.ofPattern("zzzz").withLocale(Locale.getDefault()))
            } catch (e: Exception) {
                null
            } ?: continue
            // Read once for each id, and it selects the pattern below. 21:05 shows as "21:05" in
            // 24-hour form or as "9:05 PM" otherwise.
            val is24Hour = viewModel.userPreferences.is24HourFormat
            val time = try {
                if (is24Hour) now.format(DateTimeFormatter.ofPattern("H:mm").withLocale(Locale.getDefault()))
                else now.format(DateTimeFormatter.ofPattern("h:mm a").withLocale(Locale.getDefault()))
            } catch (e: Exception) {
                null
            } ?: continue
            val offset = try {
                // ZoneOffset text is "+01:00" for one hour ahead, giving "GMT +01:00". A zero
                // offset prints as "Z", giving "GMT Z".
                String.format("GMT %s", now.offset)
            } catch (e: Exception) {
                null
            } ?: continue
            timeZones.add(TimeZoneDto(id, name, time, offset, location))
        }
        // distinctBy keeps only the first id for each location name, in the order of availableIds.
        // The survivors are then sorted by that name.
        val list = timeZones.distinctBy { it.exemplarName }
            .sortedBy { it.exemplarName }
            .toList()
            .map { TimeZoneItem(it.id, it.displayName, it.displayTime, it.offset, SpannableString.valueOf(it.exemplarName)) }
            .toMutableList()
        // items gets its own copy, separate from the list given to submitList.
        adapter.items = ArrayList(list)
        adapter.submitList(list)
        toolbar.setNavigationOnClickListener {
            searchView.setQuery("", false)
            searchView.clearFocus()
            findNavController().navigateUp()
        }
        searchView.setOnQueryTextListener(
            IndexedAdapterRef(adapter, 1)
        )
        textView.text = this.viewModel.regionName
    }

    override fun finishTransition() {}

    companion object {
        /**
         * Argument keys read in onCreateView for the region code and the region's display name.
         */
        private const val KEY_REGION_CODE = "TimeZoneListFragment_KEY_REGION_CODE"
        private const val KEY_REGION_NAME = "TimeZoneListFragment_KEY_REGION_NAME"
    }
}
