/*
 * Deferred state change for a SoundFileSettingsView, built by its setEnabled and setChecked. Kind
 * 0 applies the enabled flag, and any other kind sets the radio button's checked state.
 */
package app.settings2;

import android.view.View;

public final class ToggleStateRunnable implements Runnable {
    public final SoundFileSettingsView view;
    /**
     * When kind is not 0, this holds the checked value, not an enabled flag.
     */
    public final boolean enabled;
    public final int kind;

    @Override
    public final void run() {
        switch (kind) {
            case 0: {
                // Disabling makes the row and the delete button ignore clicks. The radio button's
                // own clickability is left as it is.
                view.setClickable(enabled);
                View deleteButton = view.deleteButton;
                deleteButton.setClickable(enabled);
                // Dim the row while it is disabled
                view.titleView.setAlpha(enabled ? 1.0F : 0.35F);
                view.radioButton.setAlpha(enabled ? 1.0F : 0.35F);
                deleteButton.setAlpha(!enabled ? 0.35F : 1.0F);
                break;
            }
            default:
                view.radioButton.setChecked(enabled);
                break;
        }
    }


    public ToggleStateRunnable(SoundFileSettingsView view, boolean enabled, int kind) {
        this.kind = kind;
        this.view = view;
        this.enabled = enabled;
    }
}
