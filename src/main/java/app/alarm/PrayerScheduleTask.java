/*
 * Copies the alarm settings of one source prayer and day onto every Prayer and AlarmDay
 * combination, with the type choosing which group of settings is copied. It takes the source
 * prayer, day and repository from the CopySettingsViewModel, loads the source settings once, then
 * loops over all prayers and days. Type 0 copies sound and adhan fields, and type 1 only delegates
 * to the repository's applyToAll. Type 2 runs applyToAll and then copies reminder fields, type 3
 * copies do-not-disturb fields, and any other type saves the whole settings object under each
 * combination.
 */
package app.alarm;

import app.model.AlarmDay;
import app.model.AlarmSettings;
import app.model.Prayer;
import app.prayer.settings.PrayerSettingsRepository;

import kotlin.jvm.internal.Intrinsics;

import settings.AlarmPreferences;

public final class PrayerScheduleTask implements Runnable {
    // Selects which group of settings is copied to every prayer and day.
    public final int type;
    public final CopySettingsViewModel viewModel;

    @Override
    public final void run() {
        int i = this.type;
        CopySettingsViewModel copySettingsViewModel = this.viewModel;
        switch (i) {
            case 0:
                Intrinsics.checkNotNullParameter(copySettingsViewModel, "this$0");
                Prayer prayer = copySettingsViewModel.copyPrayer;
                AlarmDay alarmDay = copySettingsViewModel.copyDay;
                PrayerSettingsRepository prayerSettingsRepository = copySettingsViewModel.settingsStore;
                prayerSettingsRepository.getClass();
                Intrinsics.checkNotNullParameter(prayer, "prayer");
                Intrinsics.checkNotNullParameter(alarmDay, "dayOfWeek");
                // The source is loaded once before the loops. Every target therefore gets the
                // values as they stood at that moment, and the source pair itself is rewritten
                // with its own values.
                AlarmSettings loadSettings = prayerSettingsRepository.loadSettings(prayer, alarmDay);
                // With P prayers and D days, the nested loops write P times D combinations, and
                // this branch sets seven fields on each.
                for (Prayer prayer2 : Prayer.values()) {
                    for (AlarmDay alarmDay2 : AlarmDay.values()) {
                        // The repository's settings field is cast to AlarmPreferences on each
                        // pass. Each setter writes one field for one prayer and day.
                        AlarmPreferences alarmPreferences = (AlarmPreferences) prayerSettingsRepository.settings;
                        alarmPreferences.setAlarmSoundEnabled(prayer2, alarmDay2, loadSettings.mediaEnabled);
                        alarmPreferences.setAlarmSoundType(prayer2, alarmDay2, loadSettings.mediaType);
                        alarmPreferences.setAlarmToneRepeat(prayer2, alarmDay2, loadSettings.looping);
                        alarmPreferences.setAlarmVolume(prayer2, alarmDay2, loadSettings.volume);
                        alarmPreferences.setUseDefaultVolume(prayer2, alarmDay2, loadSettings.useDefaultVolume);
                        alarmPreferences.setAdhan(prayer2, alarmDay2, loadSettings.adhan);
                        alarmPreferences.setAdhanFileName(prayer2, alarmDay2, loadSettings.mediaFileName);
                    }
                }
                return;
            case 1:
                Intrinsics.checkNotNullParameter(copySettingsViewModel, "this$0");
                // This type does nothing itself beyond calling applyToAll with the source prayer
                // and day. What gets copied is decided inside the repository.
                copySettingsViewModel.settingsStore.applyToAll(copySettingsViewModel.copyPrayer, copySettingsViewModel.copyDay);
                return;
            case 2:
                Intrinsics.checkNotNullParameter(copySettingsViewModel, "this$0");
                Prayer prayer3 = copySettingsViewModel.copyPrayer;
                AlarmDay alarmDay3 = copySettingsViewModel.copyDay;
                PrayerSettingsRepository prayerSettingsRepository2 = copySettingsViewModel.settingsStore;
                prayerSettingsRepository2.getClass();
                Intrinsics.checkNotNullParameter(prayer3, "prayer");
                Intrinsics.checkNotNullParameter(alarmDay3, "dayOfWeek");
                // applyToAll runs first and the settings are loaded afterwards, so the reminder
                // copy uses the source values as they are after that call.
                prayerSettingsRepository2.applyToAll(prayer3, alarmDay3);
                AlarmSettings loadSettings2 = prayerSettingsRepository2.loadSettings(prayer3, alarmDay3);
                for (Prayer prayer4 : Prayer.values()) {
                    for (AlarmDay alarmDay4 : AlarmDay.values()) {
                        AlarmPreferences alarmPreferences2 = (AlarmPreferences) prayerSettingsRepository2.settings;
                        alarmPreferences2.setReminderEnabled(prayer4, alarmDay4, loadSettings2.reminderEnabled);
                        alarmPreferences2.setReminderToneDefault(prayer4, alarmDay4, loadSettings2.reminderUseDefault);
                        alarmPreferences2.setReminderVibrateEnabled(prayer4, alarmDay4, loadSettings2.reminderVibrateEnabled);
                        alarmPreferences2.setReminderTime(prayer4, alarmDay4, loadSettings2.reminderDuration);
                    }
                }
                return;
            case 3:
                Intrinsics.checkNotNullParameter(copySettingsViewModel, "this$0");
                Prayer prayer5 = copySettingsViewModel.copyPrayer;
                AlarmDay alarmDay5 = copySettingsViewModel.copyDay;
                PrayerSettingsRepository prayerSettingsRepository3 = copySettingsViewModel.settingsStore;
                prayerSettingsRepository3.getClass();
                Intrinsics.checkNotNullParameter(prayer5, "prayer");
                Intrinsics.checkNotNullParameter(alarmDay5, "dayOfWeek");
                AlarmSettings loadSettings3 = prayerSettingsRepository3.loadSettings(prayer5, alarmDay5);
                for (Prayer prayer6 : Prayer.values()) {
                    for (AlarmDay alarmDay6 : AlarmDay.values()) {
                        AlarmPreferences alarmPreferences3 = (AlarmPreferences) prayerSettingsRepository3.settings;
                        // Only the four do-not-disturb fields are copied: enabled, method, start
                        // time and duration.
                        alarmPreferences3.setDoNotDisturbEnabled(prayer6, alarmDay6, loadSettings3.doNotDisturbEnabled);
                        alarmPreferences3.setDoNotDisturbMethod(prayer6, alarmDay6, loadSettings3.doNotDisturbMethod);
                        alarmPreferences3.setDoNotDisturbStartTime(prayer6, alarmDay6, loadSettings3.doNotDisturbStartTime);
                        alarmPreferences3.setDoNotDisturbDuration(prayer6, alarmDay6, loadSettings3.doNotDisturbDuration);
                    }
                }
                return;
            default:
                Intrinsics.checkNotNullParameter(copySettingsViewModel, "this$0");
                Prayer prayer7 = copySettingsViewModel.copyPrayer;
                AlarmDay alarmDay7 = copySettingsViewModel.copyDay;
                PrayerSettingsRepository prayerSettingsRepository4 = copySettingsViewModel.settingsStore;
                prayerSettingsRepository4.getClass();
                Intrinsics.checkNotNullParameter(prayer7, "prayer");
                Intrinsics.checkNotNullParameter(alarmDay7, "dayOfWeek");
                // One AlarmSettings object is reused for every save. Its prayer and day are
                // overwritten before each saveSettings call, so after the loops it carries the
                // last prayer and day rather than the source.
                AlarmSettings loadSettings4 = prayerSettingsRepository4.loadSettings(prayer7, alarmDay7);
                for (Prayer prayer8 : Prayer.values()) {
                    for (AlarmDay alarmDay8 : AlarmDay.values()) {
                        Intrinsics.checkNotNullParameter(prayer8, "<set-?>");
                        loadSettings4.prayer = prayer8;
                        Intrinsics.checkNotNullParameter(alarmDay8, "<set-?>");
                        loadSettings4.dayOfWeek = alarmDay8;
                        prayerSettingsRepository4.saveSettings(loadSettings4);
                    }
                }
                return;
        }
    }

    /**
     * ScheduleClickHandler passes the copy type's ordinal, 0 to 4, as the type.
     */
    public PrayerScheduleTask(CopySettingsViewModel copySettingsViewModel, int i) {
        this.type = i;
        this.viewModel = copySettingsViewModel;
    }
}
