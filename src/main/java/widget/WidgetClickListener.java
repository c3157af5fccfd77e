/*
 * Handles every click on the widget settings screen through one listener, and the action code
 * fixed at construction picks the branch. Code 0 pushes a widget update and closes the screen.
 * Codes 1 to 7 flip a display switch, save its new state for the widget and rewrite the matching
 * on/off label. Codes 8 to 10 choose the theme, 11 opens the text colour picker, 12 and 13 choose
 * the prayer type, and 14 to 16 plus every other code choose one of four date formats. All
 * branches work through the activity's view fields and the view model returned by getViewModel,
 * which holds the widget id.
 */
package widget;

import android.os.Bundle;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.google.android.material.materialswitch.MaterialSwitch;
import com.welredex.islamprayertime.R;
import com.welredex.widgets.activity.WidgetSettingsActivity;

import kotlin.Pair;
import kotlin.jvm.internal.Intrinsics;

import app.widget.prefs.WidgetPreferences;

import appearance.ColorPickerDialog;

import app.theme.ThemeMode;

public final class WidgetClickListener implements View.OnClickListener {
    /**
     * The screen whose views, view model and fragment manager every branch acts on.
     */
    public final WidgetSettingsActivity activity;
    /**
     * Branch selector. Codes 0 to 16 each have their own case; any other value, negative ones
     * included, falls to default and sets date format 3.
     */
    public final int action;

    public WidgetClickListener(WidgetSettingsActivity activity, int action) {
        this.activity = activity;
        this.action = action;
    }

