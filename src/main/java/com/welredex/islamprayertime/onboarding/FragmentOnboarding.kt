/*
 * Runs an onboarding wizard in which a ViewFlipper holds one container per step. A single shared
 * header (title, message, icon, tinted background, dots and the next/finish label) is restyled for
 * each step. The page index lives in the activity-scoped OnboardingViewModel: onViewCreated
 * restores the header from currentPage without animation, and pageLiveData then drives the
 * animated changes. Back presses first pop sub-steps from the child fragment back stack, then move
 * the page back one step. A fourth notifications step and dot exist only while notifications are
 * not allowed.
 */
package com.welredex.islamprayertime.onboarding

import android.animation.ArgbEvaluator
import android.animation.ObjectAnimator
import android.content.res.ColorStateList
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.animation.AnimationUtils
import android.widget.ViewFlipper

import androidx.activity.addCallback
import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView
import androidx.fragment.app.Fragment
import androidx.fragment.app.activityViewModels
import androidx.fragment.app.viewModels

import androidx.core.content.ContextCompat
import androidx.lifecycle.Observer

import app.onboarding.OnboardingBackHandler
import app.onboarding.OnboardingClickListener
import app.onboarding.OnboardingViewModel

import com.welredex.islamprayertime.R
import com.welredex.islamprayertime.view.DotsIndicator

import org.koin.core.component.KoinComponent

import app.geo.animateImageView
import app.geo.animateTextView

import prayer.calculation.ui.PrayerSettingsViewModel

class FragmentOnboarding : Fragment(), KoinComponent {

    val prayerSettingsViewModel : PrayerSettingsViewModel by viewModels()
    /**
     * Activity-scoped, so the page index and permission checker outlive this fragment's view and
     * are shared with the hosting activity.
     */
    val viewModel: OnboardingViewModel by activityViewModels()

    lateinit var textViewNext: AppCompatTextView
    lateinit var imageViewBackground: AppCompatImageView
    lateinit var textViewTitle: AppCompatTextView
    lateinit var textViewMessage: AppCompatTextView
    lateinit var imageViewIcon: AppCompatImageView
    /**
     * Fades the background image's colour filter between step colours. It is created in
     * onViewCreated, so no show*Step method may run before that.
     */
    lateinit var backgroundColorAnimator: ObjectAnimator
    /**
     * The step colours are resolved in onViewCreated and stay 0 until then.
     */
    var juristicColor = 0
    var calculationColor = 0
    var locationColor = 0
    var notificationColor = 0
    /**
     * True when notifications are not yet allowed. It adds a fourth step and makes the location
     * step say "next" instead of "finish".
     */
    var hasNextStep = false

    lateinit var viewFlipper: ViewFlipper
    lateinit var dotIndicator: DotsIndicator
    lateinit var imageViewSave: AppCompatImageView


    /**
     * Sub-steps on the child back stack are undone first. When the last one is popped (count
     * reaches 0), the save button slides down and loses its click listener, reversing
     * showSaveButton. With no sub-steps, page 0 finishes the activity and pages 1 to 3 show the
     * previous step animated before the page is decremented. For example, from page 2,
     * showCalculationStep(true) runs and the page becomes 1.
     */
    fun handleBack() {
        val fg = childFragmentManager.backStackEntryCount
        if (fg > 0) {
            // The pop is immediate, so the count read on the next line already reflects it.
            childFragmentManager.popBackStackImmediate()
            val s = childFragmentManager.backStackEntryCount
            if (s == 0) {
                imageViewSave.setOnClickListener(null)
                imageViewSave.isClickable = false
                imageViewSave.clearAnimation()
                val anim = AnimationUtils.loadAnimation(requireContext(), R.anim.slide_down_save_button)
                anim.startOffset = 150
                imageViewSave.startAnimation(anim)
            }
        } else {
            when (viewModel.currentPage) {
                0 -> activity?.finish()
                1 -> showJuristicStep(true)
                2 -> showCalculationStep(true)
                3 -> showLocationStep(true)
            }
            viewModel.setPage(viewModel.currentPage - 1)
        }

    }

