/*
 * How a permission request ended: granted, cancelled, or no activity could handle it.
 */
package app.permission

/** How a permission request ended. */
enum class PermissionStatus {
    PERMISSION_GRANTED, CANCELLED, ACTIVITY_NOT_FOUND
}
