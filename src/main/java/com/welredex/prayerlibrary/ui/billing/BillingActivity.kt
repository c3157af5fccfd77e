/*
 * Implements the donation screen. It binds views, then drives them from BillingViewModel LiveData.
 * The first purchase state reveals and animates every view. Each state then sets the donate button
 * and description by status, and a purchased or acknowledgement-required state shows a toast and
 * closes the screen. A blocking progress dialog follows progressDialogVisible and is located by
 * fragment tag, so only one is added. Billing and purchase errors show a toast, and a fatal error
 * also finishes the activity.
 */
package com.welredex.prayerlibrary.ui.billing

import android.content.res.ColorStateList
import android.os.Bundle
import android.view.View
import android.view.animation.AnimationUtils
import android.widget.Toast
import androidx.activity.viewModels
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView
import billing.PurchaseState
import billing.PurchaseStatus
import com.google.android.material.button.MaterialButton
import dialog.ProgressDialogFragment
import res.R
import viewmodel.BillingViewModel

class BillingActivity : AppCompatActivity() {

    companion object {
        /**
         * This tag is used both to add the dialog and to find it again for hiding or for duplicate
         * checks.
         */
        private const val TAG_BLOCKING_PROGRESS_DIALOG = "BillingActivity.tag_blocking_progress_dialog"
    }

    private val viewModel: BillingViewModel by viewModels()

    private lateinit var textViewDonate: AppCompatTextView
    private lateinit var textViewDescription: AppCompatTextView
    private lateinit var buttonDonate: MaterialButton
    private lateinit var buttonRestore: AppCompatTextView
    private lateinit var textViewThankYou: AppCompatTextView

