package com.obnelia.launcher.ui.home.viewmodels

import androidx.lifecycle.viewModelScope
import com.obnelia.launcher.data.models.PlatformWithDetails
import com.obnelia.launcher.ui.home.OverlayConfigRequest
import com.obnelia.launcher.ui.home.OverlayConfigScope
import com.obnelia.launcher.ui.home.gameoptions.GameOptionsUiState
import kotlinx.coroutines.launch

/**
 * Builds a game-scoped overlay request and stores it in the current options state.
 */
fun GameOptionsViewModel.openOverlayPicker(state: GameOptionsUiState) {
    viewModelScope.launch {
        // The ids are read once here, so every callback below targets this game even if the state
        // changes later.
        val romId = state.game.id
        val platformId = state.game.platformId
        // If the platform lookup returns null, nothing is published and no request appears.
        val platformDetails: PlatformWithDetails =
            platformRepository.getPlatformWithDetails(platformId) ?: return@launch
        val activeCover = state.game.allCovers.find { it.isActive }
        // Fall back to the first cover when there is no active one or it has no URI
        val currentCoverUrl = activeCover?.uri ?: state.game.allCovers.firstOrNull()?.uri
        // In this game scope, the global default slot writes this game's default, and the global
        // none slot writes nothing.
        val request =
            OverlayConfigRequest(
                platform = platformDetails,
                scanFn = overlayScanFn(),
                resolveFn = overlayResolveFn(currentCoverUrl),
                loadPresetFn = overlayLoadPresetFn(this@openOverlayPicker),
                setPlatformFn = overlaySetPlatformFn(this@openOverlayPicker, romId, platformId),
                setGameFn = overlaySetGameFn(this@openOverlayPicker, romId, platformId),
                setGlobalDefaultFn = gameDefaultOverlayOverride(this@openOverlayPicker, romId, platformId),
                setGlobalNoneFn = unitOverrideRequest(),
                setSystemDefaultFn = gameNoneOverlayOverride(this@openOverlayPicker, romId, platformId),
                scope = OverlayConfigScope.Game(romId),
                clearGameOverrideFn = gameOverlayClearOverride(this@openOverlayPicker, romId, platformId),
                syncFn = overlaySyncFn(this@openOverlayPicker),
                pullFn = overlayPullFn(this@openOverlayPicker),
                checkFn = overlayCheckFn(this@openOverlayPicker),
                cloudScopeKey = overlayCloudScopeKey(this@openOverlayPicker, romId, platformId),
                getCloudFn = overlayGetCloudFn(this@openOverlayPicker, romId, platformId),
                setCloudFn = overlaySetCloudFn(this@openOverlayPicker, romId, platformId),
                clearCloudFn = overlayClearCloudFn(this@openOverlayPicker),
                uploadAllFn = overlayUploadAllFn(this@openOverlayPicker, romId, platformId),
                source = overlaySource(this@openOverlayPicker),
                refreshSourceFn = overlayRefreshSourceFn(this@openOverlayPicker),
            )
        // If the options state is null by now, the request is discarded.
        _gameOptionsState.value = _gameOptionsState.value?.copy(overlayConfigRequest = request)
    }
}
