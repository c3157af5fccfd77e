/*
 * Callers read the ordinal, so reordering changes every row's placement.
 */
package app.settings2;

/**
 * Place of a row in its card group, by ordinal: 0 top, 1 middle, 2 bottom, 3 single.
 */
public enum SettingsPosition {
    TOP,
    MIDDLE,
    BOTTOM,
    SINGLE
}
