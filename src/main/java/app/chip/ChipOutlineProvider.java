/*
 * Gives a chip's view the outline of its chip drawable, which the view system uses for shadows and
 * clipping.
 */
package app.chip;

import android.graphics.Outline;
import android.view.View;
import android.view.ViewOutlineProvider;

import com.google.android.material.chip.Chip;

import app.chip.f_2;

public final class ChipOutlineProvider extends ViewOutlineProvider {
    public final Chip chip;

    public ChipOutlineProvider(Chip chip) {
        this.chip = chip;
    }

    @Override // android.view.ViewOutlineProvider
    public final void getOutline(View view, Outline outline) {
        f_2 chipDrawable = this.chip.B;
        // Without a drawable, the outline is made fully transparent (alpha 0), so it casts no
        // shadow.
        if (chipDrawable == null) {
            outline.setAlpha(0.0f);
        } else {
            chipDrawable.getOutline(outline);
        }
    }
}
