/*
 * Stores the host activity and the kind that select the slide action.
 */
package eventslide;

import androidx.appcompat.app.AppCompatActivity;

import progress.SlideButtonListener;

/**
 * The slide action of an alarm screen; SliderListener runs it by kind: 0 = EventActivity
 * (dismiss the alarm and close), any other = EventActivityTest (close).
 */
public final class EventSlideButtonListener implements SlideButtonListener {
    /**
     * Cast to EventActivity or EventActivityTest by kind when the slide runs.
     */
    public final AppCompatActivity host;
    public final int kind;

    public EventSlideButtonListener(AppCompatActivity host, int kind) {
        this.host = host;
        this.kind = kind;
    }
}
