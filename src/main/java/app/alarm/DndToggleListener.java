/*
 * Listens for toggles on the do-not-disturb screen. Type 0 is the main DND switch; types 1 and 2,
 * and any other value, pick the SCHEDULE, AUTO or MANUAL method. The main switch first asks the
 * view model's permission checker for DND access. Without access, it opens a permission dialog and
 * forces the switch back off. With access, it stores the checked state and shows or hides the
 * dependent settings.
 */
package app.alarm;

import android.os.Bundle;

import app.geo.UiUtils;
import app.model.DoNotDisturbMethod;
import app.permission.PermissionChecker;
import app.permission.PermissionDialogFragment;
import app.permission.PermissionType;
import app.settings2.OnToggleListener;

import com.welredex.settings.alarms.FragmentAlarmDnD;
import com.welredex.settings.settingsview.SettingsViewWithToggle;

import kotlin.jvm.internal.Intrinsics;

public final class DndToggleListener implements OnToggleListener {
    // 0 toggles do-not-disturb itself, 1 to 3 select its method.
    public final int type;
    public final FragmentAlarmDnD fragment;

    public DndToggleListener(FragmentAlarmDnD fragment, int type) {
        this.type = type;
        this.fragment = fragment;
    }

    @Override
    public final void onToggled(boolean checked) {
        int i = this.type;
        FragmentAlarmDnD fragmentAlarmDnD = this.fragment;
        switch (i) {
            case 0:
                int defaultMode = FragmentAlarmDnD.DEFAULT_MODE;
                // Without DND access the stored DND setting is never changed here. If the activity
                // is no longer alive, no dialog is shown either and the call simply returns.
                if (!((PermissionChecker) fragmentAlarmDnD.getViewModel().permissionChecker).isDndAccessGranted()) {
                    if (UiUtils.isAlive(fragmentAlarmDnD.getActivity())) {
                        PermissionType permissionType = PermissionType.PERMISSION_DND;
                        PermissionDialogFragment permissionDialogFragment = new PermissionDialogFragment();
                        Bundle bundle = new Bundle();
                        bundle.putSerializable("PERMISSION_TYPE", permissionType);
                        permissionDialogFragment.setArguments(bundle);
                        permissionDialogFragment.show(fragmentAlarmDnD.getChildFragmentManager(), "PERMISSION_DIALOG_FRAGMENT");
                        // The switch is set back to off because access is still missing.
                        // DndFragmentCallbacks turns it on again when a granted DND result
                        // arrives.
                        SettingsViewWithToggle settingsViewWithToggle = fragmentAlarmDnD.settingsViewDnDEnabled;
                        if (settingsViewWithToggle != null) {
                            settingsViewWithToggle.setChecked(false);
                            return;
                        } else {
                            Intrinsics.throwUninitializedPropertyAccessException("settingsViewDnDEnabled");
                            throw null;
                        }
                    }
                    return;
                }
                // The state is stored before the settings are shown or hidden, so both directions
                // go through the view model first.
                fragmentAlarmDnD.getViewModel().setDndEnabled(checked);
                if (checked) {
                    fragmentAlarmDnD.showSettings();
                    return;
                } else {
                    fragmentAlarmDnD.hideSettings();
                    return;
                }
            case 1:
                // Method toggles act only when switched on. Switching one off leaves the stored
                // method as it was.
                if (checked) {
                    int mode = FragmentAlarmDnD.DEFAULT_MODE;
                    fragmentAlarmDnD.getViewModel().setDndMethod(DoNotDisturbMethod.SCHEDULE);
                    fragmentAlarmDnD.updateModeSelection();
                    return;
                }
                return;
            case 2:
                if (checked) {
                    int mode = FragmentAlarmDnD.DEFAULT_MODE;
                    fragmentAlarmDnD.getViewModel().setDndMethod(DoNotDisturbMethod.AUTO);
                    fragmentAlarmDnD.updateModeSelection();
                    return;
                }
                return;
            // Every type above 2 selects MANUAL.
            default:
                if (checked) {
                    int mode = FragmentAlarmDnD.DEFAULT_MODE;
                    fragmentAlarmDnD.getViewModel().setDndMethod(DoNotDisturbMethod.MANUAL);
                    fragmentAlarmDnD.updateModeSelection();
                    return;
                }
                return;
        }
    }
}
