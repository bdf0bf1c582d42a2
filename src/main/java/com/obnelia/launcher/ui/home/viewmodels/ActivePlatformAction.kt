package com.obnelia.launcher.ui.home.viewmodels

/**
 * Outcome of publishing a new active index into collection mode.
 */
internal enum class ActivePlatformAction {
    /** Switch to the new platform. */
    SwitchPlatform,
    /** Re-publish the current platform's surfaces. */
    RepublishSurfaces,
    /** Wait for the target to load before emitting. */
    AwaitLoad,
}
