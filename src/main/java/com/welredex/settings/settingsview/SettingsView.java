/*
 * A settings row that shows a title, an optional label and an optional divider on a card-shaped
 * background. The constructor inflates its layout and reads these from XML attributes. Clicks are
 * debounced and forwarded to whatever ActionListener is set at click time. Enabling or disabling
 * the row dims both texts and switches the label between its enabled and disabled colors.
 */
package com.welredex.settings.settingsview;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.View;

import androidx.appcompat.widget.AppCompatTextView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.content.ContextCompat;

import com.google.android.material.divider.MaterialDivider;
import com.welredex.islamprayertime.R;

import app.geo.UiUtils;
import kotlin.Unit;

import app.settings2.ActionListener;
import app.settings2.SettingsPosition;

public final class SettingsView extends ConstraintLayout {

    public final AppCompatTextView titleView;
    public final AppCompatTextView labelView;
    public int disabledLabelColor;
    public int enabledLabelColor;
    public ActionListener clickListener;

    public SettingsView(Context context, AttributeSet attrs) {
        super(context, attrs);
        disabledLabelColor = Color.GRAY;
        enabledLabelColor = Color.LTGRAY;
        inflate(context, R.layout.settings_view, this);
        View view = findViewById(R.id.textview_settings_view_title);
        titleView = (AppCompatTextView) view;
        view = findViewById(R.id.textview_settings_view_label);
        labelView = (AppCompatTextView) view;
        view = findViewById(R.id.divider_settings_view);
        MaterialDivider dividerView = (MaterialDivider) view;
        // This replaces the GRAY default with the label's color from the inflated layout, so the
        // disabled color is whatever the XML gives the label.
        disabledLabelColor = labelView.getCurrentTextColor();
        // The styleable is read by raw index: 3 is the title, 0 the label, 2 the divider flag
        // (visible by default) and 1 the position (0 by default).
        TypedArray typedarray = context.obtainStyledAttributes(attrs, R.styleable.SettingsView);
        titleView.setText(typedarray.getString(3));
        setLabelText(typedarray.getString(0));
        dividerView.setVisibility(typedarray.getBoolean(2, true) ? VISIBLE : GONE);
        // A position attribute beyond the enum's range makes values()[…] throw
        // ArrayIndexOutOfBoundsException.
        setPosition(SettingsPosition.values()[typedarray.getInt(1, 0)]);
        typedarray.recycle();
        // Clicks within 500 ms of the last one are dropped. The listener field is read when a
        // click arrives, so it can be set after construction, and a null listener makes clicks do
        // nothing.
        UiUtils.setDebouncedClickListener(this, 500L, v -> {
            if (clickListener != null) clickListener.onClick();
            return Unit.INSTANCE;
        });
        CharSequence labelText = labelView.getText();
        labelView.setVisibility(labelText == null || labelText.length() == 0 ? GONE : VISIBLE);
    }

    // Card shape by position: 0 top, 1 middle, 2 bottom, 3 single
    private void setPosition(SettingsPosition position) {
        // Ordinals with no case keep the view's default foreground and background.
        switch (position.ordinal()) {
            case 0:
                setForeground(ContextCompat.getDrawable(getContext(), R.drawable.ripple_corners_top));
                setBackgroundResource(R.drawable.background_card_top);
                break;
            case 1:
                setForeground(ContextCompat.getDrawable(getContext(), R.drawable.ripple));
                setBackgroundColor(ContextCompat.getColor(getContext(),
                        R.color.new_settings_card_color));
                break;
            case 2:
                setForeground(ContextCompat.getDrawable(getContext(), R.drawable.ripple_corners_bottom));
                setBackgroundResource(R.drawable.background_card_bottom);
                break;
            case 3:
                setForeground(ContextCompat.getDrawable(getContext(), R.drawable.ripple_corners));
                setBackgroundResource(R.drawable.background_card);
                break;
        }
    }

    @Override
    public void setEnabled(boolean enabled) {
        super.setEnabled(enabled);
        // The clickable flag follows the enabled state, so a disabled row stops receiving the
        // debounced clicks.
        setClickable(enabled);
        float targetAlpha = enabled ? 1.0f : 0.35f;
        titleView.setAlpha(targetAlpha);
        targetAlpha = enabled ? 1.0f : 0.35f;
        labelView.setAlpha(targetAlpha);
        // isEnabled() already reflects the new state here because super.setEnabled ran first.
        if (isEnabled()) {
            labelView.setTextColor(enabledLabelColor);
        } else {
            labelView.setTextColor(disabledLabelColor);
        }
    }

    /**
     * The new color is shown at once only when the row is enabled; otherwise it is stored and used
     * on the next enable.
     */
    public void setLabelColor(int color) {
        enabledLabelColor = color;
        if (isEnabled()) {
            labelView.setTextColor(enabledLabelColor);
        } else {
            labelView.setTextColor(disabledLabelColor);
        }
    }

    /**
     * A null or empty text hides the label with GONE, so it takes no space in the layout.
     */
    public void setLabelText(String text) {
        labelView.setVisibility(!(text == null || text.length() == 0) ? VISIBLE : GONE);
        labelView.setText(text);
    }

    public void setSettingsClickListener(ActionListener onClickListener) {
        clickListener = onClickListener;
    }
}
