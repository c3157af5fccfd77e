/*
 * Asks for the notification permission from a card, and turns the card into a grey, non-clickable
 * "enabled" state once notifications are allowed. The state is re-read on every resume and after
 * each permission result. Changes made in system settings therefore also show when the user
 * returns.
 */
package com.welredex.islamprayertime.onboarding

import android.Manifest
import android.content.res.ColorStateList
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.activity.result.contract.ActivityResultContracts
import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import androidx.fragment.app.activityViewModels
import com.google.android.material.card.MaterialCardView
import com.welredex.islamprayertime.R
import org.koin.core.component.KoinComponent
import app.onboarding.OnboardingViewModel

/**
 * Onboarding step for notification permission.
 */
class FragmentOnboardingNotifications : Fragment(), KoinComponent {

    private val viewModel: OnboardingViewModel by activityViewModels()

    private lateinit var cardViewNotifications: MaterialCardView
    private lateinit var textViewTitle: AppCompatTextView
    private lateinit var imageViewIcon: AppCompatImageView

    /**
     * The granted flag is ignored, and the state is re-read from the permission checker instead.
     */
    private val notificationPermissionLauncher = registerForActivityResult(
        ActivityResultContracts.RequestPermission()
    ) { _: Boolean ->
        updateEnabledState()
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.fragment_onboarding_notifications, container, false)
    }

    /**
     * onResume always follows onViewCreated, so the lateinit views are set by the time
     * updateEnabledState runs.
     */
    override fun onResume() {
        super.onResume()

        updateEnabledState()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        cardViewNotifications = view.findViewById(R.id.cardview_onboarding_notifications)
        textViewTitle = view.findViewById(R.id.textview_onboarding_notifications_title)
        imageViewIcon = view.findViewById(R.id.imageview_onboarding_notifications_icon)

        cardViewNotifications.setOnClickListener {
            // Launch notification permission request
            notificationPermissionLauncher.launch(Manifest.permission.POST_NOTIFICATIONS)
        }
    }

    private fun updateEnabledState() {
        // Only the allowed case changes the views; while notifications are not allowed, the card
        // keeps its listener so the user can try again. Removing the listener and clearing
        // isClickable stops further requests once allowed.
        if (viewModel.permissionChecker.areNotificationsAllowed()) {
            cardViewNotifications.setOnClickListener(null)
            cardViewNotifications.isClickable = false
            cardViewNotifications.setCardBackgroundColor(
                ColorStateList.valueOf(
                    ContextCompat.getColor(
                        requireContext(),
                        R.color.monochrome_82
                    )
                )
            )
            textViewTitle.text = getString(R.string.notifications_enabled)
            imageViewIcon.setImageResource(R.drawable.ic_check_circle)
        }
    }
}
