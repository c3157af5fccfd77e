/*
 * Shows and edits the Hijri calendar settings held in HijriCalendarViewModel: a day offset kept
 * within -3..3, a Maghrib on/off flag, and one of four calendar types. onViewCreated looks up each
 * view, fills the controls from the view model's current values and attaches click handlers. Each
 * handler writes its change straight into the view model and refreshes only the views it affects.
 * The date text is not computed here; it comes from the view model's dateText observable. The save
 * icon only navigates back, and its entry animation plays only on first creation.
 */
package com.welredex.prayerlibrary.ui.hijricalendar

import res.AnimResources
import res.LayoutResources
import res.ResourceIds
import res.ResourcePlurals
import res.ResourceStrings
import android.content.res.ColorStateList
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.animation.AnimationUtils
import android.widget.RadioButton
import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView
import androidx.appcompat.widget.SwitchCompat
import androidx.fragment.app.Fragment
import androidx.fragment.app.viewModels
import com.google.android.material.button.MaterialButton
import com.google.android.material.card.MaterialCardView
import viewmodel.HijriCalendarViewModel
import util.CalendarType
import util.applySwitchColor
import java.util.Locale

class HijriCalendarFragment : Fragment() {

    /**
     * The lateinit view fields are assigned in onViewCreated, so any handler or helper that reads
     * them before then throws UninitializedPropertyAccessException.
     */
    private lateinit var textViewDate: AppCompatTextView
    private lateinit var textViewDayAdjust: AppCompatTextView
    private lateinit var textViewMaghribEnabled: AppCompatTextView
    private lateinit var radioButtonUmmAlQuora: RadioButton
    private lateinit var radioButtonTabular: RadioButton
    private lateinit var radioButtonCivil: RadioButton
    private lateinit var radioButtonIslamic: RadioButton
    private lateinit var buttonTimeAdjustPlus: MaterialButton
    private lateinit var buttonTimeAdjustMinus: MaterialButton
    private lateinit var cardViewMaghrib: MaterialCardView
    private lateinit var switchMaghrib: SwitchCompat
    private lateinit var imageViewSave: AppCompatImageView

    private val viewModel: HijriCalendarViewModel by viewModels()

    /**
     * These listeners are created once per fragment instance, so the same objects are reattached
     * each time the view is recreated.
     */
    private val dayPlusListener = View.OnClickListener { onDayPlusClick() }
    private val dayMinusListener = View.OnClickListener { onDayMinusClick() }

    private fun onDayPlusClick() {
        // This is the upper bound: at 3 the click is ignored, so repeated clicks go 2 → 3 → 3.
        if (viewModel.dayAdjust < 3) {
            viewModel.dayAdjust += 1
            textViewDayAdjust.text = formatDayAdjust(viewModel.dayAdjust)
        }
    }

    private fun onDayMinusClick() {
        // This mirrors the plus bound, so at -3 further clicks leave the value at -3.
        if (viewModel.dayAdjust > -3) {
            viewModel.dayAdjust -= 1
            textViewDayAdjust.text = formatDayAdjust(viewModel.dayAdjust)
        }
    }

    private fun onMaghribCardClick() {
        // The switch is flipped first and its new state is read afterwards, so the stored flag and
        // the label always match what the switch now shows. The flag is stored as 1 for on and 0
        // for off.
        switchMaghrib.isChecked = !switchMaghrib.isChecked
        viewModel.maghribEnabled = if (switchMaghrib.isChecked) 1 else 0
        textViewMaghribEnabled.text = getString(
            if (switchMaghrib.isChecked) ResourceStrings.maghribOn
            else ResourceStrings.maghribOff
        )
    }

    private fun onUmmAlQuraClick() {
        viewModel.calendarType = CalendarType.ISLAMIC_UMALQURA
        // Each calendar handler stores its type and then clears the other three buttons by hand,
        // so exactly one button stays checked.
        radioButtonTabular.isChecked = false
        radioButtonCivil.isChecked = false
        radioButtonIslamic.isChecked = false
    }

    private fun onTabularClick() {
        viewModel.calendarType = CalendarType.ISLAMIC_TBLA
        radioButtonUmmAlQuora.isChecked = false
        radioButtonCivil.isChecked = false
        radioButtonIslamic.isChecked = false
    }

    private fun onCivilClick() {
        viewModel.calendarType = CalendarType.ISLAMIC_CIVIL
        radioButtonUmmAlQuora.isChecked = false
        radioButtonTabular.isChecked = false
        radioButtonIslamic.isChecked = false
    }

    private fun onIslamicClick() {
        viewModel.calendarType = CalendarType.ISLAMIC
        radioButtonUmmAlQuora.isChecked = false
        radioButtonCivil.isChecked = false
        radioButtonTabular.isChecked = false
    }

    private fun onSaveClick() {
        // Saving is only back navigation, since every choice was already written to the view model
        // when it was made. If the fragment is detached, activity is null and the click does
        // nothing.
        activity?.onBackPressedDispatcher?.onBackPressed()
    }

