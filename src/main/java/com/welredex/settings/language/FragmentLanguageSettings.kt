/*
 * Builds the language settings screen: ten radio rows inside a scroll view, plus an apply button.
 * selectedLanguage holds the pending choice, and updateLanguageSelection enables apply only when
 * that choice differs from viewModel.languageState.language. onViewCreated binds the views and
 * attaches LanguageCheckListener to each row and LanguageClickListener to the toolbar and apply
 * button. No row is checked and the button state is not set until finishTransition runs, so
 * onViewCreated must come first.
 */
package com.welredex.settings.language

import android.content.res.ColorStateList
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ScrollView
import androidx.appcompat.widget.Toolbar
import androidx.fragment.app.viewModels
import com.google.android.material.button.MaterialButton
import com.welredex.islamprayertime.R
import com.welredex.settings.settingsview.SettingsViewWithRadioButton
import app.animation.AnimatedFragment
import app.model.Language
import language.LanguageCheckListener
import language.LanguageClickListener
import language.LanguageSettingsViewModel

class FragmentLanguageSettings : AnimatedFragment() {

    companion object {

        const val DEFAULT_INDEX = 0

    }

    /**
     * These ten rows act as one radio group only because updateLanguageSelection clears them all
     * before checking one.
     */
    lateinit var radioButtonDefault: SettingsViewWithRadioButton
    lateinit var radioButtonEn: SettingsViewWithRadioButton
    lateinit var radioButtonAr: SettingsViewWithRadioButton
    lateinit var radioButtonCkb: SettingsViewWithRadioButton
    lateinit var radioButtonDe: SettingsViewWithRadioButton
    lateinit var radioButtonFr: SettingsViewWithRadioButton
    lateinit var radioButtonIn: SettingsViewWithRadioButton
    lateinit var radioButtonMs: SettingsViewWithRadioButton
    lateinit var radioButtonRu: SettingsViewWithRadioButton
    lateinit var radioButtonTr: SettingsViewWithRadioButton

    lateinit var scrollViewLanguageList: ScrollView

    lateinit var buttonApply: MaterialButton

    /**
     * Starts as DEFAULT and is replaced with the stored language when finishTransition calls
     * updateLanguageSelection.
     */
    var selectedLanguage = Language.DEFAULT
    val viewModel: LanguageSettingsViewModel by viewModels()

    /**
     * onViewCreated never calls updateLanguageSelection, so the checked row and the apply button
     * state are first set here, after the list is made visible.
     */
    override fun finishTransition() {
        scrollViewLanguageList.setVisibility(View.VISIBLE)
        updateLanguageSelection(viewModel.languageState.language)
    }

