/*
 * Lets the user view and change the prayer-time calculation settings held in the inherited
 * settings object. Four of the choices (Asr juristic, Dhuhr method, high-latitude adjustment and
 * midnight method) each open a single-choice dialog. Pressing OK writes the checked index to
 * settings and updates the matching summary text. Elevation is edited with a slider that saves on
 * every change. The calculation method is picked in a separate activity, and onResume refreshes
 * every summary, so a choice made there shows on return.
 */
package com.welredex.islamprayertime.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.MenuItem;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.Toolbar;
import androidx.coordinatorlayout.widget.CoordinatorLayout;

import com.welredex.islamprayertime.R;
import com.welredex.prayerlibrary.ui.calculationmethod.CalculationMethodActivity;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.Locale;

import org.adw.library.widgets.discreteseekbar.DiscreteSeekBar;

import prayer.library.core.calculation.CalculationMethodNames;

/**
 * Screen whose stored settings are plain ints, except the calculation method. Each int is used
 * directly as an index into the matching option array built in onCreate.
 */
public class CalculationSettingsActivity extends BaseActivity {

    /**
     * Display labels for each choice setting. A label's position must equal the int value the
     * settings store for that option, because both the dialogs and updateSummaries map between the
     * two by index.
     */
    private String[] asrJuristicOptions;
    private String[] dhuhrMethodOptions;
    private String[] highLatOptions;
    private String[] midnightOptions;

    /**
     * Summary views looked up in onCreate. The dialogs and updateSummaries write into them.
     */
    private TextView asrJuristicText;
    private TextView dhuhrMethodText;
    private TextView highLatText;
    private TextView midnightMethodText;
    private TextView calculationMethodText;

    private DecimalFormat df = new DecimalFormat("#.#", DecimalFormatSymbols.getInstance(Locale.ENGLISH));

    /**
     * Passes the layout id to BaseActivity. Starting the arrays empty keeps them non-null until
     * onCreate replaces them with the real labels.
     */
    public CalculationSettingsActivity() {
        super(R.layout.activity_calculation_settings_old);

        asrJuristicOptions = new String[0];
        dhuhrMethodOptions = new String[0];
        highLatOptions = new String[0];
        midnightOptions = new String[0];
    }

