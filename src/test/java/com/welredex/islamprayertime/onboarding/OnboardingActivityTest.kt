/*
 * Drives onboarding through its activity: the juristic and calculation choices, the three ways to
 * set a place, the optional notification page and the finish. The three ways are typed coordinates
 * followed by the map sub-step, device location and search. launch sets the notification state
 * before the activity is built, because the number of pages depends on it. Every click is followed
 * by idle, so queued main-thread work has run before the next read. The stored place and zone are
 * read back through the same location component the activity writes to.
 */
package com.welredex.islamprayertime.onboarding

import android.Manifest
import android.app.Activity
import android.app.NotificationManager
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.location.Location
import android.location.LocationManager
import android.view.View
import android.widget.EditText
import android.widget.TextView
import android.widget.ViewFlipper
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.widget.AppCompatTextView
import app.model.CalculationMethod
import app.model.JuristicMethod
import app.prayer2.CalculationSettings
import com.google.android.libraries.places.api.model.AddressComponent
import com.google.android.libraries.places.api.model.AddressComponents
import com.google.android.libraries.places.api.model.Place
import com.welredex.islamprayertime.R
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.core.context.stopKoin
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import start.Device
import start.InlineIo
import start.TestApp
import start.TestApp.app
import start.TestApp.idle
import start.TestApp.location
import start.TestApp.prefs
import java.util.TimeZone

@RunWith(RobolectricTestRunner::class)
class OnboardingActivityTest {
    @get:Rule
    val device = Device()

    @get:Rule
    val io = InlineIo()

    private lateinit var activity: OnboardingActivity
    private var controller: org.robolectric.android.controller.ActivityController<OnboardingActivity>? = null

    @After
    fun stop() {
        controller?.pause()?.stop()?.destroy()
        stopKoin()
    }

    private fun launch(notificationsAllowed: Boolean) {
        shadowOf(app.getSystemService(NotificationManager::class.java)).setNotificationsEnabled(notificationsAllowed)
        // setup() takes the activity through create, start, resume and visible, so its views exist
        // before the first click.
        controller = Robolectric.buildActivity(OnboardingActivity::class.java).setup()
        activity = controller!!.get()
        idle()
    }

    private fun click(id: Int) {
        activity.findViewById<View>(id).performClick()
        idle()
    }

    /**
     * This is the flipper's shown child: 0 is the juristic page, 1 the calculation page and 3 the
     * notification page when it is used. Views on pages not shown can still be clicked directly.
     */
    private fun page() = activity.findViewById<ViewFlipper>(R.id.view_flipper_onboarding).displayedChild

    private fun nextLabel() = activity.findViewById<AppCompatTextView>(R.id.textview_onboarding_next).text.toString()

    /**
     * Both coordinates are converted to Float, so a value kept at float precision still equals
     * literals such as -33.8688f.
     */
    private fun storedPlace() = location.loadStoredLocation().let { Pair(it.latitude.toFloat(), it.longitude.toFloat()) }

    private fun storedZone() = location.resolveTimeZone().zoneId

    @Test
    fun juristicPageSavesTheChoiceNextMovesOnAndBackReturns() {
        launch(notificationsAllowed = true)
        click(R.id.cardview_onboarding_juristic_hanafi)
        // The choice is saved on the card click itself, before Next is pressed.
        assertEquals(JuristicMethod.HANAFI, TestApp.get<CalculationSettings>().getJuristicMethod())
        click(R.id.textview_onboarding_next)
        assertEquals(1, page())
        // Back on page 1 returns to page 0 rather than leaving the activity.
        activity.onBackPressedDispatcher.onBackPressed()
        idle()
        assertEquals(0, page())
    }

    @Test
    fun calculationPageSavesTheChosenMethod() {
        launch(notificationsAllowed = true)
        click(R.id.textview_onboarding_next)
        click(R.id.cardview_onboarding_calc_method)
        val list = (ShadowDialog.getLatestDialog() as AlertDialog).listView
        val isna = CalculationMethod.ISNA.ordinal
        // The item position is the enum ordinal, so this depends on the dialog listing the methods
        // in CalculationMethod order.
        list.performItemClick(list.adapter.getView(isna, null, list), isna, isna.toLong())
        idle()
        assertEquals(CalculationMethod.ISNA, TestApp.get<CalculationSettings>().getCalculationMethod())
        assertEquals(activity.getString(R.string.calc_isna),
            activity.findViewById<TextView>(R.id.textview_onboarding_calc_method_title).text.toString())
    }

