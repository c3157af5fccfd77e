/*
 * Attaches the prayer list to an activity whose HomeViewModel it shares, with notifications turned
 * off beforehand. It checks that there is one card per visible alarm row, that a card click
 * reaches prayerClicked, and that the notification error row opens the permission dialog. The view
 * model is taken from the activity, so the test and the fragment hold the same instance.
 */
package com.welredex.islamprayertime.fragment

import android.app.NotificationManager
import android.os.Looper
import android.view.View
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.RecyclerView
import app.model.Prayer
import app.permission.PermissionDialogFragment
import app.permission.PermissionType
import app.prayer3.HomeViewModel
import com.welredex.islamprayertime.R
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.core.context.stopKoin
import org.robolectric.RobolectricTestRunner
import start.TestApp
import org.robolectric.Shadows.shadowOf
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class FragmentPrayerListTest {
    @After
    fun stop() = stopKoin()

    @Test
    fun showsACardPerVisiblePrayerAndOpensItsAlarmSettingsOrAMissingPermission() {
        // Notifications are turned off before launch, so the screen's first check already sees
        // them off.
        shadowOf(TestApp.app.getSystemService(NotificationManager::class.java)).setNotificationsEnabled(false)
        val activity = TestApp.activity()
        val viewModel = ViewModelProvider(activity)[HomeViewModel::class.java]
        val fragment = FragmentPrayerList()
        activity.supportFragmentManager.beginTransaction().add(android.R.id.content, fragment).commitNow()
        viewModel.refreshPrayerState()
        TestApp.idle()

        val list = fragment.requireView().findViewById<RecyclerView>(R.id.recycler_view_list)
        // Hidden rows are dropped here, so adapter positions index this filtered list, not every
        // prayer.
        val visible = viewModel.alarmRows.value!!.filter { it.isVisible }
        assertEquals(visible.size, list.adapter!!.itemCount)
        assertEquals(visible.map { it.prayer }, fragment.adapter!!.prayers.map { it.prayer })

        val clicked = mutableListOf<Prayer>()
        viewModel.prayerClicked.observe(activity) { clicked += it }
        // Position 1 is the second visible prayer. findViewHolderForAdapterPosition returns null
        // unless that item has been laid out.
        val card = list.findViewHolderForAdapterPosition(1)!!.itemView.findViewById<View>(R.id.layout_list_item_prayer)
        card.performClick()
        assertEquals(listOf(visible[1].prayer), clicked)

        // Notifications are off: their row shows and opens the permission dialog.
        val notificationRow = fragment.requireView().findViewById<View>(R.id.settings_view_notification_error_prayer_list)
        assertEquals(View.VISIBLE, notificationRow.visibility)
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))
        notificationRow.performClick()
        TestApp.idle()
        // The dialog is added through the fragment's child manager, so the activity's manager
        // would not find it by this tag.
        val dialog = fragment.childFragmentManager.findFragmentByTag("PERMISSION_DIALOG_FRAGMENT") as PermissionDialogFragment
        assertEquals(PermissionType.PERMISSION_NOTIFICATION, dialog.requireArguments().getSerializable("PERMISSION_TYPE"))
    }
}
