/*
 * Watches shared-preference changes for the lock-screen notification service and asks that service
 * to rebuild its notification whenever a recognised key changes. Every other key is ignored, so
 * unrelated preference writes cause no refresh. The listener only holds the service reference;
 * registering and unregistering it is done by the caller.
 */
package app.lockscreen;

import android.content.SharedPreferences;
import android.util.Log;

import com.welredex.prayerlibrary.lockscreennotification.LockscreenNotificationService;

import kotlin.jvm.internal.Intrinsics;

public final class LockscreenPrefsListener implements SharedPreferences.OnSharedPreferenceChangeListener {

    public final LockscreenNotificationService service;

    public LockscreenPrefsListener(LockscreenNotificationService service) {
        this.service = service;
    }

    @Override
    public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
        int i = LockscreenNotificationService.ID;
        LockscreenNotificationService service = this.service;
        Intrinsics.checkNotNullParameter(service, "this$0");
        // Only keys that affect the displayed prayer times trigger a refresh
        switch (key != null ? key : "") {
            // The list covers calculation methods, per-prayer offsets and angles, location, Hijri
            // calendar settings and per-prayer visibility flags. A new setting that changes what
            // the notification shows must be added here, or the notification stays stale until
            // something else refreshes it.
            case "hijri_adj":
            case "prayer_fajr_visible":
            case "terrain_meters":
            case "custom_offset_fajr":
            case "custom_offset_isha":
            case "asr_juristic":
            case "LOCATION_ZONE_ID":
            case "custom_isha_angle":
            case "custom_offset_dhuhr":
            case "custom_fajr_angle":
            case "custom_isha_minutes":
            case "MAGHRIB_DAY_CHANGE":
            case "custom_offset_maghrib":
            case "custom_offset_asr":
            case "hijri_calendar_method":
            case "prayer_first_third_visible":
            case "prayer_zuhr_visible":
            case "prayer_asr_visible":
            case "prayer_midnight_visible":
            case "prayer_sunset_visible":
            case "dhuhr_method":
            case "custom_isha_method":
            case "prayer_sunrise_visible":
            case "prayer_last_third_visible":
            case "high_lat_method":
            case "calc_method":
            case "prayer_isha_visible":
            case "LOCATION_STORAGE_LAT":
            case "midnight_method":
            case "custom_maghrib_method":
            case "custom_maghrib_angle":
            case "prayer_maghrib_visible":
                Log.d("LockscreenNotificationService", "Shared prefs updated");
                // Android calls this listener once per changed key, so several matching keys
                // committed together produce one refresh each.
                service.updateNotification();
                break;
            default: break;
        }
    }
}
