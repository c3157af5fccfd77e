/*
 * Reacts to a typeface load in one of two modes chosen by type. Mode 0 re-applies a chip's text
 * when the font arrives. Any other mode sets a text helper's e flag and calls a() on the delegate
 * returned by its f.get(), if there is one.
 */
package app.chip;

import android.graphics.Typeface;

import com.google.android.material.chip.Chip;

import app.chip.f_2;

import o6.i_2;
import o6.j_2;

public final class ChipTypefaceCallback extends h7.b_2 {
    public final int type;
    public final Object value;

    public ChipTypefaceCallback(Object obj, int type) {
        this.type = type;
        this.value = obj;
    }

    @Override // h7.b_2
    public final void k(int reason) {
        switch (this.type) {
            case 0:
                // Mode 0 does nothing in k.
                return;
            default:
                j_2 textHelper = (j_2) this.value;
                // The flag is set even when no delegate is left to notify.
                textHelper.e = true;
                i_2 delegate = (i_2) textHelper.f.get();
                if (delegate != null) {
                    delegate.a();
                    return;
                }
                return;
        }
    }

    @Override // h7.b_2
    public final void l(Typeface typeface, boolean isFallback) {
        int type = this.type;
        Object obj = this.value;
        switch (type) {
            case 0:
                Chip chip = (Chip) obj;
                f_2 chipDrawable = chip.B;
                // The text is set again and layout and redraw are requested, so size and glyphs
                // follow the new typeface; with a1 set, the drawable's b0 text is used instead.
                chip.setText(chipDrawable.a1 ? chipDrawable.b0 : chip.getText());
                chip.requestLayout();
                chip.invalidate();
                return;
            default:
                // A fallback typeface is ignored in this mode, so only the requested font marks
                // the helper; mode 0 handles both.
                if (isFallback) {
                    return;
                }
                j_2 textHelper = (j_2) obj;
                textHelper.e = true;
                i_2 delegate = (i_2) textHelper.f.get();
                if (delegate != null) {
                    delegate.a();
                    return;
                }
                return;
        }
    }
}
