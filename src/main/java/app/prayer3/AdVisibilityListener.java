package app.prayer3;

import android.view.View;

import com.welredex.islamprayertime.activity.MainActivity;

import e4.c_2;
import e4.l_2;
import app.core.n_2;

public final class AdVisibilityListener extends c_2 {
    public final n_2 target;
    public final int kind;

    @Override
    public final void f() {
        // Only kind 0 reacts, and then target must be a MainActivity or the cast throws.
        switch (kind) {
            case 0: {
                View container = ((MainActivity) target).adViewContainer;
                container.setVisibility(View.VISIBLE);
                break;
            }
            default:
                // Nothing to do for EventActivity
                break;
        }
    }
    @Override
    public final void b(l_2 adError) {
        // GONE removes the container from layout entirely. Other kinds ignore the error.
        switch (kind) {
            case 0: {
                View container = ((MainActivity) target).adViewContainer;
                container.setVisibility(View.GONE);
                break;
            }
            default:
                // Nothing to do for EventActivity
                break;
        }
    }


    public AdVisibilityListener(n_2 target, int kind) {
        this.kind = kind;
        this.target = target;
    }
}
