package app.state;

import androidx.appcompat.widget.g3_2;
import androidx.recyclerview.widget.ListAdapter;

/**
 * Pairs a list adapter with a position; both are fixed at construction.
 */
public final class IndexedAdapterRef implements g3_2 {
    public final int position;
    public final ListAdapter adapter;

    public IndexedAdapterRef(ListAdapter adapter, int position) {
        this.position = position;
        this.adapter = adapter;
    }
}
