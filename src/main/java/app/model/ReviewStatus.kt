/*
 * Three stages; renaming a constant would orphan the stored status.
 */
package app.model

/** Where the review prompt stands, stored by name under PREFS_REVIEW_STATUS. */
enum class ReviewStatus {
    STATUS_NOT_STARTED,
    STATUS_IN_PROGRESS,
    STATUS_COMPLETE,
}
