/*
 * Filters a list adapter's items by the typed text. performFiltering, which Filter runs off the
 * main thread, builds new items whose text carries the coloured match. publishResults then hands
 * those items to the same adapter. Mode 1 treats the adapter as a RegionAdapter. Any other mode
 * treats it as a TimeZoneAdapter.
 */
package filtering;

import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.widget.Filter;

import app.state.RegionAdapter;
import app.state.TimeZoneAdapter;
import app.state.TimeZoneItem;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import kotlin.Pair;

/**
 * Filters a list adapter's full item list by the typed text, ignoring case, and marks the matching
 * part in the adapter's colour. Mode 1 filters region rows by name, mode 2 time-zone rows by place.
 */
public final class ListFilter extends Filter {
    /**
     * Cast to RegionAdapter or TimeZoneAdapter according to mode, so the two must match.
     */
    public final Object adapter;
    public final int mode;

    public ListFilter(Object adapter, int mode) {
        this.adapter = adapter;
        this.mode = mode;
    }

    @Override
    protected FilterResults performFiltering(CharSequence constraint) {
        // A null constraint becomes "". Trimming and lower-casing make "  LON " and "lon" match
        // alike.
        String query = constraint == null ? "" : constraint.toString().trim().toLowerCase(Locale.getDefault());
        List<Object> matches = new ArrayList<>();
        if (mode == 1) {
            RegionAdapter regions = (RegionAdapter) adapter;
            // Always filters the adapter's full items list, not the rows shown now, so deleting
            // characters widens the result again.
            for (Object item : regions.items) {
                Pair region = (Pair) item;
                // The adapter's kind field supplies the highlight colour.
                Spannable name = highlight(region.getSecond().toString(), query, regions.kind);
                if (name != null) {
                    matches.add(new Pair(region.getFirst(), name));
                }
            }
        } else {
            TimeZoneAdapter zones = (TimeZoneAdapter) adapter;
            for (Object item : zones.items) {
                TimeZoneItem zone = (TimeZoneItem) item;
                Spannable place = highlight(zone.exemplarName.toString(), query, zones.kind);
                if (place != null) {
                    // The item is copied field by field, with only the place text swapped for its
                    // highlighted form.
                    matches.add(new TimeZoneItem(zone.id, zone.displayName, zone.displayTime, zone.offset, place));
                }
            }
        }
        FilterResults results = new FilterResults();
        results.values = matches;
        results.count = matches.size();
        return results;
    }

    @Override
    protected void publishResults(CharSequence constraint, FilterResults results) {
        // publishResults receives the list that performFiltering stored, which holds only rows
        // built there.
        List<Object> matches = (List<Object>) results.values;
        if (mode == 1) {
            ((RegionAdapter) adapter).submitList(matches);
        } else {
            ((TimeZoneAdapter) adapter).submitList(matches);
        }
    }

    /** The text with its first match of the query coloured, or null without a match. */
    private static Spannable highlight(String text, String query, int color) {
        // An empty query is found at index 0, so with no text every row matches unmarked.
        int start = text.toLowerCase(Locale.getDefault()).indexOf(query);
        if (start < 0) {
            return null;
        }
        SpannableString spannable = new SpannableString(text);
        // Example: query "lon" in "London" gives start 0 and colours characters 0 to 3.
        if (!query.isEmpty()) {
            spannable.setSpan(new ForegroundColorSpan(color), start, start + query.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        return spannable;
    }
}
