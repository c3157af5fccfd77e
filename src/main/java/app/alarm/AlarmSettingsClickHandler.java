/*
 * Routes the row clicks, selections and switch toggles of the alarm settings screen, with one
 * instance per row told apart by the index given to the constructor. onReset navigates from the
 * alarm settings destination to the sound, reminder, snooze or do-not-disturb screen.
 * onSelectionChanged and onToggled write the new state into the view model's AlarmSettings object,
 * then ask the fragment to refresh the matching label or the alarm state. When a switch needs a
 * system permission that is missing, the handler shows the permission dialog and turns the switch
 * back off instead of saving the change.
 */
package app.alarm;

import android.os.Bundle;

import app.geo.UiUtils;
import app.model.AlarmSettings;
import app.model.Prayer;
import app.navigation.NavControllerExt;
import androidx.navigation.fragment.NavHostFragment;
import app.permission.PermissionChecker;
import app.permission.PermissionDialogFragment;
import app.permission.PermissionType;
import app.prayer.settings.PrayerSettingsRepository;
import app.settings2.OnSelectionListener;
import app.settings2.OnToggleListener;
import com.welredex.islamprayertime.R;
import com.welredex.settings.alarms.FragmentAlarmSettings;
import com.welredex.settings.settingsview.SettingsViewWithSubSwitch;
import com.welredex.settings.settingsview.SettingsViewWithSwitch;
import settings.AlarmPreferences;

public final class AlarmSettingsClickHandler implements OnToggleListener, OnSelectionListener {
    /**
     * The meaning depends on the callback: in onReset and onSelectionChanged, 0, 1 and 2 are
     * sound, reminder and snooze, and anything else is do-not-disturb; in onToggled, 0 is the
     * per-day setting, 1 the alarm enable flag, and anything else full screen.
     */
    public final int caseIndex;
    public final FragmentAlarmSettings settingsFragment;

    public AlarmSettingsClickHandler(FragmentAlarmSettings fragmentAlarmSettings, int index) {
        this.caseIndex = index;
        this.settingsFragment = fragmentAlarmSettings;
    }

    @Override // app.settings2.OnSelectionListener
    public void onReset() {
        FragmentAlarmSettings fragmentAlarmSettings = this.settingsFragment;
        switch (this.caseIndex) {
            case 0:
                Bundle bundle = new Bundle();
                // The sound screen gets TYPE_ALARM so it knows which media type it edits; the
                // other three destinations get a null argument bundle.
                bundle.putSerializable("TAG_MEDIA_SETTINGS_TYPE", MediaSettingsType.TYPE_ALARM);
                NavControllerExt.navigateSafely(NavHostFragment.findNavController(fragmentAlarmSettings), R.id.nav_fragment_alarm_settings, R.id.action_navigate_alarm_sound, bundle);
                return;
            case 1:
                NavControllerExt.navigateSafely(NavHostFragment.findNavController(fragmentAlarmSettings), R.id.nav_fragment_alarm_settings, R.id.action_navigate_alarm_reminder, null);
                return;
            case 2:
                NavControllerExt.navigateSafely(NavHostFragment.findNavController(fragmentAlarmSettings), R.id.nav_fragment_alarm_settings, R.id.action_navigate_alarm_snooze, null);
                return;
            default:
                NavControllerExt.navigateSafely(NavHostFragment.findNavController(fragmentAlarmSettings), R.id.nav_fragment_alarm_settings, R.id.action_navigate_alarm_dnd, null);
                return;
        }
    }

