/*
 * Adds vertical gaps around list rows: a larger top gap for the first row, a smaller one for the
 * rest, and extra bottom space under the last row only.
 */
package app.calendar;

import android.graphics.Rect;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

public final class ItemSpacingDecoration extends RecyclerView.ItemDecoration {
    public final int verticalSpacing;
    public final int bottomSpacing;

    public ItemSpacingDecoration(int verticalSpacing, int bottomSpacing) {
        this.verticalSpacing = verticalSpacing;
        this.bottomSpacing = bottomSpacing;
    }

    @Override
    public final void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        outRect.left = 0;
        outRect.right = 0;
        // only the last item gets space below it
        outRect.bottom = parent.getChildAdapterPosition(view) == state.getItemCount() + (-1) ? this.bottomSpacing : 0;
        // The top gap is four spacing units for adapter position 0 and two for any other row; with
        // spacing 8 that is 32 and 16.
        int i = parent.getChildAdapterPosition(view) == 0 ? this.verticalSpacing * 4 : this.verticalSpacing * 2;
        outRect.top = i;
    }
}
