/*
 * Carries the calculation-method fragment so adapter callbacks can reach its view model and
 * navigation controller.
 */
package prayer.calculation.ui;

import com.welredex.settings.calculationsettings.FragmentCalculationMethod;

public final class CalculationMethodHolder {

    public final FragmentCalculationMethod fragment;

    public CalculationMethodHolder(FragmentCalculationMethod fragmentCalculationMethod) {
        super();
        this.fragment = fragmentCalculationMethod;
    }
}
