/*
 * Settings screen that binds a lockscreen toggle, three theme mode buttons, an accent color
 * picker, a language entry and ten prayer-time checkboxes to a view model shared with the host
 * activity. onViewCreated looks up each view, seeds it from the view model and wires listeners
 * that write changes straight back, so nothing is held locally between edits. observeColors then
 * repaints the tints whenever the color list changes and refreshes the theme buttons. Turning the
 * lockscreen on goes through updateLockscreenSwitch, which checks permission and notification
 * state, shows a dialog in the child fragment manager when either is missing, and runs again when
 * that dialog reports a grant.
 */
package com.welredex.prayerlibrary.ui.displayoptions

import android.content.res.ColorStateList
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.animation.AnimationUtils
import android.widget.CheckBox
import android.widget.TextView
import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.SwitchCompat
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import androidx.fragment.app.activityViewModels
import androidx.fragment.app.setFragmentResultListener
import com.google.android.material.button.MaterialButton
import com.google.android.material.card.MaterialCardView
import permission.PermissionDialogs
import viewmodel.DisplayOptionsViewModel
import theme.ColorPickerDialog
import theme.ThemeMode
import util.SwitchTint
import res.AnimResources
import res.LayoutResources
import res.ResourceColors
import res.ResourceIds

class DisplayOptionsFragment : Fragment() {

    /**
     * Scoped to the activity, so values set here are the same instance other screens of that
     * activity read, and they outlive this fragment's view.
     */
    private val viewModel: DisplayOptionsViewModel by activityViewModels()

    private lateinit var imageViewSave: AppCompatImageView
    private lateinit var switchLockscreen: SwitchCompat
    private lateinit var cardViewLockscreen: MaterialCardView
    private lateinit var cardViewColor: MaterialCardView
    private lateinit var cardViewLanguage: MaterialCardView
    private lateinit var buttonThemeDark: MaterialButton
    private lateinit var buttonThemeLight: MaterialButton
    private lateinit var buttonThemeDefault: MaterialButton
    private lateinit var textViewLanguageName: TextView
    private lateinit var checkboxFajr: CheckBox
    private lateinit var checkboxSunrise: CheckBox
    private lateinit var checkboxZuhr: CheckBox
    private lateinit var checkboxAsr: CheckBox
    private lateinit var checkboxSunset: CheckBox
    private lateinit var checkboxMaghrib: CheckBox
    private lateinit var checkboxIsha: CheckBox
    private lateinit var checkboxFirstThird: CheckBox
    private lateinit var checkboxMidnight: CheckBox
    private lateinit var checkboxLastThird: CheckBox

