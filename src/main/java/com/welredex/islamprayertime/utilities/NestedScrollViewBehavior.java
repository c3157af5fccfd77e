/*
 * Extends the app bar's coordinator behavior so that a drag the app bar absorbed completely is
 * followed by a fling when the nested scroll stops. onNestedPreScroll adds twenty times each
 * qualifying positive dy to a running total and keeps a weak reference to the app bar.
 * onStopNestedScroll hands that total to onNestedFling as the vertical velocity and then clears
 * the shared state. onStartNestedScroll first passes a zero-velocity fling, ahead of the normal
 * start check.
 */
package com.welredex.islamprayertime.utilities;

import android.view.View;

import androidx.coordinatorlayout.widget.CoordinatorLayout;

import com.google.android.material.appbar.AppBarLayout;

import java.lang.ref.WeakReference;

public class NestedScrollViewBehavior extends AppBarLayout.Behavior {

    WeakReference<AppBarLayout> appBarRef;

    int accumulatedScroll;

    int lastDy;

    @Override
    public void onNestedPreScroll(
            CoordinatorLayout coordinatorLayout,
            AppBarLayout child,
            View target,
            int dx,
            int dy,
            int[] consumed
    ) {
        super.onNestedPreScroll(coordinatorLayout, child, target, dx, dy, consumed);

        // Any negative dy discards the pending total, so a reversal in direction cancels the
        // replay.
        if (dy < 0)
            accumulatedScroll = 0;

        // Collect fully consumed upward scrolls so they can be replayed as a fling on stop
        if (
                dy > 0 &&
                consumed[1] == dy &&
                4 < Math.abs(lastDy - dy)
        ) {
            // A weak reference keeps the behavior from holding the app bar alive after its view
            // goes away.
            appBarRef = new WeakReference<>(child);
            // For example, lastDy 3 and dy 12 differ by 9, which is more than 4, so 240 is added;
            // a second dy of 12 differs by 0 and adds nothing.
            accumulatedScroll += dy * 20;
        }
        // Updated on every call, negative dy included, so the next call compares against this one.
        lastDy = dy;
    }

    @Override
    public boolean onStartNestedScroll(
            CoordinatorLayout coordinatorLayout,
            AppBarLayout child,
            View directTargetChild,
            View target,
            int axes
    ) {
        // Stop any running fling before a new scroll starts
        onNestedFling(coordinatorLayout, child, target, 0, 0, false);
        return super.onStartNestedScroll(coordinatorLayout, child, directTargetChild, target, axes);
    }

    @Override
    public void onStopNestedScroll(
            CoordinatorLayout coordinatorLayout,
            AppBarLayout abl,
            View target
    ) {
        // With no total or no reachable app bar, nothing is replayed and the fields are left as
        // they are.
        if (
                accumulatedScroll > 0 &&
                appBarRef != null &&
                appBarRef.get() != null
        ) {
            onNestedFling(
                    coordinatorLayout,
                    appBarRef.get(),
                    target,
                    0,
                    accumulatedScroll,
                    false
            );

            // Reset so the next gesture builds its total from zero.
            accumulatedScroll = 0;
            lastDy = 0;
            appBarRef = null;
        }

        super.onStopNestedScroll(coordinatorLayout, abl, target);
    }
}
