/*
 * Edits five per-prayer minute offsets through sliders and plus/minus buttons. The values are kept
 * in fields and written to settings only when the user leaves with Back. onCreate loads the stored
 * offsets, and each slider's progress listener copies its value into the field and label. The
 * buttons only nudge slider progress, so all updates pass through those listeners. Reset zeroes
 * the fields, sliders and labels. onBackPressed, also reached from the toolbar home arrow, saves
 * all five, while leaving any other way saves nothing.
 */
package com.welredex.islamprayertime.activity;

import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.cardview.widget.CardView;
import androidx.coordinatorlayout.widget.CoordinatorLayout;

import com.welredex.islamprayertime.R;

import java.util.Locale;
import java.util.Objects;

import org.adw.library.widgets.discreteseekbar.DiscreteSeekBar;

/**
 * The offset fields are working copies; settings stay unchanged until onBackPressed.
 */
public class CustomOffsetActivity extends BaseActivity {

    /**
     * Minute offsets per prayer, kept in step with slider progress by the listeners set up in
     * onCreate.
     */
    private int fajrOffset = 0;
    private int dhuhrOffset = 0;
    private int asrOffset = 0;
    private int maghribOffset = 0;
    private int ishaOffset = 0;

    /**
     * Captured in onCreate before any formatOffset call. It fixes the digit style used for every
     * label on this screen.
     */
    private Locale locale;

    public CustomOffsetActivity() {
        super(R.layout.activity_custom_offsets);
    }

