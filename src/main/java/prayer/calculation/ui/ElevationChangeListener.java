/*
 * Links the elevation slider to its label and to storage. One callback only rewrites the label,
 * and the other stores the value as whole meters under terrain_meters and signals settingsChanged.
 */
package prayer.calculation.ui;

import com.welredex.settings.calculationsettings.FragmentCalculationSettings;
import com.welredex.settings.settingsview.SettingsViewWithSlider;

import kotlin.Unit;
import kotlin.jvm.internal.Intrinsics;
import app.prayer2.CalculationSettings;
import app.settings2.OnFloatValueListener;
import settings.CalculationPrefs;

public final class ElevationChangeListener implements OnFloatValueListener {
    public final FragmentCalculationSettings settings;
    public final String suffix;

    public ElevationChangeListener(FragmentCalculationSettings fragmentCalculationSettings, String str){
        super();
        this.settings = fragmentCalculationSettings;
        this.suffix = str;
    }

    @Override
    public final void onLowerValueChanged(float value){
        SettingsViewWithSlider v = this.settings.settingsViewElevation;
        if (v != null){
            // The float is truncated, not rounded, before the suffix is appended, e.g. 12.7 with
            // suffix "m" shows "12 m".
            v.setLabelText(((int)value +" "+ this.suffix));
        } else {
            Intrinsics.throwUninitializedPropertyAccessException("settingsViewElevation");
            throw null;
        }
    }

    @Override
    public final void onUpperValueChanged(float value){
        CalculationSettings settings = this.settings.getViewModel().settingsRepository;

        ((CalculationPrefs)settings.prefs).sharedPreferences.edit().putInt("terrain_meters", (int)value).apply();
        // No recalculation is called here; only the settingsChanged signal reports the new
        // elevation.
        settings.settingsChanged.onNext(Unit.INSTANCE);
    }

}
