/*
 * Six plain constants naming why projection stopped, with no extra data.
 */
package com.obnelia.launcher.managers

enum class ProjectionStopReason {
    UserDisabled,
    WidgetInactive,
    BackendSwitch,
    ProjectionRevoked,
    ServiceStopped,
    Error
}
