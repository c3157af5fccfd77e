/*
 * Hosts the add and edit pages in a ViewFlipper that is switched by a bottom navigation bar, and
 * records the chosen page index in the view model so it is restored when the view is recreated.
 * The edit item is shown only while the view model holds at least one widget, and this is checked
 * again on every widgetUpdates emission. The save icon only navigates up.
 */
package com.welredex.widgets.fragment

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ViewFlipper
import androidx.appcompat.widget.AppCompatImageView
import androidx.core.view.ViewCompat
import androidx.core.view.WindowInsetsCompat
import androidx.core.view.updatePadding
import androidx.fragment.app.Fragment
import androidx.fragment.app.viewModels
import androidx.navigation.fragment.findNavController
import com.google.android.material.bottomnavigation.BottomNavigationView
import com.welredex.islamprayertime.R
import org.koin.core.component.KoinComponent
import widget2.WidgetListViewModel

class FragmentWidgetPicker : Fragment(), KoinComponent {
    /**
     * Scoped to this fragment itself, so child fragments that scope their view model to
     * requireParentFragment() get this same instance.
     */
    val viewModel by viewModels<WidgetListViewModel>()

    lateinit var bottomNav: BottomNavigationView

    lateinit var viewFlipper: ViewFlipper

    /**
     * Hiding the edit item while it is selected moves the selection to the add item; once the
     * listener set at the end of onViewCreated is in place, that also flips to page 0 and stores
     * 0.
     */
    fun updateEditItemVisibility(visible: Boolean) {
        bottomNav.menu.findItem(R.id.menu_item_edit_widget).isVisible = visible
        if (!visible)
            if (bottomNav.selectedItemId == R.id.menu_item_edit_widget) {
                bottomNav.selectedItemId = R.id.menu_item_add_widget
            }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.fragment_widget_picker, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        bottomNav = view.findViewById(R.id.bottom_navigation_widget_picker)
        viewFlipper = view.findViewById(R.id.view_flipper_widget_picker)

        bottomNav.itemIconTintList = viewModel.createTintList()
        bottomNav.itemTextColor = viewModel.createTintList()
        // The bar keeps clear of the system navigation bar.
        ViewCompat.setOnApplyWindowInsetsListener(
            bottomNav,
            { v, insets -> v.updatePadding(bottom = insets.getInsets(WindowInsetsCompat.Type.navigationBars()).bottom); insets }
        )

        view
            .findViewById<AppCompatImageView>(R.id.imageview_widget_picker_save)
            .run {
                setOnClickListener { findNavController().navigateUp() }
            }

        // lastWidgetId holds the flipper index written by the bar listener, 0 for add and 1 for
        // edit; null means no page has been picked yet, and the flipper keeps its first child.
        if (viewModel.lastWidgetId != null) {
            viewFlipper.displayedChild = viewModel.lastWidgetId!!
        }

        // This first call runs before the item listener is registered, so at this point only the
        // bar's selection can change, not the flipper page.
        updateEditItemVisibility(viewModel.widgets.isNotEmpty())

        viewModel
            .widgetUpdates
            .observe(
                viewLifecycleOwner,
                {
                    updateEditItemVisibility(viewModel.widgets.isNotEmpty())
                }
            )

        bottomNav.setOnItemSelectedListener { item ->
            when (item.itemId) {
                R.id.menu_item_add_widget -> {
                    viewFlipper.displayedChild = 0
                    viewModel.lastWidgetId = 0
                    true
                }
                R.id.menu_item_edit_widget -> {
                    viewFlipper.displayedChild = 1
                    viewModel.lastWidgetId = 1
                    true
                }
                else -> false
            }
        }
    }
}
