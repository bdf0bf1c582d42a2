/*
 * Advances setup past the Android platform using the generic next-platform step.
 */
package com.obnelia.launcher.managers

internal suspend fun SetupCoordinator.advanceAfterAndroidPlatform() {
    advanceToNextPlatform()
}
