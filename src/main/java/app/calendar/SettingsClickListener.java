/*
 * Passes a click on a settings row to the settings view model as a Unit event on one of nine
 * channels, chosen by the row index given at construction.
 */
package app.calendar;

import android.view.View;

import com.welredex.islamprayertime.fragment.FragmentSettings;

public final class SettingsClickListener implements View.OnClickListener {
    public final int itemIndex;
    public final FragmentSettings fragment;

    public SettingsClickListener(FragmentSettings fragmentSettings, int i) {
        this.itemIndex = i;
        this.fragment = fragmentSettings;
    }

    @Override
    public final void onClick(View view) {
        // Unit carries no data, so each send signals only that the row was clicked.
        kotlin.Unit unit = kotlin.Unit.INSTANCE;
        int itemIndex = this.itemIndex;
        FragmentSettings fragment = this.fragment;
        // Indexes 0 and 3 to 7 go to the channel whose ordinal name is the index plus one. Index 1
        // goes to the third channel and index 2 to the second. Any other value, including a
        // negative one, goes to the ninth.
        switch (itemIndex) {
            case 0:
                fragment.getViewModel().getFirstSettingClicked().send(unit);
                return;
            case 1:
                fragment.getViewModel().getThirdSettingClicked().send(unit);
                return;
            case 2:
                fragment.getViewModel().getSecondSettingClicked().send(unit);
                return;
            case 3:
                fragment.getViewModel().getFourthSettingClicked().send(unit);
                return;
            case 4:
                fragment.getViewModel().getFifthSettingClicked().send(unit);
                return;
            case 5:
                fragment.getViewModel().getSixthSettingClicked().send(unit);
                return;
            case 6:
                fragment.getViewModel().getSeventhSettingClicked().send(unit);
                return;
            case 7:
                fragment.getViewModel().getEighthSettingClicked().send(unit);
                return;
            default:
                fragment.getViewModel().getNinthSettingClicked().send(unit);
                return;
        }
    }
}
