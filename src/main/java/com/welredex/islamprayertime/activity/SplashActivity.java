/*
 * Shows an animated splash, then loads settings off the main thread and decides where to go. When
 * the settings store is empty, defaults are inserted and applied, and the user is asked first for
 * the Asr juristic choice, then for the calculation method. Otherwise MainActivity opens at once.
 * Both first-run dialogs are not cancelable, so OK is the only way forward, and the method choice
 * ends by opening MainActivity and finishing the splash. Settings and the colour palette come from
 * Koin.
 */
package com.welredex.islamprayertime.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.view.ContextThemeWrapper;

import com.welredex.colorpalette.colorpicker.ColorPalette;
import com.welredex.islamprayertime.R;

import org.koin.java.KoinJavaComponent;

import prayer.library.core.calculation.CalculationMethod;
import prayer.library.core.calculation.CalculationMethodNames;
import prayer.library.core.settings.PrayerSettings;
import prayer.library.core.settings.PrayerSettingsImpl;

public class SplashActivity extends AppCompatActivity {

    /**
     * Labels for the calculation-method dialog, loaded in onCreate. A row's position is used as an
     * ordinal into CalculationMethod.values(), so this order must match the enum order.
     */
    private String[] calculationMethodNames;

    /**
     * Resolved from Koin when the activity instance is created, before onCreate runs.
     */
    private final PrayerSettings settings = KoinJavaComponent.get(PrayerSettingsImpl.class);
    private final ColorPalette colorPalette = KoinJavaComponent.get(ColorPalette.class);

    /**
     * Set on the background thread in doInBackground and read in onPostExecute, which runs on the
     * main thread afterwards.
     */
    private boolean needsJuristicChoice;

    /**
     * Converts the checked row to a method by ordinal. It then sets the midnight method to 1 or 0
     * to match, and leaves the splash.
     */
    private void onCalculationMethodChosen(DialogInterface dialog, int whichButton) {

        int selected = ((AlertDialog) dialog).getListView().getCheckedItemPosition();

        settings.setCalculationMethod(CalculationMethod.values()[selected]);
        // Methods 14 and 15 use the sunset-to-fajr midnight method
        if (selected == 14 || selected == 15) {
            settings.setMidnightMethod(1);
        } else {
            settings.setMidnightMethod(0);
        }
        openMainActivity();
    }

    private void onJuristicChosen(DialogInterface dialog, int whichButton) {
        int selected = ((AlertDialog) dialog).getListView().getCheckedItemPosition();
        settings.setAsrJuristic(selected);

        // Saves the juristic choice, then opens the calculation-method dialog 500 ms later.
        new Handler().postDelayed(() -> showCalculationMethodDialog(), 500);
    }

    private void showCalculationMethodDialog() {
        // The current method's ordinal becomes the row checked and scrolled to once the dialog is
        // shown. The builder passes -1 so nothing is checked until then.
        int selected = settings.getCalculationMethod().ordinal();
        // The wrapper applies the small-text dialog style on top of the palette's dialog theme.
        ContextThemeWrapper tempContext = new ContextThemeWrapper(this, R.style.AlertDialogSmallTextTheme);
        AlertDialog.Builder builder = new AlertDialog.Builder(tempContext, colorPalette.getDialogTheme());
        builder.setTitle(R.string.calculation_method);
        builder.setCancelable(false);
        builder.setSingleChoiceItems(calculationMethodNames, -1, null);
        builder.setPositiveButton(android.R.string.ok,
                (dialog, which) -> onCalculationMethodChosen(dialog, which));

        final AlertDialog dialog = builder.create();
        // Scrollbars stay visible, which shows that the method list scrolls.
        dialog.getListView().setScrollbarFadingEnabled(false);
        dialog.setOnShowListener(dialog1 -> {
            dialog.getListView().setItemChecked(selected, true);
            dialog.getListView().smoothScrollToPosition(selected);
        });

        dialog.show();
    }

    private void showJuristicDialog() {
        String[] options = new String[]{getString(R.string.standard), getString(R.string.hanafi)};

        AlertDialog.Builder builder = new AlertDialog.Builder(this, colorPalette.getDialogTheme());
        builder.setTitle(R.string.juristic);
        builder.setCancelable(false);
        builder.setSingleChoiceItems(options, settings.getAsrJuristic(), null);
        builder.setPositiveButton(android.R.string.ok,
                (dialog, which) -> onJuristicChosen(dialog, which));
        // Preselects the stored juristic value, which is the default just applied on first run.
        builder.create().show();
    }

    public class LoadSettingsTask extends AsyncTask<Void, Void, Void> {

        @Override
        protected Void doInBackground(Void... params) {
            // A count of zero marks first run. Only then are defaults written and the choice
            // dialogs shown.
            if (settings.getCount() == 0) {
                settings.insertDefaults();
                settings.applyDefaults();
                needsJuristicChoice = true;
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            // Skips the dialogs and navigation if the activity is already closing when loading
            // ends.
            if (isFinishing()) {
                return;
            }

            if (needsJuristicChoice) {
                showJuristicDialog();
            } else {
                openMainActivity();
            }
        }
    }

    /**
     * Opens MainActivity and finishes the splash, so Back from MainActivity does not return here.
     */
    private synchronized void openMainActivity() {
        startActivity(new Intent(this, MainActivity.class));
        finish();
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash);

        TextView welcomeText = (TextView) findViewById(R.id.splash_screen_welcome_text);
        ImageView icon = (ImageView) findViewById(R.id.splash_screen_icon);

        final Animation animZoom = AnimationUtils.loadAnimation(this, R.anim.zoom_out_and_fade_in);
        final Animation animFade = AnimationUtils.loadAnimation(this, R.anim.fade_in_splash);

        welcomeText.setAnimation(animFade);
        icon.setAnimation(animZoom);

        animFade.setAnimationListener(new Animation.AnimationListener() {

            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // Settings loading starts one second after the welcome-text fade ends, so no
                // dialog or navigation happens during the animation.
                new Handler().postDelayed(() -> startLoading(), 1000);
            }

            private void startLoading() {
                new LoadSettingsTask().execute();
            }
        });

        // Loaded at the end of onCreate. This is well before loading starts, so the names exist
        // when the method dialog is built.
        calculationMethodNames = CalculationMethodNames.getNames(this);
    }
}