    @Override // app.settings2.OnSelectionListener
    public void onSelectionChanged(boolean isSelected) {
        FragmentAlarmSettings fragmentAlarmSettings = this.settingsFragment;
        switch (this.caseIndex) {
            case 0:
                AlarmSettings alarmSettings = fragmentAlarmSettings.getViewModel().alarmSettings;
                // Only the AlarmSettings object held by the view model changes here; the label is
                // refreshed right after so the row text matches the new flag.
                alarmSettings.mediaEnabled = isSelected;
                FragmentAlarmSettings.updateMediaLabel(fragmentAlarmSettings);
                return;
            case 1:
                AlarmSettings alarmSettings2 = fragmentAlarmSettings.getViewModel().alarmSettings;
                alarmSettings2.reminderEnabled = isSelected;
                FragmentAlarmSettings.updateReminderLabel(fragmentAlarmSettings);
                return;
            case 2:
                AlarmSettings alarmSettings3 = fragmentAlarmSettings.getViewModel().alarmSettings;
                alarmSettings3.snoozeEnabled = isSelected;
                FragmentAlarmSettings.updateSnoozeLabel(fragmentAlarmSettings);
                return;
            default:
                // Only switching do-not-disturb on is checked for access; switching it off skips
                // the check and always reaches setActive.
                if (isSelected) {
                    if (!((PermissionChecker) fragmentAlarmSettings.getViewModel().exactAlarmPermissions).isDndAccessGranted()) {
                        // If the activity is no longer alive, no dialog is shown and neither the
                        // switch nor the view model changes.
                        if (!UiUtils.isAlive(fragmentAlarmSettings.getActivity())) {
                            return;
                        }
                        PermissionType permissionType = PermissionType.PERMISSION_DND;
                        PermissionDialogFragment permissionDialogFragment = new PermissionDialogFragment();
                        Bundle bundle = new Bundle();
                        bundle.putSerializable("PERMISSION_TYPE", permissionType);
                        permissionDialogFragment.setArguments(bundle);
                        permissionDialogFragment.show(fragmentAlarmSettings.getChildFragmentManager(), "PERMISSION_DIALOG_FRAGMENT");
                        SettingsViewWithSubSwitch settingsViewWithSubSwitch = fragmentAlarmSettings.settingsViewDnD;
                        // Puts the switch back off so the screen does not show do-not-disturb as
                        // on while access is missing; setActive is not called on this path.
                        settingsViewWithSubSwitch.setChecked(false);
                        return;
                    }
                }
                // Reached when switching off, or when switching on with DND access already
                // granted.
                fragmentAlarmSettings.getViewModel().setActive(isSelected);
                fragmentAlarmSettings.updateDnDLabel();
                return;
        }
    }

    @Override // app.settings2.OnToggleListener
    public void onToggled(boolean isChecked) {
        FragmentAlarmSettings fragmentAlarmSettings = this.settingsFragment;
        switch (this.caseIndex) {
            case 0:
                AlarmSettingsViewModel viewModel = fragmentAlarmSettings.getViewModel();
                Prayer prayer = viewModel.getPrayer();
                PrayerSettingsRepository prayerSettingsRepository = viewModel.alarmRepository;
                AlarmPreferences alarmPreferences = (AlarmPreferences) prayerSettingsRepository.settings;
                // Writes the per-day choice straight to SharedPreferences under a key built from
                // the prayer's enum name, so a constant X gives "X_USE_DAILY_SETTINGS"; apply()
                // saves in the background.
                alarmPreferences.prefs.edit().putBoolean(prayer.name() + "_USE_DAILY_SETTINGS", isChecked).apply();
                // After the preference is written, the view model flag and the visibility of the
                // weekday rows follow the same value, and then the alarm state is refreshed.
                viewModel.setDayOfWeekEnabled(isChecked);
                fragmentAlarmSettings.setWeekdaysVisible(isChecked);
                fragmentAlarmSettings.updateAlarmState();
                return;
            case 1:
                AlarmSettings alarmSettings = fragmentAlarmSettings.getViewModel().alarmSettings;
                // The enable flag changes only in memory here, and then updateAlarmState refreshes
                // the screen.
                alarmSettings.enabled = isChecked;
                fragmentAlarmSettings.updateAlarmState();
                return;
            default:
                // Same pattern as do-not-disturb: only switching full screen on is checked, here
                // against canShowFullScreenIntent.
                if (isChecked) {
                    if (!((PermissionChecker) fragmentAlarmSettings.getViewModel().exactAlarmPermissions).canShowFullScreenIntent()) {
                        if (!UiUtils.isAlive(fragmentAlarmSettings.getActivity())) {
                            return;
                        }
                        PermissionType permissionType = PermissionType.PERMISSION_FULLSCREEN;
                        PermissionDialogFragment permissionDialogFragment = new PermissionDialogFragment();
                        Bundle bundle = new Bundle();
                        bundle.putSerializable("PERMISSION_TYPE", permissionType);
                        permissionDialogFragment.setArguments(bundle);
                        permissionDialogFragment.show(fragmentAlarmSettings.getChildFragmentManager(), "PERMISSION_DIALOG_FRAGMENT");
                        SettingsViewWithSwitch settingsViewWithSwitch = fragmentAlarmSettings.settingsViewFullscreen;
                        // Turns the switch back off and returns before fullscreenEnabled is
                        // written, so the stored flag keeps its old value.
                        settingsViewWithSwitch.setChecked(false);
                        return;
                    }
                }
                AlarmSettings alarmSettings2 = fragmentAlarmSettings.getViewModel().alarmSettings;
                // No label refresh follows for this flag, unlike the other branches.
                alarmSettings2.fullscreenEnabled = isChecked;
                return;
        }
    }
}
