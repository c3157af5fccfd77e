/*
 * Builds a settings row with an icon, a title, a label, a Material slider and a divider, styled
 * from the SettingsViewWithSlider attributes, including the slider's range and starting value.
 * User drags reach settingsSliderListener while the thumb moves and once more when the touch ends,
 * while setValue changes send nothing. setColor paints the icon and the slider's active parts in
 * one color. setEnabled fades every child but leaves the row itself as it is.
 */
package com.welredex.settings.settingsview;

import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.View;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.content.ContextCompat;

import com.google.android.material.divider.MaterialDivider;
import com.google.android.material.slider.Slider;
import com.welredex.islamprayertime.R;

import app.settings2.OnFloatValueListener;
import app.settings2.SettingsPosition;

public final class SettingsViewWithSlider extends ConstraintLayout {
    public static final int DEFAULT_ATTR_INDEX = 0;
    /**
     * This field is read on each slider event, so it can be set after construction. While it is
     * null, slider events are dropped.
     */
    public OnFloatValueListener settingsSliderListener;
    public final AppCompatImageView iconView;
    public final AppCompatTextView labelView;
    public final Slider slider;
    public final AppCompatTextView titleView;

    public SettingsViewWithSlider(Context context, AttributeSet attrs) {
        super(context, attrs);
        inflate(context, R.layout.settings_view_with_slider, this);
        View findViewById = findViewById(R.id.textview_settings_view_title);
        this.titleView = (AppCompatTextView) findViewById;
        View findViewById2 = findViewById(R.id.textview_settings_view_label);
        this.labelView = (AppCompatTextView) findViewById2;
        View findViewById3 = findViewById(R.id.slider_settings_view);
        this.slider = (Slider) findViewById3;
        View findViewById4 = findViewById(R.id.divider_settings_view);
        MaterialDivider materialDivider = (MaterialDivider) findViewById4;
        View findViewById5 = findViewById(R.id.imageview_settings_view_icon);
        this.iconView = (AppCompatImageView) findViewById5;
        TypedArray obtainStyledAttributes = context.obtainStyledAttributes(attrs, R.styleable.SettingsViewWithSlider);
        // The title is set directly, so an empty title still leaves its view visible, unlike the
        // label.
        this.titleView.setText(obtainStyledAttributes.getString(4));
        setLabelText(obtainStyledAttributes.getString(1));
        materialDivider.setVisibility(obtainStyledAttributes.getBoolean(3, true) ? View.VISIBLE : View.GONE);
        setPosition(SettingsPosition.values()[obtainStyledAttributes.getInt(2, 0)]);
        // valueTo, valueFrom and value default to 10, 0 and 5. The Material Slider requires the
        // starting value to lie between valueFrom and valueTo, so attribute values must keep that
        // order.
        this.slider.setValueTo(obtainStyledAttributes.getFloat(7, 10.0f));
        this.slider.setValueFrom(obtainStyledAttributes.getFloat(6, 0.0f));
        this.slider.setValue(obtainStyledAttributes.getFloat(5, 5.0f));
        // A missing icon attribute gives resource id 0, which leaves the image empty, so the check
        // below hides the icon.
        this.iconView.setImageResource(obtainStyledAttributes.getResourceId(0, 0));
        obtainStyledAttributes.recycle();
        AppCompatImageView appCompatImageView = this.iconView;
        appCompatImageView.setVisibility(appCompatImageView.getDrawable() == null ? View.GONE : View.VISIBLE);
        CharSequence text = this.labelView.getText();
        this.labelView.setVisibility((text == null || text.length() == 0) ? View.GONE : View.VISIBLE);
        // A drag by the user reports each value as the lower value; the release reports the final
        // value as the upper value.
        this.slider.addOnChangeListener((s, value, fromUser) -> {
            // fromUser is false for setValue calls, so programmatic updates never reach the
            // listener through this path.
            if (fromUser && settingsSliderListener != null) {
                settingsSliderListener.onLowerValueChanged(value);
            }
        });
        this.slider.addOnSliderTouchListener(new Slider.OnSliderTouchListener() {
            @Override
            public void onStartTrackingTouch(Slider s) {
            }

            @Override
            public void onStopTrackingTouch(Slider s) {
                if (settingsSliderListener != null) {
                    settingsSliderListener.onUpperValueChanged(s.getValue());
                }
            }
        });
    }

    /**
     * Only the card background changes here; no ripple foreground is set. Ordinals other than 0 to
     * 3 keep the current background.
     */
    private final void setPosition(SettingsPosition position) {
        int ordinal = position.ordinal();
        if (ordinal == 0) {
            setBackgroundResource(R.drawable.background_card_top);
        } else if (ordinal == 1) {
            setBackgroundColor(ContextCompat.getColor(getContext(), R.color.new_settings_card_color));
        } else if (ordinal == 2) {
            setBackgroundResource(R.drawable.background_card_bottom);
        } else if (ordinal == 3) {
            setBackgroundResource(R.drawable.background_card);
        }
    }

    /**
     * The value comes straight from the slider, so it reflects the latest drag or setValue call.
     */
    public final float getValue() {
        return this.slider.getValue();
    }

    @Override
    public void setEnabled(boolean z) {
        // The row's own enabled and clickable state is not touched. Only the slider stops taking
        // input, and the slider, title, label and icon fade to 35 percent opacity.
        this.slider.setEnabled(z);
        this.slider.setAlpha(z ? 1.0f : 0.35f);
        this.titleView.setAlpha(z ? 1.0f : 0.35f);
        this.labelView.setAlpha(z ? 1.0f : 0.35f);
        this.iconView.setAlpha(z ? 1.0f : 0.35f);
    }

    public final void setSettingsSliderListener(OnFloatValueListener onFloatValueListener) {
        this.settingsSliderListener = onFloatValueListener;
    }

    public final void setValue(float value) {
        // The value must fall within the slider's current range. This call does not notify
        // settingsSliderListener.
        this.slider.setValue(value);
    }

    /**
     * One ColorStateList is shared by the icon tint and the slider's thumb, halo, active ticks and
     * active track. The inactive track and ticks keep their styled colors.
     */
    public final void setColor(int i) {
        ColorStateList valueOf = ColorStateList.valueOf(i);
        this.iconView.setImageTintList(valueOf);
        this.slider.setThumbTintList(valueOf);
        this.slider.setHaloTintList(valueOf);
        this.slider.setTickActiveTintList(valueOf);
        this.slider.setTrackActiveTintList(valueOf);
    }

    public final void setLabelText(final String str) {
        this.labelView.setVisibility((str == null || str.length() == 0) ? View.GONE : View.VISIBLE);
        this.labelView.setText(str);
    }
}
