/*
 * Bundles three unrelated Rx consumer callbacks, with the type deciding both the behaviour and how
 * the target object is cast. Type 0 passes a Throwable to an ErrorReporter. Type 1 pushes a
 * PlaybackState into an EventViewModel's playback events. Any other type reads an Integer from a
 * CompassSensorListener and shows or hides the QiblaCompass calibration warning. Type and target
 * must be paired by the caller, because a mismatch fails on the cast.
 */
package app.billing2;

import android.view.View;

import app.audio.PlaybackState;
import app.compass.CompassListener;
import app.compass.CompassSensorListener;
import app.event.EventViewModel;

import com.welredex.qiblacompass.compass.QiblaCompass;

import io.reactivex.rxjava3.functions.Consumer;

import kotlin.jvm.internal.Intrinsics;

import reporting.ErrorReporter;

public final class CompassCalibrationListener implements Consumer {
    // Selects which of the bundled callbacks this instance performs.
    public final int type;
    public final Object target;

    public CompassCalibrationListener(Object obj, int i) {
        this.type = i;
        this.target = obj;
    }

    @Override
    public final void accept(Object obj) {
        switch (this.type) {
            case 0:
                Throwable error = (Throwable) obj;
                Intrinsics.checkNotNullParameter(error, "p0");
                ((ErrorReporter) this.target).report(error);
                return;
            case 1:
                PlaybackState playbackState = (PlaybackState) obj;
                ((EventViewModel) this.target).getPlaybackEvents().setValue(playbackState);
                return;
            default:
                Integer value = (Integer) obj;
                // Without a registered compass listener, the value is ignored.
                CompassListener compassListener = ((CompassSensorListener) this.target).listener;
                if (compassListener != null) {
                    Intrinsics.checkNotNull(value);
                    int intValue = value.intValue();
                    // The listener is cast to QiblaCompass, so this branch works only when that is
                    // the registered implementation.
                    QiblaCompass qiblaCompass = (QiblaCompass) compassListener;
                    // Values 0 and 1 make the warning visible, 2 and 3 set it to GONE, and any
                    // other value leaves it unchanged. For example, 1 shows it and 3 removes it
                    // from the layout.
                    if (intValue == 0 || intValue == 1) {
                        View view = qiblaCompass.calibrationWarning;
                        if (view != null) {
                            view.setVisibility(View.VISIBLE);
                            return;
                        }
                        // calibrationWarning is late-initialised, so a value arriving before it is
                        // set throws.
                        Intrinsics.throwUninitializedPropertyAccessException("calibrationWarning");
                        throw null;
                    } else if (intValue == 2 || intValue == 3) {
                        View view2 = qiblaCompass.calibrationWarning;
                        if (view2 != null) {
                            view2.setVisibility(View.GONE);
                            return;
                        }
                        Intrinsics.throwUninitializedPropertyAccessException("calibrationWarning");
                        throw null;
                    }
                } else {
                    return;
                }
                break;
        }
    }
}
