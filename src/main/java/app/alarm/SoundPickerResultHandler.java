package app.alarm;

import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Parcelable;

import androidx.fragment.app.h1_2;

import app.permission.PermissionResult;
import app.permission.PermissionStatus;
import app.permission.PermissionType;
import com.welredex.settings.alarms.FragmentAlarmSound;
import reporting.ErrorReporter;
import result.ResultData;
import result.ResultHandler;

/**
 * resultIndex 0 handles a content picker result and any other index handles a ringtone picker
 * result. g() receives the permission dialog's result.
 */
public final class SoundPickerResultHandler implements ResultHandler, h1_2 {
    public final int resultIndex;
    public final FragmentAlarmSound soundFragment;

    public SoundPickerResultHandler(FragmentAlarmSound fragmentAlarmSound, int index) {
        this.resultIndex = index;
        this.soundFragment = fragmentAlarmSound;
    }

    @Override // result.ResultHandler
    public final void onResult(Object obj) {
        int index = this.resultIndex;
        FragmentAlarmSound fragmentAlarmSound = this.soundFragment;
        switch (index) {
            case 0:
                ResultData resultData = (ResultData) obj;
                // -1 is the RESULT_OK code of the finished activity
                if (resultData.resultCode == -1) {
                    Intent intent = resultData.data;
                    // An OK result with no Uri is reported as an exception, and the existing sound
                    // is kept.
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
                // This branch does not check the result code. Only the presence of the ringtone
                // Uri extra decides whether anything is saved.
                ResultData resultData2 = (ResultData) obj;
                Intent intent2 = resultData2.data;
                if (intent2 != null) {
                    Parcelable parcelable;
                    if (Build.VERSION.SDK_INT >= 33) {
                        parcelable = (Parcelable) androidx.activity.p_2.h(intent2);
                    } else {
                        Parcelable parcelableExtra = intent2.getParcelableExtra("android.intent.extra.ringtone.PICKED_URI");
                        // Below API 33 the extra is read untyped, and anything that is not a Uri
                        // counts as missing.
                        parcelable = (Uri) (!(parcelableExtra instanceof Uri) ? null : parcelableExtra);
                    }
                    Uri uri = (Uri) parcelable;
                    // A missing Uri leaves the current sound unchanged.
                    if (uri != null) {
                        fragmentAlarmSound.getViewModel().saveCustomSound(uri);
                        return;
                    }
                    return;
                }
                return;
        }
    }

    @Override // androidx.fragment.app.h1_2
    public final void g(Bundle bundle, String key) {
        PermissionResult permissionResult;
        FragmentAlarmSound fragmentAlarmSound = this.soundFragment;
        if (Build.VERSION.SDK_INT >= 33) {
            permissionResult = (PermissionResult) androidx.activity.p_2.p(bundle);
        } else {
            Parcelable parcelable = bundle.getParcelable("PERMISSION_REQUEST_RESULT");
            if (!(parcelable instanceof PermissionResult)) {
                parcelable = null;
            }
            permissionResult = (PermissionResult) parcelable;
        }
        // If permissionResult is null, the left side is null and cannot equal PERMISSION_MEDIA, so
        // result is never read from a null. Any other type or status does nothing.
        if ((permissionResult != null ? permissionResult.permissionType : null) == PermissionType.PERMISSION_MEDIA && permissionResult.result == PermissionStatus.PERMISSION_GRANTED) {
            fragmentAlarmSound.launchSoundPicker();
        }
    }
}
