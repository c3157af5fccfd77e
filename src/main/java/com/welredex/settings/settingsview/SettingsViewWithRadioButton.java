/*
 * Builds a single-choice settings row with a title, a label, a radio button and a divider, styled
 * from the SettingsViewWithRadioButton attributes. A tap anywhere on the row checks the button,
 * then notifies checkChangeListener and then clickListener. Every checked change, whether from a
 * tap or from setChecked, posts a tint refresh that picks checkedTint or uncheckedTint. setChecked
 * and setButtonColor are posted to the button's message queue, so their effects land after the
 * calling code returns.
 */
package com.welredex.settings.settingsview;

import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.View;

import androidx.appcompat.widget.AppCompatTextView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.content.ContextCompat;

import com.google.android.material.divider.MaterialDivider;
import com.google.android.material.radiobutton.MaterialRadioButton;
import com.welredex.islamprayertime.R;

import app.geo.UiUtils;
import app.settings2.ActionListener;
import app.settings2.OnToggleListener;
import app.settings2.SettingsPosition;
import kotlin.Unit;

public final class SettingsViewWithRadioButton extends ConstraintLayout {
    public static final int DEFAULT_ATTR_INDEX = 0;
    /**
     * Starts as Color.BLUE and is replaced only by setButtonColor. updateButtonTint reads it on
     * each refresh, so a new color shows on the next refresh.
     */
    public ColorStateList checkedTint = ColorStateList.valueOf(Color.BLUE);
    public OnToggleListener checkChangeListener;
    public ActionListener clickListener;
    public final MaterialDivider divider;
    public final AppCompatTextView labelView;
    public final MaterialRadioButton radioButton;
    public final AppCompatTextView titleView;
    /**
     * This fixed tint is used whenever the button is unchecked, and no method replaces it.
     */
    public final ColorStateList uncheckedTint = ColorStateList.valueOf(-12303292);

    public SettingsViewWithRadioButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        inflate(context, R.layout.settings_view_with_radio_button, this);
        View findViewById = findViewById(R.id.textview_settings_view_radio_button_title);
        this.titleView = (AppCompatTextView) findViewById;
        View findViewById2 = findViewById(R.id.textview_settings_view_radio_button_label);
        this.labelView = (AppCompatTextView) findViewById2;
        View findViewById3 = findViewById(R.id.radio_button_settings_view);
        this.radioButton = (MaterialRadioButton) findViewById3;
        View findViewById4 = findViewById(R.id.divider_settings_view_radio_button);
        this.divider = (MaterialDivider) findViewById4;
        TypedArray obtainStyledAttributes = context.obtainStyledAttributes(attrs, R.styleable.SettingsViewWithRadioButton);
        setTitleText(obtainStyledAttributes.getString(3));
        setLabelText(obtainStyledAttributes.getString(0));
        this.divider.setVisibility(obtainStyledAttributes.getBoolean(2, true) ? View.VISIBLE : View.GONE);
        // The stored int must be a valid SettingsPosition ordinal; the default 0 selects the first
        // constant.
        setPosition(SettingsPosition.values()[obtainStyledAttributes.getInt(1, 0)]);
        obtainStyledAttributes.recycle();
        // A tap on the row checks its button and reports the choice, then the click.
        UiUtils.setDebouncedClickListener(this, 250L, v -> {
            // Checking the button here fires the checked-change listener below, which queues a
            // tint refresh. The toggle listener then gets true even if the row was already
            // checked, so repeated taps report the same choice again.
            radioButton.setChecked(true);
            if (checkChangeListener != null) checkChangeListener.onToggled(true);
            if (clickListener != null) clickListener.onClick();
            return Unit.INSTANCE;
        });
        // The refresh is posted rather than run inline, so it runs on the UI thread after the
        // current check change finishes. Without this listener, programmatic check changes would
        // keep the old tint.
        this.radioButton.setOnCheckedChangeListener((button, checked) -> radioButton.post(() -> updateButtonTint(this)));
        CharSequence text = this.labelView.getText();
        this.labelView.setVisibility((text == null || text.length() == 0) ? View.GONE : View.VISIBLE);
    }

    /**
     * Lets callers apply the current tint at once, for example right after construction, before
     * any check change has triggered a refresh.
     */
    public static void applyButtonTint(SettingsViewWithRadioButton view) {
        updateButtonTint(view);
    }

    // Uses the checked tint while the radio button is checked, the unchecked tint otherwise.
    private static final void updateButtonTint(SettingsViewWithRadioButton this_) {
        MaterialRadioButton materialRadioButton = this_.radioButton;
        materialRadioButton.setButtonTintList(materialRadioButton.isChecked() ? this_.checkedTint : this_.uncheckedTint);
    }

    public final void setPosition(SettingsPosition position) {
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

    public final void setSettingsCheckChangedListener(OnToggleListener onToggleListener) {
        this.checkChangeListener = onToggleListener;
    }

    @Override
    public void setEnabled(boolean z) {
        // Only clickability and the row's own alpha change, so the whole row and its children fade
        // to 35 percent together. The radio button's own enabled state is not changed.
        setClickable(z);
        setAlpha(z ? 1.0f : 0.35f);
    }

    public final void setLabelText(final String str) {
        this.labelView.setVisibility((str == null || str.length() == 0) ? View.GONE : View.VISIBLE);
        this.labelView.setText(str);
    }

    public final void setTitleText(final String str) {
        this.titleView.setVisibility((str == null || str.length() == 0) ? View.GONE : View.VISIBLE);
        this.titleView.setText(str);
    }

    public final void setButtonColor(int tint) {
        ColorStateList valueOf = ColorStateList.valueOf(tint);
        this.checkedTint = valueOf;
        // Both this refresh and setChecked go through the button's queue in order, so the new
        // color is applied after any setChecked call posted earlier.
        this.radioButton.post(() -> updateButtonTint(this));
    }

    public final void setChecked(boolean z) {
        // Because the change is posted, isChecked still returns the old state right after this
        // call. The tint still refreshes through the checked-change listener, but
        // checkChangeListener and clickListener are not called.
        this.radioButton.post(() -> radioButton.setChecked(z));
    }

    public final void setSettingsClickListener(ActionListener onClickListener) {
        this.clickListener = onClickListener;
    }
}
