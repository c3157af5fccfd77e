/*
 * Reacts to a toggle on the custom calculation screen by storing a Maghrib or Isha method in the
 * fragment's view model, then refreshing the fragment to match. The toggle's boolean is ignored,
 * and only the fixed index picks the value.
 */
package prayer.calculation.ui;

import com.welredex.settings.calculationsettings.FragmentCalculationMethodCustom;

import app.model.IshaMethod;
import app.model.MaghribMethod;
import app.settings2.OnToggleListener;

public final class CustomMethodSelectionListener implements OnToggleListener {
    public final int index;
    public final FragmentCalculationMethodCustom custom;

    public CustomMethodSelectionListener(FragmentCalculationMethodCustom fragmentCalculationMethodCustom, int i) {
        super();
        this.index = i;
        this.custom = fragmentCalculationMethodCustom;
    }

    @Override
    public final void onToggled(boolean z) {
        // Index 0 chooses Maghrib by angle and 1 Maghrib by sunset. Index 2 chooses Isha by angle,
        // and any other index, including negatives, chooses Isha by time.
        switch (this.index) {
            case 0:
                MaghribMethod mm = MaghribMethod.ANGLE;
                custom.getViewModel().setMaghribMethod(mm);
                custom.updateMaghribMethod(mm);

                return;
            case 1:
                mm = MaghribMethod.SUNSET;
                custom.getViewModel().setMaghribMethod(mm);
                custom.updateMaghribMethod(mm);

                return;
            case 2:
                IshaMethod iMethod = IshaMethod.ANGLE;
                custom.getViewModel().setIshaMethod(iMethod);
                custom.updateIshaMethod(iMethod);

                return;
            default:
                iMethod = IshaMethod.TIME;
                custom.getViewModel().setIshaMethod(iMethod);
                custom.updateIshaMethod(iMethod);

                return;
        }
    }
}
