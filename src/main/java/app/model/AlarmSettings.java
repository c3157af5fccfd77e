/*
 * Holds one alarm's settings for one prayer on one day as a flat set of public fields: the main
 * alarm's sound, volume, vibration and fullscreen flags, a separate reminder block, snooze, a
 * do-not-disturb window and a time adjustment. Callers read and write most fields directly. Only
 * looping, vibrateRepeat and snoozeRepeat are fixed once the constructor has run. equals, hashCode
 * and toString all walk the same 34 fields in declaration order, so instances with matching field
 * values compare and hash alike.
 */
package app.model;

import common.StringUtils;

import java.util.Objects;

/**
 * Final, so the instanceof check in equals can never meet a subclass, and equality stays
 * symmetric.
 */
public final class AlarmSettings {
    public Prayer prayer;
    public AlarmDay dayOfWeek;
    public boolean enabled;
    public boolean mediaEnabled;
    public MediaType mediaType;
    public String mediaFileName;
    /**
     * One of only three final fields, along with vibrateRepeat and snoozeRepeat. It cannot change
     * after construction, while the fields around it are plain mutable public fields.
     */
    public final boolean looping;
    public int volume;
    public boolean useDefaultVolume;
    public Adhan adhan;
    public boolean fullscreenEnabled;
    public boolean vibrateEnabled;
    public final boolean vibrateRepeat;
    public boolean reminderEnabled;
    public int reminderDuration;
    public boolean reminderMediaEnabled;
    public MediaType reminderMediaType;
    public Adhan reminderAdhan;
    public String reminderMediaFileName;
    public boolean reminderUseDefault;
    public int reminderVolume;
    public boolean reminderUseDefaultVolume;
    public boolean reminderVibrateEnabled;
    public boolean reminderFullscreenEnabled;
    public boolean snoozeEnabled;
    public int snoozeDuration;
    public final int snoozeRepeat;
    public boolean doNotDisturbEnabled;
    public DoNotDisturbMethod doNotDisturbMethod;
    public int doNotDisturbStartTime;
    public int doNotDisturbDuration;
    public int timeOffset;
    public int timeExact;
    public AdjustmentType timeAdjustType;

    /**
     * Takes all 34 values by position, in field declaration order. Many neighbouring parameters
     * share a type, in long runs of booleans and ints, so swapped arguments still compile, and
     * callers must match the order exactly. Nothing is checked or defaulted here, so nulls go
     * straight into the fields.
     */
    public AlarmSettings(Prayer prayer, AlarmDay dayOfWeek, boolean enabled, boolean mediaEnabled,
            MediaType mediaType, String mediaFileName, boolean looping, int volume, boolean useDefaultVolume,
            Adhan adhan, boolean fullscreenEnabled, boolean vibrateEnabled, boolean vibrateRepeat,
            boolean reminderEnabled, int reminderDuration, boolean reminderMediaEnabled,
            MediaType reminderMediaType, Adhan reminderAdhan, String reminderMediaFileName,
            boolean reminderUseDefault, int reminderVolume, boolean reminderUseDefaultVolume,
            boolean reminderVibrateEnabled, boolean reminderFullscreenEnabled, boolean snoozeEnabled,
            int snoozeDuration, int snoozeRepeat, boolean doNotDisturbEnabled,
            DoNotDisturbMethod doNotDisturbMethod, int doNotDisturbStartTime, int doNotDisturbDuration,
            int timeOffset, int timeExact, AdjustmentType timeAdjustType) {
        this.prayer = prayer;
        this.dayOfWeek = dayOfWeek;
        this.enabled = enabled;
        this.mediaEnabled = mediaEnabled;
        this.mediaType = mediaType;
        this.mediaFileName = mediaFileName;
        // looping, vibrateRepeat and snoozeRepeat can only be set here, because they are final.
        this.looping = looping;
        this.volume = volume;
        this.useDefaultVolume = useDefaultVolume;
        this.adhan = adhan;
        this.fullscreenEnabled = fullscreenEnabled;
        this.vibrateEnabled = vibrateEnabled;
        this.vibrateRepeat = vibrateRepeat;
        this.reminderEnabled = reminderEnabled;
        this.reminderDuration = reminderDuration;
        this.reminderMediaEnabled = reminderMediaEnabled;
        this.reminderMediaType = reminderMediaType;
        this.reminderAdhan = reminderAdhan;
        this.reminderMediaFileName = reminderMediaFileName;
        this.reminderUseDefault = reminderUseDefault;
        this.reminderVolume = reminderVolume;
        this.reminderUseDefaultVolume = reminderUseDefaultVolume;
        this.reminderVibrateEnabled = reminderVibrateEnabled;
        this.reminderFullscreenEnabled = reminderFullscreenEnabled;
        this.snoozeEnabled = snoozeEnabled;
        this.snoozeDuration = snoozeDuration;
        this.snoozeRepeat = snoozeRepeat;
        this.doNotDisturbEnabled = doNotDisturbEnabled;
        this.doNotDisturbMethod = doNotDisturbMethod;
        this.doNotDisturbStartTime = doNotDisturbStartTime;
        this.doNotDisturbDuration = doNotDisturbDuration;
        this.timeOffset = timeOffset;
        this.timeExact = timeExact;
        this.timeAdjustType = timeAdjustType;
    }

