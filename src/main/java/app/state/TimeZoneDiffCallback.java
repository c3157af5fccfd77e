/*
 * Decides how the list adapters match rows between two submitted lists. Reference identity decides
 * whether two rows are the same item, and a comparison of label text decides whether a matched row
 * must be redrawn.
 */
package app.state;

import androidx.recyclerview.widget.DiffUtil;

import kotlin.Pair;
import kotlin.jvm.internal.Intrinsics;

/**
 * Diff rules for both list adapters. Kind 0 compares region Pair rows, and any other kind
 * compares TimeZoneItem rows.
 */
public final class TimeZoneDiffCallback extends DiffUtil.ItemCallback {
    public final int kind;

    public TimeZoneDiffCallback(int kind) {
        this.kind = kind;
    }

    @Override
    public boolean areItemsTheSame(Object oldItem, Object newItem) {
        // TimeZoneItem rows are the same only when they are the same object, so an equal but newly
        // built item counts as a new row.
        if (this.kind != 0) {
            if (((TimeZoneItem) oldItem) == ((TimeZoneItem) newItem)) {
                return true;
            }
            return false;
        }
        // Region rows compare their second elements by reference, not equals, so two separate but
        // equal label objects count as different rows.
        if (((Pair) oldItem).getSecond() == ((Pair) newItem).getSecond()) {
            return true;
        }
        return false;
    }

    @Override
    public boolean areContentsTheSame(Object oldItem, Object newItem) {
        switch (this.kind) {
            case 0:
                Pair soundSelection = (Pair) oldItem;
                String oldLabel = soundSelection.getSecond().toString();
                Pair soundSelection2 = (Pair) newItem;
                return Intrinsics.areEqual(oldLabel, soundSelection2.getSecond().toString());
            default:
                TimeZoneItem tz = (TimeZoneItem) oldItem;
                TimeZoneItem otherTz = (TimeZoneItem) newItem;
                // exemplarName is a Spannable; comparing its toString text ignores spans, so a row
                // whose only change is styling counts as unchanged.
                return Intrinsics.areEqual(tz.exemplarName.toString(), otherTz.exemplarName.toString());
        }
    }
}
