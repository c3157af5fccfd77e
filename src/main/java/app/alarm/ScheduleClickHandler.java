/*
 * Handles clicks on the copy dialog's buttons. Type 0 only dismisses the dialog; any other type
 * starts the copy and then dismisses it. The copy runs only when the view model's copy scope has
 * ordinal 2. In that case the copy type's ordinal is passed unchanged as the type of a
 * PrayerScheduleTask, which runs on a new thread.
 */
package app.alarm;

import android.view.View;

import kotlin.jvm.internal.Intrinsics;

public final class ScheduleClickHandler implements View.OnClickListener {
    // 0 closes the dialog, any other value starts the copy and then closes it.
    public final int type;
    public final CopyAllDialogFragment dialog;

    public ScheduleClickHandler(CopyAllDialogFragment dialog, int type) {
        this.type = type;
        this.dialog = dialog;
    }

    @Override
    public final void onClick(View view) {
        int i = this.type;
        CopyAllDialogFragment copyAllDialogFragment = this.dialog;
        switch (i) {
            case 0: {
                int index = CopyAllDialogFragment.defaultIndex;
                Intrinsics.checkNotNullParameter(copyAllDialogFragment, "this$0");
                copyAllDialogFragment.dismiss();
                return;
            }
            default: {
                int index = CopyAllDialogFragment.defaultIndex;
                Intrinsics.checkNotNullParameter(copyAllDialogFragment, "this$0");
                CopySettingsViewModel viewModel = copyAllDialogFragment.getViewModel();
                // For any other scope no task starts here, and the dialog just closes.
                if (viewModel.copyScope.ordinal() == 2) {
                    int ordinal = viewModel.copyType.ordinal();
                    if (ordinal == 0) {
                        // Each task gets its own plain Thread, so the settings writes happen off
                        // the calling thread.
                        new Thread(new PrayerScheduleTask(viewModel, 0)).start();
                    } else if (ordinal == 1) {
                        new Thread(new PrayerScheduleTask(viewModel, 1)).start();
                    } else if (ordinal == 2) {
                        new Thread(new PrayerScheduleTask(viewModel, 2)).start();
                    } else if (ordinal == 3) {
                        new Thread(new PrayerScheduleTask(viewModel, 3)).start();
                    } else if (ordinal == 4) {
                        // A copy type ordinal above 4 starts nothing.
                        new Thread(new PrayerScheduleTask(viewModel, 4)).start();
                    }
                }
                // dismiss runs right after start without waiting, so the copy may still be running
                // after the dialog has closed.
                copyAllDialogFragment.dismiss();
                return;
            }
        }
    }
}
