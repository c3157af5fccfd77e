/*
 * Handles two callbacks for the do-not-disturb alarm screen: a fragment result carrying a
 * permission outcome, and toolbar menu clicks. A granted DND permission result turns DND on in the
 * view model, checks the main toggle and shows the dependent settings. The copy menu item opens a
 * copy dialog preset with the selected day, the selected prayer and the DND copy type. Both paths
 * act on the fragment given to the constructor.
 */
package app.alarm;

import android.os.Build;
import android.os.Bundle;
import android.view.MenuItem;

import androidx.appcompat.widget.Toolbar;
import androidx.core.os.BundleCompat;
import androidx.fragment.app.FragmentResultListener;

import app.model.AlarmDay;
import app.model.Prayer;
import app.permission.PermissionResult;
import app.permission.PermissionStatus;
import app.permission.PermissionType;

import com.welredex.islamprayertime.R;
import com.welredex.settings.alarms.FragmentAlarmDnD;
import com.welredex.settings.settingsview.SettingsViewWithToggle;

import kotlin.jvm.internal.Intrinsics;

public final class DndFragmentCallbacks implements Toolbar.OnMenuItemClickListener, FragmentResultListener {
    public final FragmentAlarmDnD fragment;

    @Override
    public final void onFragmentResult(String str, Bundle bundle) {
        PermissionResult permissionResult;
        int defaultMode = FragmentAlarmDnD.DEFAULT_MODE;
        FragmentAlarmDnD fragmentAlarmDnD = this.fragment;
        Intrinsics.checkNotNullParameter(fragmentAlarmDnD, "this$0");
        Intrinsics.checkNotNullParameter(str, "<anonymous parameter 0>");
        // On API 33 and later the typed BundleCompat lookup is used. Older versions read the raw
        // parcelable and turn anything that is not a PermissionResult into null.
        int sdkInt = Build.VERSION.SDK_INT;
        if (sdkInt >= 33) {
            permissionResult = BundleCompat.getParcelable(bundle, "PERMISSION_REQUEST_RESULT", PermissionResult.class);
        } else {
            Object parcelable = bundle.getParcelable("PERMISSION_REQUEST_RESULT");
            if (!(parcelable instanceof PermissionResult)) {
                parcelable = null;
            }
            permissionResult = (PermissionResult) parcelable;
        }
        // Only a DND-permission result whose status is granted has an effect. A null result,
        // another permission type or a denial leaves the fragment unchanged.
        if ((permissionResult == null ? null : permissionResult.permissionType) == PermissionType.PERMISSION_DND) {
            if ((permissionResult != null ? permissionResult.result : null) == PermissionStatus.PERMISSION_GRANTED) {
                fragmentAlarmDnD.getViewModel().setDndEnabled(true);
                SettingsViewWithToggle settingsViewWithToggle = fragmentAlarmDnD.settingsViewDnDEnabled;
                // The toggle view is a late-initialised property, so reaching this point before it
                // is set throws instead of updating the screen.
                if (settingsViewWithToggle != null) {
                    settingsViewWithToggle.setChecked(true);
                    fragmentAlarmDnD.showSettings();
                    return;
                }
                Intrinsics.throwUninitializedPropertyAccessException("settingsViewDnDEnabled");
                throw null;
            }
        }
    }

    @Override
    public final boolean onMenuItemClick(MenuItem menuItem) {
        int defaultMode = FragmentAlarmDnD.DEFAULT_MODE;
        FragmentAlarmDnD fragmentAlarmDnD = this.fragment;
        Intrinsics.checkNotNullParameter(fragmentAlarmDnD, "this$0");
        // Only the copy item opens the dialog, but true is returned for every item, so every click
        // is reported as handled.
        if (menuItem.getItemId() == R.id.action_copy) {
            AlarmDay alarmDay = (AlarmDay) fragmentAlarmDnD.getViewModel().getSelectedDay().getValue();
            // A selected day must exist; a null value throws here before any dialog is built.
            Intrinsics.checkNotNull(alarmDay);
            AlarmDay alarmDay2 = alarmDay;
            Prayer selectedPrayer = fragmentAlarmDnD.getViewModel().selectedPrayer();
            CopyType copyType = CopyType.DND;
            CopyAllDialogFragment copyAllDialogFragment = new CopyAllDialogFragment();
            // The day, prayer and copy type travel to the dialog as serializable arguments. The
            // dialog is then shown in the child fragment manager under a fixed tag.
            Bundle bundle = new Bundle();
            bundle.putSerializable("DialogFragmentCopyAll_COPY_DAY_OF_WEEK", alarmDay2);
            bundle.putSerializable("DialogFragmentCopyAll_COPY_PRAYER", selectedPrayer);
            bundle.putSerializable("DialogFragmentCopyAll_COPY_TYPE", copyType);
            copyAllDialogFragment.setArguments(bundle);
            copyAllDialogFragment.show(fragmentAlarmDnD.getChildFragmentManager(), "TAG_DIALOG_FRAGMENT_COPY");
        }
        return true;
    }

    public DndFragmentCallbacks(FragmentAlarmDnD fragmentAlarmDnD) {
        this.fragment = fragmentAlarmDnD;
    }
}
