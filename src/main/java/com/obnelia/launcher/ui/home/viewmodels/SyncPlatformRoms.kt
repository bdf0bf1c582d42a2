/*
 * Runs the Android games sync use case for a raw platform ID.
 */
package com.obnelia.launcher.ui.home.viewmodels

internal suspend fun PlatformLoadingController.syncPlatformRoms(platformId: String) {
    syncAndroidGamesUseCase(platformId)
}
