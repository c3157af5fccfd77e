/*
 * Dialog that draws one round swatch per accent palette in a four-column grid. A tap returns the
 * tapped index through the parent fragment manager and closes the dialog at once.
 */
package appearance

import android.app.Dialog
import android.graphics.drawable.GradientDrawable
import android.os.Bundle
import android.view.View
import android.widget.GridLayout
import androidx.appcompat.app.AlertDialog
import androidx.core.os.bundleOf
import androidx.fragment.app.DialogFragment
import app.geo.dpToPx
import com.welredex.islamprayertime.R

/**
 * Picks one of the sixteen accent palettes. Opens on the index passed under "TAG_COLOR_INDEX" and
 * answers with the tapped index under the fragment result "RESULT_KEY_COLOR_INDEX".
 */
class ColorPickerDialog : DialogFragment() {

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        // With no arguments, or no index passed, the dialog opens with palette 0 marked.
        val selected = arguments?.getInt("TAG_COLOR_INDEX", 0) ?: 0
        val grid = GridLayout(requireContext()).apply {
            // Four columns, so sixteen palettes fill four rows.
            columnCount = 4
            setPadding(dpToPx(16), dpToPx(16), dpToPx(16), dpToPx(16))
        }
        val palettes = resources.obtainTypedArray(R.array.accent_palettes)
        for (index in 0 until palettes.length()) {
            val shades = resources.obtainTypedArray(palettes.getResourceId(index, 0))
            // The swatch shows shade 3, the same shade the widget uses for its progress fill.
            val color = shades.getColor(3, 0)
            // Each shade array is recycled right after its colour is read, inside the loop.
            shades.recycle()
            grid.addView(View(requireContext()).apply {
                tag = index
                isSelected = index == selected
                background = GradientDrawable().apply {
                    shape = GradientDrawable.OVAL
                    setColor(color)
                    // The current choice carries a ring.
                    if (index == selected) setStroke(dpToPx(3), 0xFFFFFFFF.toInt())
                }
                layoutParams = GridLayout.LayoutParams().apply {
                    width = dpToPx(40)
                    height = dpToPx(40)
                    setMargins(dpToPx(8), dpToPx(8), dpToPx(8), dpToPx(8))
                }
                setOnClickListener {
                    // The same key names the request and the bundle entry. A listener must be
                    // registered on the parent fragment manager under that key to receive the
                    // index.
                    parentFragmentManager.setFragmentResult("RESULT_KEY_COLOR_INDEX", bundleOf("RESULT_KEY_COLOR_INDEX" to index))
                    dismiss()
                }
            })
        }
        // The outer palette array is recycled only after the loop, since every swatch reads from
        // it.
        palettes.recycle()
        return AlertDialog.Builder(requireContext()).setView(grid).create()
    }
}
