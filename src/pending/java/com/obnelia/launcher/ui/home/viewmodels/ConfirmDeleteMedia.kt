/*
 * Deletes one media item chosen on the game options screen, then refreshes the matching media in
 * the options state. Database and file work runs on Dispatchers.IO and yields a refreshed list
 * plus a flag saying whether a deleted cover was active. The caller's context then writes that
 * list into the matching state field and clears originMedia. For logos and covers it also emits a
 * GameUpdated event. Covers are reloaded in a second IO step, which first promotes another cover
 * when the active one was removed. Failures other than cancellation become an error message in
 * state.
 */
package com.obnelia.launcher.ui.home.viewmodels

import com.obnelia.launcher.R
import com.obnelia.launcher.data.entities.GameMedia
import com.obnelia.launcher.data.entities.MediaType
import com.obnelia.launcher.events.DataEvent
import com.obnelia.launcher.events.GameUpdateType
import com.obnelia.launcher.ui.home.gameoptions.GameOptionsUiState
import com.obnelia.launcher.ui.home.gameoptions.MediaDeleteInfo
import com.obnelia.launcher.ui.home.gameoptions.MediaPickerType
import java.util.concurrent.CancellationException
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.withContext

suspend fun GameOptionsMediaController.confirmDeleteMedia(deleteInfo: MediaDeleteInfo, optionsState: GameOptionsUiState) {
        try {
            // Taken once at the start and passed only to loadCoversWithCacheBusting in the COVER
            // branch.
            val now = System.currentTimeMillis()
            // The pair is the refreshed list and whether the deleted cover was active. Covers
            // yield an empty list because the COVER branch below reloads them itself, and
            // non-cover types always yield false.
            val (refreshedMedia, wasActiveCover) = withContext(Dispatchers.IO) {
                when (deleteInfo.mediaType) {
                    MediaPickerType.COVER -> {
                        // Read before deleteMedia so the flag is still known after the record is
                        // gone.
                        val wasActive = deleteInfo.media.isActive
                        mediaManager.deleteMedia(deleteInfo.media.id)
                        Pair(emptyList<GameMedia>(), wasActive)
                    }
                    else -> {
                        val gamePath = optionsState.game.gamePath
                        mediaManager.deleteMedia(deleteInfo.media.id)
                        // The extra cleanup runs only for a non-blank game path; otherwise only
                        // the mediaManager deletion happens.
                        if (!gamePath.isNullOrBlank()) {
                            BilingualMudScreenshotDeleter(mediaManager, mudFileRemover).cleanup(
                                BilingualMudDeleteTarget(
                                    mediaId = deleteInfo.media.id,
                                    gamePath = gamePath,
                                    localPath = deleteInfo.media.localPath,
                                ),
                                MUD_MEDIA_FOLDER,
                            )
                        }
                        // Any type other than SCREENSHOT, FANART or VIDEO falls to getAllLogos.
                        val refreshed = when (deleteInfo.mediaType) {
                            MediaPickerType.SCREENSHOT -> gameMediaDao.getAllScreenshots(optionsState.game.id, optionsState.game.platformId)
                            MediaPickerType.FANART -> gameMediaDao.getAllFanart(optionsState.game.id, optionsState.game.platformId)
                            MediaPickerType.VIDEO -> gameMediaDao.getAllVideos(optionsState.game.id, optionsState.game.platformId)
                            else -> gameMediaDao.getAllLogos(optionsState.game.id, optionsState.game.platformId)
                        }
                        Pair(refreshed, false)
                    }
                }
            }

            when (deleteInfo.mediaType) {
                MediaPickerType.SCREENSHOT -> {
                    // it?.copy leaves a null state unchanged, so no branch creates state that was
                    // not already there.
                    state.update { it?.copy(
                        screenshots = refreshedMedia,
                        originMedia = null
                    ) }
                }
                MediaPickerType.FANART -> {
                    state.update { it?.copy(fanartList = refreshedMedia, originMedia = null) }
                }
                MediaPickerType.VIDEO -> {
                    state.update { it?.copy(videos = refreshedMedia, originMedia = null) }
                }
                MediaPickerType.LOGO -> {
                    // The event is emitted before the logo list in state is replaced.
                    appEventBus.tryEmitData(DataEvent.GameUpdated(
                        gameId = optionsState.game.id,
                        platformId = optionsState.game.platformId,
                        type = GameUpdateType.LOGO_CHANGED,
                    ))
                    state.update { it?.copy(logos = refreshedMedia, originMedia = null) }
                }
                MediaPickerType.COVER -> {
                    // Promotion and reload share one IO block, so the reloaded covers and coverUrl
                    // already reflect the newly active cover.
                    val (refreshedCoversWithCacheBusting, coverUrl) = withContext(Dispatchers.IO) {
                        // Promote another cover when the active one was deleted
                        if (wasActiveCover) {
                            val covers = gameMediaDao.getAllCovers(optionsState.game.id, optionsState.game.platformId)
                            if (covers.isNotEmpty()) {
                                // covers.first() is whichever cover the DAO returns first; with no
                                // covers left, nothing is promoted.
                                gameMediaDao.setActiveMedia(covers.first().id, optionsState.game.id, optionsState.game.platformId, MediaType.COVER)
                            }
                        }
                        loadCoversWithCacheBusting(optionsState.game.id, optionsState.game.platformId, now)
                    }
                    appEventBus.tryEmitData(DataEvent.GameUpdated(
                        gameId = optionsState.game.id,
                        platformId = optionsState.game.platformId,
                        type = GameUpdateType.COVER_ART_CHANGED,
                    ))
                    state.update { it?.copy(
                        game = it.game.copy(
                            coverUrl = coverUrl,
                            covers = refreshedCoversWithCacheBusting,
                        ),
                        originMedia = null,
                    ) }
                }
            }
        } catch (e: Exception) {
            // Rethrown so coroutine cancellation still propagates instead of showing up as a
            // delete error.
            if (e is CancellationException) throw e
            // originMedia is cleared on failure too, the same as in every success branch.
            state.update { it?.copy(error = resolveScrapeErrorMessage(e, R.string.game_options_error_delete_media_failed), originMedia = null) }
        }
    }
