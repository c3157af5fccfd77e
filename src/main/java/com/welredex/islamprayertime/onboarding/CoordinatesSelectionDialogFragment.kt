/*
 * A dialog for typing a latitude and a longitude by hand. Range filters refuse any number outside
 * the allowed range as it is typed. After each change and on start, OK is enabled only while both
 * fields parse. Pressing OK passes both values to the callback given to the secondary constructor.
 */
package com.welredex.islamprayertime.onboarding

import android.app.Dialog
import android.content.DialogInterface
import android.os.Bundle
import android.text.InputFilter
import android.view.LayoutInflater
import androidx.appcompat.app.AlertDialog
import androidx.core.os.bundleOf
import androidx.core.widget.doAfterTextChanged
import androidx.fragment.app.DialogFragment
import com.google.android.material.textfield.TextInputEditText
import com.welredex.islamprayertime.R
import latlon.RangeInputFilter

/**
 * Latitude and longitude typed by hand, with the range checks of the settings' coordinate screen
 * (FragmentLatLon): -90..90 and -180..180. OK is enabled only while both parse and are in range,
 * and hands them to [onSelected].
 */
class CoordinatesSelectionDialogFragment() : DialogFragment() {

    /**
     * Kept only in memory and not in the arguments, so a dialog rebuilt by the fragment manager
     * has none.
     */
    private var onSelected: ((Double, Double) -> Unit)? = null
    private lateinit var textInputLat: TextInputEditText
    private lateinit var textInputLon: TextInputEditText

    constructor(title: String, onSelected: (Double, Double) -> Unit) : this() {
        // The title goes in the arguments, so it survives when the fragment is recreated.
        arguments = bundleOf(ARG_TITLE to title)
        this.onSelected = onSelected
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val view = LayoutInflater.from(requireContext()).inflate(R.layout.dialog_fragment_coordinates, null)
        textInputLat = view.findViewById(R.id.edittext_coordinates_lat)
        textInputLon = view.findViewById(R.id.edittext_coordinates_lon)
        // Filters refuse an edit outright, so the fields can never hold an out-of-range number.
        textInputLat.filters = arrayOf<InputFilter>(RangeInputFilter(min = -90.0, max = 90.0))
        textInputLon.filters = arrayOf<InputFilter>(RangeInputFilter(min = -180.0, max = 180.0))
        textInputLat.doAfterTextChanged { updateSaveButton() }
        textInputLon.doAfterTextChanged { updateSaveButton() }
        return AlertDialog.Builder(requireContext())
            .setTitle(requireArguments().getString(ARG_TITLE))
            .setView(view)
            .setPositiveButton(android.R.string.ok) { _, _ ->
                onSelected?.invoke(textInputLat.text.toString().toDouble(), textInputLon.text.toString().toDouble())
            }
            .setNegativeButton(android.R.string.cancel, null)
            .create()
    }

    override fun onStart() {
        super.onStart()
        // Rebuilt by the fragment manager (after rotation or process death), the dialog has no one
        // to hand the place to.
        if (onSelected == null) dismiss() else updateSaveButton()
    }

    fun updateSaveButton() {
        // Returns quietly when no AlertDialog or button exists yet; the button only exists once
        // the dialog is shown, which is why onStart repeats this check.
        val button = (dialog as? AlertDialog)?.getButton(DialogInterface.BUTTON_POSITIVE) ?: return
        val lat = textInputLat.text.toString().toDoubleOrNull()
        val lon = textInputLon.text.toString().toDoubleOrNull()
        // The range filters keep out every number outside the ranges.
        button.isEnabled = lat != null && lon != null
    }

    companion object {
        private const val ARG_TITLE = "COORDINATES_TITLE"
    }
}
