/*
 * Receives results for the alarm sound screen: activity results from sound pickers and fragment
 * results from the permission dialog. With index 0, onActivityResult reads a Uri from the result
 * intent's data; with any other index it reads the ringtone picker's picked-URI extra. Both paths
 * pass a non-null Uri to the view model's saveCustomSound. onFragmentResult launches the sound
 * picker again once a media permission is reported as granted.
 */
package app.alarm;

import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Parcelable;

import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultCallback;
import androidx.core.content.IntentCompat;
import androidx.core.os.BundleCompat;
import androidx.fragment.app.FragmentResultListener;

import app.permission.PermissionResult;
import app.permission.PermissionStatus;
import app.permission.PermissionType;
import com.welredex.settings.alarms.FragmentAlarmSound;
import reporting.ErrorReporter;

public final class SoundPickerResultHandler implements ActivityResultCallback<ActivityResult>, FragmentResultListener {
    /**
     * Only onActivityResult reads this index; onFragmentResult acts the same for every instance.
     */
    public final int resultIndex;
    public final FragmentAlarmSound soundFragment;

    public SoundPickerResultHandler(FragmentAlarmSound fragmentAlarmSound, int index) {
        this.resultIndex = index;
        this.soundFragment = fragmentAlarmSound;
    }

    @Override
    public final void onActivityResult(ActivityResult obj) {
        int index = this.resultIndex;
        FragmentAlarmSound fragmentAlarmSound = this.soundFragment;
        switch (index) {
            case 0:
                ActivityResult resultData = obj;
                // -1 is the RESULT_OK code of the finished activity
                if (resultData.getResultCode() == -1) {
                    Intent intent = resultData.getData();
                    // An OK result with no intent or no Uri is reported as an exception and saves
                    // nothing; a result that is not OK returns without a report.
                    if (intent == null || intent.getData() == null) {
                        ErrorReporter.getInstance().recordException(new Exception("Empty result fetching Uri"));
                        return;
                    } else {
                        AlarmSettingsViewModel viewModel = fragmentAlarmSound.getViewModel();
                        Uri data = intent.getData();
                        viewModel.saveCustomSound(data);
                        return;
                    }
                }
                return;
            default:
                ActivityResult resultData2 = obj;
                Intent intent2 = resultData2.getData();
                // Unlike index 0, this branch does not check the result code; a null intent, or an
                // extra that is missing or not a Uri, leaves the sound unchanged.
                if (intent2 != null) {
                    Parcelable parcelable;
                    // From API 33 the typed lookup is used; older versions use the untyped getter
                    // and an instanceof check, so an extra of the wrong type becomes null instead
                    // of failing the cast.
                    if (Build.VERSION.SDK_INT >= 33) {
                        parcelable = IntentCompat.getParcelableExtra(intent2, "android.intent.extra.ringtone.PICKED_URI", Uri.class);
                    } else {
                        Parcelable parcelableExtra = intent2.getParcelableExtra("android.intent.extra.ringtone.PICKED_URI");
                        parcelable = (Uri) (!(parcelableExtra instanceof Uri) ? null : parcelableExtra);
                    }
                    Uri uri = (Uri) parcelable;
                    if (uri != null) {
                        fragmentAlarmSound.getViewModel().saveCustomSound(uri);
                        return;
                    }
                    return;
                }
                return;
        }
    }

    @Override
    public final void onFragmentResult(String key, Bundle bundle) {
        PermissionResult permissionResult;
        FragmentAlarmSound fragmentAlarmSound = this.soundFragment;
        // Same API 33 split as for the picker extra; a missing or wrongly typed entry leaves
        // permissionResult null.
        if (Build.VERSION.SDK_INT >= 33) {
            permissionResult = BundleCompat.getParcelable(bundle, "PERMISSION_REQUEST_RESULT", PermissionResult.class);
        } else {
            Parcelable parcelable = bundle.getParcelable("PERMISSION_REQUEST_RESULT");
            if (!(parcelable instanceof PermissionResult)) {
                parcelable = null;
            }
            permissionResult = (PermissionResult) parcelable;
        }
        // If permissionResult is null, the left side is null, which does not equal
        // PERMISSION_MEDIA, so && stops before .result is read. Another permission type, or a
        // denial, also does nothing.
        if ((permissionResult != null ? permissionResult.permissionType : null) == PermissionType.PERMISSION_MEDIA && permissionResult.result == PermissionStatus.PERMISSION_GRANTED) {
            fragmentAlarmSound.launchSoundPicker();
        }
    }
}