    /**
     * Sets the fields and labels directly as well as the sliders. The result then holds even if a
     * setProgress call does not notify its listener. Nothing is saved until Back.
     */
    private void resetOffsets(DiscreteSeekBar fajrSlider, DiscreteSeekBar dhuhrSlider, DiscreteSeekBar asrSlider, DiscreteSeekBar maghribSlider, DiscreteSeekBar ishaSlider, TextView fajrText, TextView dhuhrText, TextView asrText, TextView maghribText, TextView ishaText, View v) {
        fajrOffset = 0;
        dhuhrOffset = 0;
        asrOffset = 0;
        maghribOffset = 0;
        ishaOffset = 0;

        fajrSlider.setProgress(0);
        dhuhrSlider.setProgress(0);
        asrSlider.setProgress(0);
        maghribSlider.setProgress(0);
        ishaSlider.setProgress(0);

        // Formatted once and shared by all five labels.
        String zero = formatOffset(0);
        fajrText.setText(zero);
        dhuhrText.setText(zero);
        asrText.setText(zero);
        maghribText.setText(zero);
        ishaText.setText(zero);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Coordinator layout
        CoordinatorLayout background = (CoordinatorLayout) findViewById(R.id.coordinator_layout);
        background.setBackgroundColor(primaryColor);

        // Toolbar
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbar.setBackgroundColor(primaryColor);
        setSupportActionBar(toolbar);
        // Throws at once if no action bar was installed. The following calls then run only on a
        // non-null bar.
        Objects.requireNonNull(getSupportActionBar()).u(false);
        getSupportActionBar().t(true);
        getSupportActionBar().s(true);

        // Device locale at creation time, used by formatOffset for the number inside each label.
        locale = Locale.getDefault();

        final TextView fajrText = (TextView) findViewById(R.id.fajr_offset);
        final TextView dhuhrText = (TextView) findViewById(R.id.dhuhr_offset);
        final TextView asrText = (TextView) findViewById(R.id.asr_offset);
        final TextView maghribText = (TextView) findViewById(R.id.maghrib_offset);
        final TextView ishaText = (TextView) findViewById(R.id.isha_offset);
        final DiscreteSeekBar fajrSlider = (DiscreteSeekBar) findViewById(R.id.slider_fajr_offset);
        final DiscreteSeekBar dhuhrSlider = (DiscreteSeekBar) findViewById(R.id.slider_dhuhr_offset);
        final DiscreteSeekBar asrSlider = (DiscreteSeekBar) findViewById(R.id.slider_asr_offset);
        final DiscreteSeekBar maghribSlider = (DiscreteSeekBar) findViewById(R.id.slider_maghrib_offset);
        final DiscreteSeekBar ishaSlider = (DiscreteSeekBar) findViewById(R.id.slider_isha_offset);
        final ImageView fajr_offset_add_btn = (ImageView) findViewById(R.id.button_offset_add_fajr);
        final ImageView fajr_offset_subtract_btn = (ImageView) findViewById(R.id.button_offset_subtract_fajr);
        final ImageView dhuhr_offset_add_btn = (ImageView) findViewById(R.id.button_offset_add_dhuhr);
        final ImageView dhuhr_offset_subtract_btn = (ImageView) findViewById(R.id.button_offset_subtract_dhuhr);
        final ImageView asr_offset_add_btn = (ImageView) findViewById(R.id.button_offset_add_asr);
        final ImageView asr_offset_subtract_btn = (ImageView) findViewById(R.id.button_offset_subtract_asr);
        final ImageView maghrib_offset_add_btn = (ImageView) findViewById(R.id.button_offset_add_maghrib);
        final ImageView maghrib_offset_subtract_btn = (ImageView) findViewById(R.id.button_offset_subtract_maghrib);
        final ImageView isha_offset_add_btn = (ImageView) findViewById(R.id.button_offset_add_isha);
        final ImageView isha_offset_subtract_btn = (ImageView) findViewById(R.id.button_offset_subtract_isha);

        // Tints every plus and minus icon with the theme colour from BaseActivity.
        fajr_offset_add_btn.setColorFilter(primaryColor);
        fajr_offset_subtract_btn.setColorFilter(primaryColor);
        dhuhr_offset_add_btn.setColorFilter(primaryColor);
        dhuhr_offset_subtract_btn.setColorFilter(primaryColor);
        asr_offset_add_btn.setColorFilter(primaryColor);
        asr_offset_subtract_btn.setColorFilter(primaryColor);
        maghrib_offset_add_btn.setColorFilter(primaryColor);
        maghrib_offset_subtract_btn.setColorFilter(primaryColor);
        isha_offset_add_btn.setColorFilter(primaryColor);
        isha_offset_subtract_btn.setColorFilter(primaryColor);

        fajrSlider.r(primaryColor, primaryColor);
        fajrSlider.setScrubberColor(primaryColor);
        dhuhrSlider.r(primaryColor, primaryColor);
        dhuhrSlider.setScrubberColor(primaryColor);
        asrSlider.r(primaryColor, primaryColor);
        asrSlider.setScrubberColor(primaryColor);
        maghribSlider.r(primaryColor, primaryColor);
        maghribSlider.setScrubberColor(primaryColor);
        ishaSlider.r(primaryColor, primaryColor);
        ishaSlider.setScrubberColor(primaryColor);

        // Loads the stored offsets into the working fields. They become the starting values for
        // labels and sliders.
        fajrOffset = settings.getFajrOffset();
        dhuhrOffset = settings.getDhuhrOffset();
        asrOffset = settings.getAsrOffset();
        maghribOffset = settings.getMaghribOffset();
        ishaOffset = settings.getIshaOffset();

        // Labels are filled from the loaded values before the sliders are positioned and before
        // any listener exists.
        fajrText.setText(formatOffset(fajrOffset));
        dhuhrText.setText(formatOffset(dhuhrOffset));
        asrText.setText(formatOffset(asrOffset));
        maghribText.setText(formatOffset(maghribOffset));
        ishaText.setText(formatOffset(ishaOffset));

        // Each button changes only slider progress by one minute. Field and label follow through
        // that slider's listener, so the plus/minus buttons and dragging share one update path.
        fajr_offset_add_btn.setOnClickListener((View v) -> fajrSlider.setProgress(fajrSlider.getProgress() + 1));

        fajr_offset_subtract_btn.setOnClickListener((View v) -> fajrSlider.setProgress(fajrSlider.getProgress() - 1));

        dhuhr_offset_add_btn.setOnClickListener((View v) -> dhuhrSlider.setProgress(dhuhrSlider.getProgress() + 1));

        dhuhr_offset_subtract_btn.setOnClickListener((View v) -> dhuhrSlider.setProgress(dhuhrSlider.getProgress() - 1));

        asr_offset_add_btn.setOnClickListener((View v) -> asrSlider.setProgress(asrSlider.getProgress() + 1));

        asr_offset_subtract_btn.setOnClickListener((View v) -> asrSlider.setProgress(asrSlider.getProgress() - 1));

        maghrib_offset_add_btn.setOnClickListener((View v) -> maghribSlider.setProgress(maghribSlider.getProgress() + 1));

        maghrib_offset_subtract_btn.setOnClickListener((View v) -> maghribSlider.setProgress(maghribSlider.getProgress() - 1));

        isha_offset_add_btn.setOnClickListener((View v) -> ishaSlider.setProgress(ishaSlider.getProgress() + 1));

        isha_offset_subtract_btn.setOnClickListener((View v) -> ishaSlider.setProgress(ishaSlider.getProgress() - 1));

        // Fajr offset settings
        fajrSlider.setProgress(fajrOffset);
        fajrSlider.setOnProgressChangeListener(new DiscreteSeekBar.OnProgressChangeListener() {
            @Override
            public void a(DiscreteSeekBar seekBar) {
            }

            @Override
            public void onProgressChanged(DiscreteSeekBar seekBar, int value, boolean fromUser) {
                // Example: the slider moves to 3, so fajrOffset becomes 3 and the label shows
                // formatOffset(3).
                fajrOffset = value;
                fajrText.setText(formatOffset(fajrOffset));
            }

            @Override
            public void c(DiscreteSeekBar seekBar) {
            }
        });

        // Dhuhr offset settings
        dhuhrSlider.setProgress(dhuhrOffset);
        dhuhrSlider.setOnProgressChangeListener(new DiscreteSeekBar.OnProgressChangeListener() {
            @Override
            public void a(DiscreteSeekBar seekBar) {
            }

            @Override
            public void onProgressChanged(DiscreteSeekBar seekBar, int value, boolean fromUser) {
                dhuhrOffset = value;
                dhuhrText.setText(formatOffset(dhuhrOffset));
            }

            @Override
            public void c(DiscreteSeekBar seekBar) {
            }
        });

        // Asr offset settings
        asrSlider.setProgress(asrOffset);
        asrSlider.setOnProgressChangeListener(new DiscreteSeekBar.OnProgressChangeListener() {
            @Override
            public void a(DiscreteSeekBar seekBar) {
            }

            @Override
            public void onProgressChanged(DiscreteSeekBar seekBar, int value, boolean fromUser) {
                asrOffset = value;
                asrText.setText(formatOffset(asrOffset));
            }

            @Override
            public void c(DiscreteSeekBar seekBar) {
            }
        });

        // Maghrib offset settings
        maghribSlider.setProgress(maghribOffset);
        maghribSlider.setOnProgressChangeListener(new DiscreteSeekBar.OnProgressChangeListener() {
            @Override
            public void a(DiscreteSeekBar seekBar) {
            }

            @Override
            public void onProgressChanged(DiscreteSeekBar seekBar, int value, boolean fromUser) {
                maghribOffset = value;
                maghribText.setText(formatOffset(maghribOffset));
            }

            @Override
            public void c(DiscreteSeekBar seekBar) {
            }
        });

        // Isha offset settings
        ishaSlider.setProgress(ishaOffset);
        ishaSlider.setOnProgressChangeListener(new DiscreteSeekBar.OnProgressChangeListener() {
            @Override
            public void a(DiscreteSeekBar seekBar) {
            }

            @Override
            public void onProgressChanged(DiscreteSeekBar seekBar, int value, boolean fromUser) {
                ishaOffset = value;
                ishaText.setText(formatOffset(ishaOffset));
            }

            @Override
            public void c(DiscreteSeekBar seekBar) {
            }
        });

        // Reset button, coloured with the theme. It passes every slider and label to resetOffsets
        // so that method can zero them.
        CardView resetButton = (CardView) findViewById(R.id.button_reset);
        resetButton.setCardBackgroundColor(primaryColor);
        resetButton.setOnClickListener(v -> resetOffsets(fajrSlider, dhuhrSlider, asrSlider, maghribSlider, ishaSlider, fajrText, dhuhrText, asrText, maghribText, ishaText, v));
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The home arrow goes through onBackPressed, so the offsets are saved on this path too.
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
        }
        return true;
    }

    /**
     * The only place the five offsets are persisted. They are written before super.onBackPressed
     * so the values are stored before the activity closes.
     */
    @Override
    public void onBackPressed() {
        // Save new values
        settings.setFajrOffset(fajrOffset);
        settings.setDhuhrOffset(dhuhrOffset);
        settings.setAsrOffset(asrOffset);
        settings.setMaghribOffset(maghribOffset);
        settings.setIshaOffset(ishaOffset);

        super.onBackPressed();
    }

    /**
     * Uses the minute plural resource. The quantity rule is chosen from offset, and the number
     * text comes from the captured locale. Example: in English, 1 selects the singular form and 5
     * the plural form, each with the number inserted.
     */
    public String formatOffset(int offset) {
        String minCap = getResources().getQuantityString(R.plurals.minute, offset, String.format(locale, "%d", offset));
        return minCap;
    }
}
