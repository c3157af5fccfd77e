/*
 * Shows a full-screen event screen for one fixed prayer period, with the system bars hidden and
 * the layout allowed into the display cutout. onCreate inflates the layout and stores the views in
 * public fields. It attaches a slide listener to the drag switch and a global-layout listener to
 * the foreground image. It then runs four switches on the period's ordinal to choose the accent
 * color, the foreground drawable, the button tint and the title. Koin is resolved from the global
 * context rather than from an injected instance.
 */
package com.welredex.prayerlibrary.ui.event;

import android.content.res.ColorStateList;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.view.Window;
import android.widget.HorizontalScrollView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.core.content.ContextCompat;
import androidx.core.view.WindowCompat;
import androidx.core.view.WindowInsetsCompat;
import androidx.core.view.WindowInsetsControllerCompat;
import android.view.WindowManager;

import com.google.android.material.button.MaterialButton;
import com.welredex.islamprayertime.R;
import com.welredex.prayerlibrary.ui.CustomDragSwitch;

import app.model.Prayer;

import eventslide.EventSlideButtonListener;

import org.koin.core.Koin;
import org.koin.core.component.KoinComponent;
import org.koin.core.context.GlobalContext;

import layout.LayoutListener;

public final class EventActivityTest extends AppCompatActivity implements KoinComponent {
    public CustomDragSwitch customDragSwitch;
    /**
     * Every switch in onCreate reads only this constant, so changing it is the single input that
     * re-themes the whole screen.
     */
    public final Prayer period = Prayer.MIDNIGHT;
    public MaterialButton buttonPlayPause;
    public MaterialButton buttonSnooze;
    public MaterialButton buttonDoNotDisturb;
    public AppCompatImageView imageViewForeground;
    public AppCompatTextView textViewTitle;
    public AppCompatTextView textViewHijriDate;
    public HorizontalScrollView scrollView;

    @Override
    public final Koin getKoin() {
        // Works only once a Koin application has been started globally before this activity is
        // used.
        return GlobalContext.INSTANCE.get();
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_notification_test);
        Window window = getWindow();
        // The controller acts on the decor view, so the window must already have its content set;
        // that is why setContentView runs first.
        WindowInsetsControllerCompat statusBarController = WindowCompat.getInsetsController(window, window.getDecorView());
        statusBarController.hide(WindowInsetsCompat.Type.systemBars());
        // While the bars are hidden, a swipe shows them transiently and they hide again on their
        // own.
        statusBarController.setSystemBarsBehavior(WindowInsetsControllerCompat.BEHAVIOR_SHOW_TRANSIENT_BARS_BY_SWIPE);

