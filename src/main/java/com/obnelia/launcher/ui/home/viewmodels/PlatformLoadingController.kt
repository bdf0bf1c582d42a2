package com.obnelia.launcher.ui.home.viewmodels

import com.obnelia.launcher.ui.home.GameTile
import kotlinx.coroutines.withTimeoutOrNull

private const val PLATFORM_SWITCH_DEBOUNCE_MS = 150L
private const val RAPID_PLATFORM_SWITCH_WINDOW_MS = 400L
private const val NANOS_PER_MS = 1_000_000L

private const val FIRST_SCREEN_OVERLAY_SEED_TIMEOUT_MS = 350L

private fun GameTile.selectionKey() = GameSelectionKey(id, platformId)

/**
 * True only when over half lack covers: 3 of 5 yes, 2 of 4 no.
 */
fun isMostlyMissingCovers(tiles: List<GameTile>): Boolean {
    if (tiles.isEmpty()) return false
    return tiles.count { it.coverArtUri.isNullOrBlank() } * 2 > tiles.size
}

fun coverHealStep(
    previousTiles: List<GameTile>,
    refreshedTiles: List<GameTile>,
): CoverHealStep {
    // An empty refresh retries; a shorter list stops healing.
    if (refreshedTiles.isEmpty()) return CoverHealStep.RETRY
    if (previousTiles.size > refreshedTiles.size) return CoverHealStep.STOP

    // Only apply the refresh when it has more tiles with covers than before.
    val previousWithCovers = previousTiles.count { !it.coverArtUri.isNullOrBlank() }
    val refreshedWithCovers = refreshedTiles.count { !it.coverArtUri.isNullOrBlank() }
    if (refreshedWithCovers <= previousWithCovers) return CoverHealStep.RETRY

    // Still mostly coverless after applying, so healing continues.
    return if (isMostlyMissingCovers(refreshedTiles)) {
        CoverHealStep.APPLY_AND_CONTINUE
    } else {
        CoverHealStep.APPLY_AND_STOP
    }
}

fun raRefreshTargets(
    platformId: String,
    selectedCollectionId: String?,
): List<String> = buildList {
    add(platformId)
    add("all_collection")
    add("favorites_collection")
    add("recent_collection")
    selectedCollectionId?.let(::add)
}

/**
 * Requests under 400 ms apart preload depth 1 and debounce 150 ms; slower ones get depth 2 and no
 * debounce.
 */
fun adjacentPreloadDepth(elapsedSinceLastSwitchRequestMs: Long): Int = when {
    elapsedSinceLastSwitchRequestMs < RAPID_PLATFORM_SWITCH_WINDOW_MS -> 1
    else -> 2
}

fun platformSwitchDebounceMs(elapsedSinceLastSwitchRequestMs: Long): Long = when {
    elapsedSinceLastSwitchRequestMs < RAPID_PLATFORM_SWITCH_WINDOW_MS -> PLATFORM_SWITCH_DEBOUNCE_MS
    else -> 0L
}

suspend fun seedOverlayPaintersBeforePublish(
    timeoutMs: Long,
    seed: suspend () -> Unit,
): Boolean {
    // A timeout cancels seed and returns false.
    return withTimeoutOrNull(timeoutMs) {
        seed()
        true
    } ?: false
}
