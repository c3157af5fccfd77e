/*
 * Handles both buttons of the permission dialog, chosen by kind: kind 0 closes the dialog with a
 * cancelled result, and any other kind starts the request for the dialog's permission type. The
 * request branch switches on the PermissionType ordinal. It either opens a system settings screen,
 * first recording on the fragment which screen was opened, or passes a permission name or intent
 * to one of the fragment's launchers. For notification, location and media, the system's rationale
 * answer decides between those two routes.
 */
package app.permission;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.view.View;

import app.coroutine.f_2;

public final class PermissionClickListener implements View.OnClickListener {

    /**
     * 0 for the cancel button; every other value for the request button.
     */
    public final int kind;
    public final PermissionDialogFragment owner;

    public PermissionClickListener(PermissionDialogFragment permissionDialogFragment, int i) {
        this.kind = i;
        this.owner = permissionDialogFragment;
    }

    @Override
    public final void onClick(View view) {
        PermissionDialogFragment permissionDialogFragment = this.owner;
        switch (this.kind) {
            case 0:
                int i = PermissionDialogFragment.DEFAULT_FLAG;
                f_2.j(permissionDialogFragment, "this$0");
                permissionDialogFragment.finishWithResult(PermissionStatus.CANCELLED);
                return;
            default:
                int i2 = PermissionDialogFragment.DEFAULT_FLAG;
                f_2.j(permissionDialogFragment, "this$0");
                PermissionType permissionType = permissionDialogFragment.permissionType;
                if (permissionType == null) {
                    f_2.z("permissionType");
                    throw null;
                }
                // Cases follow the declaration order of PermissionType, so reordering its
                // constants changes which request each type starts.
                switch (permissionType.ordinal()) {
                    case 0:
                        // The package URI points the exact-alarm settings screen at this app's own
                        // entry; the flag records that settings were opened.
                        Intent alarmIntent = new Intent("android.settings.REQUEST_SCHEDULE_EXACT_ALARM", Uri.parse("package:" + permissionDialogFragment.requireContext().getPackageName()));
                        permissionDialogFragment.exactAlarmSettingsRequested = true;
                        permissionDialogFragment.startActivity(alarmIntent);
                        return;
                    case 1:
                        // A true rationale answer means the user has already denied once, so the
                        // user is sent to notification settings instead of being asked again.
                        if (permissionDialogFragment.shouldShowRequestPermissionRationale("android.permission.POST_NOTIFICATIONS")) {
                            permissionDialogFragment.notificationsRationaleShown = true;
                            permissionDialogFragment.openNotificationSettings();
                            return;
                        } else {
                            permissionDialogFragment.notificationPermissionLauncher.a("android.permission.POST_NOTIFICATIONS");
                            return;
                        }
                    case 2:
                        if (permissionDialogFragment.shouldShowRequestPermissionRationale("android.permission.ACCESS_FINE_LOCATION")) {
                            permissionDialogFragment.locationSettingsRequested = true;
                            permissionDialogFragment.openAppDetailsSettings();
                            return;
                        } else {
                            // Coarse and fine location are requested together, while the rationale
                            // check above looks only at fine location.
                            permissionDialogFragment.locationPermissionLauncher.a(new String[]{"android.permission.ACCESS_COARSE_LOCATION", "android.permission.ACCESS_FINE_LOCATION"});
                            return;
                        }
                    case 3:
                        String permission;
                        // From API 33 audio access is governed by READ_MEDIA_AUDIO, and older
                        // versions use READ_EXTERNAL_STORAGE. The same name feeds both the
                        // rationale check and the request.
                        if (Build.VERSION.SDK_INT >= 33) {
                            permission = "android.permission.READ_MEDIA_AUDIO";
                        } else {
                            permission = "android.permission.READ_EXTERNAL_STORAGE";
                        }
                        if (permissionDialogFragment.shouldShowRequestPermissionRationale(permission)) {
                            permissionDialogFragment.mediaSettingsRequested = true;
                            permissionDialogFragment.openAppDetailsSettings();
                            return;
                        } else {
                            permissionDialogFragment.mediaPermissionLauncher.a(permission);
                            return;
                        }
                    case 4:
                        try {
                            // If starting the DND access settings screen throws
                            // ActivityNotFoundException, the dialog finishes with
                            // ACTIVITY_NOT_FOUND instead of crashing.
                            permissionDialogFragment.dndSettingsLauncher.a(new Intent("android.settings.NOTIFICATION_POLICY_ACCESS_SETTINGS"));
                            return;
                        } catch (ActivityNotFoundException e) {
                            permissionDialogFragment.finishWithResult(PermissionStatus.ACTIVITY_NOT_FOUND);
                            return;
                        }
                    case 5:
                        try {
                            Intent intent = new Intent();
                            intent.setAction("android.settings.MANAGE_APP_USE_FULL_SCREEN_INTENT");
                            intent.setData(Uri.fromParts("package", permissionDialogFragment.requireContext().getPackageName(), null));
                            // resolveActivityInfo checks whether any activity handles the
                            // full-screen-intent settings action for this package. When none does,
                            // or launching still throws, the code falls back to notification
                            // settings with overlaySettingsRequested set.
                            if (intent.resolveActivityInfo(permissionDialogFragment.requireContext().getPackageManager(), 0) != null) {
                                permissionDialogFragment.fullScreenIntentLauncher.a(intent);
                                return;
                            } else {
                                permissionDialogFragment.overlaySettingsRequested = true;
                                permissionDialogFragment.openNotificationSettings();
                                return;
                            }
                        } catch (ActivityNotFoundException e2) {
                            permissionDialogFragment.overlaySettingsRequested = true;
                            permissionDialogFragment.openNotificationSettings();
                            return;
                        }
                    case 6:
                        // Background location became a separate permission in API 29, so on older
                        // versions this click does nothing. pendingRequestTime is stamped just
                        // before the request, and PermissionRequestCallback's background-location
                        // branch measures against it.
                        if (Build.VERSION.SDK_INT >= 29) {
                            permissionDialogFragment.pendingRequestTime = System.currentTimeMillis();
                            permissionDialogFragment.backgroundLocationLauncher.a(new String[]{"android.permission.ACCESS_BACKGROUND_LOCATION"});
                            return;
                        }
                        return;
                    default:
                        return;
                }
        }
    }
}
