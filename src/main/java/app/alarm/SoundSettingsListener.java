/*
 * Handles the clicks and toggles of the alarm sound screen, one instance per row told apart by its
 * index. onClick plays a preview of one of six adhan voices through the view model. In onToggled,
 * indexes 0 to 5 set an adhan as the sound, and indexes 6, 7 and 8 or more switch custom media,
 * default volume and vibration. Those three write either the alarm fields or the reminder fields
 * of the shared AlarmSettings, chosen by the ordinal of the fragment's mediaSettingsType.
 */
package app.alarm;

import app.model.Adhan;
import app.model.AlarmSettings;
import app.settings2.ActionListener;
import app.settings2.OnToggleListener;
import com.welredex.settings.alarms.FragmentAlarmSound;
import com.welredex.settings.settingsview.SettingsViewWithSlider;
import com.welredex.settings.settingsview.SettingsViewWithSwitch;

public final class SoundSettingsListener implements ActionListener, OnToggleListener {
    /**
     * The same index picks different adhans in the two callbacks: onClick goes MALEK, SURAYHI,
     * NASSER, MISHARY, GHAZI, HAMAD, while onToggled goes SURAYHI, NASSER, MISHARY, GHAZI, HAMAD,
     * then MALEK at 5.
     */
    public final int optionIndex;
    public final FragmentAlarmSound soundFragment;

    public SoundSettingsListener(FragmentAlarmSound fragmentAlarmSound, int index) {
        this.optionIndex = index;
        this.soundFragment = fragmentAlarmSound;
    }

    @Override // app.settings2.ActionListener
    public void onClick() {
        int index = this.optionIndex;
        FragmentAlarmSound fragmentAlarmSound = this.soundFragment;
        switch (index) {
            case 0:
                fragmentAlarmSound.getViewModel().previewAdhan(Adhan.ADHAN_SUNNI_MALEK);
                return;
            case 1:
                fragmentAlarmSound.getViewModel().previewAdhan(Adhan.ADHAN_SUNNI_SURAYHI);
                return;
            case 2:
                fragmentAlarmSound.getViewModel().previewAdhan(Adhan.ADHAN_SUNNI_NASSER);
                return;
            case 3:
                fragmentAlarmSound.getViewModel().previewAdhan(Adhan.ADHAN_SUNNI_MISHARY);
                return;
            case 4:
                fragmentAlarmSound.getViewModel().previewAdhan(Adhan.ADHAN_SUNNI_GHAZI);
                return;
            default:
                // Covers index 5 and every other value outside 0 to 4.
                fragmentAlarmSound.getViewModel().previewAdhan(Adhan.ADHAN_SUNNI_HAMAD);
                return;
        }
    }

    @Override // app.settings2.OnToggleListener
    public void onToggled(boolean isChecked) {
        switch (this.optionIndex) {
            case 0:
                // Each adhan choice is followed by updateCustomSoundSelection, so the custom sound
                // row is refreshed after the sound changes.
                FragmentAlarmSound.setAdhanSound(this.soundFragment, Adhan.ADHAN_SUNNI_SURAYHI);
                this.soundFragment.updateCustomSoundSelection();
                return;
            case 1:
                FragmentAlarmSound.setAdhanSound(this.soundFragment, Adhan.ADHAN_SUNNI_NASSER);
                this.soundFragment.updateCustomSoundSelection();
                return;
            case 2:
                FragmentAlarmSound.setAdhanSound(this.soundFragment, Adhan.ADHAN_SUNNI_MISHARY);
                this.soundFragment.updateCustomSoundSelection();
                return;
            case 3:
                FragmentAlarmSound.setAdhanSound(this.soundFragment, Adhan.ADHAN_SUNNI_GHAZI);
                this.soundFragment.updateCustomSoundSelection();
                return;
            case 4:
                FragmentAlarmSound.setAdhanSound(this.soundFragment, Adhan.ADHAN_SUNNI_HAMAD);
                this.soundFragment.updateCustomSoundSelection();
                return;
            case 5:
                FragmentAlarmSound.setAdhanSound(this.soundFragment, Adhan.ADHAN_SUNNI_MALEK);
                this.soundFragment.updateCustomSoundSelection();
                return;
            case 6:
                // The player is released first, whatever the media type.
                this.soundFragment.getViewModel().alarmPlayer.releasePlayer();
                FragmentAlarmSound fragmentAlarmSound = this.soundFragment;
                MediaSettingsType mediaType = fragmentAlarmSound.mediaSettingsType;
                int ordinal = mediaType.ordinal();
                // Ordinal 0 writes the alarm field and ordinal 1 the reminder field; any other
                // ordinal changes no flag, but the header visibility is still refreshed.
                if (ordinal == 0) {
                    AlarmSettings alarmSettings = fragmentAlarmSound.getViewModel().alarmSettings;
                    alarmSettings.mediaEnabled = isChecked;
                } else if (ordinal == 1) {
                    AlarmSettings alarmSettings2 = fragmentAlarmSound.getViewModel().alarmSettings;
                    alarmSettings2.reminderMediaEnabled = isChecked;
                }
                fragmentAlarmSound.updateCustomHeaderVisibility();
                return;
            case 7:
                FragmentAlarmSound fragmentAlarmSound2 = this.soundFragment;
                MediaSettingsType mediaType2 = fragmentAlarmSound2.mediaSettingsType;
                int ordinal2 = mediaType2.ordinal();
                // Here the player is released only for ordinals 0 and 1, not before the ordinal
                // check.
                if (ordinal2 == 0) {
                    AlarmSettingsViewModel viewModel = fragmentAlarmSound2.getViewModel();
                    viewModel.alarmPlayer.releasePlayer();
                    AlarmSettings alarmSettings3 = viewModel.alarmSettings;
                    alarmSettings3.useDefaultVolume = isChecked;
                } else if (ordinal2 == 1) {
                    AlarmSettingsViewModel viewModel2 = fragmentAlarmSound2.getViewModel();
                    viewModel2.alarmPlayer.releasePlayer();
                    AlarmSettings alarmSettings4 = viewModel2.alarmSettings;
                    alarmSettings4.reminderUseDefaultVolume = isChecked;
                }
                SettingsViewWithSlider settingsViewWithSlider = fragmentAlarmSound2.settingsViewVolume;
                // The volume slider and the vibrate switch are enabled only when isVolumeDefault()
                // is false, and it is checked after the flag write above.
                settingsViewWithSlider.setEnabled(!fragmentAlarmSound2.isVolumeDefault());
                SettingsViewWithSwitch settingsViewWithSwitch = fragmentAlarmSound2.settingsViewVibrate;
                settingsViewWithSwitch.setEnabled(!fragmentAlarmSound2.isVolumeDefault());
                return;
            // Index 8 and above, or a negative index, toggles vibration; an ordinal other than 0
            // or 1 returns without writing anything.
            default:
                FragmentAlarmSound fragmentAlarmSound3 = this.soundFragment;
                MediaSettingsType mediaType3 = fragmentAlarmSound3.mediaSettingsType;
                int ordinal3 = mediaType3.ordinal();
                if (ordinal3 == 0) {
                    AlarmSettings alarmSettings5 = fragmentAlarmSound3.getViewModel().alarmSettings;
                    alarmSettings5.vibrateEnabled = isChecked;
                    return;
                }
                if (ordinal3 != 1) {
                    return;
                }
                AlarmSettings alarmSettings6 = fragmentAlarmSound3.getViewModel().alarmSettings;
                alarmSettings6.reminderVibrateEnabled = isChecked;
                return;
        }
    }
}
