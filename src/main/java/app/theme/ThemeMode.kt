/*
 * Three theme choices; keep this order, since the ordinal is mapped.
 */
package app.theme

/** Stored by name under PREF_THEME; MainApp maps the ordinal to night mode yes, no, follow system. */
enum class ThemeMode {
    THEME_DARK, THEME_LIGHT, THEME_SYSTEM
}
