/*
 * Builds a settings row with a title, an optional label, a switch and a divider, inflating its
 * layout and reading XML attributes once in the constructor. Tapping anywhere on the row flips the
 * switch and then calls the registered OnToggleListener with the new state. setChecked changes the
 * switch from code without calling the listener. setPosition picks the ripple and background for
 * the row's place in a card group, and setEnabled dims the row and stops it taking taps.
 */
package com.welredex.settings.settingsview;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.View;

import androidx.appcompat.widget.AppCompatTextView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.content.ContextCompat;

import app.geo.UiUtils;
import app.settings2.OnToggleListener;
import app.settings2.SettingsPosition;

import com.google.android.material.divider.MaterialDivider;
import com.google.android.material.materialswitch.MaterialSwitch;
import com.welredex.islamprayertime.R;

import kotlin.Unit;

public final class SettingsViewWithSwitch extends ConstraintLayout {
    public static final int DEFAULT_VALUE = 0;
    /**
     * Null until setSettingsCheckChangeListener is called; the tap handler checks for null, so
     * taps before then only flip the switch.
     */
    public OnToggleListener checkChangeListener;
    public final AppCompatTextView labelView;
    public final MaterialSwitch switchView;
    public final AppCompatTextView titleView;

    public SettingsViewWithSwitch(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);

        // The child lookups below need the inflated layout attached to this view, so the inflate
        // must come first.
        View.inflate(context, R.layout.settings_view_with_switch, this);
        View title = findViewById(R.id.textview_settings_view_with_switch_title);
        this.titleView = (AppCompatTextView) title;
        View label = findViewById(R.id.textview_settings_view_with_switch_label);
        this.labelView = (AppCompatTextView) label;
        View switchRef = findViewById(R.id.switch_settings_view_with_switch);
        this.switchView = (MaterialSwitch) switchRef;
        View divider = findViewById(R.id.divider_settings_view_with_switch);
        MaterialDivider materialDivider = (MaterialDivider) divider;

        TypedArray obtainStyledAttributes = context.obtainStyledAttributes(attributeSet, R.styleable.SettingsViewWithSwitch);
        // Indices follow R.styleable.SettingsViewWithSwitch: 3 title, 1 position, 0 label, 2 divider.
        this.titleView.setText(obtainStyledAttributes.getString(3));
        // A missing position attribute reads as DEFAULT_VALUE, ordinal 0; any given value must be
        // a valid SettingsPosition ordinal, or indexing values() throws.
        int positionOrdinal = obtainStyledAttributes.getInt(1, DEFAULT_VALUE);
        setPosition(SettingsPosition.values()[positionOrdinal]);
        setLabelText(obtainStyledAttributes.getString(0));
        // The divider shows unless the attribute is explicitly false.
        materialDivider.setVisibility(obtainStyledAttributes.getBoolean(2, true) ? View.VISIBLE : View.GONE);
        obtainStyledAttributes.recycle();

        // A tap on the row flips the switch and reports its new state.
        UiUtils.setDebouncedClickListener(this, 250L, v -> {
            switchView.setChecked(!switchView.isChecked());
            // The listener runs after the switch is flipped, so it receives the new state, e.g.
            // true when the switch was off before the tap.
            if (checkChangeListener != null) checkChangeListener.onToggled(switchView.isChecked());
            return Unit.INSTANCE;
        });

        CharSequence text = this.labelView.getText();
        this.labelView.setVisibility((text == null || text.length() == 0) ? View.GONE : View.VISIBLE);
    }

    public final void setChecked(boolean checked) {
        // Posting defers the change to the switch's message queue, so the state updates after the
        // current UI work; the listener is not called here, only from taps.
        this.switchView.post(() -> switchView.setChecked(checked));
    }

    @Override // android.view.View
    public void setEnabled(boolean enabled) {
        // Turning off clickability is what stops taps; the children are only dimmed to 35% alpha.
        setClickable(enabled);
        float switchAlpha = enabled ? 1.0f : 0.35f;
        this.switchView.setAlpha(switchAlpha);
        float titleAlpha = enabled ? 1.0f : 0.35f;
        this.titleView.setAlpha(titleAlpha);
        float labelAlpha = enabled ? 1.0f : 0.35f;
        this.labelView.setAlpha(labelAlpha);
    }

    public final void setLabelText(String text) {
        // A null or empty label collapses the view with GONE so it takes no space.
        this.labelView.setVisibility((text == null || text.length() == 0) ? View.GONE : View.VISIBLE);
        this.labelView.setText(text);
    }

    public final void setPosition(SettingsPosition settingsPosition) {
        // Ordinal 0 takes the top-corner drawables, 1 a flat colour with a plain ripple, 2 the
        // bottom-corner drawables and 3 the fully rounded ones; any other ordinal leaves
        // foreground and background untouched.
        int ordinal = settingsPosition.ordinal();
        if (ordinal != 0) {
            if (ordinal != 1) {
                if (ordinal != 2) {
                    if (ordinal == 3) {
                        setForeground(ContextCompat.getDrawable(getContext(), R.drawable.ripple_corners));
                        setBackgroundResource(R.drawable.background_card);
                        return;
                    }
                    return;
                }
                setForeground(ContextCompat.getDrawable(getContext(), R.drawable.ripple_corners_bottom));
                setBackgroundResource(R.drawable.background_card_bottom);
                return;
            }
            setForeground(ContextCompat.getDrawable(getContext(), R.drawable.ripple));
            setBackgroundColor(ContextCompat.getColor(getContext(), R.color.new_settings_card_color));
            return;
        }
        setForeground(ContextCompat.getDrawable(getContext(), R.drawable.ripple_corners_top));
        setBackgroundResource(R.drawable.background_card_top);
    }

    public final void setSettingsCheckChangeListener(OnToggleListener onToggleListener) {
        this.checkChangeListener = onToggleListener;
    }

    public final void setSwitchColor(int color) {
        UiUtils.tintSwitchTrack(this.switchView, color);
    }
}
