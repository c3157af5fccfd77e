/*
 * Adds vertical gaps around RecyclerView items from one fixed spacing value: every item gets that
 * spacing below it, except the last, which gets four times as much.
 */
package prayer.calculation.ui;

import android.graphics.Rect;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import kotlin.jvm.internal.Intrinsics;

public final class SpacingItemDecoration extends RecyclerView.ItemDecoration {
    public final int spacing;

    public SpacingItemDecoration(int spacing) {
        super();
        this.spacing = spacing;
    }

    @Override
    public final void getItemOffsets(Rect rect, View view, RecyclerView recyclerView, RecyclerView.State state) {
        int width;
        Intrinsics.checkNotNullParameter(rect, "outRect");
        Intrinsics.checkNotNullParameter(view, "view");
        Intrinsics.checkNotNullParameter(recyclerView, "parent");
        Intrinsics.checkNotNullParameter(state, "state");
        // For spacing 8, the last item gets a bottom gap of 32 and every other item 8. The parent
        // must already have an adapter here, since its item count is read.
        if (recyclerView.getChildAdapterPosition(view) == recyclerView.getAdapter().getItemCount() - 1){
            width = this.spacing * 4;
        } else {
            width = this.spacing;
        }
        rect.bottom = width;
        width = this.spacing;
        // Only the first item gets top spacing
        if (recyclerView.getChildAdapterPosition(view) != 0){
            width = 0;
        }
        rect.top = width;
    }
}
