/*
 * A Material slider restyled as a drag switch. It runs up to 100, starts at 50, hides its value
 * label and uses one translucent black for both track halves and the halo. dragListener watches
 * touches. While the switch is disabled, lifting a finger re-enables it and registers that
 * listener again.
 */
package com.welredex.prayerlibrary.ui;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;

import androidx.annotation.ColorInt;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;
import androidx.core.content.res.ResourcesCompat;
import androidx.core.graphics.drawable.DrawableCompat;

import com.google.android.material.slider.LabelFormatter;
import com.google.android.material.slider.Slider;

import app.geo.UiUtils;

import progress.SlideButtonListener;
import progress.SliderListener;

public final class CustomDragSwitch extends Slider {

    @Nullable
    public SlideButtonListener slideButtonListener;
    @NonNull
    public final SliderListener dragListener;

    public CustomDragSwitch(@NonNull Context context, @NonNull AttributeSet attrs) {
        super(context, attrs);
        dragListener = new SliderListener(this, 0);
        setValueTo(100f);
        setValue(50f);
        setLabelBehavior(LabelFormatter.LABEL_GONE);
        setTrackHeight(UiUtils.dpToPx(56));
        // The thumb radius is three quarters of the track height, so a 112 px track gives an 84 px
        // radius, which the halo reuses.
        setThumbRadius((int) (getTrackHeight() * 0.75));
        setHaloRadius(getThumbRadius());
        final ColorStateList color = ColorStateList.valueOf(ContextCompat.getColor(context,
                com.welredex.islamprayertime.R.color.translucent_black));
        setTrackActiveTintList(color);
        setTrackInactiveTintList(color);
        setHaloTintList(color);
        // The same dragListener instance is added again when onTouchEvent re-enables the switch.
        addOnSliderTouchListener(dragListener);
    }

    @Override
    public boolean onTouchEvent(@NonNull MotionEvent event) {
        // Only a finger lift on a disabled switch is consumed here; every other event goes to the
        // slider.
        if (!isEnabled() && event.getAction() == MotionEvent.ACTION_UP) {
            setEnabled(true);
            addOnSliderTouchListener(dragListener);
            return true;
        }
        return super.onTouchEvent(event);
    }

    public final void setSlideButtonListener(@Nullable SlideButtonListener slideButtonListener) {
        this.slideButtonListener = slideButtonListener;
    }

    public final void setThumbColor(@ColorInt int color) {
        final Drawable drawable = ResourcesCompat.getDrawable(getResources(), com.welredex.islamprayertime.R.drawable.thumb, null);
        // If the thumb drawable cannot be loaded, the current thumb is kept.
        if (drawable != null) {
            DrawableCompat.setTint(drawable, color);
            setCustomThumbDrawable(drawable);
        }
    }
}
