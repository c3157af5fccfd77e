/*
 * Runs two kinds of Material slider touch handling from one class, and kind picks which one. With
 * kind 0 the view is a CustomDragSwitch used as a slide control that rests at 50. Releasing it
 * past either end runs the host activity's dismiss or close path, and any shorter drag snaps it
 * back to 50. With any other kind the view is a SettingsViewWithSlider, and the slider's value at
 * release goes to its upper-value listener. The view passed in must match the kind, because each
 * branch casts it without checking.
 */
package progress;

import android.view.View;

import com.google.android.material.slider.Slider;
import com.welredex.prayerlibrary.ui.CustomDragSwitch;
import com.welredex.prayerlibrary.ui.event.EventActivity;
import com.welredex.prayerlibrary.ui.event.EventActivityTest;
import com.welredex.settings.settingsview.SettingsViewWithSlider;

import eventslide.EventSlideButtonListener;

import androidx.appcompat.app.AppCompatActivity;

import kotlin.jvm.internal.Intrinsics;

import app.settings2.OnFloatValueListener;

public final class SliderListener implements Slider.OnSliderTouchListener {
    public final View view;
    /**
     * 0 selects the drag-switch branch in both callbacks; every other value selects the
     * settings-slider branch.
     */
    public final int kind;

    public SliderListener(View view, int kind) {
        this.view = view;
        this.kind = kind;
    }

    @Override
    public final void onStartTrackingTouch(Slider slider) {
        switch (kind) {
            case 0:
                // Rejects a null slider before the view is cast.
                Intrinsics.checkNotNullParameter(slider, "slider");
                CustomDragSwitch customDragSwitch = (CustomDragSwitch) view;
                // Moved away from the centre: snap back, disable and stop listening
                if (customDragSwitch.getValue() > 65f || customDragSwitch.getValue() < 35f) {
                    // Example: a touch that begins with the thumb left at 70 resets it to 50,
                    // disables the switch and detaches this listener, so later touches on it reach
                    // neither callback here. A start at exactly 65 or 35 is left alone.
                    customDragSwitch.setValue(50f);
                    customDragSwitch.setEnabled(false);
                    // Removed after the slider has finished calling its listeners, which it does
                    // over the same list.
                    customDragSwitch.post(() -> customDragSwitch.removeOnSliderTouchListener(this));
                }
                break;
            default:
                Intrinsics.checkNotNullParameter(slider, "slider");
        }
    }

    @Override
    public final void onStopTrackingTouch(Slider slider) {
        switch (kind) {
            case 0:
                Intrinsics.checkNotNullParameter(slider, "slider");
                CustomDragSwitch customDragSwitch = (CustomDragSwitch) view;
                // Dragged to either end: run the slide action, otherwise snap back to the centre
                if (customDragSwitch.getValue() > 90f || customDragSwitch.getValue() < 10f) {
                    // Reached only for a release above 90 or below 10, so a release at exactly 90
                    // snaps back while 95 runs the action. With no slide listener set, a release
                    // at the end does nothing and the thumb stays where it was.
                    SlideButtonListener slideButtonListener = customDragSwitch.slideButtonListener;
                    if (slideButtonListener != null) {
                        // The stored listener is cast to EventSlideButtonListener, and its own
                        // kind picks the host type. Kind 0 means an EventActivity that broadcasts
                        // the dismiss action first. Any other kind means an EventActivityTest that
                        // only removes its task.
                        EventSlideButtonListener eventListener = (EventSlideButtonListener) slideButtonListener;
                        int listenerKind = eventListener.kind;
                        AppCompatActivity host = eventListener.host;
                        switch (listenerKind) {
                            case 0:
                                EventActivity activity = (EventActivity) host;
                                activity.sendActionBroadcast("NOTIFICATION_ACTION_DISMISS");
                                // The broadcast is sent before the task is removed.
                                activity.finishAndRemoveTask();
                                break;
                            default:
                                ((EventActivityTest) host).finishAndRemoveTask();
                                break;
                        }
                    }
                }
                else {
                    customDragSwitch.setValue(50f);
                }
                break;
            default:
                Intrinsics.checkNotNullParameter(slider, "slider");
                SettingsViewWithSlider settingsViewWithSlider = (SettingsViewWithSlider) view;
                // Only the value at the moment of release is reported, not intermediate positions.
                // A null listener drops it.
                OnFloatValueListener onFloatValueListener = settingsViewWithSlider.settingsSliderListener;
                if (onFloatValueListener != null)
                    onFloatValueListener.onUpperValueChanged(slider.getValue());
        }
    }
}
