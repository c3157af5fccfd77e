/*
 * Keeps a text field to numbers in one range.
 */
package latlon

import android.text.InputFilter
import android.text.Spanned

/**
 * Refuses an edit whose resulting text is a number outside [min]..[max] or no number at all. The
 * beginnings of a number ("", "-", ".", "-.") are let through so it can be typed.
 */
class RangeInputFilter(val min: Double, val max: Double) : InputFilter {
    override fun filter(source: CharSequence, start: Int, end: Int, dest: Spanned, dstart: Int, dend: Int): CharSequence? {
        // Builds the text as it would be after the edit. Example: dest "9" plus typed "1" gives
        // "91", which is refused for latitude.
        val result = dest.substring(0, dstart) + source.substring(start, end) + dest.substring(dend)
        if (result in listOf("", "-", ".", "-.")) return null
        // Returning "" replaces the edit with nothing, i.e. refuses it. Returning null accepts it
        // unchanged.
        val value = result.toDoubleOrNull() ?: return ""
        return if (value in min..max) null else ""
    }
}
