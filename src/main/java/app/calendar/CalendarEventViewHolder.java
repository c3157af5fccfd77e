/*
 * Holds an event row's text views for name, date, day count and day-count label, found once when
 * the row is created.
 */
package app.calendar;

import android.view.View;

import androidx.appcompat.widget.AppCompatTextView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;

import com.welredex.islamprayertime.R;

public final class CalendarEventViewHolder extends RecyclerView.ViewHolder {
    public final CalendarAdapter adapter;
    public final AppCompatTextView nameText;
    public final AppCompatTextView dateText;
    public final AppCompatTextView daysText;
    public final AppCompatTextView daysLabelText;

    public CalendarEventViewHolder(CalendarAdapter calendarAdapter, View view) {
        super(view);
        this.adapter = calendarAdapter;
        View titleLayout = (ConstraintLayout) view.findViewById(R.id.layout_calendar_event_title);
        nameText = (AppCompatTextView) view.findViewById(R.id.textview_calendar_event_next_name);
        dateText = (AppCompatTextView) view.findViewById(R.id.textview_calendar_event_next_date);
        daysText = (AppCompatTextView) view.findViewById(R.id.textview_calendar_event_next_days);
        daysLabelText = (AppCompatTextView) view.findViewById(R.id.textview_calendar_event_next_days_label);
        // The title block's tint comes from the adapter and is set here once per holder, not on
        // each bind, so rebinding the row never changes it.
        titleLayout.setBackgroundTintList(calendarAdapter.primaryTint);
    }
}
