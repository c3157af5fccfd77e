/*
 * Callers read the ordinal, so this order must stay fixed.
 */
package app.settings2;

/**
 * Unit shown beside a counter's value, by ordinal: 0 counts minutes, 1 and 2 count days.
 */
public enum CounterUnit {
    MINUTES,
    DAYS,
    DAYS_OFFSET
}
