/*
 * Blocks manual scrolling of the alarm screen's background.
 */
package event;

import android.annotation.SuppressLint;
import android.view.MotionEvent;
import android.view.View;

/** Consumes every touch so the alarm screen's background cannot be scrolled by hand. */
public final class ScrollTouchListener implements View.OnTouchListener {
    @SuppressLint("ClickableViewAccessibility")
    @Override
    public boolean onTouch(View view, MotionEvent event) {
        // Returning true consumes every event, so the scroll view's own touch handling never
        // receives it.
        return true;
    }
}
