/*
 * Handles the language screen's back and apply buttons.
 */
package language

import android.view.View
import androidx.navigation.fragment.findNavController
import app.model.Language
import com.welredex.settings.language.FragmentLanguageSettings
import com.yariksoffice.lingver.Lingver

/** 0 goes back; 1 stores the picked language, applies it and rebuilds the screens in it. */
class LanguageClickListener(val fragment: FragmentLanguageSettings, val kind: Int) : View.OnClickListener {
    override fun onClick(view: View) {
        if (kind == 0) {
            fragment.findNavController().popBackStack()
            return
        }
        val language = fragment.selectedLanguage
        // The choice is stored before the locale changes, so the screens rebuilt afterwards read
        // it.
        fragment.viewModel.languageState.setLanguageOption(language)
        val activity = fragment.requireActivity()
        // getInstance throws IllegalStateException before Lingver is set up, and the catch then
        // sets it up on the application.
        val lingver = try { Lingver.getInstance() } catch (e: IllegalStateException) { Lingver.init(activity.application) }
        if (language == Language.DEFAULT) lingver.setFollowSystemLocale(activity) else lingver.setLocale(activity, language.locale)
        // Recreating the activity makes its views reload their text in the new locale.
        activity.recreate()
    }
}