    @Test
    fun typedCoordinatesSetThePlaceAndItsZoneThenShowItOnTheMap() {
        launch(notificationsAllowed = true)
        click(R.id.button_onboarding_location_map)
        val dialog = ShadowDialog.getLatestDialog() as AlertDialog
        // a point the geocoder names no place for
        dialog.findViewById<EditText>(R.id.edittext_coordinates_lat)!!.setText("-33.8688")
        dialog.findViewById<EditText>(R.id.edittext_coordinates_lon)!!.setText("151.2093")
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        idle()
        assertEquals(Pair(-33.8688f, 151.2093f), storedPlace())
        // The zone follows the typed coordinates, not the device's default zone.
        assertEquals("Australia/Sydney", storedZone())
        // The map sub-step opens on the place, with its coordinates and an empty name
        val map = activity.supportFragmentManager.fragments[0].childFragmentManager.fragments.filterIsInstance<app.onboarding.OnboardingMapFragment>().single()
        assertEquals("", map.textViewCity.text.toString())
        assertEquals(location.loadStoredLocation().formatCoordinates(), map.textViewLatLon.text.toString())
        assertEquals(-33.8688, map.googleMap!!.cameraPosition.target.latitude, 0.001)
        // a long press on the map's centre keeps the place
        val mapView = map.childFragmentManager.findFragmentById(R.id.map_fragment_onboarding)!!.requireView()
        // A long press at the map's exact centre picks the point already shown, so the stored
        // longitude stays within 0.01.
        mapView.performLongClick(mapView.width / 2f, mapView.height / 2f)
        idle()
        assertEquals(151.2093, location.loadStoredLocation().longitude, 0.01)
        // its save button closes the sub-step again
        assertEquals(View.VISIBLE, activity.findViewById<View>(R.id.imageview_onboarding_save).visibility)
        click(R.id.imageview_onboarding_save)
        // No back-stack entries left means the map sub-step was popped.
        assertEquals(0, activity.supportFragmentManager.fragments[0].childFragmentManager.backStackEntryCount)
    }

    @Test
    fun coordinateEntryRefusesALatitudeOutOfRange() {
        launch(notificationsAllowed = true)
        click(R.id.button_onboarding_location_map)
        val dialog = ShadowDialog.getLatestDialog() as AlertDialog
        val lat = dialog.findViewById<EditText>(R.id.edittext_coordinates_lat)!!
        dialog.findViewById<EditText>(R.id.edittext_coordinates_lon)!!.setText("-180")
        lat.setText("95")
        // 95 lies outside ±90, so the field is left empty and the positive button stays disabled.
        assertEquals("", lat.text.toString())
        assertFalse(dialog.getButton(AlertDialog.BUTTON_POSITIVE).isEnabled)
        // −90 is accepted at the limit, like −180 for longitude, so both bounds are inclusive.
        lat.setText("-90")
        assertTrue(dialog.getButton(AlertDialog.BUTTON_POSITIVE).isEnabled)
    }

