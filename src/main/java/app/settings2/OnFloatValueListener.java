/*
 * Callback pair that reports a float change on either the lower or the upper value.
 */
package app.settings2;

public interface OnFloatValueListener {

    void onLowerValueChanged(float newValue);

    void onUpperValueChanged(float newValue);
}