    /**
     * When moveForward is true, the header is animated in and the background fades from the
     * animator's current colour to this step's colour. When it is false, the same texts, icon and
     * colours are set at once, which is used when restoring. Dot 1 marks this step.
     */
    fun showCalculationStep(moveForward: Boolean) {
        viewFlipper.displayedChild = viewFlipper.indexOfChild(view?.findViewById(R.id.container_calculation_fragment))
        if (moveForward) {
            animateTextView(textViewTitle, getString(R.string.calculation_method), calculationColor)
            animateTextView(textViewMessage, getString(R.string.calc_message), null)
            animateImageView(imageViewIcon, R.drawable.ic_architecture, calculationColor)
            // animatedValue is null until the animator first runs, so the first fade starts from
            // juristicColor. After that, a fade starts from the colour currently on screen, even
            // if the previous fade was cut short.
            val v = backgroundColorAnimator.animatedValue ?: juristicColor
            backgroundColorAnimator.setObjectValues(v, calculationColor)
            backgroundColorAnimator.start()
        } else {
            textViewTitle.text = getString(R.string.calculation_method)
            textViewMessage.text = getString(R.string.calc_message)
            imageViewIcon.setImageResource(R.drawable.ic_architecture)
            imageViewBackground.setColorFilter(calculationColor)
            textViewTitle.setTextColor(calculationColor)
            imageViewIcon.imageTintList = ColorStateList.valueOf(calculationColor)
        }
        dotIndicator.selectDot(1, calculationColor)
        textViewNext.text = getString(R.string.next)
    }

    /**
     * This is the first step, marked by dot 0. It follows the same animated or immediate pattern
     * as the other steps.
     */
    fun showJuristicStep(moveForward: Boolean) {
        viewFlipper.displayedChild = viewFlipper.indexOfChild(view?.findViewById(R.id.container_juristic_fragment))
        if (moveForward) {
            animateTextView(textViewTitle, getString(R.string.as_salamu), juristicColor)
            animateTextView(textViewMessage, getString(R.string.juristic_message), null)
            animateImageView(imageViewIcon, R.drawable.ic_mosque, juristicColor)
            val v = backgroundColorAnimator.animatedValue ?: juristicColor
            backgroundColorAnimator.setObjectValues(v, juristicColor)
            backgroundColorAnimator.start()
        } else {
            textViewTitle.text = getString(R.string.as_salamu)
            textViewMessage.text = getString(R.string.juristic_message)
            imageViewIcon.setImageResource(R.drawable.ic_mosque)
            imageViewBackground.setColorFilter(juristicColor)
            textViewTitle.setTextColor(juristicColor)
            imageViewIcon.imageTintList = ColorStateList.valueOf(juristicColor)
        }
        dotIndicator.selectDot(0, juristicColor)
        textViewNext.text = getString(R.string.next)
    }

    /**
     * This step is marked by dot 2. Its button reads "next" only when a notifications step
     * follows; otherwise it reads "finish", because this is the last step.
     */
    fun showLocationStep(moveForward: Boolean) {
        viewFlipper.displayedChild = viewFlipper.indexOfChild(view?.findViewById(R.id.container_location_fragment))
        if (moveForward) {
            animateTextView(textViewTitle, getString(R.string.location_add), locationColor)
            animateTextView(textViewMessage, getString(R.string.location_options), null)
            animateImageView(imageViewIcon, R.drawable.ic_location, locationColor)
            val v = backgroundColorAnimator.animatedValue ?: juristicColor
            backgroundColorAnimator.setObjectValues(v, locationColor)
            backgroundColorAnimator.start()
        } else {
            textViewTitle.text = getString(R.string.location_add)
            textViewMessage.text = getString(R.string.location_options)
            imageViewIcon.setImageResource(R.drawable.ic_location)
            imageViewBackground.setColorFilter(locationColor)
            textViewTitle.setTextColor(locationColor)
            imageViewIcon.imageTintList = ColorStateList.valueOf(locationColor)
        }
        if (hasNextStep) {
            textViewNext.text = getString(R.string.next)
        } else {
            textViewNext.text = getString(R.string.finish)
        }
        dotIndicator.selectDot(2, locationColor)
    }

