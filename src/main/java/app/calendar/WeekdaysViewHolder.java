package app.calendar;

import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.welredex.islamprayertime.R;

import d9.h_2;

/**
 * Header cell. The root is cast to ViewGroup, so the inflated root must be one.
 */
public final class WeekdaysViewHolder extends h_2 {
    public final ViewGroup view;
    public final LinearLayout weekdaysLayout;

    public WeekdaysViewHolder(View view) {
        super(view);
        this.view = (ViewGroup) view;
        View layout = view.findViewById(R.id.layout_weekdays);
        weekdaysLayout = (LinearLayout) layout;
    }
}
