package com.obnelia.launcher.ui.home.viewmodels

import com.obnelia.launcher.ui.home.GameTile

// Lookup used by the cover-art healer; delegates straight to the cache.
internal class CoverArtHealerGamesLookup(
    private val cache: PlatformGamesCache,
) : (String) -> List<GameTile>? { override fun invoke(platformId: String) = cache.getGames(platformId) }
