/*
 * Chooses whether an alarm's sound comes from Adhan or from a file.
 */
package app.model

/** An alarm plays one of the adhans or a custom sound file. */
enum class MediaType {
    ADHAN, CUSTOM
}
