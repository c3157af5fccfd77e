/*
 * Handles the alarm screen's buttons by kind. Each click broadcasts an action string to the alarm
 * service through the activity.
 */
package event;

import android.view.View;

import com.welredex.prayerlibrary.ui.event.EventActivity;

import app.audio.PlaybackState;

/**
 * The alarm screen's buttons, by kind: 0 snooze (the screen closes), 1 play/pause by the current
 * playback state, 2 start do-not-disturb. Each is sent to the alarm service as its action.
 */
public final class ButtonClickListener implements View.OnClickListener {
    public final EventActivity activity;
    public final int kind;

    public ButtonClickListener(EventActivity activity, int kind) {
        this.activity = activity;
        this.kind = kind;
    }

    @Override
    public void onClick(View view) {
        switch (kind) {
            case 0:
                // The broadcast goes out before the screen and its task close.
                activity.sendActionBroadcast("NOTIFICATION_ACTION_SNOOZE");
                activity.finishAndRemoveTask();
                break;
            case 1:
                // Reads the LiveData's current value at click time. Null counts as not playing, so
                // PLAY is sent.
                if (activity.getViewModel().getAlarmLiveData().getValue() == PlaybackState.STATE_PLAYING) {
                    activity.sendActionBroadcast("NOTIFICATION_ACTION_PAUSE");
                } else {
                    activity.sendActionBroadcast("NOTIFICATION_ACTION_PLAY");
                }
                break;
            // Kind 2, and any other kind besides 0 and 1, starts do-not-disturb.
            default:
                activity.sendActionBroadcast("NOTIFICATION_ACTION_START_DO_NOT_DISTURB_MODE");
                break;
        }
    }
}
