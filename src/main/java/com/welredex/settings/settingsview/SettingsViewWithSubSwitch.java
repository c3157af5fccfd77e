/*
 * Builds a settings row with a title, a label, a MaterialSwitch and a divider, styled from the
 * SettingsViewWithSubSwitch attributes. Two separate inputs reach the single OnSelectionListener.
 * A tap on the row calls onReset through UiUtils.setDebouncedClickListener, and a tap on the
 * switch calls onSelectionChanged with the switch state. setChecked and setLabelText are posted to
 * the child views' queues, so they take effect after the caller returns.
 */
package com.welredex.settings.settingsview;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.View;

import androidx.appcompat.widget.AppCompatTextView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.content.ContextCompat;

import com.google.android.material.divider.MaterialDivider;
import com.google.android.material.materialswitch.MaterialSwitch;
import com.welredex.islamprayertime.R;

import app.core.TaskRunnable;
import app.geo.UiUtils;
import app.settings2.OnSelectionListener;
import app.settings2.SettingsPosition;
import kotlin.Unit;

public final class SettingsViewWithSubSwitch extends ConstraintLayout {
    public static final int DEFAULT_ATTR_INDEX = 0;
    /**
     * This field is read at each tap, so while it is null both row taps and switch taps are
     * ignored.
     */
    public OnSelectionListener subSwitchListener;
    public final AppCompatTextView labelView;
    public final MaterialSwitch switchView;
    public final AppCompatTextView titleView;

    public SettingsViewWithSubSwitch(Context context, AttributeSet attrs) {
        super(context, attrs);
        inflate(context, R.layout.settings_view_with_sub_switch, this);
        View findViewById = findViewById(R.id.textview_settings_view_with_switch_title);
        this.titleView = (AppCompatTextView) findViewById;
        View findViewById2 = findViewById(R.id.textview_settings_view_with_switch_label);
        this.labelView = (AppCompatTextView) findViewById2;
        View findViewById3 = findViewById(R.id.switch_settings_view_with_switch);
        this.switchView = (MaterialSwitch) findViewById3;
        View findViewById4 = findViewById(R.id.divider_settings_view_with_switch);
        MaterialDivider materialDivider = (MaterialDivider) findViewById4;
        TypedArray obtainStyledAttributes = context.obtainStyledAttributes(attrs, R.styleable.SettingsViewWithSubSwitch);
        // The title is set directly, so an empty title keeps its view visible.
        this.titleView.setText(obtainStyledAttributes.getString(3));
        setLabelText(obtainStyledAttributes.getString(0));
        setPosition(SettingsPosition.values()[obtainStyledAttributes.getInt(1, 0)]);
        materialDivider.setVisibility(obtainStyledAttributes.getBoolean(2, true) ? View.VISIBLE : View.GONE);
        obtainStyledAttributes.recycle();
        // A tap on the row opens its screen; a tap on the switch reports the switch's new state.
        UiUtils.setDebouncedClickListener(this, 500L, v -> {
            if (subSwitchListener != null) subSwitchListener.onReset();
            return Unit.INSTANCE;
        });
        this.switchView.setOnClickListener(v -> {
            // A CompoundButton toggles before its click listener runs, so isChecked already holds
            // the state the user just picked.
            if (subSwitchListener != null) subSwitchListener.onSelectionChanged(switchView.isChecked());
        });
        // This runs before the task posted by setLabelText, so the test sees the label text from
        // the inflated layout, not the attribute value.
        CharSequence text = this.labelView.getText();
        this.labelView.setVisibility((text == null || text.length() == 0) ? View.GONE : View.VISIBLE);
    }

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

    public final void setSettingsSubSwitchListener(OnSelectionListener onSelectionListener) {
        this.subSwitchListener = onSelectionListener;
    }

    public final void setChecked(boolean z) {
        // A programmatic change involves no click, so subSwitchListener is not told. The post also
        // means isChecked keeps the old value until the queue runs.
        this.switchView.post(() -> switchView.setChecked(z));
    }

    @Override
    public void setEnabled(boolean z) {
        // Row clickability and the switch's enabled state are set separately, so a disabled row
        // ignores both kinds of tap. The switch, title and label fade to 35 percent opacity.
        setClickable(z);
        this.switchView.setEnabled(z);
        this.switchView.setAlpha(z ? 1.0f : 0.35f);
        this.titleView.setAlpha(z ? 1.0f : 0.35f);
        this.labelView.setAlpha(z ? 1.0f : 0.35f);
    }

    public final void setColor(final int i) {
        UiUtils.applySwitchColor(this.switchView, i);
        // The label text takes the same color passed to the switch.
        this.labelView.setTextColor(i);
    }

    public final void setLabelText(final String str) {
        // The change is deferred as a TaskRunnable built from 22, this row and the text, posted to
        // the label's queue. Code that reads the label right after this call still sees its
        // previous text.
        this.labelView.post(new TaskRunnable(22, this, str));
    }
}