    /**
     * Records the choice, unchecks all ten rows, checks the row whose position matches the
     * ordinal, then updates the apply button. An ordinal above 9 checks no row, but
     * selectedLanguage is still stored.
     */
    fun updateLanguageSelection(language: Language) {
        selectedLanguage = language
        radioButtonDefault.setChecked(false)
        radioButtonEn.setChecked(false)
        radioButtonAr.setChecked(false)
        radioButtonCkb.setChecked(false)
        radioButtonDe.setChecked(false)
        radioButtonFr.setChecked(false)
        radioButtonIn.setChecked(false)
        radioButtonMs.setChecked(false)
        radioButtonRu.setChecked(false)
        radioButtonTr.setChecked(false)
        // Radio buttons follow the declaration order of Language
        when(language.ordinal) {
            0 -> radioButtonDefault.setChecked(true)
            1 -> radioButtonEn.setChecked(true)
            2 -> radioButtonAr.setChecked(true)
            3 -> radioButtonCkb.setChecked(true)
            4 -> radioButtonDe.setChecked(true)
            5 -> radioButtonFr.setChecked(true)
            6 -> radioButtonIn.setChecked(true)
            7 -> radioButtonMs.setChecked(true)
            8 -> radioButtonRu.setChecked(true)
            9 -> radioButtonTr.setChecked(true)
        }
        // For example, with En stored, choosing Ar enables the button at full opacity, and
        // choosing En again disables it and dims it to 0.35. Passing the stored language, as
        // finishTransition does, always disables it.
        if (selectedLanguage == viewModel.languageState.language) {
            buttonApply.setEnabled(false)
            buttonApply.setAlpha(0.35f)
        } else {
            buttonApply.setEnabled(true)
            buttonApply.setAlpha(1.0f)
        }
    }
    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?
    ): View? {
        // attachToRoot is false because the fragment manager attaches the returned view to the
        // container.
        return inflater.inflate(R.layout.fragment_language_settings, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // The toolbar uses click index 0 and the apply button uses index 1, so the same listener
        // class serves both.
        view.findViewById<Toolbar>(R.id.toolbar_language_settings).setNavigationOnClickListener(
            LanguageClickListener(this@FragmentLanguageSettings,0))

        // This one palette entry tints the apply button background and every radio button.
        val iconsViewColor = viewModel.colors.colors[2]

        // Kept as a field because finishTransition reveals it.
        scrollViewLanguageList = view.findViewById(R.id.scrollview_language_list)

        radioButtonDefault = view.findViewById(R.id.settings_view_language_default)
        radioButtonEn = view.findViewById(R.id.settings_view_language_en)
        radioButtonAr = view.findViewById(R.id.settings_view_language_ar)
        radioButtonCkb = view.findViewById(R.id.settings_view_language_ckb)
        radioButtonDe = view.findViewById(R.id.settings_view_language_de)
        radioButtonFr = view.findViewById(R.id.settings_view_language_fr)
        radioButtonIn = view.findViewById(R.id.settings_view_language_in)
        radioButtonMs = view.findViewById(R.id.settings_view_language_ms)
        radioButtonRu = view.findViewById(R.id.settings_view_language_ru)
        radioButtonTr = view.findViewById(R.id.settings_view_language_tr)

        buttonApply = view.findViewById(R.id.button_location_settings_apply)
        // A single-colour tint list looks the same in every state, so the disabled look comes only
        // from the alpha set in updateLanguageSelection.
        buttonApply.backgroundTintList = ColorStateList.valueOf(iconsViewColor)
        buttonApply.setOnClickListener(LanguageClickListener(this@FragmentLanguageSettings,1))

        radioButtonDefault.apply {
            setButtonColor(iconsViewColor)
            // Row check indexes run 3 to 8 from Default through Fr, 9 for In, then 0, 1 and 2 for
            // Ms, Ru and Tr. They are separate from the Language ordinals used in
            // updateLanguageSelection, so editing one mapping leaves the other unchanged.
            setSettingsCheckChangedListener(LanguageCheckListener(this@FragmentLanguageSettings,3))
        }
        radioButtonEn.apply {
            setButtonColor(iconsViewColor)
            setSettingsCheckChangedListener(LanguageCheckListener(this@FragmentLanguageSettings,4))
        }
        radioButtonAr.apply {
            setButtonColor(iconsViewColor)
            setSettingsCheckChangedListener(LanguageCheckListener(this@FragmentLanguageSettings,5))
        }
        radioButtonCkb.apply {
            setButtonColor(iconsViewColor)
            setSettingsCheckChangedListener(LanguageCheckListener(this@FragmentLanguageSettings,6))
        }
        radioButtonDe.apply {
            setButtonColor(iconsViewColor)
            setSettingsCheckChangedListener(LanguageCheckListener(this@FragmentLanguageSettings,7))
        }
        radioButtonFr.apply {
            setButtonColor(iconsViewColor)
            setSettingsCheckChangedListener(LanguageCheckListener(this@FragmentLanguageSettings,8))
        }
        radioButtonIn.apply {
            setButtonColor(iconsViewColor)
            setSettingsCheckChangedListener(LanguageCheckListener(this@FragmentLanguageSettings,9))
        }
        radioButtonMs.apply {
            setButtonColor(iconsViewColor)
            // Ms, Ru and Tr reuse indexes 0 to 2, which are also the numbers LanguageClickListener
            // receives, but the two listener classes are distinct.
            setSettingsCheckChangedListener(LanguageCheckListener(this@FragmentLanguageSettings,0))
        }
        radioButtonRu.apply {
            setButtonColor(iconsViewColor)
            setSettingsCheckChangedListener(LanguageCheckListener(this@FragmentLanguageSettings,1))
        }
        radioButtonTr.apply {
            setButtonColor(iconsViewColor)
            setSettingsCheckChangedListener(LanguageCheckListener(this@FragmentLanguageSettings,2))
        }


    }
}
