/*
 * Runs the Android games sync use case with the given platform's ID.
 */
package com.obnelia.launcher.ui.home.viewmodels

import com.obnelia.launcher.data.entities.Platform

internal suspend fun PlatformLoadingController.syncPlatformGames(platform: Platform) {
    syncAndroidGamesUseCase(platform.id)
}
