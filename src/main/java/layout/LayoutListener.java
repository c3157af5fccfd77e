/*
 * Centres the alarm screen's background image in its scroll view once layout gives the views their
 * widths.
 */
package layout;

import android.app.Activity;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.HorizontalScrollView;

import com.welredex.prayerlibrary.ui.event.EventActivity;
import com.welredex.prayerlibrary.ui.event.EventActivityTest;

/**
 * Once the alarm screen's background image is laid out, scrolls it to its middle (the image is
 * wider than the screen) and stops listening. Kind 4 = EventActivity, 5 = EventActivityTest.
 */
public final class LayoutListener implements ViewTreeObserver.OnGlobalLayoutListener {
    /**
     * Cast to EventActivity when kind is 4, and to EventActivityTest otherwise.
     */
    public final Activity activity;
    public final int kind;

    public LayoutListener(Activity activity, int kind) {
        this.activity = activity;
        this.kind = kind;
    }

    @Override
    public void onGlobalLayout() {
        View image;
        HorizontalScrollView scrollView;
        if (kind == 4) {
            image = ((EventActivity) activity).imageViewForeground;
            scrollView = ((EventActivity) activity).scrollView;
        } else {
            image = ((EventActivityTest) activity).imageViewForeground;
            scrollView = ((EventActivityTest) activity).scrollView;
        }
        // Removed first so the scroll happens once, not on every later layout pass.
        image.getViewTreeObserver().removeOnGlobalLayoutListener(this);
        // Example: image 1500 px wide in a 1000 px scroll view scrolls to 250. A narrower image
        // stays at 0.
        scrollView.scrollTo(Math.max(0, (image.getWidth() - scrollView.getWidth()) / 2), 0);
    }
}