    @Test
    fun deviceLocationSetsThePlaceAndItsZoneOnceThePermissionIsGranted() {
        // A device in Tokyo: the device location takes the device's zone.
        TimeZone.setDefault(TimeZone.getTimeZone("Asia/Tokyo"))
        val manager = app.getSystemService(Context.LOCATION_SERVICE) as LocationManager
        shadowOf(manager).setLocationEnabled(true)
        shadowOf(manager).setProviderEnabled(LocationManager.GPS_PROVIDER, true)
        // The fix carries the current time, and location and the GPS provider are both enabled, so
        // a last-known location is there when the app asks.
        shadowOf(manager).setLastKnownLocation(LocationManager.GPS_PROVIDER, Location(LocationManager.GPS_PROVIDER).apply {
            latitude = 35.6762; longitude = 139.6503; time = System.currentTimeMillis()
        })
        launch(notificationsAllowed = true)
        click(R.id.button_onboarding_location_gps)
        // The permission dialog asks the system; the grant resumes the flow.
        (ShadowDialog.getLatestDialog().findViewById<View>(R.id.button_permissions_positive)).performClick()
        idle()
        // Robolectric records the permission request but never answers it. The test therefore
        // grants the permissions and calls onRequestPermissionsResult itself.
        val request = shadowOf(activity).lastRequestedPermission
        shadowOf(app).grantPermissions(*request.requestedPermissions)
        activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions,
            IntArray(request.requestedPermissions.size) { PackageManager.PERMISSION_GRANTED })
        idle()
        assertEquals(Pair(35.6762f, 139.6503f), storedPlace())
        assertEquals("Asia/Tokyo", storedZone())
    }

    @Test
    fun aPlaceFoundBySearchBecomesThePlace() {
        launch(notificationsAllowed = true)
        click(R.id.button_onboarding_location_search)
        // The search button starts an activity for result. Answering that recorded intent with
        // RESULT_OK and a place under places_place plays back the search's return.
        val search = shadowOf(activity).nextStartedActivityForResult.intent
        val place = Place("Cairo", 30.0444, 31.2357, AddressComponents(listOf(
            AddressComponent("Cairo", "Cairo", listOf("locality")), AddressComponent("Egypt", "EG", listOf("country")))))
        shadowOf(activity).receiveResult(search, Activity.RESULT_OK, Intent().putExtra("places_place", place))
        idle()
        assertEquals(Pair(30.0444f, 31.2357f), storedPlace())
        assertEquals("Cairo", activity.findViewById<AppCompatTextView>(R.id.textview_onboarding_location_city).text.toString())
    }

    @Test
    fun notificationPageIsUsedOnlyWhileNotificationsAreOff() {
        launch(notificationsAllowed = true)
        click(R.id.textview_onboarding_next)
        click(R.id.textview_onboarding_next)
        // With notifications allowed the notification page is left out, so two Nexts reach the
        // last page and the button reads Finish.
        assertEquals(activity.getString(R.string.finish), nextLabel())

        // A second launch builds a new activity with notifications off, which adds page 3 to the
        // flow.
        launch(notificationsAllowed = false)
        click(R.id.textview_onboarding_next)
        click(R.id.textview_onboarding_next)
        assertEquals(activity.getString(R.string.next), nextLabel())
        click(R.id.textview_onboarding_next)
        assertEquals(3, page())
        assertEquals(activity.getString(R.string.finish), nextLabel())
    }

    @Test
    fun notificationPageAsksThePermissionThatTurnsAlarmsOn() {
        launch(notificationsAllowed = false)
        // Three Nexts reach page 3, the notification page.
        repeat(3) { click(R.id.textview_onboarding_next) }
        click(R.id.cardview_onboarding_notifications)
        val request = shadowOf(activity).lastRequestedPermission
        assertEquals(Manifest.permission.POST_NOTIFICATIONS, request.requestedPermissions[0])
        // Notifications are turned on in the shadow before the result is delivered, so the page
        // reads them as enabled.
        shadowOf(app.getSystemService(NotificationManager::class.java)).setNotificationsEnabled(true)
        activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, intArrayOf(PackageManager.PERMISSION_GRANTED))
        idle()
        assertEquals(activity.getString(R.string.notifications_enabled),
            activity.findViewById<AppCompatTextView>(R.id.textview_onboarding_notifications_title).text.toString())
    }

    @Test
    fun finishingStoresCompletionAndOpensTheMainScreen() {
        launch(notificationsAllowed = true)
        repeat(3) { click(R.id.textview_onboarding_next) }
        // With notifications allowed, the third Next goes past the last page, which completes
        // onboarding.
        assertTrue(prefs.getBoolean("prefs_onboarding_complete", false))
        assertEquals("com.welredex.islamprayertime.activity.MainActivity",
            shadowOf(activity).nextStartedActivity.component!!.className)
        assertTrue(activity.isFinishing)
    }
}
