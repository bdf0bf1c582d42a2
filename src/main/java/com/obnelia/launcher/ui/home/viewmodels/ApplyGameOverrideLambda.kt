/*
 * Runs the caller's mutation, then recomputes the game's overlay slot in the options state and
 * broadcasts an overlay-changed update for that game.
 */
package com.obnelia.launcher.ui.home.viewmodels

import com.obnelia.launcher.data.models.RomDetail
import com.obnelia.launcher.events.DataEvent
import com.obnelia.launcher.events.GameUpdateType

internal suspend fun GameOptionsViewModel.applyGameOverrideLambda(
    mutate: suspend () -> Unit,
    game: RomDetail
) {
    mutate()
    val state = _gameOptionsState.value
    // This is recomputed only after mutate has finished, and a null state is left null.
    _gameOptionsState.value = state?.copy(overlaySlot = computeOverlaySlot(game.id, game.platformId))
    appEventBus.tryEmitData(DataEvent.GameUpdated(game.id, game.platformId, GameUpdateType.OVERLAY_CHANGED))
}
