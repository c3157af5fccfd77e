/*
 * Callbacks for a selection change, passed as a boolean, and for a reset.
 */
package app.settings2;

public interface OnSelectionListener {
    void onSelectionChanged(boolean isSelected);

    void onReset();
}
