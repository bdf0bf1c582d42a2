/*
 * Wraps the cache's clearAll as a no-argument function that can be passed around.
 */
package com.obnelia.launcher.ui.home.viewmodels

internal class ClearAllGamesCallback(private val cache: PlatformGamesCache) : () -> Unit {
    override fun invoke() = cache.clearAll()
}
