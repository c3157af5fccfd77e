/*
 * Dispatches taps on the rows of the calculation settings screen by a fixed index. Index 0 opens
 * the method list, 1 to 3 open a TablePopup for the juristic, midnight and high-latitude methods,
 * and any other index opens the offsets screen. Each popup marks the current value by mapping the
 * stored enum's ordinal to a row and lists the localized labels in that same order. The choice is
 * then handed to a SettingsActionListener built with a code for that setting.
 */
package prayer.calculation.ui;

import android.content.Context;

import androidx.navigation.fragment.NavHostFragment;

import app.alarm.SettingsActionListener;
import app.prayer2.CalculationSettings;
import app.settings2.ActionListener;
import app.settings2.TablePopup;
import com.welredex.islamprayertime.R;
import com.welredex.settings.calculationsettings.FragmentCalculationSettings;
import com.welredex.settings.settingsview.SettingsView;

import java.util.Arrays;

import kotlin.NoWhenBranchMatchedException;
import kotlin.jvm.internal.Intrinsics;
import app.navigation.NavControllerExt;
import settings.CalculationPrefs;
import app.model.HighLatMethod;
import app.model.MidnightMethod;

public final class SettingsClickListener implements ActionListener {

    public final int index;

    public final FragmentCalculationSettings settings;

    public SettingsClickListener(FragmentCalculationSettings fragmentCalculationSettings, int i) {
        super();
        index = i;
        settings = fragmentCalculationSettings;
    }

    @Override
    public final void onClick() {
        int i = index;
        if (i == 0) {
            int currentDestinationId = R.id.nav_fragment_calculation_settings;
            int actionId = R.id.action_navigate_calculation_method;
            NavControllerExt.navigateSafely(NavHostFragment.findNavController(settings), currentDestinationId, actionId, null);
        } else  if(i == 1){
            SettingsView settingsView =  this.settings.settingsViewJuristicMethod;
            if (settingsView != null) {
                int selectedIndex;
                // The preselected row equals the enum ordinal, so row 0 is the first declared
                // juristic method and row 1 the second. An ordinal beyond 1 throws
                // NoWhenBranchMatchedException before any popup is shown.
                switch (this.settings.getViewModel().settingsRepository.getJuristicMethod().ordinal()){
                    case 0:
                        selectedIndex = 0;
                        break;
                    case 1:
                        selectedIndex = 1;
                        break;
                    default:
                        throw new NoWhenBranchMatchedException();
                }
                Context requireContext = this.settings.requireContext();
                Intrinsics.checkNotNullExpressionValue(requireContext, "requireContext(...)");
                String[] options = new String[2];
                // The option order must follow the enum's declaration order, because the selected
                // row is chosen by ordinal.
                options[0] = this.settings.getString(R.string.standard);
                options[1] = this.settings.getString(R.string.hanafi);

                // SettingsActionListener receives code 1 for this popup, while the midnight popup
                // passes 2 and the high-latitude popup passes 0, so these codes differ from this
                // listener's own index.
                new TablePopup(requireContext, settingsView, Arrays.asList(options), selectedIndex, this.settings.getViewModel().getAsrTime()).show(new SettingsActionListener(this.settings, 1));
            } else {
                // As in the other popup branches, a null settings view raises
                // UninitializedPropertyAccessException naming the field.
                Intrinsics.throwUninitializedPropertyAccessException("settingsViewJuristicMethod");
                throw null;
            }
        } else  if(i == 2){
            SettingsView settingsView =  this.settings.settingsViewMidnightMethod;
            if (settingsView != null) {
                CalculationSettings settings = this.settings.getViewModel().settingsRepository;
                // A missing midnight preference defaults to "FAJR". checkNotNull guards the null
                // that getString may return, and MidnightMethod.valueOf throws
                // IllegalArgumentException if the stored text is not an exact constant name.
                String midnightTime = ((CalculationPrefs)settings.prefs).sharedPreferences.getString("midnight_time_method", "FAJR");
                Intrinsics.checkNotNull(midnightTime);
                int selectedIndex;
                switch (MidnightMethod.valueOf(midnightTime).ordinal()){
                    case 0:
                        selectedIndex = 0;
                        break;
                    case 1:
                        selectedIndex = 1;
                        break;
                    default:
                        throw new NoWhenBranchMatchedException();
                }
                Context requireContext = this.settings.requireContext();
                Intrinsics.checkNotNullExpressionValue(requireContext, "requireContext(...)");
                String[] options = new String[2];
                options[0] = this.settings.getString(R.string.sunrise);
                options[1] = this.settings.getString(R.string.fajr);

                new TablePopup(requireContext, settingsView, Arrays.asList(options), selectedIndex, this.settings.getViewModel().getAsrTime()).show(new SettingsActionListener(this.settings, 2));
            } else {
                Intrinsics.throwUninitializedPropertyAccessException("settingsViewMidnightMethod");
                throw null;
            }
        } else  if(i == 3){
            SettingsView settingsView =  this.settings.settingsViewHighLatMethod;
            if (settingsView != null) {
                CalculationSettings settings = this.settings.getViewModel().settingsRepository;
                // Same pattern with a default of "ANGLE" and three rows, so ordinals 0 to 2 map
                // straight to rows, e.g. a stored constant with ordinal 2 preselects the third
                // option.
                String hllMethodName = ((CalculationPrefs)settings.prefs).sharedPreferences.getString("high_lat_adj_method", "ANGLE");
                Intrinsics.checkNotNull(hllMethodName);
                int selectedIndex;
                switch (HighLatMethod.valueOf(hllMethodName).ordinal()){
                    case 0:
                        selectedIndex = 0;
                        break;
                    case 1:
                        selectedIndex = 1;
                        break;
                    case 2:
                        selectedIndex = 2;
                        break;
                    default:
                        throw new NoWhenBranchMatchedException();
                }
                Context requireContext = this.settings.requireContext();
                Intrinsics.checkNotNullExpressionValue(requireContext, "requireContext(...)");
                String[] options = new String[3];
                options[0] = this.settings.getString(R.string.angle_based);
                options[1] = this.settings.getString(R.string.one_seventh);
                options[2] = this.settings.getString(R.string.midnight);

                new TablePopup(requireContext, settingsView, Arrays.asList(options), selectedIndex, this.settings.getViewModel().getAsrTime()).show(new SettingsActionListener(this.settings, 0));
            } else {
                Intrinsics.throwUninitializedPropertyAccessException("settingsViewHighLatMethod");
                throw null;
            }
        } else {

            // Any index other than 0 to 3 reaches this branch, so 4 or higher opens the offsets
            // screen.
            int currentDestinationId = R.id.nav_fragment_calculation_settings;
            int actionId = R.id.action_navigate_calculation_offsets;
            NavControllerExt.navigateSafely(NavHostFragment.findNavController(settings), currentDestinationId, actionId, null);
        }
    }
}
