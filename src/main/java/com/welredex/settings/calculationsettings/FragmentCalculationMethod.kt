/*
 * Lists every calculation method: each enum value is paired with a display name and an optional
 * icon from PrayerSettingsViewModel, then passed together with the currently saved method to
 * CalculationMethodAdapter inside a spaced RecyclerView. The toolbar's back arrow pops this
 * fragment off the back stack.
 */
package com.welredex.settings.calculationsettings

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.appcompat.widget.Toolbar
import androidx.fragment.app.viewModels
import androidx.recyclerview.widget.RecyclerView
import app.animation.AnimatedFragment
import prayer.calculation.ui.CalculationMethodAdapter
import prayer.calculation.ui.CalculationMethodHolder
import prayer.calculation.ui.PrayerSettingsViewModel
import prayer.calculation.ui.SpacingItemDecoration
import com.welredex.islamprayertime.R
import app.model.CalculationMethod
import app.geo.dpToPx

class FragmentCalculationMethod : AnimatedFragment() {
    val viewModel: PrayerSettingsViewModel by viewModels()
    override fun finishTransition() {}
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? = inflater.inflate(R.layout.fragment_calculation_method, container, false)
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        view.findViewById<Toolbar>(R.id.toolbar_calculation_method).apply { setNavigationOnClickListener { parentFragmentManager.popBackStack() } }
        // Entries are added in enum declaration order and copied into a LinkedHashMap, which keeps
        // that order, so rows follow CalculationMethod.values(); a method without an icon keeps
        // null as its second value.
        val availableMethods = mutableMapOf<CalculationMethod, Pair<String, Int?>>().apply {
            CalculationMethod.values().forEach { method -> this[method] = Pair(PrayerSettingsViewModel.getCalculationMethodName(requireContext(), method), PrayerSettingsViewModel.getCalculationMethodIcon(method)) } }
        CalculationMethodAdapter(requireContext(), viewModel.asrTime, LinkedHashMap(availableMethods),
        viewModel.settingsRepository.getCalculationMethod(), CalculationMethodHolder(this))
        .also { methodAdapter -> view.findViewById<RecyclerView>(R.id.recycler_view_calculation_method).apply {
        // 8 dp is converted to pixels for the screen density before it becomes the gap between
        // rows.
        addItemDecoration(SpacingItemDecoration(dpToPx(8))); adapter = methodAdapter } }
    }

    companion object {
        const val DEFAULT_VALUE = 0
    }
}
