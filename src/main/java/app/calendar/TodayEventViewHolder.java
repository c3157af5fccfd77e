/*
 * View holder for one of today's event rows. It keeps the event text view and, once at
 * construction, tints the row layout with the adapter's secondary tint and the tab view with its
 * fixed today tint, so binding only has to set the text.
 */
package app.calendar;

import android.view.View;

import androidx.appcompat.widget.AppCompatTextView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;

import com.welredex.islamprayertime.R;

public final class TodayEventViewHolder
        extends RecyclerView.ViewHolder
{
    public final CalendarAdapter adapter;
    public final AppCompatTextView eventTodayText;
    public final View tabView;

    public TodayEventViewHolder(CalendarAdapter adapter, View view)
    {
        super(view);
        this.adapter = adapter;
        eventTodayText = (AppCompatTextView)view.findViewById(R.id.textview_calendar_event_today);
        ConstraintLayout layout = (ConstraintLayout)view.findViewById(R.id.layout_calendar_event_today);
        tabView = view.findViewById(R.id.tab);
        layout.setBackgroundTintList(adapter.secondaryTint);
        tabView.setBackgroundTintList(adapter.todayTint);
    }
}
