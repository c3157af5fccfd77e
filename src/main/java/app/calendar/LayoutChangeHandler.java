/*
 * Acts once, on the next layout change: kind chooses the action, and source and target are cast to
 * different types for each kind. Each branch removes the listener before doing anything else, so
 * later layout passes do nothing. Kind 0 sets a calendar fragment's bottom sheet peek height, kind
 * 1 makes a sundial fragment's frame and date views visible, and any other kind starts a postponed
 * enter transition.
 */
package app.calendar;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.FrameLayout;

import androidx.constraintlayout.widget.ConstraintLayout;

import app.animation.AnimatedFragment;
import app.animation.DelayedAction;

import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.welredex.islamprayertime.fragment.FragmentCalendar;
import com.welredex.islamprayertime.fragment.FragmentSundial;

public final class LayoutChangeHandler
        implements View.OnLayoutChangeListener
{
    public final int kind;
    public final Object source;
    public final Object target;

    public LayoutChangeHandler(int kind, Object source, Object target)
    {
        this.kind = kind;
        this.source = source;
        this.target = target;
    }

    @Override
    public final void onLayoutChange(View view, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom)
    {
        switch (kind)
        {
            case 0:
            {
                view.removeOnLayoutChangeListener(this);
                FragmentCalendar calendar = (FragmentCalendar)source;
                ConstraintLayout bottomSheet = calendar.bottomSheet;
                BottomSheetBehavior behavior = BottomSheetBehavior.from(bottomSheet);
                int height = ((View)target).getHeight();
                View calendarView = calendar.calendarView;
                // The peek covers the space below the calendar view: a 2000-pixel target with the
                // calendar ending at 1200 gives 800. Passing false applies it without animation.
                behavior.setPeekHeight(height - calendarView.getBottom(), false);
                return;
            }

            case 1:
            {
                view.removeOnLayoutChangeListener(this);
                ((FrameLayout)source).setVisibility(View.VISIBLE);
                FragmentSundial sundial = (FragmentSundial)target;
                View hijriDateView = sundial.textViewHijriDate;
                hijriDateView.setVisibility(View.VISIBLE);
                View gregorianDateView = sundial.textViewGregorianDate;
                gregorianDateView.setVisibility(View.VISIBLE);
                return;
            }

            default:
                view.removeOnLayoutChangeListener(this);
                // Without a saved-state bundle the transition starts at once; with one, a
                // DelayedAction for the target is posted to the main thread 250 ms later.
                if((Bundle)source == null)
                {
                    ((AnimatedFragment)target).startPostponedEnterTransition();
                } else
                {
                    new Handler(Looper.getMainLooper()).postDelayed(new DelayedAction((AnimatedFragment)target, 0), 250L);
                }
                return;
        }
    }

}
