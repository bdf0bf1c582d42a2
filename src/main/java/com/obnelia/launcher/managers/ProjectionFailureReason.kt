/*
 * Closed set of four constants; they carry no fields or behavior.
 */
package com.obnelia.launcher.managers

enum class ProjectionFailureReason {
    ConsentDeniedOrMissing,
    PermissionRevoked,
    StartFailed,
    ServiceStopped
}
