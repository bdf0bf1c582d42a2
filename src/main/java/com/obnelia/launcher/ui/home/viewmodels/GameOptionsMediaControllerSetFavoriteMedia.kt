/*
 * Marks one media item as the game's favorite for its type and refreshes that type's list in the
 * options state. applyFavoriteMedia maps the picker type to a database type, calls
 * setFavoriteMedia on the IO dispatcher, reloads only the changed type's list, emits a matching
 * update event and then patches that one list into state. setFavoriteMedia only forwards to the
 * DAO and does no dispatcher switch itself; applyFavoriteMedia wraps it in Dispatchers.IO.
 */
package com.obnelia.launcher.ui.home.viewmodels

import com.obnelia.launcher.data.entities.MediaType
import com.obnelia.launcher.ui.home.gameoptions.GameOptionsUiState
import com.obnelia.launcher.data.entities.GameMedia
import com.obnelia.launcher.events.DataEvent
import com.obnelia.launcher.events.GameUpdateType
import com.obnelia.launcher.ui.home.gameoptions.MediaItem
import com.obnelia.launcher.ui.home.gameoptions.MediaPickerType
import android.util.Log
import java.util.concurrent.CancellationException
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.withContext

/**
 * Set a media item as the favorite (active) for its type.
 */
internal suspend fun GameOptionsMediaController.setFavoriteMedia(
    mediaId: String,
    optionsState: GameOptionsUiState,
    type: MediaType,
) {
    gameMediaDao.setActiveMedia(
        mediaId = mediaId,
        romId = optionsState.game.id,
        platformId = optionsState.game.platformId,
        mediaType = type,
    )
}

/**
 * Runs the favorite change end to end for screenshots, fanart, logos and videos. Each step is
 * keyed on the same picker type, so the write, the reload, the event and the state field all refer
 * to one type.
 */
internal suspend fun GameOptionsMediaController.applyFavoriteMedia(
    mediaType: MediaPickerType,
    mediaId: String,
    optionsState: GameOptionsUiState
) {
    try {
        // Any other picker type returns here before any database write, event or state change.
        val mediaTypeDb = when (mediaType) {
            MediaPickerType.SCREENSHOT -> MediaType.SCREENSHOT
            MediaPickerType.FANART -> MediaType.FANART
            MediaPickerType.LOGO -> MediaType.LOGO
            MediaPickerType.VIDEO -> MediaType.VIDEO
            else -> return
        }

        // The write finishes before the reload below starts, so the reloaded list shows the new
        // active flag.
        withContext(Dispatchers.IO) {
            setFavoriteMedia(
                mediaId = mediaId,
                optionsState = optionsState,
                type = mediaTypeDb
            )
        }

        // Reload the media of the changed type so the UI shows the new favorite
        val updatedMedia = withContext(Dispatchers.IO) {
            val gameId = optionsState.game.id
            val platformId = optionsState.game.platformId
            val mediaList: List<GameMedia> = when (mediaType) {
                MediaPickerType.SCREENSHOT -> gameMediaDao.getScreenshots(gameId, platformId)
                MediaPickerType.FANART -> gameMediaDao.getMediaByType(gameId, platformId, MediaType.FANART)
                MediaPickerType.LOGO -> gameMediaDao.getMediaByType(gameId, platformId, MediaType.LOGO)
                MediaPickerType.VIDEO -> gameMediaDao.getMediaByType(gameId, platformId, MediaType.VIDEO)
                else -> emptyList()
            }
            // Unlike the deletion path, no ts query is added, so the items carry the stored URI
            // strings unchanged.
            mediaList.map { media -> MediaItem(media.id, media.uri, media.isActive, media.source) }
        }

        val eventType = when (mediaType) {
            MediaPickerType.SCREENSHOT -> GameUpdateType.SCREENSHOT_CHANGED
            MediaPickerType.FANART -> GameUpdateType.FANART_CHANGED
            MediaPickerType.LOGO -> GameUpdateType.LOGO_CHANGED
            MediaPickerType.VIDEO -> GameUpdateType.VIDEO_CHANGED
            else -> null
        }
        // The event is emitted only for the four mapped types, after the reload and before the
        // state update.
        if (eventType != null) {
            appEventBus.tryEmitData(
                DataEvent.GameUpdated(
                    optionsState.game.id,
                    optionsState.game.platformId,
                    eventType
                )
            )
        }

        // Only the one list for the changed type is replaced, and a null state stays null.
        state.update { currentState ->
            when (mediaType) {
                MediaPickerType.SCREENSHOT -> currentState?.copy(screenshots = updatedMedia)
                MediaPickerType.FANART -> currentState?.copy(fanart = updatedMedia)
                MediaPickerType.LOGO -> currentState?.copy(logos = updatedMedia)
                MediaPickerType.VIDEO -> currentState?.copy(videos = updatedMedia)
                else -> currentState
            }
        }
    } catch (e: Exception) {
        // Cancellation is rethrown so the coroutine still stops. Any other failure is logged,
        // leaving the state as it was.
        if (e is CancellationException) throw e
        // Logged with the picker type, so the failing media type is visible in the log.
        Log.e("GameOptionsMedia", "Failed to apply favorite media for $mediaType", e)
    }
}
