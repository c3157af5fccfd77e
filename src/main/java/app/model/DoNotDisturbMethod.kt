/*
 * Three constants with no data that choose how do-not-disturb starts.
 */
package app.model

/** Do-not-disturb after an alarm: started by itself, by the user's button, or on a schedule. */
enum class DoNotDisturbMethod {
    AUTO, MANUAL, SCHEDULE
}