    @Override
    public void onClick(View view) {
        switch (action) {
            case 0:
                WidgetSettingsActivity widgetSettingsActivity = activity;
                Intrinsics.checkNotNullParameter(widgetSettingsActivity, "this$0");
                // The update is sent before finish() is called. Nothing is saved in this branch,
                // because the other branches store each change as soon as it is clicked.
                widgetSettingsActivity.sendWidgetUpdate();
                widgetSettingsActivity.finish();
                break;

            case 1:
                WidgetSettingsActivity widgetSettingsActivity2 = activity;
                Intrinsics.checkNotNullParameter(widgetSettingsActivity2, "this$0");
                MaterialSwitch switchMaterial = widgetSettingsActivity2.switchShowHijriDate;

                if (switchMaterial == null) {
                    Intrinsics.throwUninitializedPropertyAccessException("switchShowHijriDate");
                    // throwUninitializedPropertyAccessException always throws, so the throw null
                    // is never reached. The same pair guards every later read of a view field, so
                    // a view not yet bound makes the click fail with that property's name.
                    throw null;
                }

                // The switch is flipped first and then read back for the view model and the label,
                // so both follow the new state. For example, a switch that was on gives
                // setShowHijriDate(false) and the R.string.off text.
                switchMaterial.setChecked(!switchMaterial.isChecked());

                // The switch field is fetched and null-checked again for each use rather than kept
                // in a local.
                WidgetSettingsViewModel viewModel = widgetSettingsActivity2.getViewModel();

                MaterialSwitch switchMaterial2 = widgetSettingsActivity2.switchShowHijriDate;

                if (switchMaterial2 == null) {
                    Intrinsics.throwUninitializedPropertyAccessException("switchShowHijriDate");
                    throw null;
                }

                // This case stores through a view model setter, unlike cases 5 to 7, which write
                // the widget preferences directly.
                viewModel.setShowHijriDate(switchMaterial2.isChecked());

                TextView textView = widgetSettingsActivity2.textViewShowHijriEnabled;
                if (textView == null) {
                    Intrinsics.throwUninitializedPropertyAccessException("textViewShowHijriEnabled");
                    throw null;
                }

                MaterialSwitch switchMaterial3 = widgetSettingsActivity2.switchShowHijriDate;
                if (switchMaterial3 == null) {
                    Intrinsics.throwUninitializedPropertyAccessException("switchShowHijriDate");
                    throw null;
                }

                // The label shows R.string.on or R.string.off from the switch state after the
                // flip.
                textView.setText(switchMaterial3.isChecked() ? widgetSettingsActivity2.getString(R.string.on) : widgetSettingsActivity2.getString(R.string.off));
                break;

            case 2:
                WidgetSettingsActivity widgetSettingsActivity3 = activity;
                Intrinsics.checkNotNullParameter(widgetSettingsActivity3, "this$0");
                MaterialSwitch switchMaterial4 = widgetSettingsActivity3.switchShowGregorianDate;

                if (switchMaterial4 == null) {
                    Intrinsics.throwUninitializedPropertyAccessException("switchShowGregorianDate");
                    throw null;
                }

                // The same flip, save and relabel sequence as case 1, with one extra step before
                // the save.
                switchMaterial4.setChecked(!switchMaterial4.isChecked());

                MaterialSwitch switchMaterial5 = widgetSettingsActivity3.switchShowGregorianDate;

                if (switchMaterial5 == null) {
                    Intrinsics.throwUninitializedPropertyAccessException("switchShowGregorianDate");
                    throw null;
                }

                // The new Gregorian state is passed to the activity's setDateFormatEnabled before
                // the view model call, so both see the switch after the flip.
                widgetSettingsActivity3.setDateFormatEnabled(switchMaterial5.isChecked());

                WidgetSettingsViewModel viewModel2 = widgetSettingsActivity3.getViewModel();
                MaterialSwitch switchMaterial6 = widgetSettingsActivity3.switchShowGregorianDate;

                if (switchMaterial6 == null) {
                    Intrinsics.throwUninitializedPropertyAccessException("switchShowGregorianDate");
                    throw null;
                }

                viewModel2.setShowGregorianDate(switchMaterial6.isChecked());

                TextView textView2 = widgetSettingsActivity3.textViewShowGregorianEnabled;

                if (textView2 == null) {
                    Intrinsics.throwUninitializedPropertyAccessException("textViewShowGregorianEnabled");
                    throw null;
                }

                MaterialSwitch switchMaterial7 = widgetSettingsActivity3.switchShowGregorianDate;

                if (switchMaterial7 == null) {
                    Intrinsics.throwUninitializedPropertyAccessException("switchShowGregorianDate");
                    throw null;
                }

                textView2.setText(switchMaterial7.isChecked() ? widgetSettingsActivity3.getString(R.string.on) : widgetSettingsActivity3.getString(R.string.off));
                break;

            case 3:
                WidgetSettingsActivity widgetSettingsActivity4 = activity;
                Intrinsics.checkNotNullParameter(widgetSettingsActivity4, "this$0");
                MaterialSwitch switchMaterial8 = widgetSettingsActivity4.switchShowChronometer;

                if (switchMaterial8 == null) {
                    Intrinsics.throwUninitializedPropertyAccessException("switchShowChronometer");
                    throw null;
                }

                // Case 3 repeats the case 1 pattern for the chronometer switch, storing through
                // setShowChronometer.
                switchMaterial8.setChecked(!switchMaterial8.isChecked());

                WidgetSettingsViewModel viewModel3 = widgetSettingsActivity4.getViewModel();
                MaterialSwitch switchMaterial9 = widgetSettingsActivity4.switchShowChronometer;

                if (switchMaterial9 == null) {
                    Intrinsics.throwUninitializedPropertyAccessException("switchShowChronometer");
                    throw null;
                }

                viewModel3.setShowChronometer(switchMaterial9.isChecked());

                TextView textView3 = widgetSettingsActivity4.textViewShowChronometerEnabled;

                if (textView3 == null) {
                    Intrinsics.throwUninitializedPropertyAccessException("textViewShowChronometerEnabled");
                    throw null;
                }

                MaterialSwitch switchMaterial10 = widgetSettingsActivity4.switchShowChronometer;

                if (switchMaterial10 == null) {
                    Intrinsics.throwUninitializedPropertyAccessException("switchShowChronometer");
                    throw null;
                }

                textView3.setText(switchMaterial10.isChecked() ? widgetSettingsActivity4.getString(R.string.on) : widgetSettingsActivity4.getString(R.string.off));
                break;

            case 4:
                WidgetSettingsActivity widgetSettingsActivity5 = activity;
                Intrinsics.checkNotNullParameter(widgetSettingsActivity5, "this$0");
                MaterialSwitch switchMaterial11 = widgetSettingsActivity5.switchShowClock;

                if (switchMaterial11 == null) {
                    Intrinsics.throwUninitializedPropertyAccessException("switchShowClock");
                    throw null;
                }

                // Case 4 repeats the case 1 pattern for the clock switch, storing through
                // setShowClock.
                switchMaterial11.setChecked(!switchMaterial11.isChecked());

                WidgetSettingsViewModel viewModel4 = widgetSettingsActivity5.getViewModel();
                MaterialSwitch switchMaterial12 = widgetSettingsActivity5.switchShowClock;

                if (switchMaterial12 == null) {
                    Intrinsics.throwUninitializedPropertyAccessException("switchShowClock");
                    throw null;
                }

                viewModel4.setShowClock(switchMaterial12.isChecked());

                TextView textView4 = widgetSettingsActivity5.textViewShowClockEnabled;

                if (textView4 == null) {
                    Intrinsics.throwUninitializedPropertyAccessException("textViewShowClockEnabled");
                    throw null;
                }

                MaterialSwitch switchMaterial13 = widgetSettingsActivity5.switchShowClock;

                if (switchMaterial13 == null) {
                    Intrinsics.throwUninitializedPropertyAccessException("switchShowClock");
                    throw null;
                }

                textView4.setText(switchMaterial13.isChecked() ? widgetSettingsActivity5.getString(R.string.on) : widgetSettingsActivity5.getString(R.string.off));
                break;

            case 5:
                WidgetSettingsActivity widgetSettingsActivity6 = activity;
                Intrinsics.checkNotNullParameter(widgetSettingsActivity6, "this$0");
                MaterialSwitch switchMaterial14 = widgetSettingsActivity6.switchShowLocation;

                if (switchMaterial14 == null) {
                    Intrinsics.throwUninitializedPropertyAccessException("switchShowLocation");
                    throw null;
                }

                // Case 5 flips the location switch and then skips the view model setter.
                switchMaterial14.setChecked(!switchMaterial14.isChecked());

                WidgetSettingsViewModel viewModel5 = widgetSettingsActivity6.getViewModel();
                MaterialSwitch switchMaterial15 = widgetSettingsActivity6.switchShowLocation;

                if (switchMaterial15 == null) {
                    Intrinsics.throwUninitializedPropertyAccessException("switchShowLocation");
                    throw null;
                }

                // The new state is written straight to the widget preferences. The key is the
                // prefix followed by the widget id, so widget 12 turned on stores true under
                // PREFS_WIDGET_LOCATION12, and each widget keeps its own value.
                boolean isChecked5 = switchMaterial15.isChecked();
                int i11 = viewModel5.widgetId;
                // The id and the preferences both come from the view model, so the write targets
                // the widget whose id it holds.
                WidgetPreferences widgetPreferences5 = viewModel5.widgetRepository;

                widgetPreferences5.prefs.edit().putBoolean("PREFS_WIDGET_LOCATION" + i11, isChecked5).commit();
                // The event is emitted only after commit() has returned. It carries a Pair of
                // widget id and new state, such as (12, true), so subscribers learn which widget
                // changed.
                widgetPreferences5.locationUpdates.onNext(new Pair<>(i11, isChecked5));

                TextView textView5 = widgetSettingsActivity6.textViewShowLocationEnabled;

                if (textView5 == null) {
                    Intrinsics.throwUninitializedPropertyAccessException("textViewShowLocationEnabled");
                    throw null;
                }

                MaterialSwitch switchMaterial16 = widgetSettingsActivity6.switchShowLocation;

                if (switchMaterial16 == null) {
                    Intrinsics.throwUninitializedPropertyAccessException("switchShowLocation");
                    throw null;
                }

                textView5.setText(switchMaterial16.isChecked() ? widgetSettingsActivity6.getString(R.string.on) : widgetSettingsActivity6.getString(R.string.off));
                break;

            case 6:
                WidgetSettingsActivity widgetSettingsActivity7 = activity;
                Intrinsics.checkNotNullParameter(widgetSettingsActivity7, "this$0");
                MaterialSwitch switchMaterial17 = widgetSettingsActivity7.switchShowTimeZone;

                if (switchMaterial17 == null) {
                    Intrinsics.throwUninitializedPropertyAccessException("switchShowTimeZone");
                    throw null;
                }

                // Case 6 repeats case 5 for the time zone switch.
                switchMaterial17.setChecked(!switchMaterial17.isChecked());

                WidgetSettingsViewModel viewModel6 = widgetSettingsActivity7.getViewModel();
                MaterialSwitch switchMaterial18 = widgetSettingsActivity7.switchShowTimeZone;

                if (switchMaterial18 == null) {
                    Intrinsics.throwUninitializedPropertyAccessException("switchShowTimeZone");
                    throw null;
                }

                boolean isChecked6 = switchMaterial18.isChecked();
                int i13 = viewModel6.widgetId;
                WidgetPreferences widgetPreferences6 = viewModel6.widgetRepository;

                // The key is PREFS_WIDGET_TIMEZONE followed by the widget id, committed before the
                // Pair is emitted on timeZoneUpdates.
                widgetPreferences6.prefs.edit().putBoolean("PREFS_WIDGET_TIMEZONE" + i13, isChecked6).commit();
                widgetPreferences6.timeZoneUpdates.onNext(new Pair<>(i13, isChecked6));

                TextView textView6 = widgetSettingsActivity7.textViewShowTimeZoneEnabled;

                if (textView6 == null) {
                    Intrinsics.throwUninitializedPropertyAccessException("textViewShowTimeZoneEnabled");
                    throw null;
                }

                MaterialSwitch switchMaterial19 = widgetSettingsActivity7.switchShowTimeZone;

                if (switchMaterial19 == null) {
                    Intrinsics.throwUninitializedPropertyAccessException("switchShowTimeZone");
                    throw null;
                }

                textView6.setText(switchMaterial19.isChecked() ? widgetSettingsActivity7.getString(R.string.on) : widgetSettingsActivity7.getString(R.string.off));
                break;

            case 7:
                WidgetSettingsActivity widgetSettingsActivity8 = activity;
                Intrinsics.checkNotNullParameter(widgetSettingsActivity8, "this$0");
                MaterialSwitch switchMaterial20 = widgetSettingsActivity8.switchShowIcon;

                if (switchMaterial20 == null) {
                    Intrinsics.throwUninitializedPropertyAccessException("switchShowIcon");
                    throw null;
                }

                // Case 7 repeats case 5 for the icon switch.
                switchMaterial20.setChecked(!switchMaterial20.isChecked());

                WidgetSettingsViewModel viewModel7 = widgetSettingsActivity8.getViewModel();
                MaterialSwitch switchMaterial21 = widgetSettingsActivity8.switchShowIcon;

                if (switchMaterial21 == null) {
                    Intrinsics.throwUninitializedPropertyAccessException("switchShowIcon");
                    throw null;
                }

                boolean isChecked7 = switchMaterial21.isChecked();
                int i15 = viewModel7.widgetId;
                WidgetPreferences widgetPreferences7 = viewModel7.widgetRepository;

                // This uses the same per-widget key scheme; the prefix here is
                // "PREFS_WIDGET_ICON". The commit happens before iconUpdates is published.
                widgetPreferences7.prefs.edit().putBoolean("PREFS_WIDGET_ICON" + i15, isChecked7).commit();
                widgetPreferences7.iconUpdates.onNext(new Pair<>(i15, isChecked7));

                TextView textView7 = widgetSettingsActivity8.textViewShowIconEnabled;

                if (textView7 == null) {
                    Intrinsics.throwUninitializedPropertyAccessException("textViewShowIconEnabled");
                    throw null;
                }

                MaterialSwitch switchMaterial22 = widgetSettingsActivity8.switchShowIcon;

                if (switchMaterial22 == null) {
                    Intrinsics.throwUninitializedPropertyAccessException("switchShowIcon");
                    throw null;
                }

                textView7.setText(switchMaterial22.isChecked() ? widgetSettingsActivity8.getString(R.string.on) : widgetSettingsActivity8.getString(R.string.off));
                break;

            case 8:
                WidgetSettingsActivity widgetSettingsActivity9 = activity;
                Intrinsics.checkNotNullParameter(widgetSettingsActivity9, "this$0");
                // The view model is updated before updateThemeButtons is called. Codes 8, 9 and 10
                // give THEME_DARK, THEME_LIGHT and THEME_SYSTEM.
                widgetSettingsActivity9.getViewModel().setThemeStyle(ThemeMode.THEME_DARK);
                widgetSettingsActivity9.updateThemeButtons();
                break;

            case 9:
                WidgetSettingsActivity widgetSettingsActivity10 = activity;
                Intrinsics.checkNotNullParameter(widgetSettingsActivity10, "this$0");
                widgetSettingsActivity10.getViewModel().setThemeStyle(ThemeMode.THEME_LIGHT);
                widgetSettingsActivity10.updateThemeButtons();
                break;

            case 10:
                WidgetSettingsActivity widgetSettingsActivity11 = activity;
                Intrinsics.checkNotNullParameter(widgetSettingsActivity11, "this$0");
                widgetSettingsActivity11.getViewModel().setThemeStyle(ThemeMode.THEME_SYSTEM);
                widgetSettingsActivity11.updateThemeButtons();
                break;

            case 11:
                WidgetSettingsActivity widgetSettingsActivity12 = activity;
                Intrinsics.checkNotNullParameter(widgetSettingsActivity12, "this$0");

                WidgetSettingsViewModel viewModel8 = widgetSettingsActivity12.getViewModel();
                // The widget's current text colour index is read from the preferences and passed
                // to the dialog in its arguments under TAG_COLOR_INDEX.
                int g = viewModel8.widgetRepository.getTextColorIndex(viewModel8.widgetId);
                ColorPickerDialog colorPickerDialog = new ColorPickerDialog();
                Bundle bundle = new Bundle();
                bundle.putInt("TAG_COLOR_INDEX", g);
                colorPickerDialog.setArguments(bundle);
                // A new dialog is built on every click and shown with no tag.
                colorPickerDialog.show(widgetSettingsActivity12.getSupportFragmentManager(), null);

                // The picked index comes back under RESULT_KEY_COLOR_INDEX to a
                // WidgetResultListener of kind 1, whose non-zero branch saves and publishes the
                // colour. The activity is the lifecycle owner, and registering again on a later
                // click replaces the earlier listener for that key.
                widgetSettingsActivity12.getSupportFragmentManager().setFragmentResultListener("RESULT_KEY_COLOR_INDEX", widgetSettingsActivity12, new WidgetResultListener(widgetSettingsActivity12, 1));
                break;

            case 12:
                WidgetSettingsActivity widgetSettingsActivity13 = activity;
                Intrinsics.checkNotNullParameter(widgetSettingsActivity13, "this$0");
                // Codes 12 and 13 set prayer type 0 and 1. Each clears only the other radio
                // button, NextPrayer for 0 and CurrentPrayer for 1, and leaves the clicked button
                // as the click left it.
                widgetSettingsActivity13.getViewModel().setPrayerType(0);
                CompoundButton radioButton = widgetSettingsActivity13.radioButtonNextPrayer;

                if (radioButton == null) {
                    Intrinsics.throwUninitializedPropertyAccessException("radioButtonNextPrayer");
                    throw null;
                }

                radioButton.setChecked(false);
                break;

            case 13:
                WidgetSettingsActivity widgetSettingsActivity14 = activity;
                Intrinsics.checkNotNullParameter(widgetSettingsActivity14, "this$0");
                // Prayer type 1 clears radioButtonCurrentPrayer.
                widgetSettingsActivity14.getViewModel().setPrayerType(1);
                CompoundButton radioButton2 = widgetSettingsActivity14.radioButtonCurrentPrayer;

                if (radioButton2 == null) {
                    Intrinsics.throwUninitializedPropertyAccessException("radioButtonCurrentPrayer");
                    throw null;
                }

                radioButton2.setChecked(false);
                break;

            case 14:
                WidgetSettingsActivity widgetSettingsActivity15 = activity;
                Intrinsics.checkNotNullParameter(widgetSettingsActivity15, "this$0");
                // Codes 14, 15, 16 and default set date formats 0, 1, 2 and 3, and each clears
                // three of the four format buttons. The button left alone is Full for 0, Long for
                // 1, Medium for 2 and Short for 3.
                widgetSettingsActivity15.getViewModel().setDateFormat(0);
                CompoundButton radioButton3 = widgetSettingsActivity15.radioButtonDateFormatLong;

                if (radioButton3 == null) {
                    Intrinsics.throwUninitializedPropertyAccessException("radioButtonDateFormatLong");
                    throw null;
                }

                radioButton3.setChecked(false);

                CompoundButton radioButton4 = widgetSettingsActivity15.radioButtonDateFormatMedium;

                if (radioButton4 == null) {
                    Intrinsics.throwUninitializedPropertyAccessException("radioButtonDateFormatMedium");
                    throw null;
                }

                radioButton4.setChecked(false);

                CompoundButton radioButton5 = widgetSettingsActivity15.radioButtonDateFormatShort;

                if (radioButton5 == null) {
                    Intrinsics.throwUninitializedPropertyAccessException("radioButtonDateFormatShort");
                    throw null;
                }

                radioButton5.setChecked(false);
                break;

            case 15:
                WidgetSettingsActivity widgetSettingsActivity16 = activity;
                Intrinsics.checkNotNullParameter(widgetSettingsActivity16, "this$0");
                // Format 1 clears Full, Medium and Short and leaves Long untouched.
                widgetSettingsActivity16.getViewModel().setDateFormat(1);
                CompoundButton radioButton6 = widgetSettingsActivity16.radioButtonDateFormatFull;

                if (radioButton6 == null) {
                    Intrinsics.throwUninitializedPropertyAccessException("radioButtonDateFormatFull");
                    throw null;
                }

                radioButton6.setChecked(false);

                CompoundButton radioButton7 = widgetSettingsActivity16.radioButtonDateFormatMedium;

                if (radioButton7 == null) {
                    Intrinsics.throwUninitializedPropertyAccessException("radioButtonDateFormatMedium");
                    throw null;
                }

                radioButton7.setChecked(false);

                CompoundButton radioButton8 = widgetSettingsActivity16.radioButtonDateFormatShort;

                if (radioButton8 == null) {
                    Intrinsics.throwUninitializedPropertyAccessException("radioButtonDateFormatShort");
                    throw null;
                }

                radioButton8.setChecked(false);
                break;

            case 16:
                WidgetSettingsActivity widgetSettingsActivity17 = activity;
                Intrinsics.checkNotNullParameter(widgetSettingsActivity17, "this$0");
                // Format 2 clears Long, Full and Short and leaves Medium untouched.
                widgetSettingsActivity17.getViewModel().setDateFormat(2);
                CompoundButton radioButton9 = widgetSettingsActivity17.radioButtonDateFormatLong;

                if (radioButton9 == null) {
                    Intrinsics.throwUninitializedPropertyAccessException("radioButtonDateFormatLong");
                    throw null;
                }

                radioButton9.setChecked(false);

                CompoundButton radioButton10 = widgetSettingsActivity17.radioButtonDateFormatFull;

                if (radioButton10 == null) {
                    Intrinsics.throwUninitializedPropertyAccessException("radioButtonDateFormatFull");
                    throw null;
                }

                radioButton10.setChecked(false);

                CompoundButton radioButton11 = widgetSettingsActivity17.radioButtonDateFormatShort;

                if (radioButton11 == null) {
                    Intrinsics.throwUninitializedPropertyAccessException("radioButtonDateFormatShort");
                    throw null;
                }

                radioButton11.setChecked(false);
                break;

            default:
                WidgetSettingsActivity widgetSettingsActivity18 = activity;
                Intrinsics.checkNotNullParameter(widgetSettingsActivity18, "this$0");
                // Reached by any code not matched above, not only 17. Format 3 clears Long, Medium
                // and Full and leaves Short untouched.
                widgetSettingsActivity18.getViewModel().setDateFormat(3);
                CompoundButton radioButton12 = widgetSettingsActivity18.radioButtonDateFormatLong;

                if (radioButton12 == null) {
                    Intrinsics.throwUninitializedPropertyAccessException("radioButtonDateFormatLong");
                    throw null;
                }

                radioButton12.setChecked(false);

                CompoundButton radioButton13 = widgetSettingsActivity18.radioButtonDateFormatMedium;

                if (radioButton13 == null) {
                    Intrinsics.throwUninitializedPropertyAccessException("radioButtonDateFormatMedium");
                    throw null;
                }

                radioButton13.setChecked(false);

                CompoundButton radioButton14 = widgetSettingsActivity18.radioButtonDateFormatFull;

                if (radioButton14 == null) {
                    Intrinsics.throwUninitializedPropertyAccessException("radioButtonDateFormatFull");
                    throw null;
                }

                radioButton14.setChecked(false);
        }
    }
}
