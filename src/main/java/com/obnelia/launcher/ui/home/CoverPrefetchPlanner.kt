/*
 * Both planners turn tiles into one key per distinct, non-blank cover URI at a single decode size,
 * in list order. They work on a lazy sequence, so scanning stops once the count is reached.
 */
package com.obnelia.launcher.ui.home

import coil.size.Size

/** Plans which cover art URIs the library should warm without enqueueing every title at once. */
object CoverPrefetchPlanner {
    /**
     * seenKeys is mutated, and keys already in it are skipped. Because filter runs lazily before
     * take, only keys actually returned are added, so later ones stay available to a future call.
     * A negative maxCount makes take throw.
     */
    fun planBackgroundRequests(
        gameTiles: List<GameTile>,
        size: Size,
        maxCount: Int,
        seenKeys: MutableSet<SizedImageRequestKey>,
    ): List<SizedImageRequestKey> =
        coverKeys(gameTiles, size)
            .filter { key -> seenKeys.add(key) }
            .take(maxCount)
            .toList()

    /**
     * Ignores any seen set, so repeated calls return the same leading keys.
     */
    fun planWarmRequests(
        gameTiles: List<GameTile>,
        size: Size,
        maxCount: Int,
    ): List<SizedImageRequestKey> =
        coverKeys(gameTiles, size)
            .take(maxCount)
            .toList()

    private fun coverKeys(
        gameTiles: List<GameTile>,
        size: Size,
    ): Sequence<SizedImageRequestKey> =
        gameTiles
            .asSequence()
            .mapNotNull { it.coverArtUri.takeIf { uri -> !uri.isNullOrBlank() } }
            .distinct()
            .map { uri -> SizedImageRequestKey(uri, size) }
}
