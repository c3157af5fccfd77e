/*
 * Looks up a prayer row's name text, time view and timeline dot once, when the row is created, so
 * each bind only sets values on them. The adapter is kept so binding can compare the row's
 * position with the current item count and pick the bottom dot.
 */
package app.calendar;

import android.view.View;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;

import com.welredex.islamprayertime.R;
import com.welredex.islamprayertime.view.TimeTextView;

public final class PrayerViewHolder extends RecyclerView.ViewHolder {
    public final PrayerListAdapter adapter;
    public final AppCompatTextView titleText;
    public final TimeTextView timeText;
    public final AppCompatImageView dotImage;

    public PrayerViewHolder(PrayerListAdapter adapter, View itemView) {
        super(itemView);
        this.adapter = adapter;
        ConstraintLayout layout = (ConstraintLayout) itemView.findViewById(R.id.layout_list_item_bottom_sheet);
        titleText = (AppCompatTextView) itemView.findViewById(R.id.textview_list_item_bottom_sheet_name);
        // The custom time view, whose AM/PM scale and time the adapter sets on each bind.
        timeText = (TimeTextView) itemView.findViewById(R.id.textview_list_item_bottom_sheet_time);
        dotImage = (AppCompatImageView) itemView.findViewById(R.id.imageview_list_item_bottom_sheet_dot);
    }
}
