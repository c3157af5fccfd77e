/*
 * Rewrites older preference entries into the layouts the settings classes read, once per
 * construction. A store with zero prefs_count only gets country-based calculation defaults; a
 * store without the oldest marker is wiped; any other store runs each migration whose marker is
 * still missing, in a fixed order. Afterwards every marker is set to true and prefs_count goes up
 * by one, so later constructions skip migrations already marked. The per-prayer keys it rewrites
 * use the DEFAULT day segment that AlarmPreferences builds its keys with.
 */
package settings;

import android.content.Context;
import android.content.SharedPreferences;

import java.io.File;
import java.util.Locale;
import java.util.TimeZone;
import java.util.concurrent.TimeUnit;

import kotlin.collections.ArraysKt;
import country.CountryCodes;
import app.model.Adhan;
import app.model.CalculationMethod;
import app.model.HighLatMethod;
import app.model.IshaMethod;
import app.model.JuristicMethod;
import app.model.MaghribMethod;
import app.model.MidnightMethod;
import app.model.Prayer;
import preferences.PreferenceUtils;
import app.util.SoundFileMigrator;

public final class SettingsMigrator {
    public final SharedPreferences prefs;

    public SettingsMigrator(Context context, SharedPreferences prefs) {
        this.prefs = prefs;

        // `prefs_count` is not set: must be first run
        if (prefs.getInt("prefs_count", 0) == 0) {
            // prefs_count is only raised at the end of the constructor, so this branch is taken
            // only for a store that has never finished a construction.
            firstRun();
        } else if (!prefs.getBoolean("has_6110_settings_update", false)) {
            // commit() clears synchronously, so the markers and counter written below land in an
            // empty store; the counter restarts at 1, and neither firstRun nor the migrations run
            // for it.
            prefs.edit().clear().commit();
        } else {
            // Each step checks its own marker, so a store that already has some markers runs only
            // the remaining steps, always in this order.
            if (!prefs.getBoolean("has_6160_settings_update", false))
                update6160();

            if (!prefs.getBoolean("has_6180_billing_update", false))
                update6180();

            if (!prefs.getBoolean("has_6190_alarm_settings_update", false))
                update6190(context);

            if (!prefs.getBoolean("has_6280_calc_method_update", false))
                update6280();

            // Example: a store with color_index 2 and SCHEDULED_ALARM_PRAYER LAST_THIRD leaves
            // this block with 1 and QIYAM; other values, or absent keys, are left as they are.
            if (!prefs.getBoolean("has_7001_billing_grace_reset", false)) {
                prefs.edit().putInt("BILLING_BANNER_1_GRACE", 0).apply();

                if (prefs.getInt("color_index", 0) == 2)
                    prefs.edit().putInt("color_index", 1).apply();

                if ("LAST_THIRD".equals(prefs.getString("SCHEDULED_ALARM_PRAYER", "FAJR")))
                    prefs.edit().putString("SCHEDULED_ALARM_PRAYER", "QIYAM").apply();

                if ("LAST_THIRD".equals(prefs.getString("SNOOZE_ALARM_PRAYER", "FAJR")))
                    prefs.edit().putString("SNOOZE_ALARM_PRAYER", "QIYAM").apply();
            }
        }

        // The markers are set on every path, including first run and after the wipe, so none of
        // the migrations above ever runs on those stores.
        PreferenceUtils.putBoolean(this.prefs, "has_6110_settings_update", true);
        PreferenceUtils.putBoolean(this.prefs, "has_6160_settings_update", true);
        PreferenceUtils.putBoolean(this.prefs, "has_6180_billing_update", true);
        PreferenceUtils.putBoolean(this.prefs, "has_6190_alarm_settings_update", true);
        PreferenceUtils.putBoolean(this.prefs, "has_6280_calc_method_update", true);
        PreferenceUtils.putBoolean(this.prefs, "has_7001_billing_grace_reset", true);
        // Read after the markers; on first run 0 becomes 1, which sends later constructions down
        // the migration branch.
        int prefsCount = this.prefs.getInt("prefs_count", 0) + 1;
        this.prefs.edit().putInt("prefs_count", prefsCount).apply();
    }