    /**
     * Starts false and is set inside showThankYou, so the reveal animation runs only on the first
     * purchase state this activity instance receives.
     */
    private var donationCompleted = false

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_billing)

        findViewById<AppCompatImageView>(R.id.imageview_back).setOnClickListener(::onBackButtonClick)

        textViewThankYou = findViewById(R.id.textview_billing_thank_you)
        textViewDescription = findViewById(R.id.textview_billing_description)
        textViewDonate = findViewById(R.id.textview_billing_donate)
        buttonDonate = findViewById(R.id.button_donate)
        buttonDonate.setOnClickListener(::onDonateClick)
        buttonRestore = findViewById(R.id.textview_restore_purchases)
        buttonRestore.setOnClickListener(::onRestoreClick)

        // The observers are registered only after every lateinit view is assigned, because their
        // callbacks write to those views.
        observePurchaseState()
        observeProgressDialog()
        observeEvents()
        applyThemeColors()
    }

    private fun observePurchaseState() {
        // On the first emission, showThankYou makes all views visible before handlePurchaseState
        // sets their content. Later emissions only update content.
        viewModel.purchaseState.observe(this) {
            if (!donationCompleted) {
                showThankYou()
            }
            handlePurchaseState(it)
        }
    }

    private fun observeProgressDialog() {
        viewModel.progressDialogVisible.observe(this) {
            if (it) {
                showProgressDialog()
            } else {
                // Hiding acts only on a dialog that is already in the fragment manager. If none
                // exists, the safe call makes this a no-op.
                findProgressDialog()?.j()
            }
        }
    }

    private fun observeEvents() {
        viewModel.billingErrorEvent.observe(this) {
            Toast.makeText(this, R.string.billing_error, Toast.LENGTH_LONG).show()
        }

        viewModel.purchaseErrorEvent.observe(this) {
            Toast.makeText(this, R.string.billing_error, Toast.LENGTH_LONG).show()
        }

        viewModel.fatalErrorEvent.observe(this) {
            Toast.makeText(this, R.string.billing_error, Toast.LENGTH_LONG).show()
            // The toast is shown before finish, so it stays visible after the activity closes.
            finish()
        }
    }

    private fun onBackButtonClick(@Suppress("UNUSED_PARAMETER") view: View) {
        onBackPressedDispatcher.onBackPressed()
    }

    private fun onDonateClick(@Suppress("UNUSED_PARAMETER") view: View) {
        viewModel.launchPurchaseFlow(this)
    }

    private fun onRestoreClick(@Suppress("UNUSED_PARAMETER") view: View) {
        viewModel.restorePurchases()
    }

    private fun handlePurchaseState(purchaseState: PurchaseState) {
        // Statuses not listed here fall to the else branch and leave the screen unchanged.
        when (purchaseState.status) {
            PurchaseStatus.PENDING -> showPendingState()
            PurchaseStatus.NOT_PURCHASED -> showPurchaseOffer(purchaseState.description, purchaseState.buttonText)
            PurchaseStatus.PURCHASED, PurchaseStatus.ACKNOWLEDGE_REQUIRED -> {
                Toast.makeText(this, R.string.billing_purchase_complete, Toast.LENGTH_LONG).show()
                finish()
            }
            else -> Unit
        }
    }

    private fun applyThemeColors() {
        // Index 3 is read for all three views, so the array must hold at least four colors.
        viewModel.themeColors.also {
            textViewDonate.setTextColor(it[3])

            buttonDonate.backgroundTintList = ColorStateList.valueOf(it[3])

            buttonRestore.setTextColor(it[3])
        }
    }

    private fun enableDonateButton() {
        buttonDonate.isEnabled = true
        buttonDonate.alpha = 1f
    }

    private fun disableDonateButton() {
        buttonDonate.isEnabled = false
        // The button stays visible but is dimmed to 35% opacity while it cannot be pressed.
        buttonDonate.alpha = 0.35f
    }

    private fun showPendingState() {
        disableDonateButton()

        buttonDonate.text = getString(R.string.billing_pending)

        // The description is cleared so that no stale offer text remains while a purchase is
        // pending.
        textViewDescription.text = null

        buttonRestore.visibility = View.VISIBLE
    }

    private fun showPurchaseOffer(description: String, buttonText: String) {
        enableDonateButton()

        buttonDonate.text = buttonText

        textViewDescription.text = description

        buttonRestore.visibility = View.VISIBLE
    }

    private fun showThankYou() {
        donationCompleted = true

        textViewThankYou.visibility = View.VISIBLE
        textViewDonate.visibility = View.VISIBLE
        buttonDonate.visibility = View.VISIBLE
        textViewDescription.visibility = View.VISIBLE
        buttonRestore.visibility = View.VISIBLE

        val thankYouAnim = AnimationUtils.loadAnimation(this, R.anim.slide_in_text)
        // This loads the same animation resource as the line above, but as a separate instance, so
        // its start offset does not alter the thank-you animation.
        val fadeInSlowAnim = AnimationUtils.loadAnimation(this, R.anim.slide_in_text)
        val descriptionAnim = AnimationUtils.loadAnimation(this, R.anim.fade_in)
        val buttonAnim = AnimationUtils.loadAnimation(this, R.anim.slide_in_button)
        val restoreAnim = AnimationUtils.loadAnimation(this, R.anim.slide_in_button)

        // The resulting start times are thank-you at 0 ms, donate label at 150 ms, description and
        // button at 500 ms, and restore link at 650 ms.
        fadeInSlowAnim.startOffset = 150
        buttonAnim.startOffset = 500
        restoreAnim.startOffset = 650
        descriptionAnim.startOffset = 500

        textViewThankYou.startAnimation(thankYouAnim)
        textViewDonate.startAnimation(fadeInSlowAnim)
        buttonDonate.startAnimation(buttonAnim)
        buttonRestore.startAnimation(restoreAnim)
        textViewDescription.startAnimation(descriptionAnim)
    }

    private fun showProgressDialog() {
        // Returns early when a dialog with this tag is already added, so repeated true values do
        // not stack dialogs.
        if (findProgressDialog()?.isAdded == true) {
            return
        }

        ProgressDialogFragment(null, null).v(supportFragmentManager, TAG_BLOCKING_PROGRESS_DIALOG)
    }

    private fun findProgressDialog(): ProgressDialogFragment? {
        // The nullable cast returns null when no fragment carries the tag.
        return supportFragmentManager.findFragmentByTag(TAG_BLOCKING_PROGRESS_DIALOG) as ProgressDialogFragment?
    }
}
