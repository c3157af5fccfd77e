/*
 * Tags each widget redraw with its origin; add new sources at the end to keep the ordinals.
 */
package app.widget.scheduler

/**
 * Who asked a widget provider to redraw; sent as the ordinal under "widgets_WIDGET_UPDATE_SOURCE".
 * The system's own update carries no extra and reads as ordinal 0, so SYSTEM_UPDATE comes first.
 */
enum class UpdateSource {
    SYSTEM_UPDATE, USER_SETTINGS, WORK_MANAGER
}
