/*
 * Links a row's click back to its adapter.
 */
package prayer.calculation.ui;

/**
 * Leads a row's click listener back to the adapter that made the row.
 */
public final class MethodItemCallback {
    public final CalculationMethodAdapter adapter;

    public MethodItemCallback(CalculationMethodAdapter adapter) {
        this.adapter = adapter;
    }
}
