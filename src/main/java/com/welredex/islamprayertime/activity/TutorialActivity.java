/*
 * Runs a first-run setup wizard whose screens are fragments swapped into one container, with
 * pageIndex as the current step. showCurrentStep maps steps 0 to 3 to the location, method,
 * settings and display-options fragments, and any other value to the main activity. The city and
 * timezone screens are pushed from the onSelectCity and onSelectTimezone callbacks, which also
 * count as steps. Every screen except the location one goes on the back stack, so onBackPressed
 * pops one screen and lowers pageIndex, opening the main activity once it falls below 0. pageIndex
 * is saved across recreation, and a greeting dialog is posted 200 ms after creation.
 */
package com.welredex.islamprayertime.activity;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.view.Window;
import android.view.WindowManager;

import com.gc.materialdesign.views.ButtonFloat;
import com.welredex.islamprayertime.R;
import com.welredex.islamprayertime.fragment.CityFragment;
import com.welredex.islamprayertime.fragment.DisplayOptionsFragment;
import com.welredex.islamprayertime.fragment.ExitCallbacks;
import com.welredex.islamprayertime.fragment.LocationPreferenceFragment;
import com.welredex.islamprayertime.fragment.MethodPreferenceFragment;
import com.welredex.islamprayertime.fragment.SettingsFragment;
import com.welredex.islamprayertime.fragment.TimezoneListFragment;
import com.welredex.islamprayertime.fragment.TutorialCallbacks;

public class TutorialActivity extends AppCompatActivity implements TutorialCallbacks, ExitCallbacks {

    private ButtonFloat fab;

    /**
     * A package-visible step counter that other classes in this package can read and change.
     * onBackPressed relies on each increment having pushed exactly one back-stack entry, so the
     * counter and the stack stay in step.
     */
    int pageIndex;

    final void showGreetingDialog() {
        final AlertDialog.Builder builder = new AlertDialog.Builder(this);

        builder.setTitle(R.string.greeting);
        builder.setMessage(R.string.tutorial);
        // Not cancelable, so the dialog closes only through the OK or skip button; both listeners
        // receive this activity.
        builder.setCancelable(false);
        builder.setPositiveButton(R.string.ok, new DialogOkListener(this));
        builder.setNegativeButton(R.string.skip, new DialogSkipListener(this));

        final AlertDialog dialog = builder.create();
        dialog.show();
    }

    /**
     * For example, with pageIndex 2 this shows the settings fragment, while a value of 4 or more
     * opens the main activity instead.
     */
    final void showCurrentStep() {
        switch (pageIndex) {
            case 0:
                showLocationFragment();
                break;

            case 1:
                showMethodFragment();
                break;

            case 2:
                showSettingsFragment();
                break;

            case 3:
                showDisplayOptionsFragment();
                break;

            default:
                openMainActivity();
                break;
        }
    }

    /**
     * This is the root screen: it is replaced into the container without addToBackStack, so back
     * has nothing to pop here and onBackPressed handles leaving instead.
     */
    private void showLocationFragment() {
        String tag = "com.welredex.islamprayertime.activity.TutorialActivity.LocationPreferenceFragment";

        FragmentManager fm = getSupportFragmentManager();
        // If a fragment with this tag already exists, for example one restored by the
        // FragmentManager after recreation, nothing is added.
        Fragment fragment = fm.findFragmentByTag(tag);

        if (fragment == null) {
            final LocationPreferenceFragment fragment_ = LocationPreferenceFragment.newInstance();

            fm = getSupportFragmentManager();

            FragmentTransaction trans = fm.beginTransaction();
            // The first two animations are for forward moves; the last two run when this entry is
            // popped from the back stack.
            trans.setCustomAnimations(
                    R.anim.fragment_slide_left_enter,
                    R.anim.fragment_slide_left_exit,
                    R.anim.fragment_slide_right_enter,
                    R.anim.fragment_slide_right_exit);
            trans.replace(R.id.tutorial_container, fragment_, tag);

            trans.commit();
        }
    }

    private void showCityFragment() {
        String tag = "com.welredex.islamprayertime.activity.TutorialActivity.CityFragment";

        FragmentManager fm = getSupportFragmentManager();
        Fragment fragment = fm.findFragmentByTag(tag);

        if (fragment == null) {
            final CityFragment fragment_ = CityFragment.newInstance();

            FragmentTransaction trans = fm.beginTransaction();
            trans.setCustomAnimations(
                    R.anim.fragment_slide_left_enter,
                    R.anim.fragment_slide_left_exit,
                    R.anim.fragment_slide_right_enter,
                    R.anim.fragment_slide_right_exit);
            trans.replace(R.id.tutorial_container, fragment_, tag);

            // Pushed under its tag so that back returns to the previous screen.
            trans.addToBackStack(tag);
            trans.commit();
        }
    }

    private void showTimezoneFragment() {
        String tag = "com.welredex.islamprayertime.activity.TutorialActivity.TimezoneListFragment";

        FragmentManager fm = getSupportFragmentManager();
        Fragment fragment = fm.findFragmentByTag(tag);

        // Uses the same tag check as the other steps, so a timezone screen that already exists is
        // not added a second time.
        if (fragment == null) {
            final TimezoneListFragment fragment_ = TimezoneListFragment.newInstance();

            FragmentTransaction trans = fm.beginTransaction();
            trans.setCustomAnimations(
                    R.anim.fragment_slide_left_enter,
                    R.anim.fragment_slide_left_exit,
                    R.anim.fragment_slide_right_enter,
                    R.anim.fragment_slide_right_exit);
            trans.replace(R.id.tutorial_container, fragment_, tag);

            trans.addToBackStack(tag);
            trans.commit();
        }
    }

