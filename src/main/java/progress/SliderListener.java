package progress;

import android.view.View;

import com.google.android.material.slider.Slider;
import com.welredex.prayerlibrary.ui.CustomDragSwitch;
import com.welredex.prayerlibrary.ui.event.EventActivity;
import com.welredex.prayerlibrary.ui.event.EventActivityTest;
import com.welredex.settings.settingsview.SettingsViewWithSlider;

import eventslide.EventSlideButtonListener;

import app.core.n_2;

import app.coroutine.f_2;

import app.settings2.OnFloatValueListener;

/**
 * One listener serves two views. Kind 0 casts view to CustomDragSwitch and any other kind casts it
 * to SettingsViewWithSlider. A view that does not match its kind throws ClassCastException on the
 * first event.
 */
public final class SliderListener implements w6.b_2 {
    public final View view;
    public final int kind;

    public SliderListener(View view, int kind) {
        this.view = view;
        this.kind = kind;
    }

    /**
     * For kind 0 the bounds are strict: a value of exactly 35 or 65 stays within the band and
     * changes nothing.
     */
    public final void a(Slider slider) {
        switch (kind) {
            case 0:
                f_2.j(slider, "slider");
                CustomDragSwitch customDragSwitch = (CustomDragSwitch) view;
                // Moved away from the centre: snap back, disable and stop listening
                if (customDragSwitch.getValue() > 65f || customDragSwitch.getValue() < 35f) {
                    customDragSwitch.setValue(50f);
                    customDragSwitch.setEnabled(false);
                    customDragSwitch.J.remove(this);
                }
                break;
            default:
                f_2.j(slider, "slider");
        }
    }

    /**
     * For kind 0 a release counts as a finished slide only above 90 or below 10. A value of
     * exactly 10 or 90 snaps back to 50.
     */
    public final void b(Slider slider) {
        switch (kind) {
            case 0:
                f_2.j(slider, "slider");
                CustomDragSwitch customDragSwitch = (CustomDragSwitch) view;
                // Dragged to either end: run the slide action, otherwise snap back to the centre
                if (customDragSwitch.getValue() > 90f || customDragSwitch.getValue() < 10f) {
                    SlideButtonListener slideButtonListener = customDragSwitch.slideButtonListener;
                    // If no slideButtonListener is set, a slide to either end is not reset and the
                    // thumb stays where it was released.
                    if (slideButtonListener != null) {
                        EventSlideButtonListener eventListener = (EventSlideButtonListener) slideButtonListener;
                        int listenerKind = eventListener.kind;
                        n_2 host = eventListener.host;
                        // The host cast must match the listener's kind. Kind 0 sends the dismiss
                        // action before finishing; other kinds only finish.
                        switch (listenerKind) {
                            case 0:
                                EventActivity activity = (EventActivity) host;
                                activity.sendAction("NOTIFICATION_ACTION_DISMISS");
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
            // Other kinds pass the released value on as the upper value. Nothing happens if no
            // valueListener is set.
            default:
                f_2.j(slider, "slider");
                SettingsViewWithSlider settingsViewWithSlider = (SettingsViewWithSlider) view;
                OnFloatValueListener onFloatValueListener = settingsViewWithSlider.valueListener;
                if (onFloatValueListener != null)
                    onFloatValueListener.onUpperValueChanged(slider.getValue());
        }
    }
}