    /**
     * Holds 0 until onViewCreated resolves it; updateThemeButtons paints unselected buttons with
     * it, so it must be set before the colors observer is registered.
     */
    private var defaultButtonColor: Int = 0
    /**
     * Icon tint for unselected theme buttons, while colorStateListWhite is used for the selected
     * one.
     */
    private lateinit var colorStateListDefault: ColorStateList
    private lateinit var colorStateListWhite: ColorStateList

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(
            LayoutResources.fragment_display_options,
            container,
            false)
    }

    override fun onViewCreated(
        view: View,
        savedInstanceState: Bundle?
    ) {

        super.onViewCreated(
            view,
            savedInstanceState)

        // Resolved here rather than at field initialisation because requireContext needs the
        // fragment to be attached.
        defaultButtonColor = ContextCompat.getColor(
            requireContext(),
            ResourceColors.button_background)

        colorStateListDefault = ColorStateList.valueOf(
            ContextCompat.getColor(
                requireContext(),
                ResourceColors.icon_highlight))

        colorStateListWhite = ColorStateList.valueOf(
            ContextCompat.getColor(
             requireContext(),
             ResourceColors.monochrome_15))

        imageViewSave = view.findViewById(ResourceIds.image_view_display_options_save)

        imageViewSave.setOnClickListener {
            // Acts only as a back action; every control below has already written its value to the
            // view model, so no separate save step happens here.
            activity?.onBackPressedDispatcher?.onBackPressed()
        }

        cardViewLockscreen = view.findViewById(ResourceIds.card_view_display_options_lockscreen)
        switchLockscreen = view.findViewById(ResourceIds.switch_display_options_lockscreen)
        // The switch has no checked-change listener of its own; only the card click below changes
        // it, so seeding it here writes nothing back.
        switchLockscreen.isChecked = viewModel.isLockscreenEnabled()

        cardViewLockscreen.setOnClickListener {

            // The switch is flipped first so the branch reads the new state; turning it on defers
            // to updateLockscreenSwitch, which may set it back to false, while turning it off
            // stores false with no checks.
            switchLockscreen.isChecked = !switchLockscreen.isChecked

            if (switchLockscreen.isChecked) {
                updateLockscreenSwitch()
            }

            else  {
                viewModel.setLockscreenEnabled(false)
            }
        }

        buttonThemeDark = view.findViewById(ResourceIds.button_display_options_theme_dark)
        buttonThemeLight = view.findViewById(ResourceIds.button_display_options_theme_light)
        buttonThemeDefault = view.findViewById(ResourceIds.button_display_options_theme_default)

        buttonThemeDark.setOnClickListener {
            viewModel.setThemeMode(ThemeMode.THEME_DARK)
            // updateThemeButtons reads the mode back from the view model, so setThemeMode has to
            // run before it.
            updateThemeButtons()
        }
        buttonThemeLight.setOnClickListener {
            viewModel.setThemeMode(ThemeMode.THEME_LIGHT)
            updateThemeButtons()
        }
        buttonThemeDefault.setOnClickListener {
            viewModel.setThemeMode(ThemeMode.THEME_DEFAULT)
            updateThemeButtons()
        }

        cardViewColor = view.findViewById(ResourceIds.card_view_display_options_color)

        cardViewColor.setOnClickListener {
            // The dialog opens on the currently stored index and is shown on the parent fragment
            // manager, the same manager the ktx listener below registers on.
            ColorPickerDialog.newInstance(viewModel.colorIndex()).show(parentFragmentManager, null)
            // Registered on each click, replacing any earlier listener for the same key; a bundle
            // without the key stores index 0.
            setFragmentResultListener("RESULT_KEY_COLOR_INDEX") { _, bundle ->
                viewModel.setColorIndex(bundle.getInt("RESULT_KEY_COLOR_INDEX", 0))
            }
        }

        cardViewLanguage = view.findViewById(ResourceIds.card_view_display_options_language)

        cardViewLanguage.setOnClickListener {
            showLanguageFragment()
        }

        textViewLanguageName = view.findViewById(ResourceIds.text_view_display_options_language_description)
        textViewLanguageName.setText(viewModel.languageName())

        checkboxFajr = view.findViewById(ResourceIds.checkbox_fajr)
        // The stored value is applied before the listener is attached, so seeding does not echo a
        // write back into the view model; the same order holds for every checkbox below.
        checkboxFajr.isChecked = viewModel.isFajrChecked()
        checkboxFajr.setOnCheckedChangeListener { _, isChecked ->
            viewModel.setFajrChecked(isChecked)
        }

        checkboxSunrise = view.findViewById(ResourceIds.checkbox_sunrise)
        checkboxSunrise.isChecked = viewModel.isSunriseChecked()
        checkboxSunrise.setOnCheckedChangeListener { _, isChecked ->
            viewModel.setSunriseChecked(isChecked)
        }

        checkboxZuhr = view.findViewById(ResourceIds.checkbox_dhuhr)
        checkboxZuhr.isChecked = viewModel.isZuhrChecked()
        checkboxZuhr.setOnCheckedChangeListener { _, isChecked ->
            viewModel.setZuhrChecked(isChecked)
        }

        checkboxAsr = view.findViewById(ResourceIds.checkbox_asr)
        checkboxAsr.isChecked = viewModel.isAsrChecked()
        checkboxAsr.setOnCheckedChangeListener { _, isChecked ->
            viewModel.setAsrChecked(isChecked)
        }

        checkboxSunset = view.findViewById(ResourceIds.checkbox_sunset)
        checkboxSunset.isChecked = viewModel.isSunsetChecked()
        checkboxSunset.setOnCheckedChangeListener { _, isChecked ->
            viewModel.setSunsetChecked(isChecked)
        }

        checkboxMaghrib = view.findViewById(ResourceIds.checkbox_maghrib)
        checkboxMaghrib.isChecked = viewModel.isMaghribChecked()
        checkboxMaghrib.setOnCheckedChangeListener { _, isChecked ->
            viewModel.setMaghribChecked(isChecked)
        }

        checkboxIsha = view.findViewById(ResourceIds.checkbox_isha)
        checkboxIsha.isChecked = viewModel.isIshaChecked()
        checkboxIsha.setOnCheckedChangeListener { _, isChecked ->
            viewModel.setIshaChecked(isChecked)
        }

        checkboxFirstThird = view.findViewById(ResourceIds.checkbox_first_third)
        checkboxFirstThird.isChecked = viewModel.isFirstThirdChecked()
        checkboxFirstThird.setOnCheckedChangeListener { _, isChecked ->
            viewModel.setFirstThirdChecked(isChecked)
        }

        checkboxMidnight = view.findViewById(ResourceIds.checkbox_midnight)
        checkboxMidnight.isChecked = viewModel.isMidnightChecked()
        checkboxMidnight.setOnCheckedChangeListener { _, isChecked ->
            viewModel.setMidnightChecked(isChecked)
        }

        checkboxLastThird = view.findViewById(ResourceIds.checkbox_last_third)
        checkboxLastThird.isChecked = viewModel.isLastThirdChecked()
        checkboxLastThird.setOnCheckedChangeListener { _, isChecked ->
            viewModel.setLastThirdChecked(isChecked)
        }

        // Must come after every view is bound, since the observer touches the switch, all
        // checkboxes and the theme buttons.
        observeColors()
        registerPermissionListener()

        // Play animation on initial view creation only
        if(savedInstanceState == null) {
            // The animation starts after a 150 ms offset; a restored state skips it.
            playSaveAnimation()
        }
    }

    /**
     * Two gates in order: permission first, then whether notifications are enabled. With
     * permission granted but notifications off, the switch goes back to false, the enabled dialog
     * is shown and nothing is stored; a later grant re-enters here through the result listener and
     * re-checks both gates.
     */
    private fun updateLockscreenSwitch() {

        val hasPermission = viewModel.hasNotificationPermission()

        if(!hasPermission) {

            // Undoes the card click's toggle so the switch does not show on while nothing has been
            // stored.
            switchLockscreen.isChecked = false

            PermissionDialogs.newInstance(
                PermissionDialogs.Type.PERMISSION_NOTIFICATION)
                .show(childFragmentManager, "PERMISSION_DIALOG_FRAGMENT")

            return
        }

        val isEnabled = viewModel.isNotificationEnabled()

        if(!isEnabled) {

            switchLockscreen.isChecked = false

            PermissionDialogs.newInstance(
                PermissionDialogs.Type.PERMISSION_NOTIFICATION_ENABLED)
                .show(childFragmentManager, "PERMISSION_DIALOG_FRAGMENT")

            return
        }

        switchLockscreen.isChecked = true
        // Only reached when both checks pass, so a stored true here always follows a successful
        // check.
        viewModel.setLockscreenEnabled(true)
    }

    private fun playSaveAnimation() {
        val anim = AnimationUtils.loadAnimation(requireContext(), AnimResources.save_icon)
        anim.startOffset = 150L
        imageViewSave.startAnimation(anim)
    }

    private fun observeColors() {
        // Index 2 tints the switch and the selected theme button, index 3 the checkboxes, so the
        // list needs at least four entries.
        viewModel.colorsLiveData().observe(viewLifecycleOwner) { colors ->

            SwitchTint.setTint(
                switchLockscreen,
                colors[2])

            // One state list is shared by all ten checkboxes, so they always show the same tint.
            val stateList = ColorStateList.valueOf(colors[3])

            checkboxFajr.buttonTintList = stateList
            checkboxSunrise.buttonTintList = stateList
            checkboxZuhr.buttonTintList = stateList
            checkboxAsr.buttonTintList = stateList
            checkboxSunset.buttonTintList = stateList
            checkboxMaghrib.buttonTintList = stateList
            checkboxIsha.buttonTintList = stateList
            checkboxFirstThird.buttonTintList = stateList
            checkboxMidnight.buttonTintList = stateList
            checkboxLastThird.buttonTintList = stateList

            updateThemeButtons()
        }
    }

    private fun registerPermissionListener() {

        // Listens on the child manager because both permission dialogs are shown there; with this
        // fragment as lifecycle owner, results are delivered only while it is started.
        childFragmentManager.setFragmentResultListener("PERMISSION_REQUEST", this) { _, bundle ->

            val result = PermissionDialogs.fromBundle(bundle)

            // An unreadable bundle is ignored, leaving the switch as it is.
            if(result == null) return@setFragmentResultListener

            val isNotificationDialog = (result.type == PermissionDialogs.Type.PERMISSION_NOTIFICATION || result.type == PermissionDialogs.Type.PERMISSION_NOTIFICATION_ENABLED)

            val isPermissionGranted = result.status == PermissionDialogs.Status.PERMISSION_GRANTED

            // Denials and other dialog types do nothing, so the switch stays off after
            // updateLockscreenSwitch reset it.
            if(isNotificationDialog && isPermissionGranted) {
                updateLockscreenSwitch()
            }
        }
    }

    /**
     * Adds the language screen on top of this layout's container instead of replacing it, and puts
     * it on the back stack so back removes it and shows this screen again.
     */
    private fun showLanguageFragment() {

        val fragmentManager = childFragmentManager

        val transaction = fragmentManager.beginTransaction()

        transaction.addToBackStack("TAG_LANGUAGE_FRAGMENT")

        // Only the enter and pop-exit slots get animations; the 0s leave exit and pop-enter
        // unanimated.
        transaction.setCustomAnimations(
            AnimResources.fragment_enter,
            0,
            0,
            AnimResources.fragment_pop_exit)

        transaction.add(
            ResourceIds.layout_display_options_container,
            LanguageFragment.newInstance(),
            "TAG_LANGUAGE_FRAGMENT")

        transaction.commit()
    }

    /**
     * Resets all three buttons to the default look, then highlights the one matching the stored
     * mode; expects colorsLiveData to already hold a value.
     */
    private fun updateThemeButtons() {

        val colors = viewModel.colorsLiveData().value!!

        val color = colors[2]

        buttonThemeDark.setBackgroundColor(defaultButtonColor)
        buttonThemeLight.setBackgroundColor(defaultButtonColor)
        buttonThemeDefault.setBackgroundColor(defaultButtonColor)

        buttonThemeDark.setIconTint(colorStateListDefault)
        buttonThemeLight.setIconTint(colorStateListDefault)
        buttonThemeDefault.setIconTint(colorStateListDefault)

        when (viewModel.themeMode()) {

            ThemeMode.THEME_DARK -> {
                buttonThemeDark.setBackgroundColor(color)
                buttonThemeDark.setIconTint(colorStateListWhite)
            }

            ThemeMode.THEME_LIGHT -> {
                buttonThemeLight.setBackgroundColor(color)
                buttonThemeLight.setIconTint(colorStateListWhite)
            }

            ThemeMode.THEME_DEFAULT -> {
                buttonThemeDefault.setBackgroundColor(color)
                buttonThemeDefault.setIconTint(colorStateListWhite)
            }

            else -> { }
        }
    }

    companion object
}
