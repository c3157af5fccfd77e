/*
 * Two constants with no data: a prayer's own alarm and its reminder.
 */
package app.model

/** A scheduled alarm is the prayer's own alarm or its reminder before it. */
enum class AlarmType {
    DEFAULT, REMINDER
}
