/*
 * Three constants with no data; callers branch on which one is set.
 */
package app.model

/** How an alarm's time is set: at the prayer time, at an offset from it, or at an exact time. */
enum class AdjustmentType {
    NONE, OFFSET, EXACT
}
