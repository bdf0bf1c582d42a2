package com.obnelia.launcher.ui.home.viewmodels

import com.obnelia.launcher.data.entities.MediaType
import com.obnelia.launcher.ui.home.gameoptions.GameOptionsUiState

/**
 * Set a media item as the favorite (active) for its type.
 */
internal suspend fun GameOptionsMediaController.setFavoriteMedia(
    mediaId: String,
    optionsState: GameOptionsUiState,
    type: MediaType,
) {
    // Scoped by game, platform and media type. No UI state is updated here.
    gameMediaDao.setActiveMedia(
        mediaId = mediaId,
        gameId = optionsState.game.id,
        platformId = optionsState.game.platformId,
        mediaType = type,
    )
}
