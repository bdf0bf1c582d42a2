/*
 * Four plain constants for projection permission state, without fields or methods.
 */
package com.obnelia.launcher.managers

enum class ProjectionPermissionState {
    NotRequired,
    WaitingForPermission,
    Active,
    DeniedDisabled
}
