/*
 * Maps each app language to a language tag and resolves it to a Locale when asked.
 */
package app.model

import java.util.Locale

/** The app's languages in the order of the language screen; stored by name under prefs_language. */
enum class Language(val languageTag: String) {
    DEFAULT(""),
    ENGLISH("en"),
    ARABIC("ar"),
    CENTRAL_KURDISH("ckb"),
    GERMAN("de"),
    FRENCH("fr"),
    INDONESIAN("in"),
    MALAY("ms"),
    RUSSIAN("ru"),
    TURKISH("tr");

    /**
     * Computed on every read, so DEFAULT follows the device locale at that moment.
     */
    val locale: Locale
        get() = if (this == DEFAULT) Locale.getDefault() else Locale.forLanguageTag(languageTag)
}
