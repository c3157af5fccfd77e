/*
 * One constant per permission flow; background location is asked for separately from ordinary
 * location.
 */
package app.permission

/** The permissions the permission dialog explains and asks for. */
enum class PermissionType {
    PERMISSION_ALARM,
    PERMISSION_NOTIFICATION,
    PERMISSION_LOCATION,
    PERMISSION_MEDIA,
    PERMISSION_DND,
    PERMISSION_FULLSCREEN,
    PERMISSION_BACKGROUND_LOCATION
}
