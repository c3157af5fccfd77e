/*
 * Starts an ad on the screen held in target once the consent form closes or is not needed, with
 * kind choosing both the screen type and the ad path. The FormError argument is ignored, and both
 * branches hop onto the activity's UI thread before they touch views or request an ad.
 */
package app.prayer3;

import androidx.appcompat.app.AppCompatActivity;

import com.google.android.ump.ConsentForm;
import com.google.android.ump.FormError;
import com.welredex.islamprayertime.activity.MainActivity;
import com.welredex.prayerlibrary.ui.event.EventActivity;

/** Runs when the consent form is dismissed (or none was needed): starts the screen's ad. */
public final class ActivityCallback implements ConsentForm.OnConsentFormDismissedListener {
    public final AppCompatActivity target;
    public final int kind;

    @Override
    public final void onConsentFormDismissed(FormError formError) {
        // kind 0 requires target to be a MainActivity, and any other value casts it to
        // EventActivity, so a mismatched pair throws ClassCastException when the form is
        // dismissed.
        switch (kind) {
            case 0: {
                MainActivity activity = (MainActivity) target;
                // runOnUiThread keeps the UI work on the main thread, whatever thread calls this.
                activity.runOnUiThread(() -> {
                    if (activity.getViewModel().shouldLoadAds()) {
                        new StartupAction(activity, 0).requestAd();
                    }
                });
                break;
            }
            default: {
                EventActivity activity = (EventActivity) target;
                activity.runOnUiThread(() -> StartupActionKt.startBannerAd(activity, activity.adViewContainer,
                        new AdVisibilityListener(activity, 1), adView -> {
                            // The ad view that startBannerAd passes back is stored on the activity
                            // through setAdController, and returning Unit satisfies the Kotlin
                            // function type.
                            activity.setAdController(adView);
                            return kotlin.Unit.INSTANCE;
                        }));
                break;
            }
        }
    }


    public ActivityCallback(AppCompatActivity target, int kind) {
        this.kind = kind;
        this.target = target;
    }
}
