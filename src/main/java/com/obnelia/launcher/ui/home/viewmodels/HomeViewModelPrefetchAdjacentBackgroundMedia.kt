/*
 * Enqueues background image loads for the games at the given indices, resolving one selection per
 * screen setting, with memory and disk caching enabled so later display can read from cache.
 */
package com.obnelia.launcher.ui.home.viewmodels

import coil.request.CachePolicy
import coil.request.ImageRequest
import com.obnelia.launcher.ui.home.GameTile

internal suspend fun HomeViewModel.prefetchAdjacentBackgroundMediaTask(
    indicesToPrefetch: List<Int>,
    games: List<GameTile>,
    screenSettings: List<HomeViewModel.ScreenBackgroundMediaSettings>
) {
    for (index in indicesToPrefetch) {
        // Each index must lie within games, or this throws.
        val game = games[index]
        val gameId = game.id
        // Games without a platform id are skipped for every screen.
        val platformId = game.platformId ?: continue

        screenSettings.forEach { screen ->
            // Resolve the background selection for each screen separately.
            val selection = screenBackgroundSelection(gameId, platformId, screen)
            // A null selection or URI enqueues nothing, and add returns false for a URI already in
            // the shared set, whether from this call or an earlier one.
            selection?.uri
                ?.takeIf { prefetchedBackgroundUris.add(it) }
                ?.let { uri ->
                    // The URI is marked as prefetched so the same URI is not
                    // enqueued twice.
                    imageLoader.enqueue(
                        ImageRequest.Builder(context)
                            .data(uri)
                            .memoryCachePolicy(CachePolicy.ENABLED)
                            .diskCachePolicy(CachePolicy.ENABLED)
                            .build()
                    )
                }
        }
    }
}
