package app.permission

/** What Koin hands out for the permission checks; [PermissionChecker] is the one kind. */
interface ExactAlarmPermissions