    /**
     * The list click listener is null, so tapping a row only moves the radio check and nothing is
     * saved until OK. Cancel dismisses without touching settings. checkedItem is the row
     * preselected when the dialog opens.
     */
    private void showDhuhrMethodDialog(final String[] options, int checkedItem) {

        AlertDialog.Builder builder = new AlertDialog.Builder(this, dialogTheme);
        builder.setTitle(R.string.dhuhr_method);
        builder.setSingleChoiceItems(options, checkedItem, null);
        builder.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                // The choice is read from the list at OK time instead of from click events.
                // Example: the dialog opens with checkedItem 0, the user taps the second row and
                // presses OK, so selected is 1, setDhuhrMethod(1) runs and the summary shows
                // options[1].
                int selected = ((AlertDialog) dialog).getListView().getCheckedItemPosition();

                settings.setDhuhrMethod(selected);

                // Updating the summary here keeps it in step at once, without waiting for the next
                // onResume.
                dhuhrMethodText.setText(options[selected]);
            }
        });
        builder.setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        builder.create().show();
    }

    /**
     * Same flow as the Dhuhr dialog, but it writes the high-latitude adjustment. Its options array
     * has three entries, so the saved value is 0, 1 or 2.
     */
    private void showHighLatDialog(final String[] options, int checkedItem) {

        AlertDialog.Builder builder = new AlertDialog.Builder(this, dialogTheme);
        builder.setTitle(R.string.high_lat_adj);
        builder.setSingleChoiceItems(options, checkedItem, null);
        builder.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                int selected = ((AlertDialog) dialog).getListView().getCheckedItemPosition();

                settings.setHighLatitudeAdjustment(selected);

                highLatText.setText(options[selected]);
            }
        });
        builder.setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        builder.create().show();
    }

    /**
     * Same flow again for the Asr juristic setting, with two options (standard and Hanafi), so the
     * saved value is 0 or 1.
     */
    private void showAsrJuristicDialog(final String[] options, int checkedItem) {

        AlertDialog.Builder builder = new AlertDialog.Builder(this, dialogTheme);
        builder.setTitle(R.string.juristic);
        builder.setSingleChoiceItems(options, checkedItem, null);
        builder.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                int selected = ((AlertDialog) dialog).getListView().getCheckedItemPosition();

                settings.setAsrJuristic(selected);

                asrJuristicText.setText(options[selected]);
            }
        });
        builder.setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        builder.create().show();
    }

    /**
     * Same flow for the midnight method, with two options, saving 0 or 1.
     */
    private void showMidnightDialog(final String[] options, int checkedItem) {

        AlertDialog.Builder builder = new AlertDialog.Builder(this, dialogTheme);
        builder.setTitle(R.string.midnight_method);
        builder.setSingleChoiceItems(options, checkedItem, null);
        builder.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                int selected = ((AlertDialog) dialog).getListView().getCheckedItemPosition();

                settings.setMidnightMethod(selected);

                midnightMethodText.setText(options[selected]);
            }
        });
        builder.setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        builder.create().show();
    }

    /**
     * Each stored int is used unchecked as an array index. Every saved value must therefore lie
     * within its array, or this throws. It runs from onResume, after onCreate has filled the
     * arrays and the text views.
     */
    private void updateSummaries() {
        // The calculation method is an object rather than an index, so its label comes from the
        // library's name lookup instead of a local array.
        calculationMethodText.setText(CalculationMethodNames.getName(this, settings.getCalculationMethod()));
        asrJuristicText.setText(asrJuristicOptions[settings.getAsrJuristic()]);
        dhuhrMethodText.setText(dhuhrMethodOptions[settings.getDhuhrMethod()]);
        highLatText.setText(highLatOptions[settings.getHighLatitudeAdjustment()]);
        midnightMethodText.setText(midnightOptions[settings.getMidnightMethod()]);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Tints the page background with the theme colour provided by BaseActivity.
        CoordinatorLayout background = (CoordinatorLayout) findViewById(R.id.coordinator_layout);
        background.setBackgroundColor(primaryColor);

        // Toolbar
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbar.setBackgroundColor(primaryColor);
        // Making the toolbar the action bar lets its home button reach onOptionsItemSelected.
        setSupportActionBar(toolbar);
        getSupportActionBar().u(false);
        getSupportActionBar().t(true);
        getSupportActionBar().s(true);

        // asr juristic settings
        asrJuristicOptions = new String[]{
                getString(R.string.standard),
                getString(R.string.hanafi)
        };
        // Text view and arrays must be set here, before onResume calls updateSummaries.
        asrJuristicText = (TextView) findViewById(R.id.settings_asr_juristic);

        LinearLayout asrJuristicButton = (LinearLayout) findViewById(R.id.button_asr_juristic);
        asrJuristicButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dialog opens 200 ms after the tap through a Handler on the calling (main)
                // thread. The current setting is read when the runnable runs, not at tap time.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        showAsrJuristicDialog(asrJuristicOptions, settings.getAsrJuristic());
                    }
                }, 200);
            }
        });

        // dhuhr method settings
        dhuhrMethodOptions = new String[]{
                getString(R.string.midday),
                getString(R.string.plus_65)
        };
        // Dhuhr summary view, indexed by the stored Dhuhr method (0 or 1).
        dhuhrMethodText = (TextView) findViewById(R.id.settings_dhuhr_method);

        LinearLayout dhuhrMethodButton = (LinearLayout) findViewById(R.id.button_dhuhr_method);
        dhuhrMethodButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        showDhuhrMethodDialog(dhuhrMethodOptions, settings.getDhuhrMethod());
                    }
                }, 200);
            }
        });

        // high lat adjustments settings
        highLatOptions = new String[]{
                getString(R.string.angle_based),
                getString(R.string.one_seventh),
                getString(R.string.midnight)
        };
        // High-latitude summary view, indexed by the stored adjustment (0 to 2).
        highLatText = (TextView) findViewById(R.id.settings_high_lat_adj);

        LinearLayout highLatButton = (LinearLayout) findViewById(R.id.button_high_lat_adj);
        highLatButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        showHighLatDialog(highLatOptions, settings.getHighLatitudeAdjustment());
                    }
                }, 200);
            }
        });

        // terrain adjustments settings
        final TextView terrainText = (TextView) findViewById(R.id.settings_fragment_terrain_adj);
        final DiscreteSeekBar terrainSlider = (DiscreteSeekBar) findViewById(R.id.slider_terrain_elev);
        final String metersFormat = getString(R.string.meters);
        // Loads the stored elevation. The number is formatted with the device locale, then placed
        // into the meters string. Example: 120 becomes "120" and is inserted into metersFormat.
        int elevation = settings.getElevation();
        terrainSlider.r(primaryColor, primaryColor);
        terrainSlider.setScrubberColor(primaryColor);

        terrainText.setText(String.format(metersFormat, String.format(Locale.getDefault(), "%d", elevation)));
        // The initial progress is set before the listener is attached, so loading the stored value
        // does not trigger a save.
        terrainSlider.setProgress(elevation);
        terrainSlider.setOnProgressChangeListener(new DiscreteSeekBar.OnProgressChangeListener() {

            @Override
            public void onProgressChanged(DiscreteSeekBar seekBar, int value, boolean fromUser) {
                terrainText.setText(String.format(metersFormat, String.format(Locale.getDefault(), "%d", value)));
                // Saves on every progress change, whether or not the user made it, because
                // fromUser is ignored. Leaving the screen needs no extra save step.
                settings.setElevation(value);
            }

            // Empty bodies satisfy the listener interface. Only progress changes matter here.
            @Override
            public void a(DiscreteSeekBar seekBar) {
            }

            @Override
            public void c(DiscreteSeekBar seekBar) {
            }
        });

        // midnight method settings
        midnightOptions = new String[]{
                getString(R.string.sunset_sunrise),
                getString(R.string.sunset_fajr)
        };

        // Midnight summary view, indexed by the stored midnight method (0 or 1).
        midnightMethodText = (TextView) findViewById(R.id.settings_midnight_method);

        LinearLayout midnightButton = (LinearLayout) findViewById(R.id.button_midnight_method);
        midnightButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        showMidnightDialog(midnightOptions, settings.getMidnightMethod());
                    }
                }, 200);
            }
        });

        // calculation method
        calculationMethodText = (TextView) findViewById(R.id.settings_calculation_method);
        // The calculation method has no local dialog. It is chosen in another activity and shown
        // here when onResume runs again.
        LinearLayout calculationMethodBtn = (LinearLayout) findViewById(R.id.button_calculation_method);
        calculationMethodBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        // No result is requested. The new method reaches this screen only through
                        // settings, read in updateSummaries.
                        Intent intent = new Intent(CalculationSettingsActivity.this, CalculationMethodActivity.class);
                        startActivity(intent);
                    }
                }, 200);
            }
        });
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The toolbar home arrow behaves like Back. Every menu item is reported as handled because
        // the method always returns true.
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
        }
        return true;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Refreshing here, rather than only in onCreate, picks up a calculation method changed in
        // CalculationMethodActivity.
        updateSummaries();
    }
}
