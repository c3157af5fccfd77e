/*
 * Keep ALL third, since its ordinal is the value the copy check compares.
 */
package app.alarm

/** The copy scope of the copy dialog; it is always ALL (ordinal 2, which ScheduleClickHandler checks). */
enum class SoundSelection {
    SETTINGS, SOUND, ALL
}
