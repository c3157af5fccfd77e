/*
 * Builds a settings row whose title text and colour follow a switch: the on label in
 * highlightColor when checked, and the off label in offColor otherwise. Both labels and the off
 * colour come from XML attributes read once in the constructor, and updateLabel is the single
 * place that applies them. A tap flips the switch, relabels the title and notifies the
 * OnToggleListener. setChecked makes the same change from code but does not notify.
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

import com.google.android.material.materialswitch.MaterialSwitch;
import com.welredex.islamprayertime.R;

import kotlin.Unit;

public final class SettingsViewWithToggle extends ConstraintLayout {
    public static final int DEFAULT_ID = 0;
    public OnToggleListener checkChangeListener;
    public int highlightColor;
    public int offColor;
    public final String offLabel;
    public final String onLabel;
    public final MaterialSwitch switchView;
    public final AppCompatTextView titleView;

    public SettingsViewWithToggle(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
        // Defaults used when no colour attribute is set; the off colour is replaced below if one
        // is given.
        int defaultOffColor = -12303292;
        this.offColor = defaultOffColor;
        this.highlightColor = -7829368;

        View.inflate(context, R.layout.settings_view_with_toggle, this);
        View title = findViewById(R.id.textview_settings_view_with_switch_title);
        this.titleView = (AppCompatTextView) title;
        View switchRef = findViewById(R.id.switch_settings_view_with_switch);
        this.switchView = (MaterialSwitch) switchRef;

        TypedArray obtainStyledAttributes = context.obtainStyledAttributes(attributeSet, R.styleable.SettingsViewWithToggle);
        this.onLabel = obtainStyledAttributes.getString(0);
        this.offLabel = obtainStyledAttributes.getString(3);
        // getResourceId returns 0 when the attribute is absent, which keeps the default off
        // colour.
        int offColorRes = obtainStyledAttributes.getResourceId(1, 0);
        if (offColorRes != 0) {
            this.offColor = obtainStyledAttributes.getResources().getColor(offColorRes, null);
        }
        obtainStyledAttributes.recycle();
        // Runs after both labels are read, so the title matches the switch's inflated state from
        // the start.
        updateLabel(this.switchView.isChecked());

        // A tap flips the switch, relabels the title and reports the new state.
        UiUtils.setDebouncedClickListener(this, 250L, v -> {
            switchView.setChecked(!switchView.isChecked());
            updateLabel(switchView.isChecked());
            if (checkChangeListener != null) checkChangeListener.onToggled(switchView.isChecked());
            return Unit.INSTANCE;
        });
        setForeground(ContextCompat.getDrawable(context, R.drawable.ripple_corners));
        setBackgroundResource(R.drawable.background_menu);
    }

    public final void updateLabel(boolean checked) {
        if (checked) {
            this.titleView.setText(this.onLabel);
            this.titleView.setTextColor(this.highlightColor);
            return;
        }
        this.titleView.setText(this.offLabel);
        this.titleView.setTextColor(this.offColor);
    }

    public final void setChecked(boolean checked) {
        // The switch and the label change inside the same posted task so they stay in step; the
        // listener is not called.
        this.switchView.post(() -> {
            switchView.setChecked(checked);
            updateLabel(checked);
        });
    }

    @Override // android.view.View
    public void setEnabled(boolean enabled) {
        // Clickability alone blocks taps; the title and switch are only dimmed to 35% alpha.
        setClickable(enabled);
        float switchAlpha = enabled ? 1.0f : 0.35f;
        this.switchView.setAlpha(switchAlpha);
        float titleAlpha = enabled ? 1.0f : 0.35f;
        this.titleView.setAlpha(titleAlpha);
    }

    public final void setHighlightColor(int color) {
        // Only stored; the title picks up the new colour on the next updateLabel, from a tap or
        // setChecked.
        this.highlightColor = color;
    }

    public final void setSettingsCheckChangeListener(OnToggleListener onToggleListener) {
        this.checkChangeListener = onToggleListener;
    }

    public final void setSwitchColor(int color) {
        UiUtils.tintSwitchTrack(this.switchView, color);
    }
}
