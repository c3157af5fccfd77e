/*
 * Shows time zone rows in a RecyclerView list, where each item is a TimeZoneItem. Rows are diffed
 * by TimeZoneDiffCallback kind 1, which compares exemplar names, and searched through a ListFilter
 * in mode 2. Each inflated row gets a TimeZoneViewHolder that shares the adapter's
 * TimeZoneListHolder for clicks.
 */
package app.state;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Filter;
import android.widget.Filterable;

import androidx.recyclerview.widget.ListAdapter;
import androidx.recyclerview.widget.RecyclerView;

import com.welredex.islamprayertime.R;

import filtering.ListFilter;

import java.util.ArrayList;

public final class TimeZoneAdapter extends ListAdapter implements Filterable {
    public final int kind;
    public final ListFilter filter;
    public ArrayList items;
    public final TimeZoneListHolder listener;

    @Override
    public Filter getFilter() {
        return filter;
    }

    public TimeZoneAdapter(int kind, TimeZoneListHolder listener1) {
        // Any nonzero kind selects the TimeZoneItem rules in the callback, so 1 here pairs it with
        // TimeZoneItem rows.
        super(new TimeZoneDiffCallback(1));
        this.kind = kind;
        this.listener = listener1;
        items = new ArrayList();
        filter = new ListFilter(this, 2);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        View view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.list_item_time_zone, viewGroup, false);

        return new TimeZoneViewHolder(view, this.listener);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        TimeZoneViewHolder timeZoneViewHolder = (TimeZoneViewHolder) holder;
        Object item = getItem(position);
        // The item is stored on the holder before the texts are set, so a click on the row acts on
        // the item it shows. Each of the five fields goes to its own TextView.
        timeZoneViewHolder.item = (TimeZoneItem) item;
        timeZoneViewHolder.nameView.setText(timeZoneViewHolder.item.displayName);
        timeZoneViewHolder.exemplarNameView.setText(timeZoneViewHolder.item.exemplarName);
        timeZoneViewHolder.timeView.setText(timeZoneViewHolder.item.displayTime);
        timeZoneViewHolder.idView.setText(timeZoneViewHolder.item.id);
        timeZoneViewHolder.offsetView.setText(timeZoneViewHolder.item.offset);
    }
}
