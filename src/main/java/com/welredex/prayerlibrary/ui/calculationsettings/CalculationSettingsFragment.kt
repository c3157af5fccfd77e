/*
 * Builds the screen where prayer-time calculation options are edited, and writes each choice
 * straight into CalculationSettingsViewModel as the user makes it. In onViewCreated the views are
 * looked up, the elevation slider and radio buttons are set from the view model's stored values,
 * tints are applied, and click listeners are attached. Each group of radio buttons is kept to a
 * single checked button by its click handlers, which unset the group's other buttons. The cards
 * and a LiveData flag from MethodSelectionViewModel open child screens stacked on top of this one.
 * The save icon only triggers back navigation, because every value has already been written by the
 * time it is pressed.
 */
package com.welredex.prayerlibrary.ui.calculationsettings

import android.content.res.ColorStateList
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.animation.AnimationUtils
import android.widget.RadioButton
import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView
import androidx.fragment.app.Fragment
import androidx.fragment.app.commit
import androidx.fragment.app.viewModels
import calcmethod.CalcMethodFragment
import calcmethod.CustomMethodFragment
import calcmethod.MethodSelectionViewModel
import com.google.android.material.card.MaterialCardView
import com.google.android.material.slider.Slider
import offsets.CustomOffsetsFragment
import resources.AnimResources
import resources.LayoutResources
import resources.ResourceIds
import settings.CalculationSettingsViewModel
import java.util.Locale

/** Calculation settings screen for calculation method, Dhuhr, asr, and elevation. */
class CalculationSettingsFragment : Fragment() {

    /**
     * These views are bound in onViewCreated. Reading one before that call, such as from a
     * listener attached earlier, throws UninitializedPropertyAccessException.
     */
    private lateinit var radioButtonFajr: RadioButton
    private lateinit var radioButtonSunrise: RadioButton
    private lateinit var radioButtonHanafi: RadioButton
    private lateinit var radioButtonStandard: RadioButton
    private lateinit var textViewCalcMethod: AppCompatTextView
    private lateinit var imageViewSave: AppCompatImageView
    private lateinit var cardViewCustomOffsets: MaterialCardView
    private lateinit var cardViewCalculationMethod: MaterialCardView
    private lateinit var sliderElevation: Slider
    private lateinit var textViewElevation: AppCompatTextView
    private lateinit var radioButtonDhuhrSeconds: RadioButton
    private lateinit var radioButtonDhuhrMidday: RadioButton
    private lateinit var radioButtonMidnightMethod: RadioButton
    private lateinit var radioButtonSeventhMethod: RadioButton
    private lateinit var radioButtonAngleMethod: RadioButton

