/*
 * Lets the user enter a latitude and longitude, and enables the save button only while both fields
 * parse as numbers inside their valid ranges. The view model is shared across the settings
 * navigation graph and supplies colours and the settings repository. On first creation the fields
 * are pre-filled from the repository's current location. Listeners built with this fragment and an
 * index are attached afterwards, and updateSaveButton sets the initial button state.
 */
package com.welredex.settings.location

import android.content.res.ColorStateList
import android.os.Bundle
import android.text.InputFilter
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.appcompat.widget.Toolbar
import androidx.navigation.navGraphViewModels

import base.BaseFragment

import com.google.android.gms.maps.model.LatLng
import com.google.android.material.button.MaterialButton
import com.google.android.material.textfield.TextInputEditText
import com.google.android.material.textfield.TextInputLayout
import com.welredex.settings.R

import data.SettingsRepository

import latlon.LatLonClickListener
import latlon.LatLonTextWatcher
import latlon.LocationViewModel
import latlon.RangeInputFilter

class FragmentLatLon : BaseFragment() {

    /**
     * Scoped to the settingsGraph back-stack entry, so fragments in that graph share one instance.
     */
    private val viewModel: LocationViewModel by navGraphViewModels(R.id.settingsGraph)

    /**
     * Public accessor for the delegated property, for code that holds a reference to this
     * fragment.
     */
    fun getViewModel(): LocationViewModel {
        return viewModel
    }

    private lateinit var textLayoutLat: TextInputLayout
    private lateinit var textInputLat: TextInputEditText
    private lateinit var textLayoutLon: TextInputLayout
    private lateinit var textInputLon: TextInputEditText
    private lateinit var buttonSave: MaterialButton

    companion object {
        val defaultValue: Int = 0
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.fragment_latlon, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        val toolbar = view.findViewById<Toolbar>(R.id.settingsToolbar)
        toolbar.setNavigationOnClickListener(LatLonClickListener(this, 0) )

        textLayoutLat = view.findViewById(R.id.textInputLayoutLat)
        textInputLat = view.findViewById(R.id.textInputLat)
        textLayoutLon = view.findViewById(R.id.textInputLayoutLon)
        textInputLon = view.findViewById(R.id.textInputLon)

        textLayoutLat.setHintTextColor(ColorStateList.valueOf(viewModel.accentColor()))
        textLayoutLat.setBoxStrokeColor(viewModel.themeColors.palette()[4])
        textLayoutLon.setHintTextColor(ColorStateList.valueOf(viewModel.accentColor()))
        textLayoutLon.setBoxStrokeColor(viewModel.themeColors.palette()[4])

        // These bounds match the checks in updateSaveButton: ±90 for latitude and ±180 for
        // longitude.
        val filterLatRange: RangeInputFilter = RangeInputFilter(min = -90.0, max = 90.0)
        textInputLat.filters = arrayOf<InputFilter>(filterLatRange)

        val filterLonRange: RangeInputFilter = RangeInputFilter(min = -180.0, max = 180.0)
        textInputLon.filters = arrayOf<InputFilter>(filterLonRange)

        buttonSave = view.findViewById(R.id.buttonSave)
        buttonSave.backgroundTintList = ColorStateList.valueOf(viewModel.accentColor())
        buttonSave.setOnClickListener(LatLonClickListener(this, 1))

        // Pre-fills only on first creation, so text restored after recreation is not replaced by
        // the stored location.
        if (savedInstanceState == null) {
            val coordinates: LatLng = (viewModel.repository as SettingsRepository).currentLocation().latLng()

            textLayoutLat.editText?.setText(coordinates.latitude.toString())
            textLayoutLon.editText?.setText(coordinates.longitude.toString())
        }

        // Watchers are attached after the pre-fill, so setting the stored values does not reach
        // them; the explicit updateSaveButton call covers that initial state.
        textInputLat.addTextChangedListener(LatLonTextWatcher(this, 0))
        textInputLon.addTextChangedListener(LatLonTextWatcher(this, 1))
        updateSaveButton()
    }

    fun updateSaveButton() {
        val latText = textInputLat.text.toString()
        val lonText = textInputLon.text.toString()

        val isLatValid = try {
            latText.toDouble()
            true
        } catch (e: NumberFormatException) {
            false
        }
        val isLonValid = try {
            lonText.toDouble()
            true
        } catch (e: NumberFormatException) {
            false
        }

        if (!isLatValid || !isLonValid || latText.toDouble() !in -90.0..90.0 || lonText.toDouble() !in -180.0..180.0) {
            buttonSave.isEnabled = false
            buttonSave.alpha = 0.35f
        }
        else {
            buttonSave.isEnabled = true
            buttonSave.alpha = 1f
        }

    }

    override fun onDataReady() {

    }


}
