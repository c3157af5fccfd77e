/*
 * Opens a permission explanation dialog when an action on the alarm settings screen is clicked.
 * The index given to the constructor picks the permission: 0 asks for notification, 1 for alarm,
 * and any other value for full screen. Each click builds a new PermissionDialogFragment, puts the
 * PermissionType in its argument bundle under "PERMISSION_TYPE", and shows it in the host
 * fragment's child fragment manager under one shared tag.
 */
package app.alarm;

import android.os.Bundle;

import androidx.fragment.app.Fragment;

import com.welredex.settings.alarms.FragmentAlarmSettings;

import app.permission.PermissionDialogFragment;
import app.permission.PermissionType;
import app.settings2.ActionListener;

public final class AlarmPermissionRequester implements ActionListener {
    /**
     * Set once in the constructor, so an instance asks for the same permission on every click;
     * negative or large values fall through to the full-screen branch.
     */
    public final int permissionIndex;
    public final FragmentAlarmSettings host;

    public AlarmPermissionRequester(FragmentAlarmSettings fragmentAlarmSettings, int index) {
        this.permissionIndex = index;
        this.host = fragmentAlarmSettings;
    }

    @Override // app.settings2.ActionListener
    public final void onClick() {
        int index = this.permissionIndex;
        Fragment fragment = this.host;
        switch (index) {
            case 0:
                PermissionType permissionType = PermissionType.PERMISSION_NOTIFICATION;
                PermissionDialogFragment permissionDialogFragment = new PermissionDialogFragment();
                Bundle bundle = new Bundle();
                bundle.putSerializable("PERMISSION_TYPE", permissionType);
                permissionDialogFragment.setArguments(bundle);
                // The child fragment manager places the dialog under the host fragment rather than
                // directly under the activity.
                permissionDialogFragment.show(fragment.getChildFragmentManager(), "PERMISSION_DIALOG_FRAGMENT");
                return;
            case 1:
                PermissionType permissionType2 = PermissionType.PERMISSION_ALARM;
                PermissionDialogFragment permissionDialogFragment2 = new PermissionDialogFragment();
                Bundle bundle2 = new Bundle();
                bundle2.putSerializable("PERMISSION_TYPE", permissionType2);
                permissionDialogFragment2.setArguments(bundle2);
                permissionDialogFragment2.show(fragment.getChildFragmentManager(), "PERMISSION_DIALOG_FRAGMENT");
                return;
            // Catches every index other than 0 and 1, so both 2 and 7 ask for full screen.
            default:
                PermissionType permissionType3 = PermissionType.PERMISSION_FULLSCREEN;
                PermissionDialogFragment permissionDialogFragment3 = new PermissionDialogFragment();
                Bundle bundle3 = new Bundle();
                bundle3.putSerializable("PERMISSION_TYPE", permissionType3);
                permissionDialogFragment3.setArguments(bundle3);
                permissionDialogFragment3.show(fragment.getChildFragmentManager(), "PERMISSION_DIALOG_FRAGMENT");
                return;
        }
    }
}
