/*
 * Recovers from an Android platform failure through the generic platform-setup recovery.
 */
package com.obnelia.launcher.managers

internal suspend fun SetupCoordinator.recoverFromAndroidPlatformFailure() {
    recoverFromPlatformSetupFailure()
}
