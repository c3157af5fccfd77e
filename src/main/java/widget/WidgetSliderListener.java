/*
 * Reacts to slider value changes, and kind picks the branch. Each branch acts only when fromUser
 * is true, so values set from code are ignored. Kind 0 saves a background index for the widget and
 * republishes its colour and alpha. Kind 1 passes the value to setSliderValue, and any other kind
 * forwards it to a SettingsViewWithSlider's lower-value listener.
 */
package widget;

import android.view.KeyEvent;

import com.google.android.material.slider.Slider;
import com.welredex.settings.settingsview.SettingsViewWithSlider;
import com.welredex.widgets.activity.WidgetSettingsActivity;

import app.coroutine.f_2;

import app.settings2.OnFloatValueListener;

import widgetprefs.WidgetPreferences;

public final class WidgetSliderListener implements w6.a_2 {
    /**
     * Typed as KeyEvent.Callback, which both activities and views implement. It holds the
     * WidgetSettingsActivity for kinds 0 and 1 and the SettingsViewWithSlider otherwise.
     */
    public final KeyEvent.Callback target;
    public final int kind;

    public WidgetSliderListener(KeyEvent.Callback activity, int kind) {
        this.target = activity;
        this.kind = kind;
    }

    /**
     * Casts obj to Slider and forwards every call to onSliderChanged, whatever the kind.
     */
    public final void b(Object obj, float value, boolean fromUser) {
        switch (kind){
            default:
                this.onSliderChanged((Slider) obj, value, fromUser);
                break;
        }
    }

    public void onSliderChanged(Slider slider, float value, boolean fromUser) {
        switch (kind) {
            case 0:
                WidgetSettingsActivity widgetSettingsActivity = (WidgetSettingsActivity) target;
                int i = WidgetSettingsActivity.DEFAULT_VALUE;
                f_2.j(widgetSettingsActivity, "this$0");
                f_2.j(slider, "<anonymous parameter 0>");

                if (fromUser) {
                    WidgetSettingsViewModel viewModel = widgetSettingsActivity.getViewModel();
                    // The float is truncated, so a value of 3.7 stores index 3.
                    int index = (int) value;

                    int widgetId = viewModel.widgetId;
                    WidgetPreferences widgetPreferences = viewModel.widgetRepository;

                    widgetPreferences.prefs.edit().putInt("PREFS_WIDGET_BACKGROUND_INDEX" + widgetId, index).commit();
                    // Colour and alpha are fetched only after the commit and sent with the widget
                    // id.
                    widgetPreferences.backgroundColorEvents.h(new jc.f_2(widgetId, widgetPreferences.getBackgroundColor(widgetId)));
                    widgetPreferences.backgroundAlphaEvents.h(new jc.f_2(widgetId, widgetPreferences.getBackgroundAlpha(widgetId)));
                }
                break;

            case 1:
                WidgetSettingsActivity widgetSettingsActivity2 = (WidgetSettingsActivity) target;
                int i3 = WidgetSettingsActivity.DEFAULT_VALUE;
                f_2.j(widgetSettingsActivity2, "this$0");
                f_2.j(slider, "<anonymous parameter 0>");

                if (fromUser) {
                    WidgetSettingsViewModel viewModel2 = widgetSettingsActivity2.getViewModel();
                    // The value is also truncated to an int before it is stored.
                    viewModel2.widgetRepository.setSliderValue(viewModel2.widgetId, (int) value);
                }
                break;

            default:
                SettingsViewWithSlider settingsViewWithSlider = (SettingsViewWithSlider) target;
                f_2.j(settingsViewWithSlider, "this$0");
                f_2.j(slider, "<anonymous parameter 0>");

                if (fromUser) {
                    OnFloatValueListener onFloatValueListener = settingsViewWithSlider.valueListener;
                    // With no listener set, the change is dropped.
                    if (onFloatValueListener != null) {
                        onFloatValueListener.onLowerValueChanged(value);
                    }
                }
                break;
        }
    }
}
