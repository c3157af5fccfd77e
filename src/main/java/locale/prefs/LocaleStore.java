/*
 * Restores the app locale from private shared preferences by reading a JSON record under one key,
 * and falls back to the locale given to the constructor.
 */
package locale.prefs;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.Locale;

import kotlin.jvm.internal.Intrinsics;

import org.json.JSONObject;

import kotlin.text.StringsKt;

public final class LocaleStore {
    public final Locale defaultLocale;
    public final SharedPreferences prefs;

    public LocaleStore(Context context, Locale locale) {
        Intrinsics.checkNotNullParameter(context, "context");
        this.defaultLocale = locale;
        this.prefs = context.getSharedPreferences("lingver_preference", 0);
    }

    /**
     * A missing or blank value returns the default. Otherwise the JSON must hold language, country
     * and variant strings, and a parse or missing-key error propagates unchanged.
     */
    public final Locale loadLocale() {
        try {
            SharedPreferences prefs = this.prefs;
            String stored = prefs.getString("language_key", null);
            if (stored != null && !StringsKt.isBlank(stored)) {
                String string = prefs.getString("language_key", null);
                if (string == null) {
                    Intrinsics.throwNpe();
                    throw null;
                }
                JSONObject jSONObject = new JSONObject(string);
                return new Locale(jSONObject.getString("language"), jSONObject.getString("country"), jSONObject.getString("variant"));
            }
            return this.defaultLocale;
        } catch (Throwable thrown) {
            throw rethrow(thrown);
        }
    }

    // Rethrows the original error, including checked JSON errors, unchanged.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
