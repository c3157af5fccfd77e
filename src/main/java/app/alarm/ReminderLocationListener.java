/*
 * Serves two settings screens through one selection listener, chosen by the int given at
 * construction: code 0 drives the alarm reminder screen and every other code the location settings
 * screen. onReset only navigates onward, to the sound screen with the reminder media type as an
 * argument or to the auto-update screen. onSelectionChanged writes the switch state into the
 * model. Each branch casts the held fragment to the type it expects, so pairing a code with the
 * wrong fragment throws ClassCastException.
 */
package app.alarm;

import android.os.Bundle;

import app.model.AlarmSettings;
import app.location.AutoLocationManager;
import app.animation.AnimatedFragment;
import androidx.navigation.fragment.NavHostFragment;
import kotlin.jvm.internal.Intrinsics;
import app.navigation.NavControllerExt;
import app.permission.PermissionChecker;
import app.settings2.OnSelectionListener;
import com.welredex.islamprayertime.R;
import com.welredex.settings.alarms.FragmentAlarmReminder;
import com.welredex.settings.location.FragmentLocationSettings;
import com.welredex.settings.settingsview.SettingsViewWithSubSwitch;

public final class ReminderLocationListener implements OnSelectionListener {
    // Selects which listener body runs for the wrapped fragment.
    public final int i;
    public final AnimatedFragment fragment;

    public ReminderLocationListener(AnimatedFragment animatedFragment, int i) {
        this.i = i;
        this.fragment = animatedFragment;
    }

    @Override
    public final void onReset() {
        switch (this.i) {
            case 0:
                FragmentAlarmReminder fragmentAlarmReminder = (FragmentAlarmReminder) this.fragment;
                Bundle bundle = new Bundle();
                // Only the reminder branch sends arguments: the media type travels as a
                // serializable under TAG_MEDIA_SETTINGS_TYPE so it reaches the destination as an
                // argument, while the location branch passes null.
                bundle.putSerializable("TAG_MEDIA_SETTINGS_TYPE", MediaSettingsType.TYPE_REMINDER);
                NavControllerExt.navigateSafely(NavHostFragment.findNavController(fragmentAlarmReminder), R.id.nav_fragment_alarm_reminder, R.id.action_navigate_alarm_sound, bundle);
                return;
            default:
                FragmentLocationSettings fragmentLocationSettings = (FragmentLocationSettings) this.fragment;
                NavControllerExt.navigateSafely(NavHostFragment.findNavController(fragmentLocationSettings), R.id.nav_fragment_location_settings, R.id.action_navigate_auto_update, null);
                return;
        }
    }

    @Override
    public final void onSelectionChanged(boolean z) {
        switch (this.i) {
            case 0:
                final FragmentAlarmReminder fragmentAlarmReminder = (FragmentAlarmReminder) this.fragment;
                AlarmSettings alarmSettings = fragmentAlarmReminder.getViewModel().alarmSettings;
                // The view model's alarmSettings has to be set before any selection change
                // arrives; if it is null the call throws and reminderMediaEnabled keeps its old
                // value.
                if (alarmSettings == null) {
                    Intrinsics.throwUninitializedPropertyAccessException("alarmSettings");
                    throw null;
                }
                alarmSettings.reminderMediaEnabled = z;
                fragmentAlarmReminder.updateMediaLabel();
                return;
            default:
                final FragmentLocationSettings fragmentLocationSettings = (FragmentLocationSettings) this.fragment;
                // Turning auto location on without background location permission does not enable
                // it: the user is sent to the auto-update screen and the switch is set back to
                // off, leaving the repository flag and the settings' enabled state untouched.
                if (z && !(((PermissionChecker) fragmentLocationSettings.getViewModel().permissionChecker).hasBackgroundLocation())) {
                    NavControllerExt.navigateSafely(NavHostFragment.findNavController(fragmentLocationSettings), R.id.nav_fragment_location_settings, R.id.action_navigate_auto_update, null);
                    SettingsViewWithSubSwitch settingsViewWithSubSwitch = fragmentLocationSettings.settingsViewAutoLocation;
                    if (settingsViewWithSubSwitch == null) {
                        Intrinsics.throwUninitializedPropertyAccessException("settingsViewAutoLocation");
                        throw null;
                    }
                    settingsViewWithSubSwitch.setChecked(false);
                    return;
                }
                ((AutoLocationManager) fragmentLocationSettings.getViewModel().getLocationRepository()).setAutoLocationEnabled(z);
                fragmentLocationSettings.setSettingsEnabled(z);
                return;
        }
    }
}
