/*
 * Click handler for the two step buttons of a SettingsViewWithCounter: kind 0 decrements its value
 * and any other kind increments it, each within the counter's bounds. After a change it refreshes
 * the texts, then the buttons, and only then notifies the optional listener with the new value.
 */
package app.settings2;

import android.view.View;

import com.welredex.settings.settingsview.SettingsViewWithCounter;

public final class CounterClickListener implements View.OnClickListener {
    public final SettingsViewWithCounter counter;
    public final int kind;


    @Override
    public final void onClick(View view) {
        switch (kind) {
            case 0: {
                // Step down, never below the minimum
                int value = counter.value;
                // Strict comparison: when value equals minValue, the click does nothing, not even
                // a listener call. Example: with min 0, a value of 1 becomes 0, and a second click
                // is ignored.
                if (value > counter.minValue) {
                    value--;
                    counter.value = value;
                    counter.updateTexts();
                    counter.updateButtons();
                    OnCounterChangeListener listener = counter.valueChangedListener;
                    if (listener != null) {
                        listener.onValueChanged(counter.value);
                    }
                }
                break;
            }
            default: {
                // Step up, never above the maximum
                int value = counter.value;
                if (value < counter.maxValue) {
                    value++;
                    counter.value = value;
                    counter.updateTexts();
                    counter.updateButtons();
                    OnCounterChangeListener listener = counter.valueChangedListener;
                    if (listener != null) {
                        listener.onValueChanged(counter.value);
                    }
                }
                break;
            }
        }
    }

    public CounterClickListener(SettingsViewWithCounter counter, int kind) {
        this.kind = kind;
        this.counter = counter;
    }
}
