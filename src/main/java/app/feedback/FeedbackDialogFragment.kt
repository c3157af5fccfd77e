/*
 * Shows a feedback dialog whose pages sit in a view flipper: the positive feedback button only
 * moves to the next page, while the negative, review, later and never buttons report REQUEST_CODE
 * to the listener. Creating the fragment marks the review as in progress through the view model.
 * The host context becomes the listener when it is attached. All coloured buttons take the third
 * entry of the settings colours.
 */
package app.feedback

import app.model.ReviewStatus

import android.content.Context
import android.content.res.ColorStateList
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ViewAnimator
import android.widget.ViewFlipper

import androidx.fragment.app.DialogFragment
import androidx.fragment.app.viewModels

import com.google.android.material.button.MaterialButton
import com.welredex.islamprayertime.R

import org.koin.core.component.KoinComponent

class FeedbackDialogFragment : DialogFragment(), KoinComponent {

    companion object {
        /**
         * Passed unchanged to every listener callback from this dialog.
         */
        const val REQUEST_CODE = 0
    }

    /**
     * Scoped to this fragment.
     */
    public val viewModel: FeedbackViewModel by viewModels()

    /**
     * Stays null unless the host context implements FeedbackDialogListener; taps then notify no one.
     */
    var listener: FeedbackDialogListener? = null

    override fun onAttach(context: Context) {
        super.onAttach(context)
        if (context is FeedbackDialogListener) {
            listener = context
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // onCreate runs again when the fragment is recreated, so the status is rewritten and
        // FEEDBACK_START_TIME is reset each time.
        viewModel.saveReviewStatus(ReviewStatus.STATUS_IN_PROGRESS)
    }

    override fun getTheme(): Int {
        return R.style.SettingsRoundedCornersDialog
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val view = inflater.inflate(R.layout.dialog_fragment_feedback, container, false)
        val viewFlipper: ViewAnimator = view.findViewById<ViewFlipper>(R.id.view_flipper_feedback)
        // Index 2 needs the colours array to hold at least three entries; with fewer, this throws.
        val color = viewModel.settingsRepository.colors[2]
        val buttonPositiveFeedback = view.findViewById<MaterialButton>(R.id.button_feedback_positive)
        buttonPositiveFeedback.setBackgroundColor(color)
        buttonPositiveFeedback.setOnClickListener { viewFlipper.showNext() }
        val buttonNegativeFeedback = view.findViewById<MaterialButton>(R.id.button_feedback_negative)
        buttonNegativeFeedback.setBackgroundColor(color)
        buttonNegativeFeedback.setOnClickListener { listener?.onFeedbackNegative(REQUEST_CODE) }
        val buttonPositiveReview = view.findViewById<MaterialButton>(R.id.button_review_positive)
        buttonPositiveReview.setBackgroundTintList(ColorStateList.valueOf(color))
        buttonPositiveReview.setOnClickListener { listener?.onReviewPositive(REQUEST_CODE) }
        val buttonLaterReview = view.findViewById<MaterialButton>(R.id.button_review_later)
        buttonLaterReview.setOnClickListener { listener?.onReviewLater(REQUEST_CODE) }
        val buttonNeverReview = view.findViewById<MaterialButton>(R.id.button_review_never)
        buttonNeverReview.setOnClickListener { listener?.onReviewNever(REQUEST_CODE) }
        // reviewStatus starts at 0. Only the value 1 skips straight to flipper child 1; any other
        // value leaves the first page showing.
        if (viewModel.reviewStatus == 1) {
            viewFlipper.displayedChild = viewModel.reviewStatus
        }
        return view
    }
}
