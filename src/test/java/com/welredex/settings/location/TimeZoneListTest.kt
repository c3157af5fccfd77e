package com.welredex.settings.location

import android.content.Intent
import android.os.Looper
import android.view.View
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.SearchView
import androidx.navigation.fragment.NavHostFragment
import androidx.recyclerview.widget.RecyclerView
import androidx.work.testing.WorkManagerTestInitHelper
import app.location.AutoLocationManager
import app.location.LocationProvider
import app.network.NetworkModule
import app.permission.ExactAlarmPermissions
import app.permission.PermissionChecker
import app.prefs.PrefsModule
import app.settings.SettingsModule
import app.state.TimeZoneAdapter
import app.state.TimeZoneItem
import app.storage.StorageModule
import com.welredex.islamprayertime.R
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.android.ext.koin.androidContext
import org.koin.core.context.GlobalContext
import org.koin.core.context.startKoin
import org.koin.core.context.stopKoin
import org.koin.dsl.module
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowSystemClock
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class TimeZoneListTest {
    private val app = RuntimeEnvironment.getApplication()

    @After
    fun stop() = stopKoin()

    private fun <T : View> AppCompatActivity.await(id: Int): T {
        repeat(100) { findViewById<T>(id)?.let { return it }; shadowOf(Looper.getMainLooper()).idle() }
        return findViewById(id)
    }

    private fun RecyclerView.clickRow(position: Int) {
        scrollToPosition(position)
        measure(0, 0); layout(0, 0, 1000, 5000)
        findViewHolderForAdapterPosition(position)!!.itemView.performClick()
        shadowOf(Looper.getMainLooper()).idle()
    }

    @Test
    fun aZonePickedByHandIsStoredEvenWithTwoSlashes() {
        WorkManagerTestInitHelper.initializeTestWorkManager(app)
        stopKoin()
        startKoin {
            androidContext(app)
            modules(PrefsModule, SettingsModule, StorageModule, NetworkModule,
                module { single<ExactAlarmPermissions> { PermissionChecker(androidContext()) } })
        }
        val manager = GlobalContext.get().get<LocationProvider>() as AutoLocationManager
        manager.setAutoTimeZoneEnabled(false)
        val activity = Robolectric.buildActivity(LocationGraphHost::class.java,
            Intent(app, LocationGraphHost::class.java).putExtra("start", R.id.nav_fragment_auto_update)).setup().get()
        val navController = (activity.supportFragmentManager.primaryNavigationFragment as NavHostFragment).navController
        navController.navigate(R.id.nav_fragment_location_settings)
        ShadowSystemClock.advanceBy(Duration.ofSeconds(1))
        activity.await<View>(R.id.settings_view_location_timezone_list).performClick()
        activity.await<SearchView>(R.id.searchview_region_list).setQuery("Argentin", false)
        shadowOf(Looper.getMainLooper()).idle()
        activity.await<RecyclerView>(R.id.recyclerview_region_list).clickRow(0)
        val zones = activity.await<RecyclerView>(R.id.recyclerview_time_zone_list)
        val ids = (zones.adapter as TimeZoneAdapter).currentList.map { (it as TimeZoneItem).id }
        zones.clickRow(ids.indexOf("America/Argentina/Buenos_Aires"))
        assertEquals(R.id.nav_fragment_location_settings, navController.currentDestination!!.id)
        assertEquals("America/Argentina/Buenos_Aires", manager.resolveTimeZone().zoneId)
        assertEquals("America/Argentina/Buenos_Aires", manager.timeZoneState.value!!.zoneId)
    }
}
