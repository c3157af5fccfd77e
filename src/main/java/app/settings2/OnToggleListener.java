/*
 * Single callback that receives the new checked state after a toggle.
 */
package app.settings2;

public interface OnToggleListener {
    void onToggled(boolean isChecked);
}
