package app.prayer3;

import com.welredex.islamprayertime.activity.MainActivity;
import com.welredex.prayerlibrary.ui.event.EventActivity;

import app.core.n_2;
import i4.b_2;
import i4.c_2;

public final class ActivityCallback implements c_2 {
    public final n_2 target;
    public final int kind;

    @Override
    public final void a(b_2 formError) {
        // kind fixes the target's concrete type: 0 must be MainActivity, any other value
        // EventActivity. A mismatch throws ClassCastException.
        switch (kind) {
            case 0: {
                MainActivity activity = (MainActivity) target;
                // runOnUiThread keeps the UI work on the main thread, whatever thread calls a.
                activity.runOnUiThread(new androidx.activity.d_2(activity, 23));
                break;
            }
            default: {
                EventActivity activity = (EventActivity) target;
                activity.runOnUiThread(new androidx.activity.d_2(activity, 27));
                break;
            }
        }
    }


    public ActivityCallback(n_2 target, int kind) {
        this.kind = kind;
        this.target = target;
    }
}
