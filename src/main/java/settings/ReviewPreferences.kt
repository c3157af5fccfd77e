/*
 * Writes the feedback start time only when the key is missing, so the first construction fixes
 * when the wait begins, and later constructions keep whatever time is stored by then.
 */
package settings

import android.content.SharedPreferences
import app.review.LocaleFormatter

/**
 * The review prompt's state in the one preferences file: PREFS_REVIEW_STATUS and
 * FEEDBACK_START_TIME, the time the 15-day (or, after "later", 3-day) wait runs from. That time
 * is first stored when the store is first made, at the first start.
 */
class ReviewPreferences(val preferences: SharedPreferences) : LocaleFormatter {
    init {
        if (!preferences.contains("FEEDBACK_START_TIME")) {
            preferences.edit().putLong("FEEDBACK_START_TIME", System.currentTimeMillis()).apply()
        }
    }
}
