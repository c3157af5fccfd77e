/*
 * Presents the two juristic methods, standard and Hanafi, as cards that each carry a check icon,
 * and keeps the icons in step with the stored setting. Each tap first flips the icons and then
 * writes the choice to the calculation settings of the view model shared with the activity. On
 * view creation, the stored value decides which icon starts checked.
 */
package com.welredex.islamprayertime.onboarding

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.appcompat.widget.AppCompatImageView
import androidx.fragment.app.Fragment
import androidx.fragment.app.activityViewModels
import com.google.android.material.card.MaterialCardView
import com.welredex.islamprayertime.R
import org.koin.core.component.KoinComponent
import app.onboarding.OnboardingViewModel
import app.model.JuristicMethod

/**
 * Onboarding step for juristic method selection.
 */
class FragmentOnboardingJuristic : Fragment(), KoinComponent {

    private val viewModel: OnboardingViewModel by activityViewModels()

    private lateinit var cardViewJuristicStandard: MaterialCardView
    private lateinit var cardViewJuristicHanafi: MaterialCardView
    private lateinit var radioButtonStandard: AppCompatImageView
    private lateinit var radioButtonHanafi: AppCompatImageView

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.fragment_onboarding_juristic, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        cardViewJuristicStandard = view.findViewById(R.id.cardview_onboarding_juristic_standard)
        cardViewJuristicHanafi = view.findViewById(R.id.cardview_onboarding_juristic_hanafi)
        radioButtonStandard = view.findViewById(R.id.imageview_onboarding_juristic_standard_check)
        radioButtonHanafi = view.findViewById(R.id.imageview_onboarding_juristic_hanafi_check)

        // Tapping an already selected card writes the same value again, and the icons stay as they
        // are.
        cardViewJuristicStandard.setOnClickListener {
            selectStandard()
            viewModel.calculationSettings.setJuristicMethod(JuristicMethod.STANDARD)
        }
        cardViewJuristicHanafi.setOnClickListener {
            selectHanafi()
            viewModel.calculationSettings.setJuristicMethod(JuristicMethod.HANAFI)
        }

        // Set initial state from the saved juristic method (0 = standard, 1 = hanafi)
        when (viewModel.calculationSettings.getJuristicMethod().ordinal) {
            0 -> selectStandard()
            1 -> selectHanafi()
        }
    }

    /**
     * Each helper sets both images, so exactly one icon shows ic_check_circle at a time and the
     * previous selection is cleared without tracking it.
     */
    private fun selectStandard() {
        radioButtonStandard.setImageResource(R.drawable.ic_check_circle)
        radioButtonHanafi.setImageResource(R.drawable.ic_circle)
    }

    private fun selectHanafi() {
        radioButtonStandard.setImageResource(R.drawable.ic_circle)
        radioButtonHanafi.setImageResource(R.drawable.ic_check_circle)
    }
}
