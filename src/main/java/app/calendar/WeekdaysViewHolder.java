/*
 * Holds the month header root, cast to a ViewGroup, and the row of weekday labels that the header
 * binder walks to set the names.
 */
package app.calendar;

import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.welredex.islamprayertime.R;

import com.kizitonwose.calendar.view.ViewContainer;

public final class WeekdaysViewHolder extends ViewContainer {
    public final ViewGroup view;
    public final LinearLayout weekdaysLayout;

    public WeekdaysViewHolder(View view) {
        super(view);
        this.view = (ViewGroup) view;
        View layout = view.findViewById(R.id.layout_weekdays);
        weekdaysLayout = (LinearLayout) layout;
    }
}
