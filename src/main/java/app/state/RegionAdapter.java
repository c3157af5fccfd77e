/*
 * Shows region rows in a RecyclerView list, where each item is a Pair whose second element is the
 * label shown. Rows are diffed by TimeZoneDiffCallback kind 0 and searched through a ListFilter
 * built with this adapter. Each inflated row gets a RegionViewHolder that shares the adapter's
 * RegionListHolder for clicks.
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

import kotlin.Pair;

import java.util.ArrayList;

public final class RegionAdapter extends ListAdapter implements Filterable {
    public final int kind;
    public final ListFilter filter;
    public ArrayList items;
    public final RegionListHolder listener;

    @Override
    public Filter getFilter() {
        return filter;
    }

    public RegionAdapter(int kind, RegionListHolder listener1) {
        super(new TimeZoneDiffCallback(0));
        this.kind = kind;
        this.listener = listener1;
        items = new ArrayList();
        // The filter is given this adapter and mode 1 only after listener and items are assigned,
        // so every field it could read is already set.
        filter = new ListFilter(this, 1);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        View view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.list_item_region, viewGroup, false);
        return new RegionViewHolder(view, this.listener);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        RegionViewHolder regionViewHolder = (RegionViewHolder) holder;

        Object item = getItem(position);

        Pair regionEntry = (Pair) item;
        // The holder keeps a copy of the entry with its label turned into a String by toString,
        // and that copy is what a click on the row works with.
        regionViewHolder.selectedRegion = new Pair(regionEntry.getFirst(), regionEntry.getSecond().toString());
        regionViewHolder.nameView.setText((CharSequence) regionEntry.getSecond());
    }
}
