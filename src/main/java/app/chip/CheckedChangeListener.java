/*
 * Routes checked-state changes from a compound button to one of three views, chosen by type: a
 * Chip, a sound file settings view, or a settings view with a radio button. The Chip case relays
 * the change at once to a listener stored on the chip. The other two post a CheckedChangeRunnable,
 * so their follow-up work runs on a later pass of the message queue, after the current change has
 * been dispatched.
 */
package app.chip;

import android.view.View;
import android.widget.CompoundButton;

import com.google.android.material.chip.Chip;
import com.welredex.settings.settingsview.SettingsViewWithRadioButton;

import app.settings1.CheckedChangeRunnable;
import app.settings2.SoundFileSettingsView;

public final class CheckedChangeListener implements CompoundButton.OnCheckedChangeListener {
    /**
     * 0 selects the Chip, 1 the sound file view and any other value the radio-button view; value
     * must match, or the cast fails.
     */
    public final int type;
    public final View value;

    public CheckedChangeListener(View view, int type) {
        this.type = type;
        this.value = view;
    }

    @Override // android.widget.CompoundButton.OnCheckedChangeListener
    public final void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
        View view = this.value;
        switch (this.type) {
            case 0:
                Chip chip = (Chip) view;
                // The chip's listener is read at call time, so one set or cleared later is
                // honoured.
                CompoundButton.OnCheckedChangeListener listener = chip.F;
                if (listener != null) {
                    listener.onCheckedChanged(compoundButton, isChecked);
                    return;
                }
                return;
            case 1:
                SoundFileSettingsView settingsView = (SoundFileSettingsView) view;
                int defaultValue = SoundFileSettingsView.DEFAULT_VALUE;
                oc.f_2.j(settingsView, "this$0");
                // Type 1 tells the runnable which action to take once it runs.
                settingsView.post(new CheckedChangeRunnable(settingsView, 1));
                return;
            default:
                SettingsViewWithRadioButton radioSettingsView = (SettingsViewWithRadioButton) view;
                int attrIndex = SettingsViewWithRadioButton.DEFAULT_ATTR_INDEX;
                oc.f_2.j(radioSettingsView, "this$0");
                // Here the post goes through the radio button rather than the view itself, with
                // runnable type 2.
                radioSettingsView.radioButton.post(new CheckedChangeRunnable(radioSettingsView, 2));
                return;
        }
    }
}