    private void firstRun() {
        // Set calc method and juristic method based on user's country.
        String country = Locale.getDefault().getCountry().toLowerCase(Locale.ROOT);
        // A country in the Hanafi list gets HANAFI; any other gets STANDARD.
        JuristicMethod juristic =
                ArraysKt.contains(CountryCodes.HANAFI_COUNTRIES, country) ? JuristicMethod.HANAFI : JuristicMethod.STANDARD;
        prefs.edit().putString("juristic_method", juristic.name()).apply();

        // The lists are checked top to bottom and the first list containing the code wins, so a
        // code found in two lists gets the earlier method; with no match the method is MWL.
        CalculationMethod calcMethod =
                ArraysKt.contains(CountryCodes.G_COUNTRIES, country) ? CalculationMethod.K
                : ArraysKt.contains(CountryCodes.JAKIM_COUNTRIES, country) ? CalculationMethod.JAKIM
                : ArraysKt.contains(CountryCodes.MAKKAH_COUNTRIES, country) ? CalculationMethod.MAKKAH
                : ArraysKt.contains(CountryCodes.KARACHI_COUNTRIES, country) ? CalculationMethod.KARACHI
                : ArraysKt.contains(CountryCodes.RUSSIA_COUNTRIES, country) ? CalculationMethod.RUSSIA
                : ArraysKt.contains(CountryCodes.ISNA_COUNTRIES, country) ? CalculationMethod.ISNA
                : ArraysKt.contains(CountryCodes.EGYPT_COUNTRIES, country) ? CalculationMethod.EGYPT
                : ArraysKt.contains(CountryCodes.JORDAN_COUNTRIES, country) ? CalculationMethod.JORDAN
                : ArraysKt.contains(CountryCodes.H_COUNTRIES, country) ? CalculationMethod.L
                : ArraysKt.contains(CountryCodes.KEMENAG_COUNTRIES, country) ? CalculationMethod.KEMENAG
                : ArraysKt.contains(CountryCodes.SINGAPORE_COUNTRIES, country) ? CalculationMethod.SINGAPORE
                : ArraysKt.contains(CountryCodes.TURKEY_COUNTRIES, country) ? CalculationMethod.TURKEY
                : ArraysKt.contains(CountryCodes.UAE_COUNTRIES, country) ? CalculationMethod.UAE
                : ArraysKt.contains(CountryCodes.TUNISIA_COUNTRIES, country) ? CalculationMethod.TUNISIA
                : ArraysKt.contains(CountryCodes.TEHRAN_COUNTRIES, country) ? CalculationMethod.TEHRAN
                : CalculationMethod.MWL;

        prefs.edit().putString("calc_method", calcMethod.name()).apply();
    }

    private void update6160() {
        // Set before copying; each old loc_ value below is copied to its new key, with a default
        // written when the old key is missing.
        prefs.edit().putBoolean("LOCATION_STORAGE_INITIALIZED", true).apply();

        // time zone
        String timeZone = prefs.getString("loc_time_zone_id", TimeZone.getDefault().getID());
        // The same zone id seeds both the regular zone key and the custom zone key.
        prefs.edit().putString("LOCATION_ZONE_ID", timeZone).apply();
        prefs.edit().putString("LOCATION_ZONE_ID_CUSTOM", timeZone).apply();

        // latitude
        float latitude = prefs.getFloat("loc_latitude", 21.4224F);
        // Without a stored loc_latitude the fixed default is written, not the device position;
        // longitude works the same way.
        prefs.edit().putFloat("LOCATION_STORAGE_LAT", latitude).apply();

        // longitude
        float longitude = prefs.getFloat("loc_logitude", 39.8262F);
        prefs.edit().putFloat("LOCATION_STORAGE_LON", longitude).apply();

        // country
        String countryName = prefs.getString("loc_country", Locale.getDefault().getDisplayCountry());
        prefs.edit().putString("LOCATION_STORAGE_COUNTRY_NAME", countryName).apply();

        // country code
        String countryCode = prefs.getString("loc_country_code", Locale.getDefault().getCountry());
        // The code is copied as stored, without the lowercasing firstRun applies before matching.
        prefs.edit().putString("LOCATION_STORAGE_COUNTRY_CODE", countryCode).apply();

        // locality
        String locality = prefs.getString("loc_city", "");
        // Locality, admin area and feature default to empty strings when absent.
        prefs.edit().putString("LOCATION_STORAGE_LOCALITY", locality).apply();

        // admin area
        String adminArea = prefs.getString("loc_admin_area", "");
        prefs.edit().putString("LOCATION_STORAGE_ADMIN_AREA", adminArea).apply();

        // feature
        String feature = prefs.getString("loc_feature_name", "");
        prefs.edit().putString("LOCATION_STORAGE_FEATURE", feature).apply();
    }

