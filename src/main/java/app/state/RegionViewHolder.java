/*
 * Holds one region row's label view and the entry last bound to it, and sends clicks on the row
 * through a ClickHandler with mode 5.
 */
package app.state;

import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import app.calendar.ClickHandler;

import com.welredex.islamprayertime.R;

import kotlin.Pair;

public final class RegionViewHolder extends RecyclerView.ViewHolder {
    public final TextView nameView;
    /**
     * Set by RegionAdapter.onBindViewHolder; null until the row is first bound.
     */
    public Pair selectedRegion;

    public RegionViewHolder(View view, RegionListHolder onItemClickListener) {
        super(view);
        nameView = (TextView) view.findViewById(R.id.textview_region_name);
        view.setOnClickListener(new ClickHandler(5, onItemClickListener, this));
    }
}
