/*
 * Wraps a FragmentAlarmSound so it can be passed where a SoundPickerHost is expected; getFragment
 * returns that same fragment.
 */
package app.alarm;

import com.welredex.settings.alarms.FragmentAlarmSound;

import app.settings2.SoundPickerHost;

public final class SoundFragmentHolder implements SoundPickerHost {
    public final FragmentAlarmSound soundFragment;

    public SoundFragmentHolder(FragmentAlarmSound fragmentAlarmSound) {
        this.soundFragment = fragmentAlarmSound;
    }

    public FragmentAlarmSound getFragment() {
        return soundFragment;
    }
}
