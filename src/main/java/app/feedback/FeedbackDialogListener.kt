/*
 * The dialog's host implements these four callbacks; each carries a request code that identifies
 * the request.
 */
package app.feedback

/** The host of [FeedbackDialogFragment]: each button of the dialog ends in one of these. */
interface FeedbackDialogListener {
    fun onFeedbackNegative(requestCode: Int)
    fun onReviewPositive(requestCode: Int)
    fun onReviewLater(requestCode: Int)
    fun onReviewNever(requestCode: Int)
}
