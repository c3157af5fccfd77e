/*
 * Opens the permission explanation dialog for one of three permission kinds, chosen by the type
 * given at construction: 0 for notifications, 1 for alarms, any other value for full screen. Each
 * branch builds a fresh dialog and passes the kind as a serializable argument under
 * PERMISSION_TYPE. It then shows the dialog on the prayer list fragment's child fragment manager.
 */
package app.calendar;

import android.os.Bundle;

import androidx.fragment.app.Fragment;

import app.settings2.ActionListener;
import app.permission.PermissionDialogFragment;
import app.permission.PermissionType;

import com.welredex.islamprayertime.fragment.FragmentPrayerList;

public final class PermissionDialogCallback implements ActionListener {
    public final int type;
    public final FragmentPrayerList fragment;

    public PermissionDialogCallback(FragmentPrayerList fragment, int type) {
        this.type = type;
        this.fragment = fragment;
    }

    @Override
    public final void onClick() {
        int type = this.type;
        Fragment fragment = this.fragment;
        switch (type) {
            case 0:
                {
                    PermissionType permissionType = PermissionType.PERMISSION_NOTIFICATION;
                    PermissionDialogFragment dialog = new PermissionDialogFragment();
                    Bundle bundle = new Bundle();
                    bundle.putSerializable("PERMISSION_TYPE", permissionType);
                    // Arguments are attached before show, so they are already in place when the
                    // dialog is created.
                    dialog.setArguments(bundle);
                    // All three kinds share one tag, and the child fragment manager ties the
                    // dialog to the prayer list fragment's lifecycle.
                    dialog.show(fragment.getChildFragmentManager(), "PERMISSION_DIALOG_FRAGMENT");
                    return;
                }
            case 1:
                {
                    PermissionType permissionType = PermissionType.PERMISSION_ALARM;
                    PermissionDialogFragment dialog = new PermissionDialogFragment();
                    Bundle bundle = new Bundle();
                    bundle.putSerializable("PERMISSION_TYPE", permissionType);
                    dialog.setArguments(bundle);
                    dialog.show(fragment.getChildFragmentManager(), "PERMISSION_DIALOG_FRAGMENT");
                    return;
                }
            default:
                {
                    PermissionType permissionType = PermissionType.PERMISSION_FULLSCREEN;
                    PermissionDialogFragment dialog = new PermissionDialogFragment();
                    Bundle bundle = new Bundle();
                    bundle.putSerializable("PERMISSION_TYPE", permissionType);
                    dialog.setArguments(bundle);
                    dialog.show(fragment.getChildFragmentManager(), "PERMISSION_DIALOG_FRAGMENT");
                    return;
                }
        }
    }
}
