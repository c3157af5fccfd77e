package app.state;

import android.widget.Filterable;

import androidx.appcompat.widget.SearchView;
import androidx.recyclerview.widget.ListAdapter;

/**
 * Filters a list adapter by the search text as it is typed; the position tells the lists apart.
 */
public final class IndexedAdapterRef implements SearchView.OnQueryTextListener {
    public final int position;
    public final ListAdapter adapter;

    public IndexedAdapterRef(ListAdapter adapter, int position) {
        this.position = position;
        this.adapter = adapter;
    }

    @Override
    public boolean onQueryTextChange(String newText) {
        ((Filterable) adapter).getFilter().filter(newText);
        return true;
    }

    @Override
    public boolean onQueryTextSubmit(String query) {
        return false;
    }
}
