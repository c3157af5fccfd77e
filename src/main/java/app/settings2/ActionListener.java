/*
 * Has a single abstract method, so Kotlin callers can pass a lambda.
 */
package app.settings2;

/**
 * Click on a settings row (SettingsView, …WithIcon, …WithRadioButton).
 */
public interface ActionListener {
    void onClick();
}
