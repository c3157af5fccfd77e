/*
 * Ad load listener that shows the ad container when an ad loads and removes it from layout when
 * loading fails, but only for kind 0. Other kinds ignore both events.
 */
package app.prayer3;

import android.view.View;

import androidx.appcompat.app.AppCompatActivity;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.LoadAdError;
import com.welredex.islamprayertime.activity.MainActivity;

public final class AdVisibilityListener extends AdListener {
    public final AppCompatActivity target;
    public final int kind;

    @Override
    public final void onAdLoaded() {
        switch (kind) {
            case 0: {
                // kind 0 requires target to be a MainActivity, and the cast throws otherwise.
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
    public final void onAdFailedToLoad(LoadAdError adError) {
        switch (kind) {
            case 0: {
                View container = ((MainActivity) target).adViewContainer;
                // GONE rather than INVISIBLE, so the empty container takes no space after a failed
                // load.
                container.setVisibility(View.GONE);
                break;
            }
            default:
                // Nothing to do for EventActivity
                break;
        }
    }


    public AdVisibilityListener(AppCompatActivity target, int kind) {
        this.kind = kind;
        this.target = target;
    }
}