    /**
     * Prayer, AlarmDay, MediaType, Adhan, DoNotDisturbMethod and AdjustmentType values are
     * compared with != rather than equals. Only the two file names go through Objects.equals,
     * which treats two nulls as equal.
     */
    @Override
    public final boolean equals(Object other) {
        // The same reference skips all 34 field comparisons.
        if (this == other) return true;
        // instanceof is false for null, so equals(null) returns false without reaching the field
        // checks.
        if (!(other instanceof AlarmSettings)) return false;
        AlarmSettings that = (AlarmSettings) other;
        if (prayer != that.prayer) return false;
        if (dayOfWeek != that.dayOfWeek) return false;
        if (enabled != that.enabled) return false;
        if (mediaEnabled != that.mediaEnabled) return false;
        if (mediaType != that.mediaType) return false;
        if (!Objects.equals(mediaFileName, that.mediaFileName)) return false;
        if (looping != that.looping) return false;
        if (volume != that.volume) return false;
        if (useDefaultVolume != that.useDefaultVolume) return false;
        if (adhan != that.adhan) return false;
        if (fullscreenEnabled != that.fullscreenEnabled) return false;
        if (vibrateEnabled != that.vibrateEnabled) return false;
        if (vibrateRepeat != that.vibrateRepeat) return false;
        if (reminderEnabled != that.reminderEnabled) return false;
        if (reminderDuration != that.reminderDuration) return false;
        if (reminderMediaEnabled != that.reminderMediaEnabled) return false;
        if (reminderMediaType != that.reminderMediaType) return false;
        if (reminderAdhan != that.reminderAdhan) return false;
        if (!Objects.equals(reminderMediaFileName, that.reminderMediaFileName)) return false;
        if (reminderUseDefault != that.reminderUseDefault) return false;
        if (reminderVolume != that.reminderVolume) return false;
        if (reminderUseDefaultVolume != that.reminderUseDefaultVolume) return false;
        if (reminderVibrateEnabled != that.reminderVibrateEnabled) return false;
        if (reminderFullscreenEnabled != that.reminderFullscreenEnabled) return false;
        if (snoozeEnabled != that.snoozeEnabled) return false;
        if (snoozeDuration != that.snoozeDuration) return false;
        if (snoozeRepeat != that.snoozeRepeat) return false;
        if (doNotDisturbEnabled != that.doNotDisturbEnabled) return false;
        if (doNotDisturbMethod != that.doNotDisturbMethod) return false;
        if (doNotDisturbStartTime != that.doNotDisturbStartTime) return false;
        if (doNotDisturbDuration != that.doNotDisturbDuration) return false;
        if (timeOffset != that.timeOffset) return false;
        if (timeExact != that.timeExact) return false;
        // Any field added to the class must also go into hashCode and toString. Otherwise objects
        // that compare equal could hash differently, or print the same while being unequal.
        return timeAdjustType == that.timeAdjustType;
    }

