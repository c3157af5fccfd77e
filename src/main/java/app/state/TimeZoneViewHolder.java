/*
 * Holds the five text views of one time zone row and the item last bound to it. Clicks on the row
 * go through a ClickHandler with mode 6 and the shared TimeZoneListHolder.
 */
package app.state;

import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import app.calendar.ClickHandler;

import com.welredex.islamprayertime.R;

public final class TimeZoneViewHolder extends RecyclerView.ViewHolder {
    public final TextView exemplarNameView;
    public final TextView idView;
    public final TextView nameView;
    public final TextView offsetView;
    public final TextView timeView;
    /**
     * Assigned by TimeZoneAdapter.onBindViewHolder before the texts are set; null until the row is
     * first bound.
     */
    public TimeZoneItem item;

    public TimeZoneViewHolder(View view, TimeZoneListHolder onItemClickListener) {
        super(view);
        // The five lookups run once per inflated row, so binding a recycled row only sets text and
        // does not search the view tree again.
        exemplarNameView = (TextView) view.findViewById(R.id.textview_time_zone_exemplar_name);
        nameView = (TextView) view.findViewById(R.id.textview_time_zone_name);
        timeView = (TextView) view.findViewById(R.id.textview_time_zone_time);
        idView = (TextView) view.findViewById(R.id.textview_time_zone_id);
        offsetView = (TextView) view.findViewById(R.id.textview_time_zone_offset);
        view.setOnClickListener(new ClickHandler(6, onItemClickListener, this));
    }
}