    private void update6180() {
        // fix billing start time
        int billingCount = prefs.getInt("PREFS_BILLING_MIN_COUNT", 0);
        // A count of zero or less leaves BILLING_START_TIME untouched.
        if (billingCount > 0) {
            long startTime;
            // The count sets how far back the start time goes: 45 is under 60, so the start
            // becomes now minus 13 days; 80 or more gives 31 days.
            if (billingCount < 20) {
                startTime = System.currentTimeMillis() - TimeUnit.DAYS.toMillis(3L);
            } else if (billingCount < 40) {
                startTime = System.currentTimeMillis() - TimeUnit.DAYS.toMillis(7L);
            } else if (billingCount < 60) {
                startTime = System.currentTimeMillis() - TimeUnit.DAYS.toMillis(13L);
            } else if (billingCount < 80) {
                startTime = System.currentTimeMillis() - TimeUnit.DAYS.toMillis(17L);
            } else {
                startTime = System.currentTimeMillis() - TimeUnit.DAYS.toMillis(31L);
            }
            // commit() blocks until the value is written, unlike the apply() calls elsewhere.
            prefs.edit().putLong("BILLING_START_TIME", startTime).commit();
        }

        // fix feedback/review start time
        int reviewCount = prefs.getInt("REVIEW_COUNT", 0);
        if (reviewCount > 0) {
            long startTime;
            // Same scheme with its own steps for the review count: 25 gives now minus 8 days, and
            // 60 or more gives 15.
            if (reviewCount < 20) {
                startTime = System.currentTimeMillis() - TimeUnit.DAYS.toMillis(4L);
            } else if (reviewCount < 40) {
                startTime = System.currentTimeMillis() - TimeUnit.DAYS.toMillis(8L);
            } else if (reviewCount < 60) {
                startTime = System.currentTimeMillis() - TimeUnit.DAYS.toMillis(12L);
            } else {
                startTime = System.currentTimeMillis() - TimeUnit.DAYS.toMillis(15L);
            }
            prefs.edit().putLong("FEEDBACK_START_TIME", startTime).commit();
        }

        // reset HINDI and BANGLA to the default language
        String lang = prefs.getString("prefs_language", "DEFAULT");
        // Any other stored language, or none, is kept.
        if ("HINDI".equals(lang) || "BANGLA".equals(lang))
            prefs.edit().putString("prefs_language", "DEFAULT").apply();
    }

    private void update6190(Context context) {
        // Resolving and copying the files is left to the migrator; a file is handled only when
        // resolveFile returns a non-null File.
        SoundFileMigrator s = new SoundFileMigrator(context, prefs);

        // Each prayer is handled on its own, and every key here uses the DEFAULT day segment,
        // matching what AlarmPreferences writes for AlarmDay.DEFAULT.
        for (Prayer prayer : Prayer.values()) {

            // Adhan file migration
            String adhanFileName = ((SharedPreferences) s.prefs).getString(prayer.name() + "DEFAULT_ADHAN_FILE_NAME", null);
            // A prayer with no stored adhan file name skips the file step.
            if (adhanFileName != null) {
                File file = s.resolveFile(adhanFileName, prayer.name());
                if (file != null) {
                    s.migrateFile(file);
                }
            }

            // Reminder tone file migration
            String reminderToneFileName =
                    ((SharedPreferences) s.prefs).getString(prayer.name() + "DEFAULT_REMINDER_TONE_FILE_NAME", null);
            if (reminderToneFileName != null) {
                File file = s.resolveFile(reminderToneFileName, prayer.name());
                if (file != null) {
                    s.migrateFile(file);
                }
            }

            // Adhan default -> type
            String name = prayer.name();
            // A missing type reads as ADHAN, so such prayers get sound enabled with the adhan
            // type; a string matching no case leaves both keys unchanged.
            String alarmType = ((SharedPreferences) s.prefs).getString(name + "DEFAULT_ALARM_TYPE", "ADHAN");

            if (alarmType != null) {
                switch (alarmType) {
                    case "DEFAULT":
                        ((SharedPreferences) s.prefs).edit().putBoolean(name + "DEFAULT_ALARM_SOUND_ENABLED", true).commit();
                        ((SharedPreferences) s.prefs).edit().putString(name + "DEFAULT_ALARM_SOUND_TYPE", "CUSTOM").commit();
                        break;

                    case "ADHAN":
                        ((SharedPreferences) s.prefs).edit().putBoolean(name + "DEFAULT_ALARM_SOUND_ENABLED", true).commit();
                        ((SharedPreferences) s.prefs).edit().putString(name + "DEFAULT_ALARM_SOUND_TYPE", "ADHAN").commit();
                        break;

                    // SILENT turns sound off but still records the ADHAN type.
                    case "SILENT":
                        ((SharedPreferences) s.prefs).edit().putBoolean(name + "DEFAULT_ALARM_SOUND_ENABLED", false).commit();
                        ((SharedPreferences) s.prefs).edit().putString(name + "DEFAULT_ALARM_SOUND_TYPE", "ADHAN").commit();
                        break;
                }
            }

            // Adhan
            int adhanIndex = ((SharedPreferences) s.prefs).getInt(prayer.name() + "DEFAULT_ADHAN_INDEX", 0);
            Adhan adhan;
            switch (adhanIndex) {
                // -1 also forces the CUSTOM sound type, replacing what the type switch above
                // wrote, so this step must stay after it.
                case -1:
                    ((SharedPreferences) s.prefs).edit().putString(prayer.name() + "DEFAULT_ALARM_SOUND_TYPE", "CUSTOM").commit();
                    adhan = Adhan.ADHAN_SUNNI_NASSER;
                    break;
                case 0:
                    adhan = Adhan.ADHAN_SUNNI_NASSER;
                    break;
                case 1:
                    adhan = Adhan.ADHAN_SUNNI_MISHARY;
                    break;
                case 2:
                    adhan = Adhan.ADHAN_SUNNI_GHAZI;
                    break;
                case 3:
                    adhan = Adhan.ADHAN_SUNNI_HAMAD;
                    break;
                case 4:
                    adhan = Adhan.ADHAN_SUNNI_MALEK;
                    break;
                case 5:
                    adhan = Adhan.ADHAN_SUNNI_SURAYHI;
                    break;
                default:
                    adhan = Adhan.ADHAN_SUNNI_NASSER;
                    break;
            }
            ((SharedPreferences) s.prefs).edit().putString(prayer.name() + "DEFAULT_ADHAN", adhan.name()).commit();

            // Time adjustment default -> type
            int adjVal = ((SharedPreferences) s.prefs).getInt(prayer.name() + "DEFAULT_TIME_ADJUSTMENT", 0);

            // Any nonzero adjustment, positive or negative, maps to OFFSET; the adjustment value
            // itself is left in place.
            if (adjVal == 0) {
                ((SharedPreferences) s.prefs).edit().putString(prayer.name() + "DEFAULT_TIME_ADJUST_TYPE", "NONE").commit();
            } else {
                ((SharedPreferences) s.prefs).edit().putString(prayer.name() + "DEFAULT_TIME_ADJUST_TYPE", "OFFSET").commit();
            }

            // Reminder tone
            if (((SharedPreferences) s.prefs).getString(prayer.name() + "DEFAULT_REMINDER_TONE_FILE_NAME", null) != null) {
                ((SharedPreferences) s.prefs).edit().putBoolean(prayer.name() + "DEFAULTREMINDER_TONE_DEFAULT", false).commit();
            }
        }
    }

