/*
 * Saves a per-prayer offset from a counter on the offsets screen and refreshes that prayer's
 * displayed time. The fixed index picks the preference key and the settings view: 0 Fajr, 1
 * Sunrise, 2 Dhuhr, 3 Asr, 4 Maghrib, and any other value Isha. Every case runs the same steps in
 * the same order: write the preference, signal settingsChanged, ask the view model to recompute
 * prayer times, then set the label from the view model's time string.
 */
package prayer.calculation.ui;

import com.welredex.settings.calculationsettings.FragmentCalculationOffsets;

import kotlin.Unit;
import kotlin.jvm.internal.Intrinsics;
import app.prayer2.CalculationSettings;
import app.settings2.OnCounterChangeListener;
import settings.CalculationPrefs;

public final class CustomOffsetChangeListener implements OnCounterChangeListener {
    public final int index;
    public final FragmentCalculationOffsets offsets;

    public CustomOffsetChangeListener(FragmentCalculationOffsets fragmentCalculationOffsets, int i) {
        super();
        this.index = i;
        this.offsets = fragmentCalculationOffsets;
    }

    @Override
    public final void onValueChanged(int i) {
        // The same Unit instance is emitted as the change signal in every branch, so subscribers
        // learn that something changed but not what.
        Unit unit = Unit.INSTANCE;
        PrayerTimesViewModel viewModel;
        CalculationSettings calculationSettings;
        switch(this.index) {
            case 0:
                viewModel = this.offsets.getViewModel();
                calculationSettings = viewModel.settingsRepository;
                ((CalculationPrefs) calculationSettings.prefs).sharedPreferences.edit().putInt("custom_offset_fajr", i).apply();
                // The signal is emitted after the write, so listeners that read preferences see
                // the new offset.
                calculationSettings.settingsChanged.onNext(unit);
                viewModel.updatePrayerTimes();

                if (offsets.settingViewOffsetFajr != null){
                    // The label is read after updatePrayerTimes, so it reflects the recalculation
                    // requested just before, e.g. a counter moved to 5 shows the Fajr time
                    // computed after custom_offset_fajr became 5.
                    offsets.settingViewOffsetFajr.setLabelText(this.offsets.getViewModel().fajrTimeString);
                } else {
                    // If the field is still null, this throws UninitializedPropertyAccessException
                    // naming the field instead of a NullPointerException.
                    Intrinsics.throwUninitializedPropertyAccessException("settingViewOffsetFajr");
                }
                return;
            case 1:
                viewModel = this.offsets.getViewModel();
                calculationSettings = viewModel.settingsRepository;
                ((CalculationPrefs) calculationSettings.prefs).sharedPreferences.edit().putInt("custom_offset_sunrise", i).apply();
                calculationSettings.settingsChanged.onNext(unit);
                viewModel.updatePrayerTimes();

                if (offsets.settingViewOffsetSunrise != null){
                    offsets.settingViewOffsetSunrise.setLabelText(this.offsets.getViewModel().sunriseTimeString);
                } else {
                    Intrinsics.throwUninitializedPropertyAccessException("settingViewOffsetSunrise");
                }
                return;
            case 2:
                viewModel = this.offsets.getViewModel();
                calculationSettings = viewModel.settingsRepository;
                ((CalculationPrefs) calculationSettings.prefs).sharedPreferences.edit().putInt("custom_offset_dhuhr", i).apply();
                calculationSettings.settingsChanged.onNext(unit);
                viewModel.updatePrayerTimes();

                if (offsets.settingViewOffsetZuhr != null){
                    offsets.settingViewOffsetZuhr.setLabelText(this.offsets.getViewModel().dhuhrTimeString);
                } else {
                    Intrinsics.throwUninitializedPropertyAccessException("settingViewOffsetZuhr");
                }
                return;
            case 3:
                viewModel = this.offsets.getViewModel();
                calculationSettings = viewModel.settingsRepository;
                ((CalculationPrefs) calculationSettings.prefs).sharedPreferences.edit().putInt("custom_offset_asr", i).apply();
                calculationSettings.settingsChanged.onNext(unit);
                viewModel.updatePrayerTimes();

                if (offsets.settingViewOffsetAsr != null){
                    offsets.settingViewOffsetAsr.setLabelText(this.offsets.getViewModel().asrTimeString);
                } else {
                    Intrinsics.throwUninitializedPropertyAccessException("settingViewOffsetAsr");
                }
                return;
            case 4:
                viewModel = this.offsets.getViewModel();
                calculationSettings = viewModel.settingsRepository;
                ((CalculationPrefs) calculationSettings.prefs).sharedPreferences.edit().putInt("custom_offset_maghrib", i).apply();
                calculationSettings.settingsChanged.onNext(unit);
                viewModel.updatePrayerTimes();

                if (offsets.settingViewOffsetMaghrib != null){
                    offsets.settingViewOffsetMaghrib.setLabelText(this.offsets.getViewModel().maghribTimeString);
                } else {
                    Intrinsics.throwUninitializedPropertyAccessException("settingViewOffsetMaghrib");
                }
                return;
            // The default catches 5 and every value outside 0 to 4, so any such index edits the
            // Isha offset.
            default:
                viewModel = this.offsets.getViewModel();
                calculationSettings = viewModel.settingsRepository;
                ((CalculationPrefs) calculationSettings.prefs).sharedPreferences.edit().putInt("custom_offset_isha", i).apply();
                calculationSettings.settingsChanged.onNext(unit);
                viewModel.updatePrayerTimes();

                if (offsets.settingViewOffsetIsha != null){
                    offsets.settingViewOffsetIsha.setLabelText(this.offsets.getViewModel().ishaTimeString);
                } else {
                    Intrinsics.throwUninitializedPropertyAccessException("settingViewOffsetIsha");
                }
        }
    }
}
