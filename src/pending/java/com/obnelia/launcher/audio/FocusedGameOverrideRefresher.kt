/*
 * Debounces changes of the focused game and, if focus holds, looks up that game's music URI on the
 * IO dispatcher and installs it as the background music override. Focus is checked before and
 * after the lookup so a stale result is dropped, and the manager is told before the override value
 * changes.
 */
package com.obnelia.launcher.audio

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.withContext

class FocusedGameOverrideRefresher(private val manager: BackgroundMusicManager) : FlowCollector<Pair<BackgroundMusicManager.FocusedGameKey?, Float>> {
    override suspend fun emit(value: Pair<BackgroundMusicManager.FocusedGameKey?, Float>) {
        val (focusedGameCandidate, debounceSeconds) = value
        if (focusedGameCandidate == null && manager.gameOverrideUri.value == null) {
            return
        }

        // The debounce is clamped to 0.2–2.5 s, so 3.0 waits 2500 ms and 0.1 waits 200 ms.
        delay((debounceSeconds.coerceIn(0.2f, 2.5f) * 1000).toLong())
        if (manager.focusedGame.value != focusedGameCandidate) {
            return
        }

        val nextOverrideUri = focusedGameCandidate?.let { candidate ->
            withContext(Dispatchers.IO) {
                manager.musicRepository.getGameMusicUri(candidate.gameId, candidate.source)
            }?.takeIf { it.isNotBlank() }
        }

        // The focused game may have changed while the override was being resolved.
        if (manager.focusedGame.value != focusedGameCandidate) {
            return
        }

        if (manager.gameOverrideUri.value == nextOverrideUri) {
            return
        }

        manager.onOverrideRefocused(nextOverrideUri, manager.appSettingsRepository.backgroundMusicRestartGameOnFocus.value)
        manager.gameOverrideUri.value = nextOverrideUri
    }
}
