package app.feedback

import androidx.lifecycle.ViewModel

import app.model.CalendarFragmentAdapter
import app.preferences.AppPreferences
import app.review.LocaleFormatter
import app.review.LocaleFormatterImpl

import org.koin.core.component.KoinComponent
import org.koin.core.component.get

import settings.ReviewPreferences

class FeedbackViewModel : ViewModel(), KoinComponent {

    val reviewRepository: LocaleFormatter = get()
    val settingsRepository: AppPreferences = get()
    /**
     * Not persisted; each new view model starts at 0.
     */
    var reviewStatus: Int = 0

    fun saveReviewStatus(status: CalendarFragmentAdapter) {
        // Both casts fail unless the formatter is LocaleFormatterImpl backed by ReviewPreferences.
        val store = (reviewRepository as LocaleFormatterImpl).store as ReviewPreferences
        val preferences = store.preferences
        // Status and start time are separate edits, each applied asynchronously.
        preferences.edit().putString("PREFS_REVIEW_STATUS", status.name).apply()
        val currentTimeMillis = System.currentTimeMillis()
        preferences.edit().putLong("FEEDBACK_START_TIME", currentTimeMillis).apply()
    }
}
