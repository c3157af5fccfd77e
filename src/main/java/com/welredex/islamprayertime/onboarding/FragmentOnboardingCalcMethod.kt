/*
 * Shows the saved prayer calculation method as a card with a name and an icon, and lets the user
 * pick another method through a dialog owned by the view model. The initial title and icon both
 * come from the same repository value. The dialog callback then overwrites them with the chosen
 * name and icon.
 */
package com.welredex.islamprayertime.onboarding

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.cardview.widget.CardView
import androidx.fragment.app.Fragment
import androidx.fragment.app.viewModels
import prayer.calculation.ui.PrayerSettingsViewModel
import com.welredex.islamprayertime.R
import org.koin.core.component.KoinComponent

/**
 * Onboarding step for prayer calculation method selection.
 */
class FragmentOnboardingCalcMethod : Fragment(), KoinComponent {

    /**
     * Scoped to this fragment, not the activity, so this instance is not shared with fragments
     * that use activityViewModels; the settings themselves are read through its repository.
     */
    private val viewModel: PrayerSettingsViewModel by viewModels()

    private lateinit var cardViewCalcMethod: CardView
    private lateinit var textViewTitle: TextView
    private lateinit var imageViewAvatar: ImageView

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View = inflater.inflate(R.layout.fragment_onboarding_calc_method, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        cardViewCalcMethod = view.findViewById(R.id.cardview_onboarding_calc_method)
        textViewTitle = view.findViewById(R.id.textview_onboarding_calc_method_title)
        imageViewAvatar = view.findViewById(R.id.imageview_onboarding_calc_method_avatar)

        textViewTitle.text = PrayerSettingsViewModel.getCalculationMethodName(
            requireContext(),
            viewModel.settingsRepository.getCalculationMethod()
        )
        imageViewAvatar.setImageResource(
            PrayerSettingsViewModel.getCalculationMethodIcon(
                viewModel.settingsRepository.getCalculationMethod()
            )
        )

        cardViewCalcMethod.setOnClickListener {
            // The dialog reports the picked method as a display name and a drawable resource,
            // which replace the card contents directly without re-reading the repository.
            viewModel.showCalculationMethodSelectionDialog(requireContext()) { name, icon ->
                textViewTitle.text = name
                imageViewAvatar.setImageResource(icon)
            }
        }
    }
}
