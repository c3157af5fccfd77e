/*
 * Base for fragments that report the end of their entry transition through the abstract
 * finishTransition. An entering animation calls it when it ends through AnimationEndListener, and
 * a failed animation load calls it at once. On view creation, a fresh view postpones its enter
 * transition until its first layout and then starts it. A restored view (non-null bundle) gets
 * finishTransition 250 ms later through DelayedAction instead. The root view is also padded by the
 * system bar insets.
 */
package app.animation;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;

import androidx.core.graphics.Insets;
import androidx.core.view.ViewCompat;
import androidx.core.view.WindowInsetsCompat;
import androidx.fragment.app.Fragment;

import kotlin.jvm.internal.Intrinsics;

public abstract class AnimatedFragment extends Fragment {
    public static final int TRANSITION_NONE = 0;

    public abstract void finishTransition();

    /**
     * Loads nextAnim and attaches a listener that calls finishTransition at its end only when
     * enter is true. If loading throws, the transition is finished at once and a fallback
     * animation resource is returned, so a non-null animation is still handed back.
     */
    public final Animation onCreateAnimation(int transit, boolean enter, int nextAnim) {
        try {
            Animation loadAnimation = AnimationUtils.loadAnimation(requireContext(), nextAnim);
            loadAnimation.setAnimationListener(new AnimationEndListener(enter, this));
            return loadAnimation;
        } catch (Exception e) {
            finishTransition();
            Animation loadAnimation2 = AnimationUtils.loadAnimation(getContext(), 17432576);
            Intrinsics.checkNotNullExpressionValue(loadAnimation2, "loadAnimation(...)");
            return loadAnimation2;
        }
    }

    public void onViewCreated(View view, Bundle bundle) {
        Intrinsics.checkNotNullParameter(view, "view");
        // Only a fresh creation postpones the transition, and each fresh path below then calls
        // startPostponedEnterTransition.
        if (bundle == null) {
            postponeEnterTransition();
        }
        // The screen is padded by the system bars' insets.
        ViewCompat.setOnApplyWindowInsetsListener(view, (v, insets) -> {
            Insets bars = insets.getInsets(WindowInsetsCompat.Type.systemBars());
            // Example: a 24 px status bar and a 48 px navigation bar give top padding 24 and
            // bottom padding 48.
            v.setPadding(bars.left, bars.top, bars.right, bars.bottom);
            return insets;
        });
        // An unlaid view, or one with a layout pending, waits for its next layout so the
        // transition starts at real size. Otherwise no further layout may come, so it acts now.
        if (!ViewCompat.isLaidOut(view) || view.isLayoutRequested()) {
            view.addOnLayoutChangeListener(new View.OnLayoutChangeListener() {
                @Override
                public void onLayoutChange(View v, int l, int t, int r, int b, int ol, int ot, int or, int ob) {
                    // One layout pass: a fresh view starts the transition, a restored one finishes
                    // it after 250 ms.
                    v.removeOnLayoutChangeListener(this);
                    if (bundle == null) {
                        startPostponedEnterTransition();
                    } else {
                        new Handler(Looper.getMainLooper()).postDelayed(new DelayedAction(AnimatedFragment.this, 0), 250L);
                    }
                }
            });
        } else if (bundle == null) {
            startPostponedEnterTransition();
        } else {
            new Handler(Looper.getMainLooper()).postDelayed(new DelayedAction(this, 0), 250);
        }
    }
}
