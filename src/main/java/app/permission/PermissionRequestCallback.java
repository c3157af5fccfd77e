/*
 * Receives activity-result outcomes for the permission dialog, one branch per kind. It finishes
 * the dialog with PERMISSION_GRANTED when the outcome shows access was granted; a denial finishes
 * nothing. The location, notification and full-screen permission branches read the delivered
 * value. The DND and full-screen settings branches ignore that value and ask the fragment's
 * permissionChecker for the current state. The background-location branch can also set
 * pendingSettingsReturn.
 */
package app.permission;

import java.util.Iterator;
import java.util.Map;

import app.coroutine.f_2;

public final class PermissionRequestCallback implements d.b_2 {

    /**
     * Kinds 0 to 4 select their own branch; any other value takes the full-screen settings branch.
     */
    public final int kind;
    public final PermissionDialogFragment owner;

    public PermissionRequestCallback(PermissionDialogFragment permissionDialogFragment, int i) {
        this.kind = i;
        this.owner = permissionDialogFragment;
    }

    @Override
    public final void c(Object obj) {
        PermissionDialogFragment permissionDialogFragment = this.owner;
        switch (this.kind) {
            case 0:
                Map it = (Map) obj;
                int i = PermissionDialogFragment.DEFAULT_FLAG;
                f_2.j(permissionDialogFragment, "this$0");
                // Any single TRUE value counts as success. For example, {coarse=true, fine=false}
                // finishes the dialog as granted.
                if (it.values().contains(Boolean.TRUE)) {
                    permissionDialogFragment.finishWithResult(PermissionStatus.PERMISSION_GRANTED);
                    return;
                }
                return;
            case 1:
                Boolean isFullScreenGranted = (Boolean) obj;
                int i2 = PermissionDialogFragment.DEFAULT_FLAG;
                f_2.j(permissionDialogFragment, "this$0");
                f_2.g(isFullScreenGranted);
                if (isFullScreenGranted.booleanValue()) {
                    permissionDialogFragment.finishWithResult(PermissionStatus.PERMISSION_GRANTED);
                    return;
                }
                return;
            case 2:
                Boolean isGranted = (Boolean) obj;
                int i3 = PermissionDialogFragment.DEFAULT_FLAG;
                f_2.j(permissionDialogFragment, "this$0");
                f_2.g(isGranted);
                if (isGranted.booleanValue()) {
                    permissionDialogFragment.finishWithResult(PermissionStatus.PERMISSION_GRANTED);
                    return;
                }
                return;
            case 3:
                d.a_2 dndResult = (d.a_2) obj;
                int i4 = PermissionDialogFragment.DEFAULT_FLAG;
                f_2.j(permissionDialogFragment, "this$0");
                // The delivered value is not read; success is judged only by the current DND
                // access state at the time the result arrives.
                if (((PermissionChecker) permissionDialogFragment.permissionChecker).isDndAccessGranted()) {
                    permissionDialogFragment.finishWithResult(PermissionStatus.PERMISSION_GRANTED);
                    return;
                }
                return;
            case 4:
                Map grantedPermissions = (Map) obj;
                int i5 = PermissionDialogFragment.DEFAULT_FLAG;
                f_2.j(permissionDialogFragment, "this$0");
                boolean backgroundGranted = false;
                // The flag is cleared on every result and set again only below, so it reflects the
                // latest request alone.
                permissionDialogFragment.pendingSettingsReturn = false;
                f_2.g(grantedPermissions);
                Iterator it2 = grantedPermissions.entrySet().iterator();
                while (true) {
                    if (!it2.hasNext()) {
                        break;
                    }
                    Map.Entry entry = (Map.Entry) it2.next();
                    // Only the ACCESS_BACKGROUND_LOCATION entry matters, and the loop stops at the
                    // first granted match.
                    if (f_2.c(entry.getKey(), "android.permission.ACCESS_BACKGROUND_LOCATION") && ((Boolean) entry.getValue()).booleanValue()) {
                        permissionDialogFragment.finishWithResult(PermissionStatus.PERMISSION_GRANTED);
                        backgroundGranted = true;
                        break;
                    }
                }
                // A denial arriving almost immediately means the system dialog was never shown
                if (!backgroundGranted && System.currentTimeMillis() - permissionDialogFragment.pendingRequestTime < 500) {
                    permissionDialogFragment.pendingSettingsReturn = true;
                    return;
                }
                return;
            default:
                d.a_2 fullScreenResult = (d.a_2) obj;
                int i6 = PermissionDialogFragment.DEFAULT_FLAG;
                f_2.j(permissionDialogFragment, "this$0");
                // As with DND, the returned value is ignored and the live permission state
                // decides.
                if (((PermissionChecker) permissionDialogFragment.permissionChecker).canShowFullScreenIntent()) {
                    permissionDialogFragment.finishWithResult(PermissionStatus.PERMISSION_GRANTED);
                    return;
                }
                return;
        }
    }
}