    /**
     * Both view models are scoped to this fragment through viewModels(), so they outlive view
     * recreation such as a rotation, and the restore step reads them again each time.
     */
    private val viewModelCalcSettings: CalculationSettingsViewModel by viewModels()
    private val viewModelMethodSelection: MethodSelectionViewModel by viewModels()

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?,
    ) = inflater.inflate(
        LayoutResources.fragmentCalculationSettings,
        container,
        false,
    )

    override fun onViewCreated(
        view: View,
        savedInstanceState: Bundle?,
    ) {
        super.onViewCreated(view, savedInstanceState)

        // Save button
        imageViewSave =
            view.findViewById(
                ResourceIds.calculationSettingsSave,
            )
        // The save icon has no save logic of its own. Values are pushed to the view model on every
        // click and slider drag, so leaving the screen is enough.
        imageViewSave.setOnClickListener(::onBackClick)

        textViewCalcMethod =
            view.findViewById(
                ResourceIds.calculationSettingsMethodDescription,
            )

        // ── Radio buttons ────────────────────────────────────────────────────────
        radioButtonStandard =
            view.findViewById(
                ResourceIds.calculationSettingsJuristicStandard,
            )
        radioButtonHanafi =
            view.findViewById(
                ResourceIds.calculationSettingsJuristicHanafi,
            )
        radioButtonSunrise =
            view.findViewById(
                ResourceIds.calculationSettingsMidnightSunrise,
            )
        radioButtonFajr =
            view.findViewById(
                ResourceIds.calculationSettingsMidnightFajr,
            )
        radioButtonAngleMethod =
            view.findViewById(
                ResourceIds.calculationSettingsHighLatAngle,
            )
        radioButtonSeventhMethod =
            view.findViewById(
                ResourceIds.calculationSettingsHighLatSeventh,
            )
        radioButtonMidnightMethod =
            view.findViewById(
                ResourceIds.calculationSettingsHighLatMidnight,
            )
        radioButtonDhuhrMidday =
            view.findViewById(
                ResourceIds.calculationSettingsDhuhrMidday,
            )
        radioButtonDhuhrSeconds =
            view.findViewById(
                ResourceIds.calculationSettingsDhuhrSeconds,
            )

        // ── Elevation slider ─────────────────────────────────────────────────────
        sliderElevation =
            view.findViewById(
                ResourceIds.calculationSettingsElevation,
            )
        textViewElevation =
            view.findViewById(
                ResourceIds.calculationSettingsElevationMeters,
            )
        // The slider is set from the stored elevation before its change listener is attached, so
        // this first assignment never reaches onElevationChanged.
        sliderElevation.value = viewModelCalcSettings.elevation.toFloat()
        textViewElevation.text =
            String.format(
                Locale.getDefault(),
                "%d",
                viewModelCalcSettings.elevation,
            )

        sliderElevation.addOnChangeListener(::onElevationChanged)

        // ── Clickable cards ──────────────────────────────────────────────────────
        cardViewCalculationMethod =
            view.findViewById(
                ResourceIds.calculationSettingsMethod,
            )
        cardViewCalculationMethod.setOnClickListener(::onCalcMethodClick)

        cardViewCustomOffsets =
            view.findViewById(
                ResourceIds.calculationSettingsOffsets,
            )
        cardViewCustomOffsets.setOnClickListener(::onCustomOffsetsClick)

        // Calculation method name
        viewModelMethodSelection.calcMethodName.observe(viewLifecycleOwner) { methodName ->
            textViewCalcMethod.text = methodName
        }

        // ── Apply & restore ──────────────────────────────────────────────────────
        applyTints()
        // applyTints and restoreSelections both use the radio buttons, so they must run after
        // every findViewById above.
        restoreSelections()

        // ── Flag → open custom method fragment ───────────────────────────────────
        viewModelMethodSelection.openCustomMethod.observe(viewLifecycleOwner) { saved ->
            if (saved) openCustomMethodFragment()
        }

        // A non-null bundle means the view is being recreated, for example after a rotation, so
        // the entrance animation is played only the first time.
        if (savedInstanceState == null) {
            animateSaveButton()
        }
    }

    // ── Listeners ────────────────────────────────────────────────────────────────

    @Suppress("UNUSED_PARAMETER")
    private fun onElevationChanged(
        slider: Slider,
        value: Float,
        fromUser: Boolean,
    ) {
        // Changes made by code, rather than by dragging, are ignored so that setting the slider's
        // value never writes back into the view model.
        if (!fromUser) return
        // The float is truncated toward zero, so 12.9 is stored as 12. The label below shows that
        // stored integer, not the raw slider value.
        viewModelCalcSettings.elevation = value.toInt()
        textViewElevation.text =
            String.format(
                Locale.getDefault(),
                "%d",
                viewModelCalcSettings.elevation,
            )
    }

    // ── Apply colours ────────────────────────────────────────────────────────────

    private fun applyTints() {
        // Element 2 of the view model's palette is wrapped in a single-colour list, so every state
        // of each tinted widget gets the same colour. A palette with fewer than three entries
        // throws here.
        val colorStateList =
            ColorStateList.valueOf(
                viewModelCalcSettings.defaultColorPalette[2],
            )

        sliderElevation.setThumbTintList(colorStateList)
        sliderElevation.setHaloTintList(colorStateList)
        sliderElevation.setTickActiveTintList(colorStateList)
        sliderElevation.setTrackActiveTintList(colorStateList)

        radioButtonStandard.setButtonTintList(colorStateList)
        radioButtonHanafi.setButtonTintList(colorStateList)
        radioButtonSunrise.setButtonTintList(colorStateList)
        radioButtonFajr.setButtonTintList(colorStateList)
        radioButtonAngleMethod.setButtonTintList(colorStateList)
        radioButtonSeventhMethod.setButtonTintList(colorStateList)
        radioButtonMidnightMethod.setButtonTintList(colorStateList)
        radioButtonDhuhrMidday.setButtonTintList(colorStateList)
        radioButtonDhuhrSeconds.setButtonTintList(colorStateList)
    }

    // ── Restore saved selections & attach listeners ──────────────────────────────

    private fun restoreSelections() {
        // Each group maps a stored integer to one button. A value outside the listed cases has no
        // branch, so no button in that group is checked, and the stored value stays unchanged
        // until the user clicks one.
        when (viewModelCalcSettings.asrMethod) {
            0 -> {
                radioButtonStandard.isChecked = true
            }

            1 -> {
                radioButtonHanafi.isChecked = true
            }
        }
        when (viewModelCalcSettings.midnightMethod) {
            0 -> {
                radioButtonSunrise.isChecked = true
            }

            1 -> {
                radioButtonFajr.isChecked = true
            }
        }
        when (viewModelCalcSettings.highLatitudeMethod) {
            0 -> {
                radioButtonAngleMethod.isChecked = true
            }

            1 -> {
                radioButtonSeventhMethod.isChecked = true
            }

            2 -> {
                radioButtonMidnightMethod.isChecked = true
            }
        }
        // For example, a stored dhuhrMethod of 1 checks the seconds button, while 0 checks the
        // midday button.
        when (viewModelCalcSettings.dhuhrMethod) {
            1 -> {
                radioButtonDhuhrSeconds.isChecked = true
            }

            0 -> {
                radioButtonDhuhrMidday.isChecked = true
            }
        }

        // Setting isChecked in code does not call click listeners. So whether these are attached
        // before or after the restore above, restoring never writes anything back to the view
        // model.
        radioButtonStandard.setOnClickListener(::onStandardClick)
        radioButtonHanafi.setOnClickListener(::onHanafiClick)
        radioButtonSunrise.setOnClickListener(::onSunriseClick)
        radioButtonFajr.setOnClickListener(::onFajrClick)
        radioButtonAngleMethod.setOnClickListener(::onAngleMethodClick)
        radioButtonSeventhMethod.setOnClickListener(::onSeventhMethodClick)
        radioButtonMidnightMethod.setOnClickListener(::onMidnightMethodClick)
        radioButtonDhuhrSeconds.setOnClickListener(::onDhuhrSecondsClick)
        radioButtonDhuhrMidday.setOnClickListener(::onDhuhrMiddayClick)
    }

    // ── Radio/card click handlers ────────────────────────────────────────────────

    private fun onBackClick(view: View) = activity?.onBackPressedDispatcher?.onBackPressed()

    private fun onCalcMethodClick(view: View) = showCalcMethodFragment()

    private fun onCustomOffsetsClick(view: View) = showCustomOffsetsFragment()

    /**
     * The high-latitude group has three buttons. Each of its handlers stores its own index (0, 1
     * or 2) and unchecks the other two, and that is what keeps exactly one of the three checked.
     */
    private fun onAngleMethodClick(view: View) {
        viewModelCalcSettings.highLatitudeMethod = 0
        radioButtonSeventhMethod.setChecked(false)
        radioButtonMidnightMethod.setChecked(false)
    }

    private fun onSeventhMethodClick(view: View) {
        viewModelCalcSettings.highLatitudeMethod = 1
        radioButtonAngleMethod.setChecked(false)
        radioButtonMidnightMethod.setChecked(false)
    }

    private fun onMidnightMethodClick(view: View) {
        viewModelCalcSettings.highLatitudeMethod = 2
        radioButtonAngleMethod.setChecked(false)
        radioButtonSeventhMethod.setChecked(false)
    }

    /**
     * The two-button groups below follow the same pattern. Each handler stores 0 or 1 and unchecks
     * its single partner button.
     */
    private fun onDhuhrMiddayClick(view: View) {
        viewModelCalcSettings.dhuhrMethod = 0
        radioButtonDhuhrSeconds.setChecked(false)
    }

    private fun onDhuhrSecondsClick(view: View) {
        viewModelCalcSettings.dhuhrMethod = 1
        radioButtonDhuhrMidday.setChecked(false)
    }

    private fun onStandardClick(view: View) {
        viewModelCalcSettings.asrMethod = 0
        radioButtonHanafi.setChecked(false)
    }

    private fun onHanafiClick(view: View) {
        viewModelCalcSettings.asrMethod = 1
        radioButtonStandard.setChecked(false)
    }

    private fun onSunriseClick(view: View) {
        viewModelCalcSettings.midnightMethod = 0
        radioButtonFajr.setChecked(false)
    }

    private fun onFajrClick(view: View) {
        viewModelCalcSettings.midnightMethod = 1
        radioButtonSunrise.setChecked(false)
    }

    // ── Fragment transitions ─────────────────────────────────────────────────────

    private fun showCalcMethodFragment() {
        // commit schedules the transaction to run later, not at once. The child is added into the
        // fragment container with add, not replace, so this screen's view stays underneath it.
        childFragmentManager.commit {
            addToBackStack(
                "TAG_CALC_METHOD_FRAGMENT",
            )
            // Animations apply only to operations added after this call, so it must come before
            // add. Passing 0 for exit and pop-enter leaves this screen unanimated while the child
            // slides in and out.
            setCustomAnimations(
                AnimResources.fragmentEnter,
                0,
                0,
                AnimResources.fragmentPopExit,
            )
            // The same string is used as both the back-stack name and the fragment tag, so the
            // child can be found by tag or popped by name.
            add(
                ResourceIds.fragmentContainer,
                CalcMethodFragment.newInstance(),
                "TAG_CALC_METHOD_FRAGMENT",
            )
        }
    }

    private fun showCustomOffsetsFragment() {
        childFragmentManager.commit {
            addToBackStack(
                "TAG_CUSTOM_OFFSETS_FRAGMENT",
            )
            setCustomAnimations(
                AnimResources.fragmentEnter,
                0,
                0,
                AnimResources.fragmentPopExit,
            )
            add(
                ResourceIds.fragmentContainer,
                CustomOffsetsFragment.newInstance(),
                "TAG_CUSTOM_OFFSETS_FRAGMENT",
            )
        }
    }

    /**
     * This is called from the openCustomMethod observer rather than a click. It adds a new
     * CustomMethodFragment each time the flag is observed as true.
     */
    private fun openCustomMethodFragment() {
        childFragmentManager.commit {
            addToBackStack(
                "TAG_CALC_METHOD_CUSTOM_FRAGMENT",
            )
            setCustomAnimations(
                AnimResources.fragmentEnter,
                0,
                0,
                AnimResources.fragmentPopExit,
            )
            add(
                ResourceIds.fragmentContainer,
                CustomMethodFragment.newInstance(),
                "TAG_CALC_METHOD_CUSTOM_FRAGMENT",
            )
        }
    }

    // ── Save button animation ────────────────────────────────────────────────────

    private fun animateSaveButton() {
        val anim = AnimationUtils.loadAnimation(requireContext(), AnimResources.saveButtonAnimation)
        // The startOffset of 150L delays the start of the loaded animation by 150 milliseconds.
        anim.startOffset = 150L
        imageViewSave.startAnimation(anim)
    }

    companion object
}
