/*
 * Builds a settings row from an inflated layout holding an icon, a title, a label and a divider,
 * and styles it from the SettingsViewWithIcon XML attributes during construction. The position
 * attribute picks a ripple foreground and a card background whose corners match. setEnabled fades
 * the children rather than hiding them. Taps on the whole row go through
 * UiUtils.setDebouncedClickListener to the ActionListener held in clickListener, which can be set
 * or replaced at any time.
 */
package com.welredex.settings.settingsview;

import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.View;

import androidx.appcompat.widget.AppCompatTextView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.content.ContextCompat;

import com.google.android.material.divider.MaterialDivider;
import com.google.android.material.imageview.ShapeableImageView;
import com.welredex.islamprayertime.R;

import app.geo.UiUtils;
import app.settings2.ActionListener;
import app.settings2.SettingsPosition;
import kotlin.Unit;

public final class SettingsViewWithIcon extends ConstraintLayout {
    public final ShapeableImageView iconView;
    public final AppCompatTextView labelView;
    public final AppCompatTextView titleView;
    /**
     * This field is read when a tap happens, not when the listener is registered, so a listener
     * set after construction still gets taps. While it is null, a tap does nothing.
     */
    public ActionListener clickListener;

    public SettingsViewWithIcon(Context context, AttributeSet attrs) {
        super(context, attrs);
        inflate(context, R.layout.settings_view_with_icon, this);
        View findViewById = findViewById(R.id.imageview_settings_view_with_icon);
        this.iconView = (ShapeableImageView) findViewById;
        View findViewById2 = findViewById(R.id.textview_settings_view_with_icon_title);
        this.titleView = (AppCompatTextView) findViewById2;
        View findViewById3 = findViewById(R.id.textview_settings_view_with_icon_label);
        this.labelView = (AppCompatTextView) findViewById3;
        View findViewById4 = findViewById(R.id.divider_settings_view_with_icon);
        MaterialDivider materialDivider = (MaterialDivider) findViewById4;
        // The attribute indexes below follow R.styleable.SettingsViewWithIcon. Every read must
        // finish before the recycle call, because a recycled TypedArray cannot be read again.
        TypedArray obtainStyledAttributes = context.obtainStyledAttributes(attrs, R.styleable.SettingsViewWithIcon);
        this.iconView.setImageDrawable(obtainStyledAttributes.getDrawable(0));
        setTitleText(obtainStyledAttributes.getString(7));
        setLabelText(obtainStyledAttributes.getString(3));
        materialDivider.setVisibility(obtainStyledAttributes.getBoolean(6, true) ? View.VISIBLE : View.GONE);
        // The stored int indexes SettingsPosition.values(), so it must be a valid ordinal. When
        // the attribute is absent it is 0, the first constant, which setPosition draws with the
        // top-corner drawables.
        setPosition(SettingsPosition.values()[obtainStyledAttributes.getInt(5, 0)]);
        // Resources.getColor gets a null theme, so the referenced colors resolve without theme
        // attributes. When unset, the tint falls back to darker_gray and the icon background to
        // transparent.
        setIconTint(obtainStyledAttributes.getResources().getColor(obtainStyledAttributes.getResourceId(2, android.R.color.darker_gray), null));
        setIconBackgroundTint(obtainStyledAttributes.getResources().getColor(obtainStyledAttributes.getResourceId(1, android.R.color.transparent), null));
        obtainStyledAttributes.recycle();
        UiUtils.setDebouncedClickListener(this, 500L, v -> {
            if (clickListener != null) clickListener.onClick();
            return Unit.INSTANCE;
        });
    }

    /**
     * Ordinals 0 to 3 select the top-corner, plain, bottom-corner and all-corner drawables, each
     * with a ripple whose corners match. Ordinal 1 uses a flat color instead of a drawable. Any
     * other ordinal leaves the foreground and background unchanged.
     */
    private final void setPosition(SettingsPosition position) {
        int ordinal = position.ordinal();
        if (ordinal == 0) {
            setForeground(ContextCompat.getDrawable(getContext(), R.drawable.ripple_corners_top));
            setBackgroundResource(R.drawable.background_card_top);
        } else if (ordinal == 1) {
            setForeground(ContextCompat.getDrawable(getContext(), R.drawable.ripple));
            setBackgroundColor(ContextCompat.getColor(getContext(), R.color.new_settings_card_color));
        } else if (ordinal == 2) {
            setForeground(ContextCompat.getDrawable(getContext(), R.drawable.ripple_corners_bottom));
            setBackgroundResource(R.drawable.background_card_bottom);
        } else if (ordinal == 3) {
            setForeground(ContextCompat.getDrawable(getContext(), R.drawable.ripple_corners));
            setBackgroundResource(R.drawable.background_card);
        }
    }

    @Override
    public void setEnabled(boolean z) {
        // The framework enabled state and clickability are kept in step, so a disabled row ignores
        // taps. Each child fades to 35 percent opacity instead of being hidden.
        super.setEnabled(z);
        setClickable(z);
        float f = 1.0f;
        this.iconView.setAlpha(z ? 1.0f : 0.35f);
        this.titleView.setAlpha(z ? 1.0f : 0.35f);
        AppCompatTextView appCompatTextView = this.labelView;
        if (!z) {
            f = 0.35f;
        }
        appCompatTextView.setAlpha(f);
    }

    public final void setIconBackgroundTint(int tint) {
        this.iconView.setBackgroundColor(tint);
    }

    public final void setIconTint(int tint) {
        this.iconView.setImageTintList(ColorStateList.valueOf(tint));
    }

    public final void setLabelText(final String str) {
        // Null and empty strings both hide the label with GONE, so the layout closes the gap
        // instead of leaving blank space.
        this.labelView.setVisibility((str == null || str.length() == 0) ? View.GONE : View.VISIBLE);
        this.labelView.setText(str);
    }

    public final void setTitleText(final String str) {
        this.titleView.setVisibility((str == null || str.length() == 0) ? View.GONE : View.VISIBLE);
        this.titleView.setText(str);
    }

    public final void setSettingsClickListener(ActionListener onClickListener) {
        this.clickListener = onClickListener;
    }
}
