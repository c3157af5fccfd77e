/*
 * Country-code tables that first-run defaults match the device country against. One code may sit
 * in the Hanafi list and in a method list, since the two answer different questions.
 */
package country;

/**
 * Lower-case ISO 3166 country codes behind the first-run defaults of SettingsMigrator: the
 * countries where the Hanafi Asr is followed, and for each calculation method the countries whose
 * authorities publish times by it. G is the Algerian method (CalculationMethod.K) and H the
 * Moroccan one (CalculationMethod.L).
 */
public final class CountryCodes {
    /**
     * af, bd, in and pk also appear in KARACHI_COUNTRIES, and tr in TURKEY_COUNTRIES. A country
     * can get both a Hanafi Asr and a method default.
     */
    public static final String[] HANAFI_COUNTRIES = {
            "af", "al", "ba", "bd", "in", "kg", "kz", "mk", "pk", "tj", "tm", "tr", "uz", "xk"};
    public static final String[] G_COUNTRIES = {"dz"};
    public static final String[] JAKIM_COUNTRIES = {"bn", "my"};
    public static final String[] MAKKAH_COUNTRIES = {"bh", "kw", "om", "qa", "sa", "ye"};
    public static final String[] KARACHI_COUNTRIES = {"af", "bd", "in", "pk"};
    public static final String[] RUSSIA_COUNTRIES = {"ru"};
    public static final String[] ISNA_COUNTRIES = {"ca", "us"};
    public static final String[] EGYPT_COUNTRIES = {"eg", "lb", "sd", "ss", "sy"};
    public static final String[] JORDAN_COUNTRIES = {"jo", "ps"};
    public static final String[] H_COUNTRIES = {"ma"};
    public static final String[] KEMENAG_COUNTRIES = {"id"};
    public static final String[] SINGAPORE_COUNTRIES = {"sg"};
    public static final String[] TURKEY_COUNTRIES = {"az", "tr"};
    public static final String[] UAE_COUNTRIES = {"ae"};
    public static final String[] TUNISIA_COUNTRIES = {"tn"};
    public static final String[] TEHRAN_COUNTRIES = {"ir"};

    private CountryCodes() {
    }
}
