/*
 * Returns the result of the manager's C() for the given request.
 */
package app.review

import app.input.ReviewRequest

suspend fun reviewCoroutine(
    reviewViewModel: ReviewViewModel,
    reviewRequest: ReviewRequest
): Any {
    return reviewViewModel.manager.C(reviewRequest)
}