    /**
     * When present, this is always the last step, so it is marked by dot 3 and its button reads
     * "finish".
     */
    fun showNotificationStep(moveForward: Boolean) {
        viewFlipper.displayedChild = viewFlipper.indexOfChild(view?.findViewById(R.id.container_notifications_fragment))
        if (moveForward) {
            animateTextView(textViewTitle, getString(R.string.notifications), notificationColor)
            animateTextView(textViewMessage, getString(R.string.notification_enabled_message), null)
            animateImageView(imageViewIcon, R.drawable.ic_notification_on, notificationColor)
            val v = backgroundColorAnimator.animatedValue ?: juristicColor
            backgroundColorAnimator.setObjectValues(v, notificationColor)
            backgroundColorAnimator.start()
        } else {
            textViewTitle.text = getString(R.string.notifications)
            textViewMessage.text = getString(R.string.notification_enabled_message)
            imageViewIcon.setImageResource(R.drawable.ic_notification_on)
            imageViewBackground.setColorFilter(notificationColor)
            textViewTitle.setTextColor(notificationColor)
            imageViewIcon.imageTintList = ColorStateList.valueOf(notificationColor)
        }

        dotIndicator.selectDot(3, notificationColor)
        textViewNext.text = getString(R.string.finish)
    }


    /**
     * Reverses the hide in handleBack: the button slides up after 150 ms and only then gets its
     * click listener.
     */
    fun showSaveButton() {
        imageViewSave.clearAnimation()
        imageViewSave.visibility = View.VISIBLE
        val anim = AnimationUtils.loadAnimation(requireContext(), R.anim.slide_up_save_button)
        anim.startOffset = 150
        imageViewSave.startAnimation(anim)
        imageViewSave.setOnClickListener(OnboardingClickListener(this, 0))
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_onboarding, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        textViewNext = view.findViewById(R.id.textview_onboarding_next)
        viewFlipper = view.findViewById(R.id.view_flipper_onboarding)
        textViewTitle = view.findViewById(R.id.textview_onboarding_title)
        textViewMessage = view.findViewById(R.id.textview_onboarding_message)
        imageViewBackground = view.findViewById(R.id.imageview_onboarding_background)
        imageViewIcon = view.findViewById(R.id.imageview_onboarding_icon)
        imageViewSave = view.findViewById(R.id.imageview_onboarding_save)
        dotIndicator = view.findViewById(R.id.dots_indicator_onboarding)
        juristicColor = ContextCompat.getColor(requireContext(), R.color.turquoise_2)
        calculationColor = ContextCompat.getColor(requireContext(), R.color.wisteria_2)
        locationColor = ContextCompat.getColor(requireContext(), R.color.blue_2)
        notificationColor = ContextCompat.getColor(requireContext(), R.color.lime_4)
        // Start and end are both juristicColor so that the animator holds valid values before any
        // step retargets it. ObjectAnimator applies each frame through
        // ImageView.setColorFilter(int), and each fade lasts 300 ms.
        backgroundColorAnimator = ObjectAnimator.ofObject(imageViewBackground, "colorFilter", ArgbEvaluator(), juristicColor, juristicColor)
            .also { it?.duration = 300 }
        // This must be computed before rebuildDots, which builds 4 dots when a notifications step
        // exists and 3 otherwise.
        hasNextStep = !viewModel.permissionChecker.areNotificationsAllowed()
        dotIndicator.rebuildDots(if (hasNextStep) 4 else 3, juristicColor)

        // The current page is restored without animation, so a recreated view shows its step
        // immediately.
        when (viewModel.currentPage) {
            0 -> showJuristicStep(false)
            1 -> showCalculationStep(false)
            2 -> showLocationStep(false)
            3 -> showNotificationStep(false)
        }
        val s = childFragmentManager.backStackEntryCount
        // Sub-steps still on the child back stack mean the save button must be shown again after
        // the view is recreated.
        if (s > 0) {
            showSaveButton()
        }

        activity?.onBackPressedDispatcher?.also { dispatcher ->
            dispatcher.addCallback(viewLifecycleOwner) {
                handleBack()
            }
        }

        textViewNext.setOnClickListener(OnboardingClickListener(this, 1))

        // Page 0 is drawn without animation; pages 1 to 3 animate in. Any other value is ignored.
        viewModel.pageLiveData.observe(viewLifecycleOwner) {
            if (it == 0) {
                showJuristicStep(false)
            } else if (it == 1) {
                showCalculationStep(true)
            } else if (it == 2) {
                showLocationStep(true)
            } else if (it == 3) {
                showNotificationStep(true)
            }
        }
        // The typed place is then shown on the map sub-step, where a long press can move it.
        viewModel.mapRequested.observe(viewLifecycleOwner, Observer(OnboardingBackHandler(this, 1)))
    }


    companion object {
        /**
         * Equal to the page index of the juristic step, the first case in the page switches.
         */
        const val INIT_STEP = 0
    }
}
