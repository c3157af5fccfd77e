/*
 * Saves the review status, and the moment it was saved, into the preferences behind the injected
 * ReviewPreferences. It also holds a reviewStatus that the dialog reads.
 */
package app.feedback

import androidx.lifecycle.ViewModel

import app.model.ReviewStatus
import app.preferences.AppPreferences
import app.review.LocaleFormatter

import org.koin.core.component.KoinComponent
import org.koin.core.component.get

import settings.ReviewPreferences

class FeedbackViewModel : ViewModel(), KoinComponent {

    val reviewRepository: LocaleFormatter = get()
    val settingsRepository: AppPreferences = get()
    var reviewStatus: Int = 0

    fun saveReviewStatus(status: ReviewStatus) {
        // The cast fails unless the formatter is ReviewPreferences.
        val store = reviewRepository as ReviewPreferences
        val preferences = store.preferences
        preferences.edit().putString("PREFS_REVIEW_STATUS", status.name).apply()
        // The two values go in separate apply() edits. The start time comes from
        // System.currentTimeMillis, so it is in milliseconds, not seconds.
        val currentTimeMillis = System.currentTimeMillis()
        preferences.edit().putLong("FEEDBACK_START_TIME", currentTimeMillis).apply()
    }
}
