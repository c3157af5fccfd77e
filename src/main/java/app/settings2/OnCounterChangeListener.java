package app.settings2;

/**
 * Fired only after the counter really moved one step within its bounds.
 */
public interface OnCounterChangeListener {
    /**
     * 当计数器的值改变时调用。
     *
     * @param newValue 改变后的最新值。
     */
    void onValueChanged(int newValue);
}
