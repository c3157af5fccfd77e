package app.animation;

import app.calendar.LayoutChangeHandler;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;

import androidx.fragment.app.Fragment;

import java.util.WeakHashMap;

import app.coroutine.f_2;

import app.viewsupport.ViewLayout;
import app.viewsupport.ViewListeners;
import app.viewsupport.ViewSupport;

public abstract class AnimatedFragment extends Fragment {
    public static final int TRANSITION_NONE = 0;

    public abstract void finishTransition();

    /**
     * If the animation cannot be loaded, the transition is finished at once and a platform
     * animation is returned in its place.
     */
    public final Animation onCreateAnimation(int transit, boolean enter, int nextAnim) {
        try {
            Animation loadAnimation = AnimationUtils.loadAnimation(requireContext(), nextAnim);
            loadAnimation.setAnimationListener(new AnimationEndListener(enter, this));
            return loadAnimation;
        } catch (Exception e) {
            finishTransition();
            Animation loadAnimation2 = AnimationUtils.loadAnimation(getContext(), 17432576);
            f_2.i(loadAnimation2, "loadAnimation(...)");
            return loadAnimation2;
        }
    }

    public void onViewCreated(View view, Bundle bundle) {
        f_2.j(view, "view");
        // Only a fresh creation, with a null bundle, postpones the enter transition.
        if (bundle == null) {
            postponeEnterTransition();
        }
        app.callbacks.ViewCallback callback = new app.callbacks.ViewCallback(7);
        WeakHashMap weakHashMap = ViewSupport.viewMap;
        ViewListeners.setListener(view, callback);
        // While layout is pending, the layout listener takes over. Otherwise a fresh view starts
        // at once, and a restored one finishes after 250 ms on the main thread.
        if (!ViewLayout.isLaidOut(view) || view.isLayoutRequested()) {
            view.addOnLayoutChangeListener(new LayoutChangeHandler(2, bundle, this));
        } else if (bundle == null) {
            startPostponedEnterTransition();
        } else {
            new Handler(Looper.getMainLooper()).postDelayed(new DelayedAction(this, 0), 250);
        }
    }
}
