/*
 * Choices of the copy dialog; reordering the constants would change the task type each one maps
 * to.
 */
package app.alarm

/**
 * What the copy dialog copies to every prayer and day; the ordinal is the PrayerScheduleTask type:
 * alarm sound, reminder sound, reminder, do-not-disturb, everything.
 */
enum class CopyType {
    SOUND, REMINDER_SOUND, REMINDER, DND, ALL
}
