/*
 * Exposes a chip to accessibility services as up to two virtual views: id 0 for the chip body and
 * id 1 for its close icon. Hit-testing, listing, node filling, click handling and focus changes
 * each branch on that id. They read the chip's drawable flags, bounds helpers and close-icon
 * listener. Id 1 exists only when chip.d() is true, the drawable's h0 flag is set and a close-icon
 * listener is attached.
 */
package app.chip;

import android.content.Context;
import android.graphics.Rect;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import com.google.android.material.chip.Chip;
import com.welredex.islamprayertime.R;

import java.util.ArrayList;

import app.chip.f_2;

import r0.g_2;
import r0.m_2;

public final class ChipAccessibilityHelper extends y0.b_2 {
    public final Chip chip;

    public ChipAccessibilityHelper(Chip chip, Chip chip2) {
        super(chip2);
        this.chip = chip;
    }

    @Override // y0.b_2
    public final int n(float x, float y) {
        Rect rect = Chip.T;
        Chip chip = this.chip;
        // A point maps to id 1 only inside the rectangle from Chip.a while chip.d() holds; every
        // other point counts as the chip body.
        if (!chip.d() || !Chip.a(chip).contains(x, y)) {
            return 0;
        }
        return 1;
    }

    @Override // y0.b_2
    public final void o(ArrayList list) {
        boolean hasCloseIcon;
        // Id 0 is always listed first; for example, a chip whose drawable has h0 set but no
        // listener in E lists just [0].
        list.add(0);
        Rect rect = Chip.T;
        Chip chip = this.chip;
        if (chip.d()) {
            f_2 chipDrawable = chip.B;
            if (chipDrawable == null || !chipDrawable.h0) {
                hasCloseIcon = false;
            } else {
                hasCloseIcon = true;
            }
            if (hasCloseIcon) {
                if (chip.E != null) {
                    list.add(1);
                    return;
                }
                return;
            }
        }
    }

    @Override // y0.b_2
    public final boolean s(int virtualViewId, int action, Bundle bundle) {
        boolean handled = false;
        // Only action 16, the click action, is handled; any other action returns false.
        if (action != 16) {
            return false;
        }
        Chip chip = this.chip;
        if (virtualViewId == 0) {
            // The body delegates to the view's own click handling and returns its result.
            return chip.performClick();
        }
        if (virtualViewId == 1) {
            // The click sound plays even when no listener is set, so it does not depend on the
            // returned value.
            chip.playSoundEffect(0);
            View.OnClickListener onClickListener = chip.E;
            if (onClickListener != null) {
                onClickListener.onClick(chip);
                handled = true;
            }
            if (chip.P) {
                chip.O.x(1, 1);
            }
            // True only if a close-icon listener actually ran.
            return handled;
        }
        return false;
    }

    @Override // y0.b_2
    public final void t(m_2 node) {
        boolean checkable;
        Chip chip = this.chip;
        f_2 chipDrawable = chip.B;
        // The checkable flag comes from the drawable's n0 field and is false when the chip has no
        // drawable.
        if (chipDrawable != null && chipDrawable.n0) {
            checkable = true;
        } else {
            checkable = false;
        }
        node.a.setCheckable(checkable);
        node.a.setClickable(chip.isClickable());
        node.h(chip.getAccessibilityClassName());
        node.a.setText(chip.getText());
    }

    @Override // y0.b_2
    public final void u(int virtualViewId, m_2 node) {
        CharSequence label;
        if (virtualViewId == 1) {
            Chip chip = this.chip;
            CharSequence closeIconContentDescription = chip.getCloseIconContentDescription();
            // A set content description wins; otherwise the label is built from the chip text, or
            // from an empty string when the text is empty.
            if (closeIconContentDescription != null) {
                node.i(closeIconContentDescription);
            } else {
                CharSequence text = chip.getText();
                Context context = chip.getContext();
                Object[] objArr = new Object[1];
                if (!TextUtils.isEmpty(text)) {
                    label = text;
                } else {
                    label = "";
                }
                objArr[0] = label;
                // The formatted result is trimmed, so an empty chip text leaves no stray
                // whitespace around the label.
                node.i(context.getString(R.string.mtrl_chip_close_icon_content_description, objArr).trim());
            }
            // The icon node takes its bounds from Chip.b and the chip's enabled state, and gets
            // the action g_2.e added.
            node.a.setBoundsInParent(Chip.b(chip));
            node.b(g_2.e);
            node.a.setEnabled(chip.isEnabled());
            return;
        }
        // Every other id, including 0, gets an empty description and the bounds held in Chip.T.
        node.i("");
        node.a.setBoundsInParent(Chip.T);
    }

    @Override // y0.b_2
    public final void v(int virtualViewId, boolean active) {
        if (virtualViewId == 1) {
            Chip chip = this.chip;
            // Only the close icon keeps this flag; refreshDrawableState makes the chip recompute
            // its drawable state with the new value.
            chip.J = active;
            chip.refreshDrawableState();
        }
    }
}
