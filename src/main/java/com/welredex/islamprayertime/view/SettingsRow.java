/*
 * Builds a settings row with an icon, title, optional label and divider, filled from XML
 * attributes after inflating its own layout. The row's position picks its foreground and
 * background. Clicks go through a 500 ms debounced helper to settingsClickListener, which must be
 * set before the first click. setEnabled dims the content and blocks taps, and the text setters
 * hide empty views.
 */
package com.welredex.islamprayertime.view;

import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.View;

import androidx.annotation.ColorInt;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.content.ContextCompat;

import com.google.android.material.divider.MaterialDivider;
import com.google.android.material.imageview.ShapeableImageView;
import com.welredex.islamprayertime.R;

import app.geo.UiUtils;

import kotlin.Unit;

import view.dots.RowPosition;

import styles.AppStyleables;

public final class SettingsRow extends ConstraintLayout {

    public final ShapeableImageView iconView;
    public final AppCompatTextView titleView;
    public final AppCompatTextView labelView;

    public View.OnClickListener settingsClickListener;

    public SettingsRow(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);

        // Inflates with this view as parent, so the layout's views become children that the
        // findViewById calls below can reach.
        View.inflate(context, R.layout.layout_settings_row, this);

        iconView = findViewById(R.id.imageview_settings_row_icon);
        titleView = findViewById(R.id.textview_settings_row_title);
        labelView = findViewById(R.id.textview_settings_row_label);

        final MaterialDivider divider = findViewById(R.id.divider_settings_row_icon);
        // Attributes are read by index, and missing ones fall back to defaults: divider shown,
        // position ordinal 0, dark gray icon tint and transparent icon background.
        final TypedArray attrArray = context.obtainStyledAttributes(attrs, AppStyleables.SettingsRow);
        iconView.setImageDrawable(attrArray.getDrawable(2));
        setTitleText(attrArray.getString(8));
        setLabelText(attrArray.getString(4));
        divider.setVisibility(attrArray.getBoolean(6, true) ? VISIBLE : GONE);
        // The stored integer must be a valid RowPosition ordinal, or the array lookup throws.
        setPosition(RowPosition.values()[attrArray.getInt(5, 0)]);
        setIconTint(attrArray.getResources().getColor(attrArray.getResourceId(1, android.R.color.darker_gray), null));
        setIconBackgroundTint(attrArray.getResources().getColor(attrArray.getResourceId(0, android.R.color.transparent), null));
        attrArray.recycle();

        // settingsClickListener starts null, so a click before setSettingsClickListener fails
        // here. The lambda returns Unit because the helper takes a Kotlin function.
        UiUtils.setDebouncedClickListener(this, 500L, view -> {
            settingsClickListener.onClick(view);
            return Unit.INSTANCE;
        });
    }

    @Override
    public void setEnabled(boolean enabled) {
        super.setEnabled(enabled);
        // Clickability follows the enabled state, so a disabled row ignores taps while alpha 0.35
        // shows it dimmed.
        setClickable(enabled);
        iconView.setAlpha((enabled) ? 1f : 0.35f);
        titleView.setAlpha((enabled) ? 1f : 0.35f);
        labelView.setAlpha((enabled) ? 1f : 0.35f);
    }

    public final void setIconBackgroundTint(@ColorInt int color) {
        iconView.setBackgroundColor(color);
    }

    public final void setIconTint(@ColorInt int color) {
        iconView.setImageTintList(ColorStateList.valueOf(color));
    }

    public final void setLabelText(@Nullable String text) {
        final AppCompatTextView labelView = this.labelView;

        // Null or empty text hides the label with GONE, so it takes no space in the layout.
        final boolean isInvisible = text == null || text.length() == 0;
        labelView.setVisibility((isInvisible) ? GONE : VISIBLE);
        labelView.setText(text);
    }

    // Ordinals: 0 = top, 1 = middle, 2 = bottom, 3 = single card
    private void setPosition(@NonNull RowPosition rowPosition) {
        final Context context = getContext();

        // Each case pairs a ripple foreground with a matching background, and the middle row uses
        // a plain colour. Any other ordinal leaves both unchanged.
        switch (rowPosition.ordinal()) {
            case 0:
                setForeground(ContextCompat.getDrawable(context, R.drawable.ripple_corners_top));
                setBackgroundResource(R.drawable.background_card_top);
                break;
            case 1:
                setForeground(ContextCompat.getDrawable(context, R.drawable.ripple));
                setBackgroundColor(ContextCompat.getColor(context, R.color.new_settings_card_color));
                break;
            case 2:
                setForeground(ContextCompat.getDrawable(context, R.drawable.ripple_corners_bottom));
                setBackgroundResource(R.drawable.background_card_bottom);
                break;
            case 3:
                setForeground(ContextCompat.getDrawable(context, R.drawable.ripple_corners));
                setBackgroundResource(R.drawable.background_card);
                break;
            default:
        }
    }

    public final void setSettingsClickListener(@NonNull View.OnClickListener onClickListener) {
        settingsClickListener = onClickListener;
    }

    public final void setTitleText(@Nullable String text) {
        final AppCompatTextView titleView = this.titleView;

        // Same rule as the label: null or empty text removes the title from the layout.
        final boolean isInvisible = text == null || text.length() == 0;
        titleView.setVisibility((isInvisible) ? GONE : VISIBLE);
        titleView.setText(text);
    }
}
