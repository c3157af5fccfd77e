/*
 * Hosts the bottom-navigation shell, with a child NavHostFragment driving the tabs. The
 * activity-scoped HomeViewModel sends click events, and each source becomes a NavigationCallback
 * call with its own index. onViewCreated attaches the view model to the fragment lifecycle,
 * registers every observer, links the tabs to the nav controller and styles the icons and badges.
 * onResume then recomputes the list tab's badge from three permission checks. It relies on
 * bottomNavigation, which onViewCreated has already set by then.
 */
package com.welredex.islamprayertime.fragment

import android.content.res.ColorStateList
import android.graphics.Color
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import androidx.fragment.app.activityViewModels
import androidx.navigation.fragment.NavHostFragment
import androidx.navigation.ui.setupWithNavController
import com.google.android.material.bottomnavigation.BottomNavigationView
import com.welredex.islamprayertime.R
import app.calendar.NavigationCallback
import app.prayer3.HomeViewModel
import org.koin.core.component.KoinComponent

class FragmentMain : Fragment(), KoinComponent {

    val viewModel: HomeViewModel by activityViewModels()
    lateinit var bottomNavigation: BottomNavigationView
    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        return inflater.inflate(R.layout.fragment_main, container, false)
    }

    override fun onResume() {
        super.onResume()
        // Badge the list tab while any permission is missing
        bottomNavigation.getOrCreateBadge(R.id.nav_fragment_list).setVisible(Math.abs(
            viewModel.permissionChecker.areNotificationsAllowed().compareTo(true) +
            viewModel.permissionChecker.canScheduleAlarms().compareTo(true) +
            viewModel.permissionChecker.canShowFullScreenIntent().compareTo(true)
        ) > 0)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        // The view model follows the fragment's own lifecycle, not viewLifecycleOwner, so it keeps
        // observing across view recreation.
        lifecycle.addObserver(viewModel)
        bottomNavigation = view.findViewById(R.id.bottom_navigation)

        viewModel.prayerStates.observe(viewLifecycleOwner) { state ->
        }

        viewModel.alarmRows.observe(viewLifecycleOwner) { alarms ->
        }

        viewModel.dayStates.observe(viewLifecycleOwner) { day ->
        }

        viewModel.isLoadingDay.observe(viewLifecycleOwner) { loading ->
        }

        viewModel.isLoadingOffset.observe(viewLifecycleOwner) { loading ->
        }

        viewModel.isLoadingMode.observe(viewLifecycleOwner) { loading ->
        }

        viewModel.isLoadingSound.observe(viewLifecycleOwner) { loading ->
        }

        viewModel.isLoadingDate.observe(viewLifecycleOwner) { loading ->
        }

        viewModel.isLoadingRow.observe(viewLifecycleOwner) { loading ->
        }

        viewModel.isLoadingAlarm.observe(viewLifecycleOwner) { loading ->
        }

        viewModel.mainState.observe(viewLifecycleOwner) { state ->
        }
        // The tabs' clicks lead from here: a prayer to its alarm settings, the settings rows and
        // the sundial's location row to their screens, and the day's Hijri events to the badge.
        viewModel.prayerClicked.observe(viewLifecycleOwner) { NavigationCallback(this, 0)(it) }
        viewModel.firstSettingClicked.observe(viewLifecycleOwner) { NavigationCallback(this, 1)(it) }
        viewModel.thirdSettingClicked.observe(viewLifecycleOwner) { NavigationCallback(this, 2)(it) }
        // Shares index 2 with thirdSettingClicked, so both sources get identical handling.
        viewModel.sundialClicked.observe(viewLifecycleOwner) { NavigationCallback(this, 2)(it) }
        viewModel.secondSettingClicked.observe(viewLifecycleOwner) { NavigationCallback(this, 3)(it) }
        viewModel.fourthSettingClicked.observe(viewLifecycleOwner) { NavigationCallback(this, 4)(it) }
        viewModel.fifthSettingClicked.observe(viewLifecycleOwner) { NavigationCallback(this, 5)(it) }
        viewModel.eighthSettingClicked.observe(viewLifecycleOwner) { NavigationCallback(this, 6)(it) }
        viewModel.sixthSettingClicked.observe(viewLifecycleOwner) { NavigationCallback(this, 7)(it) }
        viewModel.seventhSettingClicked.observe(viewLifecycleOwner) { NavigationCallback(this, 8)(it) }
        viewModel.ninthSettingClicked.observe(viewLifecycleOwner) { NavigationCallback(this, 9)(it) }
        viewModel.prayerOffsetState.observe(viewLifecycleOwner) { NavigationCallback(this, 10)(it) }
        // The cast throws if the container does not hold a NavHostFragment. Once linked, the tabs
        // follow navController, selecting the menu item whose ID matches the current destination.
        val navHostFragment = childFragmentManager.findFragmentById(R.id.nav_host_fragment_bottom_nav) as NavHostFragment
        val navController = navHostFragment.navController
        bottomNavigation.setupWithNavController(navController)
        // Selected and pressed icons use the theme color
        val customColorTint = ColorStateList(
            arrayOf(
                intArrayOf(android.R.attr.state_pressed),
                intArrayOf(android.R.attr.state_selected),
                intArrayOf(-android.R.attr.state_selected),
            ),
            intArrayOf(
                viewModel.themeProvider.colors[1],
                viewModel.themeProvider.colors[1],
                ContextCompat.getColor(requireContext(), R.color.main_app_nav_icon_color)
                )
        )
        bottomNavigation.itemIconTintList = customColorTint

        // Badge colors are set once here; onResume later only toggles the list badge's visibility,
        // and the calendar badge's visibility is never set in this class.
        val listBadge = bottomNavigation.getOrCreateBadge(R.id.nav_fragment_list)
        listBadge.backgroundColor = Color.RED
        listBadge.badgeTextColor = Color.WHITE
        val calendarBadge = bottomNavigation.getOrCreateBadge(R.id.nav_fragment_calendar)
        calendarBadge.backgroundColor = Color.GREEN
        calendarBadge.badgeTextColor = Color.BLACK
    }

}
