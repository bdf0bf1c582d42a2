/*
 * Waits `warmSlideMediaDelayMs` unless `immediate`, then asks the browser image preloader to warm
 * slide media for the center platform, using the given preview and last-played games.
 */
package com.obnelia.launcher.ui.home.viewmodels

import com.obnelia.launcher.ui.home.GameTile
import kotlinx.coroutines.delay

internal suspend fun warmBrowserSlideMedia(
    immediate: Boolean,
    imagePreloader: PlatformBrowserImagePreloader,
    warmSlideMediaDelayMs: Long,
    centerPlatformId: String,
    previewGames: Map<String, List<GameTile>>,
    lastPlayedGames: Map<String, GameTile?>,
) {
    if (!immediate) delay(warmSlideMediaDelayMs)
    imagePreloader.warmSlideMedia(
        centerPlatformId = centerPlatformId,
        previewGames = previewGames,
        lastPlayedGames = lastPlayedGames,
    )
}
