/*
 * Wraps the cache's count lookup as a function from platform id to nullable count.
 */
package com.obnelia.launcher.ui.home.viewmodels

internal class CoverArtHealerCountLookup(
    private val cache: PlatformGamesCache,
) : (String) -> Int? { override fun invoke(platformId: String) = cache.getCount(platformId) }
