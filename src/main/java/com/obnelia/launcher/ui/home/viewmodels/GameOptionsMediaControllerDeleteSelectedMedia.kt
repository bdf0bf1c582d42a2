/*
 * Deletes a user-selected set of game media entries and then refreshes the options screen. On the
 * IO dispatcher it removes each database row, plus the backing file for scraped or user-file
 * sources, then reloads screenshots, fanart, logos and videos for the game. When covers were the
 * target, it also makes sure one cover stays active and reloads the covers. Back on the caller's
 * context it emits update events and writes the reloaded lists into the shared state, leaving edit
 * mode. The isLogos and isCovers flags come from the caller and are not checked against the
 * selected items' actual types.
 */
package com.obnelia.launcher.ui.home.viewmodels

import android.net.Uri
import androidx.documentfile.provider.DocumentFile
import com.obnelia.launcher.data.entities.MediaSource
import com.obnelia.launcher.data.entities.MediaType
import com.obnelia.launcher.events.DataEvent
import com.obnelia.launcher.events.GameUpdateType
import com.obnelia.launcher.ui.home.gameoptions.GameOptionsUiState
import com.obnelia.launcher.ui.home.gameoptions.MediaItem
import java.util.concurrent.CancellationException
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.withContext

/**
 * Delete all currently selected media items. For SCRAPED/USER_FILE items
 * also deletes the backing file. After deletion, reloads each media type
 * so the UI state stays in sync with the DB (and the covers when covers
 * were deleted).
 */
internal suspend fun GameOptionsMediaController.deleteSelectedMedia(
    isLogos: Boolean,
    optionsState: GameOptionsUiState,
    isCovers: Boolean,
    selected: Set<String>,
) {
    try {
        // Captured once, so every URI reloaded in this call carries the same ts value, e.g.
        // "file.png?ts=1700000000000".
        val now = System.currentTimeMillis()
        val gameId = optionsState.game.id
        val platformId = optionsState.game.platformId

        // All deletion and reloading happens inside this block. The state update below runs only
        // after it returns.
        val result = withContext(Dispatchers.IO) {
            // Delete selected items from DB + files
            for (id in selected) {
                // An id with no row is skipped, so neither a file nor a row is touched for it.
                val item = gameMediaDao.getById(id) ?: continue
                // Items from other sources keep whatever their URI points at, and only their row
                // is removed.
                if (item.source == MediaSource.SCRAPED || item.source == MediaSource.USER_FILE) {
                    try {
                        // The file is deleted only when it exists, and any exception is swallowed,
                        // so the row deletion below still runs.
                        val doc = DocumentFile.fromSingleUri(context, Uri.parse(item.uri))
                        if (doc?.exists() == true) {
                            doc.delete()
                        }
                    } catch (_: Exception) {
                        // File already deleted or inaccessible
                    }
                }
                // Runs even when the file deletion failed or was skipped.
                gameMediaDao.deleteById(id)
            }

            // All four lists are reloaded whatever type was edited. The ts query makes each URI
            // string differ from the previous load.
            val previews = gameMediaDao.getScreenshots(gameId, platformId)
                .map { media ->
                    MediaItem(
                        id = media.id,
                        uri = "${media.uri}?ts=$now",
                        isActive = media.isActive,
                        source = media.source,
                    )
                }
            val fanarts = gameMediaDao.getMediaByType(gameId, platformId, MediaType.FANART)
                .map { media ->
                    MediaItem(
                        id = media.id,
                        uri = "${media.uri}?ts=$now",
                        isActive = media.isActive,
                        source = media.source,
                    )
                }
            val logos = gameMediaDao.getMediaByType(gameId, platformId, MediaType.LOGO)
                .map { media ->
                    MediaItem(
                        id = media.id,
                        uri = "${media.uri}?ts=$now",
                        isActive = media.isActive,
                        source = media.source,
                    )
                }
            val videos = gameMediaDao.getMediaByType(gameId, platformId, MediaType.VIDEO)
                .map { media ->
                    MediaItem(
                        id = media.id,
                        uri = "${media.uri}?ts=$now",
                        isActive = media.isActive,
                        source = media.source,
                    )
                }

            // If no remaining cover is active, activate the first one
            val coverUpdate = if (isCovers) {
                // Read after the deletions, so the check sees only the remaining covers. For
                // example, if the active cover C is deleted and A and B remain inactive, A (the
                // first returned) is activated.
                val allCovers = gameMediaDao.getAllCovers(gameId, platformId)
                if (allCovers.isNotEmpty() && allCovers.none { it.isActive }) {
                    gameMediaDao.activateMedia(allCovers.first().id)
                }
                // Loaded after the activation, so the returned covers already reflect it. The
                // result is later destructured into the covers list and the cover URI.
                loadCoversWithCacheBusting(gameId, platformId, now)
            } else {
                null
            }

            GameOptionsMediaController.DeleteSelectedMediaResult(
                screenshots = previews,
                fanart = fanarts,
                logos = logos,
                videos = videos,
                coverUpdate = coverUpdate,
            )
        }

        // Notify listeners about changed logos/covers.
        if (isLogos) {
            // Events go out after the IO work and before the state is written. When both flags are
            // true, both events are emitted.
            appEventBus.tryEmitData(
                DataEvent.GameUpdated(
                    romId = optionsState.game.id,
                    platformId = optionsState.game.platformId,
                    updateType = GameUpdateType.LOGO_CHANGED,
                ),
            )
        }
        if (isCovers) {
            appEventBus.tryEmitData(
                DataEvent.GameUpdated(
                    romId = optionsState.game.id,
                    platformId = optionsState.game.platformId,
                    updateType = GameUpdateType.COVER_ART_CHANGED,
                ),
            )
        }

        // A null state stays null. The game is replaced only when covers were reloaded; otherwise
        // the current game is kept.
        state.update { current ->
            current?.copy(
                screenshots = result.screenshots,
                fanart = result.fanart,
                logos = result.logos,
                videos = result.videos,
                isEditingMedia = false,
                selectedMediaIds = emptySet(),
                game = result.coverUpdate?.let { (covers, coverUri) ->
                    current.game.copy(effectiveCoverUri = coverUri, allCovers = covers)
                } ?: current.game,
            )
        }
    } catch (e: Exception) {
        // Cancellation is rethrown. Any other failure is dropped silently, and the state is left
        // as it was.
        if (e is CancellationException) throw e
    }
}
