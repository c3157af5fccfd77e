/*
 * Turns values from the billing screen's LiveData into changes on a BillingActivity, with the
 * constructor's kind choosing how every value is handled. Kinds 0 to 2 cast the value to Boolean
 * and show a retry toast, and kind 2 also closes the screen. Kind 3 shows or removes a blocking
 * progress dialog that is found by its fragment tag. Any other kind casts the value to
 * ProductDetails, reveals the offer views once through the activity's isProcessing flag, and then
 * sets up the donate button from the product status. Each callback must observe LiveData of the
 * matching type, because a wrong value type makes the cast throw.
 */
package app.billing3

import android.view.View
import android.view.animation.AnimationUtils
import android.widget.Toast
import androidx.lifecycle.Observer
import app.model.ProductDetails
import com.welredex.islamprayertime.R
import app.geo.isAlive
import com.welredex.settings.billing.BillingActivity
import progress.BlockingProgressFragment

/**
 * The kind is fixed for the life of the callback, so a separate instance is needed for each
 * LiveData being observed.
 */
class BillingUiCallback(
    val activity: BillingActivity,
    val kind: Int
) : Observer<Any?> {

    /**
     * Kinds 0 and 1 leave the screen open after the toast, while any other kind (for example 2)
     * also finishes the activity. A duration of 1 is Toast.LENGTH_LONG.
     */
    fun showErrorToast() {
        when (kind) {
            0, 1 -> {
                Toast.makeText(this.activity, R.string.error_try_again, 1).show()
            }
            else -> {
                Toast.makeText(this.activity, R.string.error_try_again, 1).show()
                activity.finish()
            }
        }
    }

    override fun onChanged(it: Any?) {
        when (kind) {
            // The casts throw on a null or non-Boolean value, because `as Boolean` has no null
            // case.
            0 -> return (it as Boolean).let {
                showErrorToast()
            }
            1 -> return (it as Boolean).let {
                showErrorToast()
            }
            2 -> return (it as Boolean).let {
                showErrorToast()
            }
            // True shows the dialog, and false looks it up by the same tag and dismisses it if it
            // is found. The safe call means nothing happens when no dialog is showing.
            3 -> return (it as Boolean).let {
                if (it) {
                    val fragment = activity
                        .supportFragmentManager
                        .findFragmentByTag("BillingActivity.tag_blocking_progress_dialog") as BlockingProgressFragment?
                    if (fragment == null || fragment.isAdded.not()) {
                        if (isAlive(activity)) {
                            BlockingProgressFragment().show(
                                activity.supportFragmentManager,
                                "BillingActivity.tag_blocking_progress_dialog"
                            )
                        }
                    }
                } else {
                    //hide progress dialog
                    activity.supportFragmentManager
                        .findFragmentByTag("BillingActivity.tag_blocking_progress_dialog")
                        .let {
                            (it as BlockingProgressFragment?)
                        }
                        ?.dismiss()
                }
            }
            else -> return (it as ProductDetails).let { details ->
                if (!activity.isProcessing) {
                    //this block should only be executed once when the first product detail is fetched
                    activity.isProcessing = true

                    // isProcessing is set to true just before this point, so only the first
                    // ProductDetails reveals and animates these five views. Later emissions skip
                    // straight to the status update.
                    activity.textViewThankYou.visibility = View.VISIBLE
                    activity.textViewDonate.visibility = View.VISIBLE
                    activity.buttonDonate.visibility = View.VISIBLE
                    activity.textViewDescription.visibility = View.VISIBLE
                    activity.buttonRestore.visibility = View.VISIBLE

                    // Initialize animations
                    val slideUpAnimation1 = AnimationUtils.loadAnimation(activity, R.anim.slide_up)
                    val slideUpAnimation2 = AnimationUtils.loadAnimation(activity, R.anim.slide_up)
                    val fadeInAnimation = AnimationUtils.loadAnimation(activity, R.anim.fade_in)
                    val zoomInAnimation1 = AnimationUtils.loadAnimation(activity, R.anim.zoom_in)
                    val zoomInAnimation2 = AnimationUtils.loadAnimation(activity, R.anim.zoom_in)

                    // Add delays for the animations
                    slideUpAnimation2.startOffset = 150
                    // With these offsets, the thank-you text starts at 0 ms, the donate text at
                    // 150 ms, the donate button and the description at 500 ms, and the restore
                    // button at 650 ms.
                    zoomInAnimation1.startOffset = 500
                    zoomInAnimation2.startOffset = 650
                    fadeInAnimation.startOffset = 500

                    activity.textViewThankYou.startAnimation(slideUpAnimation1)
                    activity.textViewDonate.startAnimation(slideUpAnimation2)
                    activity.buttonDonate.startAnimation(zoomInAnimation1)
                    activity.buttonRestore.startAnimation(zoomInAnimation2)
                    activity.textViewDescription.startAnimation(fadeInAnimation)
                }
                // The branches depend on the declaration order of the status enum: 0 finishes with
                // a success toast, 1 shows a disabled pending button, and 2 shows a buyable offer.
                // Reordering the enum changes which branch runs, and any other ordinal leaves the
                // views unchanged.
                when (details.productStatus.ordinal) {
                    0 -> {
                        Toast.makeText(activity, R.string.purchase_successful, 1).show()
                        activity.finish()
                    }
                    1 -> {
                        // Pending state dims the button to 35% opacity and clears the description
                        // until a later emission with status 2 restores them.
                        activity.buttonDonate.isEnabled = false
                        activity.buttonDonate.alpha = 0.35f
                        activity.buttonDonate.text = activity.getString(R.string.pending)
                        activity.textViewDescription.text = null
                        activity.buttonRestore.visibility = View.VISIBLE
                    }
                    2 -> {
                        activity.buttonDonate.isEnabled = true
                        activity.buttonDonate.alpha = 1.0f
                        // The button label becomes the price string from the product details.
                        activity.buttonDonate.text = details.productPrice
                        activity.textViewDescription.text = details.productDescription
                        activity.buttonRestore.visibility = View.VISIBLE
                    }
                }
            }
        }
    }
}
