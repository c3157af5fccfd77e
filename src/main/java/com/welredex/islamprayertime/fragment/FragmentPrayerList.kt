/*
 * Shows the prayer rows in a RecyclerView together with three permission error rows, using the
 * activity-scoped HomeViewModel. onViewCreated binds the views, builds a PrayerListAdapter2 and
 * keeps it in the adapter field. It also wires each error row to PermissionDialogCallback and
 * sends non-null alarmRows to a single PrayerListCallback. onResume runs after onViewCreated and
 * resets each error row's visibility from the permission checker. A permission changed while the
 * fragment was paused therefore shows up on return.
 */
package com.welredex.islamprayertime.fragment

import android.content.res.ColorStateList
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.fragment.app.Fragment
import androidx.fragment.app.activityViewModels
import androidx.recyclerview.widget.RecyclerView
import com.welredex.islamprayertime.R
import com.welredex.settings.settingsview.SettingsViewWithIcon
import app.prayer3.HomeViewModel
import org.koin.core.component.KoinComponent
import app.calendar.ItemSpacingDecoration
import app.calendar.PermissionDialogCallback
import app.calendar.PrayerListAdapter2
import app.calendar.PrayerListCallback
import app.calendar.PrayerListHolder
import app.geo.dpToPx

class FragmentPrayerList : Fragment(), KoinComponent {
    /**
     * Null until onViewCreated assigns it; it then holds the same instance that is given to the
     * RecyclerView.
     */
    var adapter: PrayerListAdapter2? = null
    lateinit var notifPermissionError: SettingsViewWithIcon
    lateinit var alarmPermissionError: SettingsViewWithIcon
    lateinit var fullscreenPermissionError: SettingsViewWithIcon
    lateinit var layoutBottom: ConstraintLayout
    val viewModel: HomeViewModel by activityViewModels()

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        return inflater.inflate(R.layout.fragment_list, container, false)
    }

    override fun onResume() {
        super.onResume()
        // Show an error row for each missing permission
        notifPermissionError.visibility =
            if (viewModel.permissionChecker.areNotificationsAllowed()) View.GONE else View.VISIBLE
        alarmPermissionError.visibility =
            if (viewModel.permissionChecker.canScheduleAlarms()) View.GONE else View.VISIBLE
        fullscreenPermissionError.visibility =
            if (viewModel.permissionChecker.canShowFullScreenIntent()) View.GONE else View.VISIBLE
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        layoutBottom = view.findViewById(R.id.layout_prayer_list_bottom)
        notifPermissionError =
            view.findViewById(R.id.settings_view_notification_error_prayer_list)
        alarmPermissionError =
            view.findViewById(R.id.settings_view_alarm_error_prayer_list)
        fullscreenPermissionError =
            view.findViewById(R.id.settings_view_fullscreen_error_prayer_list)

        layoutBottom.backgroundTintList =
            ColorStateList.valueOf(viewModel.themeProvider.colors[6])
        view.findViewById<RecyclerView>(R.id.recycler_view_list).apply {
            val listAdapter =
                PrayerListAdapter2(
                    requireContext(),
                    PrayerListHolder(this@FragmentPrayerList)
                )
            // Inside apply the RecyclerView is the innermost receiver, so this sets
            // RecyclerView.adapter. The next line needs the explicit label to reach the fragment's
            // own field.
            adapter = listAdapter
            this@FragmentPrayerList.adapter = listAdapter
            addItemDecoration(ItemSpacingDecoration(4.dpToPx(), 32.dpToPx()))

        }



        // Indices 0, 1 and 2 follow the order notification, alarm, full-screen, the same order as
        // the three checks in onResume.
        notifPermissionError.setSettingsClickListener(PermissionDialogCallback(this, 0))
        alarmPermissionError.setSettingsClickListener(PermissionDialogCallback(this, 1))
        fullscreenPermissionError.setSettingsClickListener(PermissionDialogCallback(this, 2))

        // One card per visible prayer, refilled on each new list of rows.
        val rowsCallback = PrayerListCallback(this, 0)
        // Null emissions are skipped, so the callback only ever gets a non-null list, and the one
        // instance built above serves every emission.
        viewModel.alarmRows.observe(viewLifecycleOwner) { rows -> if (rows != null) rowsCallback(rows) }


    }
}
