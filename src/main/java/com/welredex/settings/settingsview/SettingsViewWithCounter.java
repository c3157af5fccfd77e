/*
 * A settings row with a label, a numeric value, a pluralized unit word, and minus and plus
 * buttons. The bounds, starting value, unit, divider and card position come from XML attributes in
 * the constructor. The constructor chooses the plural resource from the unit, wires both buttons
 * to CounterClickListener and then runs updateTexts and updateButtons. setValue and the enabled
 * state both funnel into updateButtons, which keeps each button enabled only while the value can
 * still move that way.
 */
package com.welredex.settings.settingsview;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.View;

import androidx.appcompat.widget.AppCompatTextView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.content.ContextCompat;

import com.google.android.material.button.MaterialButton;
import com.google.android.material.divider.MaterialDivider;
import com.welredex.islamprayertime.R;

import kotlin.NoWhenBranchMatchedException;

import app.settings2.CounterClickListener;
import app.settings2.CounterUnit;
import app.settings2.OnCounterChangeListener;
import app.settings2.SettingsPosition;

public final class SettingsViewWithCounter extends ConstraintLayout {

    public final int minValue;
    public final int maxValue;
    public final AppCompatTextView labelView;
    public final AppCompatTextView valueView;
    public final MaterialButton minusButton;
    public final MaterialButton plusButton;
    public final AppCompatTextView typeView;
    public final int pluralResId;
    public int value;

    public OnCounterChangeListener valueChangedListener;

    public SettingsViewWithCounter(Context context, AttributeSet attrs) {
        super(context, attrs);
        inflate(context, R.layout.settings_view_with_counter, this);
        View view = findViewById(R.id.button_settings_view_with_counter_minus);
        minusButton = (MaterialButton) view;
        view = findViewById(R.id.button_settings_view_with_counter_plus);
        plusButton = (MaterialButton) view;
        view = findViewById(R.id.textview_settings_view_with_counter_type);
        typeView = (AppCompatTextView) view;
        view = findViewById(R.id.textview_settings_view_with_counter_label);
        labelView = (AppCompatTextView) view;
        view = findViewById(R.id.textview_settings_view_with_counter_value);
        valueView = (AppCompatTextView) view;
        view = findViewById(R.id.divider_settings_view_with_counter);
        MaterialDivider dividerView = (MaterialDivider) view;
        // Indices are raw: 0 is the label, 2 the minimum (default 0), 1 the maximum (default 10),
        // 5 the value (default 5), 6 the unit, 4 the divider flag and 3 the position.
        TypedArray typedarray = context.obtainStyledAttributes(attrs, R.styleable.SettingsViewWithCounter);
        setLabelText(typedarray.getString(0));
        minValue = typedarray.getInt(2, 0);
        maxValue = typedarray.getInt(1, 10);
        // The starting value is not clamped, so XML can set it outside min..max.
        value = typedarray.getInt(5, 5);
        CounterUnit unit = CounterUnit.values()[typedarray.getInt(6, 0)];
        dividerView.setVisibility(typedarray.getBoolean(4, true) ? VISIBLE : GONE);
        setPosition(SettingsPosition.values()[typedarray.getInt(3, 0)]);
        typedarray.recycle();
        // The first unit counts minutes, the other two count days
        switch (unit.ordinal()) {
            case 0:
                pluralResId = R.plurals.minute_plurals;
                break;
            case 1:
            case 2:
                pluralResId = R.plurals.day_plurals;
                break;
            default:
                throw new NoWhenBranchMatchedException();
        }
        // Both buttons share one listener class and receive this view, so they can read and change
        // value through it.
        minusButton.setOnClickListener(new CounterClickListener(this, 0));
        plusButton.setOnClickListener(new CounterClickListener(this, 1));
        updateTexts();
        updateButtons();
    }

    // Card shape by position: 0 top, 1 middle, 2 bottom, 3 single
    private void setPosition(SettingsPosition position) {
        // Unlike SettingsView, no ripple foreground is set here; only the background follows the
        // position.
        switch (position.ordinal()) {
            case 0:
                setBackgroundResource(R.drawable.background_card_top);
                break;
            case 1:
                setBackgroundColor(ContextCompat.getColor(getContext(),
                        R.color.new_settings_card_color));
                break;
            case 2:
                setBackgroundResource(R.drawable.background_card_bottom);
                break;
            case 3:
                setBackgroundResource(R.drawable.background_card);
                break;
        }
    }

    public void updateButtons() {
        // The comparisons are inclusive, so a value at or past a bound disables that button and
        // dims it to 30%. A value outside min..max therefore disables one side, and a disabled
        // counter keeps both off.
        if (value <= minValue || !isEnabled()) {
            minusButton.setEnabled(false);
            minusButton.setAlpha(0.3f);
        } else {
            minusButton.setEnabled(true);
            minusButton.setAlpha(1.0f);
        }
        if (value >= maxValue || !isEnabled()) {
            plusButton.setEnabled(false);
            plusButton.setAlpha(0.3f);
        } else {
            plusButton.setEnabled(true);
            plusButton.setAlpha(1.0f);
        }
    }

    public void updateTexts() {
        // The absolute value picks the plural form, so -1 and 1 select the same form while the
        // value view still shows the sign.
        String amountStr = getResources().getQuantityString(pluralResId, Math.abs(value));
        typeView.setText(amountStr);
        String valueStr = String.valueOf(value);
        valueView.setText(valueStr);
    }

    @Override
    public void setEnabled(boolean enabled) {
        // The change is posted to the view's message queue, so isEnabled() and the buttons keep
        // their old state until that message runs.
        post(() -> applyEnabled(enabled));
    }

    // A disabled counter dims its texts and updateButtons turns both buttons off; enabling
    // restores the buttons the value's bounds allow.
    private void applyEnabled(boolean enabled) {
        // super.setEnabled must run before updateButtons, which reads isEnabled() to decide
        // whether either button may be on.
        super.setEnabled(enabled);
        float alpha = enabled ? 1.0f : 0.35f;
        labelView.setAlpha(alpha);
        valueView.setAlpha(alpha);
        typeView.setAlpha(alpha);
        updateButtons();
    }

    public void setHighlightColor(int color) {
        // Only the number is recolored; the label and unit texts keep their colors.
        valueView.setTextColor(color);
    }

    public void setLabelText(String text) {
        labelView.setVisibility(!(text == null || text.length() == 0) ? VISIBLE : GONE);
        labelView.setText(text);
    }

    public void setOnValueChangedListener(OnCounterChangeListener onValueChangedListener) {
        valueChangedListener = onValueChangedListener;
    }

    /**
     * No clamping is done, and valueChangedListener is not called here, so callers that set a
     * value directly get no change callback.
     */
    public void setValue(int value) {
        this.value = value;
        updateTexts();
        updateButtons();
    }
}
