/*
 * Emits a PlatformGamesUpdated event for every platform in the repository, one tryEmitData call
 * per platform id.
 */
package com.obnelia.launcher.ui.home.viewmodels

import com.obnelia.launcher.events.DataEvent

internal suspend fun HomeViewModel.emitPlatformGamesUpdated() {
    platformRepository.getAllPlatformsList().forEach { platform ->
        appEventBus.tryEmitData(DataEvent.PlatformGamesUpdated(platform.id))
    }
}