        // The cutout-mode field exists only from API 28; on older devices the window keeps its
        // default cutout handling.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            getWindow().getAttributes().layoutInDisplayCutoutMode = WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES;
        }

        imageViewForeground = findViewById(R.id.imageview_notification_event_foreground);
        textViewTitle = findViewById(R.id.textview_notification_activity_title);
        AppCompatTextView textViewTime =
                findViewById(R.id.textview_notification_activity_time);
        buttonPlayPause = findViewById(R.id.button_notification_activity_media_control);
        buttonSnooze = findViewById(R.id.button_notification_activity_snooze);
        buttonDoNotDisturb = findViewById(R.id.button_notification_activity_no_not_disturb);
        customDragSwitch = findViewById(R.id.slider_notification_activity);
        textViewHijriDate = findViewById(R.id.textview_notification_activity_hijri_date);
        AppCompatTextView textViewGregorianDate =
                findViewById(R.id.textview_notification_activity_gregorian_date);
        scrollView = findViewById(R.id.horizontal_scrollview);
        // This must come after the findViewById calls, because customDragSwitch is null until it
        // is looked up.
        customDragSwitch.setSlideButtonListener(new EventSlideButtonListener(this, 1));

        // Colors, images and texts below are picked by the period's ordinal
        int primaryVibrantColorRes;
        // Ordinals 1 and 4 share a color, as do 7, 8 and 9.
        switch (period.ordinal()) {
            case 0:
                primaryVibrantColorRes = R.color.cyan_1;
                break;
            case 1:
            case 4:
                primaryVibrantColorRes = R.color.orange_6;
                break;
            case 2:
                primaryVibrantColorRes = R.color.ice_1;
                break;
            case 3:
                primaryVibrantColorRes = R.color.pomegranate_6;
                break;
            case 5:
                primaryVibrantColorRes = R.color.orange_4;
                break;
            case 6:
                primaryVibrantColorRes = R.color.ice_3;
                break;
            case 7:
            case 8:
            case 9:
                primaryVibrantColorRes = R.color.ice_2;
                break;
            default:
                primaryVibrantColorRes = Color.GRAY;
                break;
        }
        // The resource is resolved to a packed ARGB int once, so the thumb and the Hijri date are
        // drawn in the same color.
        int primaryVibrantColor = ContextCompat.getColor(this, primaryVibrantColorRes);
        customDragSwitch.setThumbColor(primaryVibrantColor);
        textViewHijriDate.setTextColor(primaryVibrantColor);

        int foregroundRes;
        // Ordinals 1 and 4, and any ordinal past 9, get no case of their own and use the default
        // drawable.
        switch (period.ordinal()) {
            case 0:
                foregroundRes = R.drawable.bg_drawable_fa;
                break;
            case 2:
                foregroundRes = R.drawable.bg_drawable_dh;
                break;
            case 3:
                foregroundRes = R.drawable.bg_drawable_as;
                break;
            case 5:
                foregroundRes = R.drawable.bg_drawable_ma;
                break;
            case 6:
                foregroundRes = R.drawable.bg_drawable_is;
                break;
            case 7:
            case 8:
            case 9:
                foregroundRes = R.drawable.bg_drawable_mi;
                break;
            default:
                foregroundRes = R.drawable.bg_drawable_su;
                break;
        }
        imageViewForeground.setImageResource(foregroundRes);
        // The listener is added after the image is set, so it runs on layout passes in which the
        // image view already has its drawable and measured size.
        imageViewForeground.getViewTreeObserver().addOnGlobalLayoutListener(new LayoutListener(this, 5));

        int buttonTintColorRes = Color.GRAY;
        // Ordinals 6, 8 and 9 share one tint, while 7 gets a lighter monochrome shade of its own.
        switch (period.ordinal()) {
            case 0:
            case 5:
                buttonTintColorRes = R.color.blue_7;
                break;
            case 1:
            case 4:
                buttonTintColorRes = R.color.ice_7;
                break;
            case 2:
            case 3:
                buttonTintColorRes = R.color.ice_5;
                break;
            case 6:
            case 8:
            case 9:
                buttonTintColorRes = R.color.monochrome_85;
                break;
            case 7:
                buttonTintColorRes = R.color.monochrome_95;
                break;
            default:
                break;
        }
        // ColorStateList.valueOf yields a single color for every state, so the three buttons look
        // the same whether pressed, disabled or idle.
        ColorStateList buttonTintColor = ColorStateList.valueOf(ContextCompat.getColor(this, buttonTintColorRes));

        buttonPlayPause.setBackgroundTintList(buttonTintColor);
        buttonSnooze.setBackgroundTintList(buttonTintColor);
        buttonDoNotDisturb.setBackgroundTintList(buttonTintColor);

        String title;
        // Unlike the other switches, each of ordinals 0 to 9 has its own string here; out-of-range
        // ordinals repeat the first title.
        switch (period.ordinal()) {
            case 0:
                title = getString(R.string.fajr);
                break;
            case 1:
                title = getString(R.string.sunrise);
                break;
            case 2:
                title = getString(R.string.zuhr);
                break;
            case 3:
                title = getString(R.string.asr);
                break;
            case 4:
                title = getString(R.string.sunset);
                break;
            case 5:
                title = getString(R.string.maghrib);
                break;
            case 6:
                title = getString(R.string.isha);
                break;
            case 7:
                title = getString(R.string.first_third);
                break;
            case 8:
                title = getString(R.string.midnight);
                break;
            case 9:
                title = getString(R.string.qiyam);
                break;
            default:
                title = getString(R.string.fajr);
                break;
        }
        textViewTitle.setText(title);
    }
}