    private void showMethodFragment() {
        String tag = "com.welredex.islamprayertime.activity.TutorialActivity.MethodPreferenceFragment";

        FragmentManager fm = getSupportFragmentManager();
        Fragment fragment = fm.findFragmentByTag(tag);

        if (fragment == null) {
            final MethodPreferenceFragment fragment_ = MethodPreferenceFragment.newInstance();

            FragmentTransaction trans = fm.beginTransaction();
            trans.setCustomAnimations(
                    R.anim.fragment_slide_left_enter,
                    R.anim.fragment_slide_left_exit,
                    R.anim.fragment_slide_right_enter,
                    R.anim.fragment_slide_right_exit);
            trans.replace(R.id.tutorial_container, fragment_, tag);

            trans.addToBackStack(tag);
            trans.commit();
        }
    }

    private void showSettingsFragment() {
        String tag = "com.welredex.islamprayertime.activity.TutorialActivity.SettingsFragment";

        FragmentManager fm = getSupportFragmentManager();
        Fragment fragment = fm.findFragmentByTag(tag);

        if (fragment == null) {
            final SettingsFragment fragment_ = SettingsFragment.newInstance();

            FragmentTransaction trans = fm.beginTransaction();
            trans.setCustomAnimations(
                    R.anim.fragment_slide_left_enter,
                    R.anim.fragment_slide_left_exit,
                    R.anim.fragment_slide_right_enter,
                    R.anim.fragment_slide_right_exit);
            trans.replace(R.id.tutorial_container, fragment_, tag);

            trans.addToBackStack(tag);
            trans.commit();
        }
    }

    private void showDisplayOptionsFragment() {
        String tag = "com.welredex.islamprayertime.activity.TutorialActivity.DisplayOptionsFragment";

        FragmentManager fm = getSupportFragmentManager();
        Fragment fragment = fm.findFragmentByTag(tag);

        if (fragment == null) {
            final DisplayOptionsFragment fragment_ = DisplayOptionsFragment.newInstance();

            FragmentTransaction trans = fm.beginTransaction();
            trans.setCustomAnimations(
                    R.anim.fragment_slide_left_enter,
                    R.anim.fragment_slide_left_exit,
                    R.anim.fragment_slide_right_enter,
                    R.anim.fragment_slide_right_exit);
            trans.replace(R.id.tutorial_container, fragment_, tag);

            trans.addToBackStack(tag);
            trans.commit();
        }
    }

    /**
     * Schedules the main activity to start shortly and exits the process.
     */
    @Override
    public void restartApplication() {
        // Request code 9000 with FLAG_CANCEL_CURRENT cancels any earlier pending intent matching
        // this request code and intent before creating this one.
        final Intent intent = new Intent(this, MainActivity.class);
        final PendingIntent pi = PendingIntent.getActivity(this, 9000,
                intent, PendingIntent.FLAG_CANCEL_CURRENT);
        final AlarmManager am = (AlarmManager) getSystemService(ALARM_SERVICE);
        final long when = System.currentTimeMillis() + 500L;

        // From KitKat on, set() may be delayed or batched by the system, so setExact is used to
        // fire at the 500 ms mark. RTC alarms do not wake a sleeping device.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            am.setExact(AlarmManager.RTC, when, pi);

        } else {
            am.set(AlarmManager.RTC, when, pi);
        }

        // Ends the process right after scheduling, so MainActivity starts 500 ms later, in a new
        // process, through the alarm.
        System.exit(0);
    }

    public void openMainActivity() {
        final Intent intent = new Intent(this, MainActivity.class);
        // NEW_TASK with CLEAR_TASK discards the existing task, so back cannot return to the
        // tutorial.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK |
                Intent.FLAG_ACTIVITY_CLEAR_TASK);

        startActivity(intent);
        finish();
    }

    @Override
    public void onSelectCity() {
        // Counted as a step so that the later back press which pops the city screen lowers
        // pageIndex by the same amount.
        pageIndex++;
        fab.e();
        showCityFragment();
    }

    @Override
    public void onSelectTimezone() {
        pageIndex++;
        fab.e();
        showTimezoneFragment();
    }

    @Override
    public void onBackPressed() {
        // Lowered before the check: at step 0, the location screen, it becomes -1 and the main
        // activity opens instead of a pop.
        pageIndex--;

        if (pageIndex == -1) {
            openMainActivity();

        } else {
            // Otherwise the default handling pops the top back-stack entry, running the pop
            // animations set on its transaction.
            super.onBackPressed();
            if (!fab.f()) {
                fab.d();
            }
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // The key must match the one read back in onCreate.
        outState.putInt("pageIndex", pageIndex);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window window = getWindow();
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            // The status bar color only takes effect once FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS has
            // been added.
            window.setStatusBarColor(getResources().getColor(R.color.primary_green_dark));
        }

        // The theme is applied before setContentView so the inflated layout uses it.
        setTheme(R.style.PrayerTimesTheme);
        setContentView(R.layout.activity_tutorial);

        // Restored on recreation so it matches the back stack. The tag lookups keep showCurrentStep
        // from adding duplicates.
        pageIndex = savedInstanceState != null ? savedInstanceState.getInt("pageIndex", 0) : 0;

        fab = (ButtonFloat) findViewById(R.id.fab);
        fab.setBackgroundColor(getResources().getColor(R.color.primary_green));
        fab.setOnClickListener(new FabClickListener(this));

        // Shows the screen for the current pageIndex, which is 0 on first launch.
        showCurrentStep();

        // The Handler is created on the main thread, so the greeting runnable runs there 200 ms
        // after onCreate, including after each recreation.
        new Handler().postDelayed(new GreetingRunnable(this), 200L);
    }
}
