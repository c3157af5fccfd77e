/*
 * Wraps an item view in a holder with no bound views; the view type is ignored.
 */
package app.calendar;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

public final class PlaceholderViewHolder extends RecyclerView.ViewHolder {
    public PlaceholderViewHolder(View view, int viewType) {
        super(view);
    }
}