    private fun formatDayAdjust(adjust: Int): String {
        // The plural form is chosen from the absolute value, while the displayed number keeps its
        // sign. For example, -2 selects the same quantity form as 2 but shows "-2".
        val dayWord = resources.getQuantityString(
            ResourcePlurals.daysAdjust,
            kotlin.math.abs(adjust),
            String.format(Locale.getDefault(), "%d", adjust)
        )
        return dayWord
    }

    private fun bindCalendarTypeRadios() {
        // If the calendar type is not one of these four, all four buttons stay unchecked.
        when (viewModel.calendarType) {
            CalendarType.ISLAMIC_UMALQURA -> radioButtonUmmAlQuora.isChecked = true
            CalendarType.ISLAMIC_TBLA -> radioButtonTabular.isChecked = true
            CalendarType.ISLAMIC_CIVIL -> radioButtonCivil.isChecked = true
            CalendarType.ISLAMIC -> radioButtonIslamic.isChecked = true
            else -> {}
        }

        // These listeners are attached after the initial check state is set, and setting isChecked
        // in code does not fire click listeners.
        radioButtonUmmAlQuora.setOnClickListener { onUmmAlQuraClick() }
        radioButtonTabular.setOnClickListener { onTabularClick() }
        radioButtonCivil.setOnClickListener { onCivilClick() }
        radioButtonIslamic.setOnClickListener { onIslamicClick() }
    }

    private fun applyColorTheme() {
        // Only the entry at index 2 of the theme array is used here, for the switch, the date text
        // and the tint of all four radio buttons.
        val theme = viewModel.colorTheme
        val tintList = ColorStateList.valueOf(theme[2])
        applySwitchColor(switchMaghrib, theme[2])
        textViewDate.setTextColor(theme[2])
        radioButtonUmmAlQuora.buttonTintList = tintList
        radioButtonTabular.buttonTintList = tintList
        radioButtonCivil.buttonTintList = tintList
        radioButtonIslamic.buttonTintList = tintList
    }

    private fun animateSaveButton() {
        val anim = AnimationUtils.loadAnimation(requireContext(), AnimResources.saveButton)
        // The animation starts 150 ms after startAnimation is called.
        anim.startOffset = 150L
        imageViewSave.startAnimation(anim)
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(
            LayoutResources.fragmentHijriCalendar,
            container,
            false
        )
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        textViewDate = view.findViewById(ResourceIds.textViewHijriCalendarDate)
        textViewDayAdjust = view.findViewById(ResourceIds.textViewHijriCalendarDayAdjustValue)
        textViewMaghribEnabled = view.findViewById(ResourceIds.textViewHijriCalendarMaghribEnabled)
        radioButtonUmmAlQuora = view.findViewById(ResourceIds.radioButtonHijriCalendarUmmAlQuora)
        radioButtonTabular = view.findViewById(ResourceIds.radioButtonHijriCalendarTabular)
        radioButtonCivil = view.findViewById(ResourceIds.radioButtonHijriCalendarCivil)
        radioButtonIslamic = view.findViewById(ResourceIds.radioButtonHijriCalendarIslamic)
        buttonTimeAdjustPlus = view.findViewById(ResourceIds.buttonHijriCalendarDayPlus)
        buttonTimeAdjustMinus = view.findViewById(ResourceIds.buttonHijriCalendarDayMinus)
        buttonTimeAdjustPlus.setOnClickListener(dayPlusListener)
        buttonTimeAdjustMinus.setOnClickListener(dayMinusListener)

        cardViewMaghrib = view.findViewById(ResourceIds.cardHijriCalendarMaghrib)
        switchMaghrib = view.findViewById(ResourceIds.switchHijriCalendarMaghrib)
        // Any stored value other than 1 shows the switch as off.
        switchMaghrib.isChecked = viewModel.maghribEnabled == 1
        textViewMaghribEnabled.text = getString(
            if (switchMaghrib.isChecked) ResourceStrings.maghribOn
            else ResourceStrings.maghribOff
        )
        cardViewMaghrib.setOnClickListener { onMaghribCardClick() }

        imageViewSave = view.findViewById(ResourceIds.imageViewHijriCalendarSave)
        imageViewSave.setOnClickListener { onSaveClick() }

        // The observer is bound to viewLifecycleOwner, so updates stop when this view is destroyed
        // and never reach a stale textViewDate.
        viewModel.dateText.observe(viewLifecycleOwner) { textViewDate.text = it }
        textViewDayAdjust.text = formatDayAdjust(viewModel.dayAdjust)

        bindCalendarTypeRadios()
        // This call runs last because it needs switchMaghrib, textViewDate and all four radio
        // buttons to be assigned already.
        applyColorTheme()

        // This is skipped when state is being restored, for example after rotation, so the save
        // icon animation does not replay.
        if (savedInstanceState == null) {
            animateSaveButton()
        }
    }
}
