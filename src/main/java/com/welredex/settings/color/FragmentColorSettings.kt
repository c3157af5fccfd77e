/*
 * Shows sixteen color buttons and keeps one of them marked as selected. onViewCreated looks up
 * each button, gives them all the same ColorClickListener and appends them to colorButtons, so a
 * button's position in that list is its color index. It then highlights the index stored under
 * "color_index". selectColor is the only code that changes the highlight, and it uses
 * previousIndex to know which button to clear.
 */
package com.welredex.settings.color

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.appcompat.widget.Toolbar
import androidx.fragment.app.viewModels
import app.animation.AnimatedFragment
import app.settings.color.ColorClickListener
import app.settings.color.ColorSettingsViewModel
import com.welredex.colorpalette.colorpicker.CustomColorButton
import com.welredex.islamprayertime.R

class FragmentColorSettings : AnimatedFragment() {

  val viewModel by viewModels<ColorSettingsViewModel>()

  override fun finishTransition() {}

  /**
   * Filled in onViewCreated in a fixed order, turquoise at 0 through cyan at 15, and indexed
   * directly by selectColor.
   */
  val colorButtons = ArrayList<CustomColorButton>()
  /**
   * Index of the button shown as selected, or -1 before any, compared against to skip repeated
   * selections.
   */
  var previousIndex: Int = DEFAULT_INDEX
  var selectedIndex: Int = DEFAULT_INDEX

  /** Marks the button at [index] as selected and deselects the one selected before. */
  fun selectColor(index: Int) {
    // selectedIndex changes even on a repeat, but buttons change only on a new index: with
    // previousIndex 3, index 5 selects button 5, clears button 3 and sets previousIndex to 5, and
    // a second call with 5 does nothing.
    selectedIndex = index

    if (selectedIndex != previousIndex) {
      // An index outside 0 to 15 throws here from the list lookup.
      colorButtons[index].isSelected = true

      if (previousIndex > -1) {
        colorButtons[previousIndex].isSelected = false
      }

      previousIndex = selectedIndex
    }
  }

  override fun onCreateView(
    inflater: LayoutInflater,
    container: ViewGroup?,
    savedInstanceState: Bundle?,
  ): View? =
    inflater.inflate(
      R.layout.fragment_color_settings,
      container,
      false /* attachToRoot */,
    )

  /**
   * One listener, built with this fragment and 0, is shared by all sixteen buttons; the toolbar
   * gets its own instance built with 1.
   */
  val colorClickListener = ColorClickListener(this, 0)

  override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
    super.onViewCreated(view, savedInstanceState)

    view.findViewById<Toolbar>(R.id.toolbar_color_settings).setNavigationOnClickListener(
      ColorClickListener(this, 1)
    )

    // onViewCreated can run again for a new view of this fragment, so old buttons are dropped
    // first; otherwise new ones would be appended after them and every index would point at a
    // stale view.
    colorButtons.clear()

    // The cast throws if the id is absent from the layout or names a view of another type.
    val turquoise = view.findViewById<View>(R.id.dialog_color_button_turquoise) as CustomColorButton
    turquoise.setOnClickListener(colorClickListener)
    colorButtons.add(turquoise)
    val jade = view.findViewById<View>(R.id.dialog_color_button_jade) as CustomColorButton
    jade.setOnClickListener(colorClickListener)
    colorButtons.add(jade)
    val green = view.findViewById<View>(R.id.dialog_color_button_green) as CustomColorButton
    green.setOnClickListener(colorClickListener)
    colorButtons.add(green)
    val lime = view.findViewById<View>(R.id.dialog_color_button_lime) as CustomColorButton
    lime.setOnClickListener(colorClickListener)
    colorButtons.add(lime)
    val gold = view.findViewById<View>(R.id.dialog_color_button_gold) as CustomColorButton
    gold.setOnClickListener(colorClickListener)
    colorButtons.add(gold)
    val orange = view.findViewById<View>(R.id.dialog_color_button_orange) as CustomColorButton
    orange.setOnClickListener(colorClickListener)
    colorButtons.add(orange)
    val rose = view.findViewById<View>(R.id.dialog_color_button_rose) as CustomColorButton
    rose.setOnClickListener(colorClickListener)
    colorButtons.add(rose)
    val red = view.findViewById<View>(R.id.dialog_color_button_red) as CustomColorButton
    red.setOnClickListener(colorClickListener)
    colorButtons.add(red)
    val berry = view.findViewById<View>(R.id.dialog_color_button_berry) as CustomColorButton
    berry.setOnClickListener(colorClickListener)
    colorButtons.add(berry)
    val pink = view.findViewById<View>(R.id.dialog_color_button_pink) as CustomColorButton
    pink.setOnClickListener(colorClickListener)
    colorButtons.add(pink)
    val wisteria = view.findViewById<View>(R.id.dialog_color_button_wisteria) as CustomColorButton
    wisteria.setOnClickListener(colorClickListener)
    colorButtons.add(wisteria)
    val purple = view.findViewById<View>(R.id.dialog_color_button_purple) as CustomColorButton
    purple.setOnClickListener(colorClickListener)
    colorButtons.add(purple)
    val violet = view.findViewById<View>(R.id.dialog_color_button_violet) as CustomColorButton
    violet.setOnClickListener(colorClickListener)
    colorButtons.add(violet)
    val blue = view.findViewById<View>(R.id.dialog_color_button_blue) as CustomColorButton
    blue.setOnClickListener(colorClickListener)
    colorButtons.add(blue)
    val steel = view.findViewById<View>(R.id.dialog_color_button_steel) as CustomColorButton
    steel.setOnClickListener(colorClickListener)
    colorButtons.add(steel)
    val cyan = view.findViewById<View>(R.id.dialog_color_button_cyan) as CustomColorButton
    cyan.setOnClickListener(colorClickListener)
    colorButtons.add(cyan)

    // -1: no button selected yet
    previousIndex = -1
    // Resetting previousIndex just before this keeps selectColor from skipping a stored index
    // equal to one left from an earlier view; with nothing stored, index 0 (turquoise) is
    // highlighted.
    selectColor(viewModel.appPreferences.preferences.getInt("color_index", 0))
  }

  companion object {
    const val DEFAULT_INDEX = 0
  }
}
