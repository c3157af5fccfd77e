package widget;

import android.view.KeyEvent;

import com.google.android.material.slider.Slider;
import com.welredex.settings.settingsview.SettingsViewWithSlider;
import com.welredex.widgets.activity.WidgetSettingsActivity;

import kotlin.Pair;
import kotlin.jvm.internal.Intrinsics;

import app.settings2.OnFloatValueListener;

import app.widget.prefs.WidgetPreferences;

/**
 * b ignores kind and always forwards to onSliderChanged, so obj must be a Slider. Kinds 0 and 1
 * need a WidgetSettingsActivity target; other kinds need a SettingsViewWithSlider.
 */
public final class WidgetSliderListener implements Slider.OnChangeListener {
    public final KeyEvent.Callback target;
    public final int kind;

    public WidgetSliderListener(KeyEvent.Callback activity, int kind) {
        this.target = activity;
        this.kind = kind;
    }

    public final void onValueChange(Slider obj, float value, boolean fromUser) {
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
                Intrinsics.checkNotNullParameter(widgetSettingsActivity, "this$0");
                Intrinsics.checkNotNullParameter(slider, "<anonymous parameter 0>");

                // Changes made in code (fromUser false) are ignored. Setting the slider from saved
                // state therefore writes nothing and publishes no events.
                if (fromUser) {
                    WidgetSettingsViewModel viewModel = widgetSettingsActivity.getViewModel();
                    // The cast truncates toward zero: 3.7 becomes 3.
                    int index = (int) value;

                    int widgetId = viewModel.widgetId;
                    WidgetPreferences widgetPreferences = viewModel.widgetRepository;

                    // The index is committed first. The colour and alpha events are computed after
                    // the write.
                    widgetPreferences.prefs.edit().putInt("PREFS_WIDGET_BACKGROUND_INDEX" + widgetId, index).commit();
                    widgetPreferences.backgroundColorUpdates.onNext(new Pair<>(widgetId, widgetPreferences.getBackgroundColor(widgetId)));
                    widgetPreferences.backgroundAlphaUpdates.onNext(new Pair<>(widgetId, widgetPreferences.getBackgroundAlpha(widgetId)));
                }
                break;

            case 1:
                WidgetSettingsActivity widgetSettingsActivity2 = (WidgetSettingsActivity) target;
                Intrinsics.checkNotNullParameter(widgetSettingsActivity2, "this$0");
                Intrinsics.checkNotNullParameter(slider, "<anonymous parameter 0>");

                if (fromUser) {
                    WidgetSettingsViewModel viewModel2 = widgetSettingsActivity2.getViewModel();
                    viewModel2.widgetRepository.setTextSizeIndex(viewModel2.widgetId, (int) value);
                }
                break;

            default:
                SettingsViewWithSlider settingsViewWithSlider = (SettingsViewWithSlider) target;
                Intrinsics.checkNotNullParameter(settingsViewWithSlider, "this$0");
                Intrinsics.checkNotNullParameter(slider, "<anonymous parameter 0>");

                if (fromUser) {
                    OnFloatValueListener onFloatValueListener = settingsViewWithSlider.valueListener;
                    if (onFloatValueListener != null) {
                        // Other kinds report this slider as the lower value; SliderListener
                        // reports the upper value on release.
                        onFloatValueListener.onLowerValueChanged(value);
                    }
                }
                break;
        }
    }
}
