package app.prayer3;

import androidx.annotation.Nullable;

import app.preference.PreferenceUtils;
import p3.g_2;
import p7.d_2;

public final class FormErrorReporter {
    public static void reportFormError(@Nullable g_2 formError) {
        // A null form error is ignored and nothing is reported.
        if (formError != null) {
            d_2.a().b(new Exception(PreferenceUtils.concat("Error loading form: ", formError.c)));
        }
    }
}
