/*
 * Marks a tapped language as the one to apply, without storing it yet.
 */
package language

import app.model.Language
import app.settings2.OnToggleListener
import com.welredex.settings.language.FragmentLanguageSettings

/**
 * Picks a language on the screen (stored only by Apply): 3 DEFAULT, 4 ENGLISH, 5 ARABIC,
 * 6 CENTRAL_KURDISH, 7 GERMAN, 8 FRENCH, 9 INDONESIAN, 0 MALAY, 1 RUSSIAN, 2 TURKISH.
 */
class LanguageCheckListener(val fragment: FragmentLanguageSettings, val index: Int) : OnToggleListener {
    override fun onToggled(isChecked: Boolean) {
        // Adding 7 and taking the remainder of 10 maps rows to enum positions: row 3 gives 0,
        // DEFAULT, and row 0 gives 7, MALAY.
        fragment.updateLanguageSelection(Language.values()[(index + 7) % 10])
    }
}
