/*
 * DEFAULT comes first, so Monday to Sunday take ordinals 1 to 7.
 */
package app.model

/** The day an alarm setting is for: DEFAULT (every day) or one weekday, Monday to Sunday. */
enum class AlarmDay {
    DEFAULT, MONDAY, TUESDAY, WEDNESDAY, THURSDAY, FRIDAY, SATURDAY, SUNDAY
}
