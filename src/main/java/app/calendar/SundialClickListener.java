/*
 * Handles two kinds of click on the sundial screen, chosen by the value given at construction.
 */
package app.calendar;

import android.view.View;

import com.welredex.islamprayertime.fragment.FragmentSundial;

import calendar.CalendarDialogFragment;
import app.prayer3.HomeViewModel;

public final class SundialClickListener implements View.OnClickListener {
    public final int x;
    public final FragmentSundial fragment;

    public SundialClickListener(FragmentSundial fragmentSundial, int i) {
        this.x = i;
        this.fragment = fragmentSundial;
    }

    @Override
    public final void onClick(View view) {
        int x = this.x;
        FragmentSundial fragment = this.fragment;
        // 0 sends a Unit event to the view model's sundial channel; any other value opens a new
        // calendar dialog on the fragment's child fragment manager under a fixed tag.
        switch (x) {
            case 0:
                HomeViewModel viewModel = fragment.getViewModel();
                kotlin.Unit unit = kotlin.Unit.INSTANCE;
                viewModel.getSundialClicked().send(unit);
                return;
            default:
                new CalendarDialogFragment().show(fragment.getChildFragmentManager(), "TAG_CALENDAR_DIALOG_FRAGMENT");
                return;
        }
    }
}
