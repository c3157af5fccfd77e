package app.settings2;

/**
 * The listener a TablePopup reports its chosen row to (app.core.TaskRunnable type 21 runs the
 * choice for the listener's screen).
 */
public interface SelectionListener {
}
