/*
 * Selects which sound is edited; reordering the constants would swap the two ordinals.
 */
package app.alarm

/** Which sound the sound screen edits: the alarm's (ordinal 0) or the reminder's (ordinal 1). */
enum class MediaSettingsType {
    TYPE_ALARM, TYPE_REMINDER
}
