/*
 * Adapts the cache's per-platform clear to a function that takes a platform id.
 */
package com.obnelia.launcher.ui.home.viewmodels

internal class ClearPlatformGamesCallback(private val cache: PlatformGamesCache) : (String) -> Unit {
    override fun invoke(platformId: String) = cache.clear(platformId)
}
