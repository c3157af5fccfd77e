/*
 * Three donation states. New states can be appended, but reordering would change which branch each
 * ordinal reaches.
 */
package app.model

/**
 * The donation's status as the screens show it. The order is read: BillingUiCallback branches on
 * the ordinal (0 purchased, 1 pending, 2 offer).
 */
enum class PrayerKey {
    PURCHASED,
    PENDING,
    NOT_PURCHASED,
}