    /**
     * prayer, dayOfWeek, mediaType, adhan, reminderMediaType, reminderAdhan, doNotDisturbMethod
     * and timeAdjustType are dereferenced without null checks, so a null in any of them throws
     * NullPointerException here. Because most fields are mutable, changing one after the object is
     * stored as a HashMap key or in a HashSet changes its hash, and the entry can then no longer
     * be found.
     */
    @Override
    public final int hashCode() {
        // Starts the multiply-by-31 chain: each step adds one field's hash to the running result
        // and multiplies by 31, and int overflow simply wraps. For example, if prayer hashes to 5
        // and dayOfWeek to 2, this gives 5*31 = 155, then (2 + 155)*31 = 4867, and an enabled
        // value of true gives (4867 + 1)*31 = 150908.
        int result = prayer.hashCode() * 31;
        result = (dayOfWeek.hashCode() + result) * 31;
        result = (result + (enabled ? 1 : 0)) * 31;
        result = (result + (mediaEnabled ? 1 : 0)) * 31;
        result = (mediaType.hashCode() + result) * 31;
        // Only the two file names allow null here; a null adds 0. This matches equals, where
        // Objects.equals treats two nulls as equal.
        result = (result + (mediaFileName == null ? 0 : mediaFileName.hashCode())) * 31;
        result = (result + (looping ? 1 : 0)) * 31;
        // int fields are folded in through StringUtils.hashInt, passing the running result and 31,
        // rather than by inline arithmetic.
        result = StringUtils.hashInt(volume, result, 31);
        result = (result + (useDefaultVolume ? 1 : 0)) * 31;
        result = (adhan.hashCode() + result) * 31;
        result = (result + (fullscreenEnabled ? 1 : 0)) * 31;
        result = (result + (vibrateEnabled ? 1 : 0)) * 31;
        result = (result + (vibrateRepeat ? 1 : 0)) * 31;
        result = (result + (reminderEnabled ? 1 : 0)) * 31;
        result = StringUtils.hashInt(reminderDuration, result, 31);
        result = (result + (reminderMediaEnabled ? 1 : 0)) * 31;
        result = (reminderMediaType.hashCode() + result) * 31;
        result = (reminderAdhan.hashCode() + result) * 31;
        result = (result + (reminderMediaFileName == null ? 0 : reminderMediaFileName.hashCode())) * 31;
        result = (result + (reminderUseDefault ? 1 : 0)) * 31;
        result = StringUtils.hashInt(reminderVolume, result, 31);
        result = (result + (reminderUseDefaultVolume ? 1 : 0)) * 31;
        result = (result + (reminderVibrateEnabled ? 1 : 0)) * 31;
        result = (result + (reminderFullscreenEnabled ? 1 : 0)) * 31;
        result = (result + (snoozeEnabled ? 1 : 0)) * 31;
        result = StringUtils.hashInt(snoozeDuration, result, 31);
        result = StringUtils.hashInt(snoozeRepeat, result, 31);
        result = (result + (doNotDisturbEnabled ? 1 : 0)) * 31;
        result = (doNotDisturbMethod.hashCode() + result) * 31;
        result = StringUtils.hashInt(doNotDisturbStartTime, result, 31);
        result = StringUtils.hashInt(doNotDisturbDuration, result, 31);
        result = StringUtils.hashInt(timeOffset, result, 31);
        result = StringUtils.hashInt(timeExact, result, 31);
        // The last field is added without a final multiply by 31.
        return timeAdjustType.hashCode() + result;
    }

    @Override
    public final String toString() {
        // String concatenation prints null references as "null", and the fields appear in
        // declaration order.
        return "AlarmSettings(prayer=" + prayer + ", dayOfWeek=" + dayOfWeek + ", enabled=" + enabled
                + ", mediaEnabled=" + mediaEnabled + ", mediaType=" + mediaType + ", mediaFileName=" + mediaFileName
                + ", looping=" + looping + ", volume=" + volume + ", useDefaultVolume=" + useDefaultVolume
                + ", adhan=" + adhan + ", fullscreenEnabled=" + fullscreenEnabled + ", vibrateEnabled="
                + vibrateEnabled + ", vibrateRepeat=" + vibrateRepeat + ", reminderEnabled=" + reminderEnabled
                + ", reminderDuration=" + reminderDuration + ", reminderMediaEnabled=" + reminderMediaEnabled
                + ", reminderMediaType=" + reminderMediaType + ", reminderAdhan=" + reminderAdhan
                + ", reminderMediaFileName=" + reminderMediaFileName + ", reminderUseDefault=" + reminderUseDefault
                + ", reminderVolume=" + reminderVolume + ", reminderUseDefaultVolume=" + reminderUseDefaultVolume
                + ", reminderVibrateEnabled=" + reminderVibrateEnabled + ", reminderFullscreenEnabled="
                + reminderFullscreenEnabled + ", snoozeEnabled=" + snoozeEnabled + ", snoozeDuration="
                + snoozeDuration + ", snoozeRepeat=" + snoozeRepeat + ", doNotDisturbEnabled=" + doNotDisturbEnabled
                + ", doNotDisturbMethod=" + doNotDisturbMethod + ", doNotDisturbStartTime=" + doNotDisturbStartTime
                + ", doNotDisturbDuration=" + doNotDisturbDuration + ", timeOffset=" + timeOffset + ", timeExact="
                + timeExact + ", timeAdjustType=" + timeAdjustType + ")";
    }
}
