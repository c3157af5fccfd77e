/*
 * Handles clicks on the color settings screen. Type 0 reads a color index from the clicked view's
 * tag, saves it and marks it selected; any other type acts as a back press.
 */
package app.settings.color

import android.view.View
import com.welredex.settings.color.FragmentColorSettings

class ColorClickListener internal constructor(private val settings: FragmentColorSettings, private val type: Int) : View.OnClickListener {
    override fun onClick(view: View) {
        when (type) {
            TYPE_COLOR -> {
                // The tag must be a String of digits: a non-String tag fails the cast, and other
                // text makes parseInt throw NumberFormatException.
                val selectedColor = Integer.parseInt(view.tag as String)
                settings.viewModel.appPreferences.saveColorIndex(selectedColor)
                settings.selectColor(selectedColor)
            }
            else -> settings.activity?.onBackPressedDispatcher?.onBackPressed()
        }
    }

    companion object {
        val TYPE_COLOR = 0
    }

}
