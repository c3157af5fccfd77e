/*
 * Sends a consent form error to ErrorReporter as a new Exception whose message puts a fixed prefix
 * before the error text. A null error reports nothing.
 */
package app.prayer3;

import androidx.annotation.Nullable;

import com.google.android.ump.FormError;

import common.StringUtils;
import reporting.ErrorReporter;

public final class FormErrorReporter {
    public static void reportFormError(@Nullable FormError formError) {
        if (formError != null) {
            ErrorReporter.getInstance().report(
                    new Exception(StringUtils.concat("Error loading form: ", formError.getMessage())));
        }
    }
}
