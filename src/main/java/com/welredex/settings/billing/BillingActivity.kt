/*
 * Hosts the donation screen: it binds the exit, donate and restore views, sends donate and restore
 * clicks to the shared BillingViewModel, and subscribes five BillingUiCallback observers, one for
 * each LiveData, told apart by an integer argument. The donate text, the button tint and the
 * restore link all take the same entry of the repository's color list.
 */
package com.welredex.settings.billing

import android.content.res.ColorStateList
import android.os.Bundle
import androidx.activity.viewModels
import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView
import base.BaseActivity
import app.billing3.BillingUiCallback
import app.billing3.BillingViewModel
import com.google.android.material.button.MaterialButton
import com.welredex.islamprayertime.R

class BillingActivity : BaseActivity() {
    lateinit var textViewDescription: AppCompatTextView
    lateinit var textViewDonate: AppCompatTextView
    lateinit var buttonDonate: MaterialButton
    lateinit var textViewThankYou: AppCompatTextView
    lateinit var buttonRestore: AppCompatTextView
    var isProcessing: Boolean = false
    /**
     * Obtained through viewModels(), so the same instance survives configuration changes and each
     * LiveData hands its latest value to the observers registered again in onCreate.
     */
    val viewModel: BillingViewModel by viewModels()


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_billing)
        // X closes the screen, the button buys the product, the link restores purchases.
        findViewById<AppCompatImageView>(R.id.imageview_button_exit).setOnClickListener { onBackPressedDispatcher.onBackPressed() };
        textViewThankYou = findViewById(R.id.textview_billing_thank_you);
        textViewDescription = findViewById(R.id.textview_billing_description)
        textViewDonate = findViewById(R.id.textview_billing_donate);
        buttonDonate = findViewById(R.id.button_donate);
        buttonDonate.setOnClickListener { viewModel.purchase(this) };
        buttonRestore = findViewById(R.id.textview_restore_purchases);
        buttonRestore.setOnClickListener { viewModel.restore() }

        // Each observer is tied to this activity's lifecycle, so it only receives updates while
        // the activity is started and is removed on destroy; the integer distinguishes the five
        // subscriptions that share one callback type.
        viewModel.purchaseLiveData.observe(this, BillingUiCallback(this, 4))
        viewModel.detailsLiveData.observe(
        this,
        BillingUiCallback(this, 3)
        )
        viewModel.loadingState.observe(this, BillingUiCallback(this, 0))
        viewModel.errorState.observe(this, BillingUiCallback(this, 1))
        viewModel.thankYouState.observe(this, BillingUiCallback(this, 2))

        // Index 3 drives all three accent views, so the color list must hold at least four entries
        // or indexing fails here.
        val theme = viewModel.purchaseRepository.colors

        textViewDonate.setTextColor(theme[3]);
        buttonDonate.setBackgroundTintList(ColorStateList.valueOf(theme[3]));
        buttonRestore.setTextColor(theme[3]);
        }
    }
