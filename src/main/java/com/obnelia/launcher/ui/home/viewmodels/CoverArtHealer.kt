/*
 * Re-queries a platform's tiles in the background when the cached ones mostly lack cover art, and
 * publishes the re-queried tiles through the supplied callback. Only one heal job is alive at a
 * time: maybeSchedule cancels the previous job before launching a new one. The job loops with a
 * delay before each attempt and stops as soon as either platform provider reports a different
 * platform. A platform that reaches a final outcome goes into attemptedPlatforms, so later
 * maybeSchedule calls for it do nothing.
 */
package com.obnelia.launcher.ui.home.viewmodels

import android.util.Log
import com.obnelia.launcher.ui.home.GameTile
import java.util.Collections
import java.util.concurrent.CancellationException
import java.util.concurrent.ConcurrentHashMap
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * Re-queries platforms whose cached tiles mostly lack cover art and publishes
 * the refreshed tiles, retrying a bounded number of times.
 */
internal class CoverArtHealer(
    private val scope: CoroutineScope,
    private val cachedTilesFor: (String) -> List<GameTile>?,
    private val cachedCountFor: (String) -> Int?,
    private val requeryTiles: suspend (String) -> List<GameTile>,
    private val currentPlatformId: () -> String,
    private val activePlatformId: () -> String,
    private val publishTiles: suspend (platformId: String, tiles: List<GameTile>, totalCount: Int) -> Unit,
    private val ioDispatcher: CoroutineDispatcher = Dispatchers.IO,
    private val delayMs: Long = FIRST_LOAD_SELF_HEAL_DELAY_MS,
    private val maxAttempts: Int = FIRST_LOAD_SELF_HEAL_MAX_ATTEMPTS,
) {
    /**
     * Concurrent set because the heal coroutine adds to it while callers read it. Exceptions, a
     * platform switch or a null cache end the job without adding, so that platform can still be
     * scheduled again.
     */
    private val attemptedPlatforms: MutableSet<String> =
        Collections.newSetFromMap(ConcurrentHashMap())

    private var selfHealJob: Job? = null

    fun maybeSchedule(platformId: String, tiles: List<GameTile>) {
        if (platformId in attemptedPlatforms) return
        if (!isMostlyMissingCovers(tiles)) return
        // Replacing the job means a newly shown platform ends the heal for the previous one.
        selfHealJob?.cancel()
        selfHealJob = schedule(platformId)
    }

    fun cancel() {
        selfHealJob?.cancel()
    }

    private fun schedule(platformId: String) = scope.launch {
        var attempt = 0
        while (attempt < maxAttempts) {
            // The delay comes before each query, so with the defaults one job runs at most 16 ×
            // 1500 ms, about 24 s, plus query time.
            delay(delayMs)
            attempt++
            // Stop once the user has moved to another platform.
            if (currentPlatformId() != platformId) return@launch
            // Both providers must still name this platform, or the result would be published for a
            // screen no longer shown.
            if (activePlatformId() != platformId) return@launch
            try {
                val cached = cachedTilesFor(platformId) ?: return@launch
                if (!isMostlyMissingCovers(cached)) {
                    attemptedPlatforms.add(platformId)
                    return@launch
                }

                val healed = withContext(ioDispatcher) { requeryTiles(platformId) }
                when (coverHealStep(cached, healed)) {
                    // Retrying skips publishing, and the attempt still counts toward maxAttempts.
                    CoverHealStep.RETRY -> continue
                    CoverHealStep.STOP -> {
                        attemptedPlatforms.add(platformId)
                        return@launch
                    }
                    CoverHealStep.APPLY_AND_CONTINUE -> applyHealed(platformId, healed, attempt)
                    CoverHealStep.APPLY_AND_STOP -> {
                        applyHealed(platformId, healed, attempt)
                        attemptedPlatforms.add(platformId)
                        return@launch
                    }
                }
            } catch (e: CancellationException) {
                // Rethrown so that cancel() and replacement by maybeSchedule end the job instead
                // of being logged as a failure.
                throw e
            } catch (e: Exception) {
                Log.w(TAG, "selfHeal failed for $platformId", e)
                return@launch
            }
        }
        // Reached only when every attempt ended in RETRY or APPLY_AND_CONTINUE.
        attemptedPlatforms.add(platformId)
    }

    private suspend fun applyHealed(
        platformId: String,
        healed: List<GameTile>,
        attempt: Int,
    ) {
        // Falls back to the healed list's size when no cached count exists for the platform.
        val totalCount = cachedCountFor(platformId) ?: healed.size
        publishTiles(platformId, healed, totalCount)
        val withCovers = healed.count { !it.coverArtUri.isNullOrBlank() }
        Log.i(TAG, "selfHeal: $platformId healed covers →$withCovers / ${healed.size} (attempt $attempt)")
    }

    companion object {
        private const val TAG = "CoverArtHealer"
        private const val FIRST_LOAD_SELF_HEAL_DELAY_MS = 1500L
        private const val FIRST_LOAD_SELF_HEAL_MAX_ATTEMPTS = 16
    }
}
