package app.util;

import java.util.ArrayList;
import java.util.List;

/**
 * A cursor-like state object for iterating over a list of items.
 */
public final class ListCursor {

    /** The list being iterated. */
    public final List items;

    /** The current position in the items. */
    public int index;

    /** Creates a cursor over a new empty list, starting at index 128. */
    public ListCursor() {
        items = new ArrayList<>();
        index = 128;
    }

    /**
     * Stores the given list itself rather than a copy, and leaves index at 0, so hasNext is true
     * exactly while the list has items.
     */
    public ListCursor(ArrayList items) {
        this.items = items;
    }

    /**
     * Whether the cursor has not yet reached the end of the items.
     */
    public final boolean hasNext() {
        return index < items.size();
    }
}
