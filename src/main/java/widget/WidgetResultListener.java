/*
 * Receives fragment results for the widget settings screen and acts on the activity given at
 * construction, with kind choosing the branch. Kind 0 reads a permission outcome: it either
 * accepts the widget setup with RESULT_OK or cancels and closes the screen. Any other kind takes a
 * chosen text colour index, saves it for the widget, republishes every colour read back from it
 * and pushes the matching palette to the view model's updateEvents. The request key is only
 * null-checked and is not otherwise used.
 */
package widget;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Parcelable;

import androidx.core.os.BundleCompat;
import androidx.fragment.app.FragmentResultListener;

import com.welredex.widgets.activity.WidgetSettingsActivity;

import kotlin.Pair;
import kotlin.jvm.internal.Intrinsics;

import app.permission.PermissionResult;
import app.permission.PermissionStatus;
import app.permission.PermissionType;

import app.widget.prefs.WidgetPreferences;

public final class WidgetResultListener implements FragmentResultListener {
    public final WidgetSettingsActivity activity;
    /**
     * 0 selects the permission branch. Every other value, such as the 1 that the colour picker
     * click registers, selects the colour branch.
     */
    public final int kind;

    public WidgetResultListener(WidgetSettingsActivity activity, int kind) {
        this.activity = activity;
        this.kind = kind;
    }

    @Override
    public void onFragmentResult(String string, Bundle bundle) {
        switch (this.kind) {
            case 0:
                WidgetSettingsActivity widgetSettingsActivity = activity;
                Intrinsics.checkNotNullParameter(widgetSettingsActivity, "this$0");
                Intrinsics.checkNotNullParameter(string, "<anonymous parameter 0>");

                PermissionResult permissionResult = null;

                // From API 33 the result is read through BundleCompat.getParcelable. Older versions read
                // "PERMISSION_REQUEST_RESULT" and keep it only if it is a PermissionResult, so any
                // other object counts as no result.
                if (Build.VERSION.SDK_INT >= 33) {
                    permissionResult = BundleCompat.getParcelable(bundle, "PERMISSION_REQUEST_RESULT", PermissionResult.class);
                }

                else {
                    Parcelable parcelable = bundle.getParcelable("PERMISSION_REQUEST_RESULT");
                    if (parcelable instanceof PermissionResult)
                        permissionResult = (PermissionResult) parcelable;
                }

                // Only a granted alarm permission passes. A missing entry, an object of another
                // type, another permission type or a denial all take the cancel path below.
                if ((permissionResult != null ? permissionResult.permissionType : null) == PermissionType.PERMISSION_ALARM && permissionResult.result == PermissionStatus.PERMISSION_GRANTED) {
                    Intent intent = new Intent();
                    intent.putExtra("appWidgetId", widgetSettingsActivity.getViewModel().widgetId);
                    // -1 is Activity.RESULT_OK, and "appWidgetId" is the key named by
                    // AppWidgetManager.EXTRA_APPWIDGET_ID. The screen stays open on this path.
                    widgetSettingsActivity.setResult(-1, intent);
                    break;
                }

                Intent intent = new Intent();
                intent.putExtra("appWidgetId", widgetSettingsActivity.getViewModel().widgetId);
                // 0 is Activity.RESULT_CANCELED, and finish() follows, so a refusal closes the
                // screen.
                widgetSettingsActivity.setResult(0, intent);
                widgetSettingsActivity.finish();
                break;

            default:
                WidgetSettingsActivity widgetSettingsActivity2 = activity;
                Intrinsics.checkNotNullParameter(widgetSettingsActivity2, "this$0");
                Intrinsics.checkNotNullParameter(string, "<anonymous parameter 0>");

                // A bundle without the key gives index 0.
                int color = bundle.getInt("RESULT_KEY_COLOR_INDEX", 0);
                WidgetSettingsViewModel viewModel2 = widgetSettingsActivity2.getViewModel();
                int widgetId = viewModel2.widgetId;
                WidgetPreferences widgetPreferences = viewModel2.widgetRepository;
                widgetPreferences.prefs.edit().putInt("PREFS_WIDGET_TEXT_COLOR_INDEX" + widgetId, color).commit();

                // Each stream is fed from values read back from the preferences after commit(),
                // not from the raw index, so subscribers get what was stored. Each Pair carries
                // the widget id first.
                widgetPreferences.textColorUpdates.onNext(new Pair<>(widgetId, widgetPreferences.getTextColor(widgetId)));

                int g = widgetPreferences.getTextColorIndex(widgetId);
                // The accent colour is entry 3 of the themePalette colours for the stored index.
                widgetPreferences.accentColorUpdates.onNext(new Pair<>(widgetId, widgetPreferences.themePalette.getColors(g)[3]));
                widgetPreferences.textColorPairUpdates.onNext(new Pair<>(widgetId, widgetPreferences.getTextColorPair(widgetId)));
                widgetPreferences.textColorArrayUpdates.onNext(new Pair<>(widgetId, widgetPreferences.getTextColors(widgetId)));

                int g2 = widgetPreferences.getTextColorIndex(viewModel2.widgetId);
                // The view model's own colorPalette, not themePalette, supplies the array set on
                // updateEvents.
                int[] themeColors = viewModel2.colorPalette.getColors(g2);
                viewModel2.updateEvents.setValue(themeColors);
                break;
        }
    }
}
