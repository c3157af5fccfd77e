/*
 * Shows the full-screen prayer alarm, even over the lock screen, and keeps it bound to
 * AlarmService while the activity lives. onCreate takes the AdhanAlarm from the intent extra or
 * builds a default, then shows today's Gregorian and Hijri dates. It then moves the current time
 * forward by the alarm's minutesBefore, so both clock views and the title show the prayer's own
 * time. A background image chosen in settings fills the KenBurnsView, and the drag switch gets
 * listeners that receive this activity. onDestroy unbinds the service and drops the background
 * image.
 */
package com.welredex.islamprayertime.activity;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.flaviofaria.kenburnsview.KenBurnsView;
import com.welredex.customclockview.CustomClockView;
import com.welredex.islamprayertime.R;
import com.welredex.islamprayertime.view.CustomDragSwitch;

import java.util.Locale;

public class AlarmActivity extends AppCompatActivity {

    private KenBurnsView background;
    private com.welredex.islamprayertime.model.AdhanAlarm adhan;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        @SuppressWarnings("deprecation")
        Locale locale = getResources().getConfiguration().locale;
        Window window = getWindow();
        // Together these flags let the alarm appear over the keyguard, dismiss it, wake the screen
        // and keep it on while the activity is showing.
        window.addFlags(WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED);
        window.addFlags(WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD);
        window.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        window.addFlags(WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON);

        // From Lollipop on, the layout extends under the status bar, which is tinted with a
        // translucent color instead of being hidden.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            View decor = window.getDecorView();
            decor.setSystemUiVisibility(
                    View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_STABLE);
            window.setStatusBarColor(getResources().getColor(R.color.translucent_black_40));
        }

        // Settings object
        com.welredex.islamprayertime.settings.Settings settings =
                com.welredex.islamprayertime.settings.SettingsProvider.getInstance(this);

        // The time to show
        prayertime.core.model.TimeInstant time = new prayertime.core.model.TimeInstant();

        Intent intent = getIntent();
        // The extra key must match the one the sender uses. Without the extra, a default alarm is
        // built so the views below still have data.
        if (intent != null && intent.hasExtra("com.welredex.islamprayertime.main.AlarmManagerHelper_Adhan")) {
            adhan = (com.welredex.islamprayertime.model.AdhanAlarm) intent
                    .getSerializableExtra("com.welredex.islamprayertime.main.AlarmManagerHelper_Adhan");

        } else {
            adhan = createDefaultAdhan();
        }

        // This value indexes the images array below, so the setting must be 0 to 9.
        final int currentImage =
                com.welredex.islamprayertime.settings.SettingsProvider.getInstance(this).getBackgroundImage();
        final int[] images = {
                R.drawable.image_0, R.drawable.image_1, R.drawable.image_2,
                R.drawable.image_3, R.drawable.image_4, R.drawable.image_5,
                R.drawable.image_6, R.drawable.image_7, R.drawable.image_8,
                R.drawable.image_9
        };

        setContentView(R.layout.activity_alarm);

        TextView dategr = (TextView) findViewById(R.id.alarm_activity_date);
        // Both dates are formatted from time before it is shifted to the prayer time below.
        dategr.setText(com.welredex.islamprayertime.util.DateFormatter.format(time, locale));

        TextView datehijri = (TextView) findViewById(R.id.alarm_activity_date_hijri);
        datehijri.setText(com.welredex.islamprayertime.util.
                HijriDateFormatter.format(time, locale, settings.getHijriOffset()));

        // Minutes before the prayer, in milliseconds; a full day or more counts as none.
        int timeToPrayerMillis = adhan.minutesBefore * 60 * 1000;

        // 86400000 ms is 24 hours. For example, minutesBefore 15 gives 900000 ms, while 1440
        // minutes or more gives 0, so the current time is shown.
        if (timeToPrayerMillis >= 86400000) {
            timeToPrayerMillis = 0;
        }

        // Shift the current time forward to the prayer's time.
        try {
            // If plusMillis throws, finish() only schedules closing; the rest of onCreate still
            // runs with the unshifted time.
            time = time.plusMillis(timeToPrayerMillis);
        } catch (prayertime.core.model.TimeException te) {
            finish();
        }

        // Shows the image as background
        background = (KenBurnsView) findViewById(R.id.alarm_activity_image);
        background.setImageResource(images[currentImage]);

        // Shows the prayer's time
        final CustomClockView watch = (CustomClockView) findViewById(R.id.alarm_activity_time);
        watch.setTime(time.getHour(), time.getMinute());

        // Shows the prayer's title and time
        final TextView title = (TextView) findViewById(R.id.alarm_activity_title);
        final CustomClockView watch2 = (CustomClockView) findViewById(R.id.alarm_activity_title_time);
        // The title is built from the shifted time's date, so it can differ from the dates shown
        // above when the shift crosses midnight.
        title.setText(adhan.getTitle(this, time.getDate()));
        watch2.setTime(time.getHour(), time.getMinute());

        // Slider to dismiss the alarm
        CustomDragSwitch slider = (CustomDragSwitch) findViewById(R.id.alarm_activity_slider_dismiss_single);
        ImageView sliderRight = (ImageView) findViewById(R.id.alarm_activity_arrow_right_single);
        ImageView sliderLeft = (ImageView) findViewById(R.id.alarm_activity_arrow_left_single);

        slider.setOnSeekBarChangeListener(new DismissSeekListener(this, sliderLeft, sliderRight, slider));

        slider.setSlideButtonListener(new SlideButtonListener(this));

        // Bound last, once the views and listeners exist; the callback also receives this
        // activity.
        bindAlarmService();
    }

    /**
     * Creates a default alarm when the intent carries none.
     */
    private com.welredex.islamprayertime.model.AdhanAlarm createDefaultAdhan() {
        com.welredex.islamprayertime.model.AdhanAlarm adhan = new com.welredex.islamprayertime.model.AdhanAlarm();
        adhan.prayer = 1;
        adhan.vibrate = false;
        adhan.volume = 5;

        return adhan;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Matches the bind made at the end of onCreate, so the service is released when the
        // activity goes away.
        com.welredex.islamprayertime.util.AlarmService.getInstance().unbind();

        if (background != null) {
            // Resource id 0 leaves the view without a drawable, releasing the background image.
            background.setImageResource(0);
        }
    }

    /**
     * Binds the alarm service to the activity.
     */
    private void bindAlarmService() {
        com.welredex.islamprayertime.util.AlarmService.getInstance().bind(this, adhan, new AlarmBindCallback(this));
    }
}