    // Calculation method update
    private void update6280() {
        // Old integer codes become enum names under new keys, and the old int keys stay. Maghrib:
        // 0 gives ANGLE; anything else, including the default of 1, gives SUNSET.
        MaghribMethod mTypePref =
                prefs.getInt("custom_maghrib_method", 1) == 0 ? MaghribMethod.ANGLE : MaghribMethod.SUNSET;
        prefs.edit().putString("maghrib_method_custom", mTypePref.name()).apply();

        // Isha: 0 or absent gives ANGLE, any other code gives TIME.
        IshaMethod iTypePref = prefs.getInt("custom_isha_method", 0) == 0 ? IshaMethod.ANGLE : IshaMethod.TIME;
        prefs.edit().putString("isha_method_custom", iTypePref.name()).apply();

        // Replaces any stored juristic_method: 0 or absent gives STANDARD, any other code gives
        // HANAFI.
        JuristicMethod juristicPref =
                prefs.getInt("asr_juristic", 0) == 0 ? JuristicMethod.STANDARD : JuristicMethod.HANAFI;
        prefs.edit().putString("juristic_method", juristicPref.name()).apply();

        // Midnight: 0 gives SUNRISE; anything else, including the default of 1, gives FAJR.
        MidnightMethod midNightPref =
                prefs.getInt("midnight_method", 1) == 0 ? MidnightMethod.SUNRISE : MidnightMethod.FAJR;
        prefs.edit().putString("midnight_time_method", midNightPref.name()).apply();

        int highLatMethod = prefs.getInt("high_lat_method", 0);
        // 0 or absent gives ANGLE, 1 gives SEVENTH, any other code gives MIDNIGHT.
        HighLatMethod latPref = highLatMethod != 0
                ? highLatMethod != 1 ? HighLatMethod.MIDNIGHT : HighLatMethod.SEVENTH
                : HighLatMethod.ANGLE;
        prefs.edit().putString("high_lat_adj_method", latPref.name()).apply();

        // Only dhuhr_method 1 raises the custom dhuhr offset by one: a stored 2 becomes 3, and
        // with no stored offset the result is 1.
        if (prefs.getInt("dhuhr_method", 0) == 1) {
            int offset = prefs.getInt("custom_offset_dhuhr", 0) + 1;
            prefs.edit().putInt("custom_offset_dhuhr", offset).apply();
        }
    }
}
