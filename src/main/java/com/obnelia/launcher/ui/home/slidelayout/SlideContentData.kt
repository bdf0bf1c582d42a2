package com.obnelia.launcher.ui.home.slidelayout

import com.obnelia.launcher.ui.home.GameTile
import com.obnelia.launcher.ui.home.SystemCollections

/**
 * What the platform actually holds, named for the layout that uses it.
 */
data class SlideContentData(
    val hasLogo: Boolean = false,
    val hasIcon: Boolean = false,
    val hasPreviewGames: Boolean = false,
    val hasLastPlayedGame: Boolean = false,
    /**
     * Whether the selected platform is the synthetic Collections
     * pseudo-platform.
     */
    val isCollectionsPlatform: Boolean = false,
) {
    /**
     * Presence is judged only by null or empty: any non-null URI counts as a logo or icon, and an
     * empty preview list counts as no preview games.
     */
    companion object {
        /**
         * What [platformId] actually holds, named once.
         */
        fun of(
            platformId: String,
            logoUri: String?,
            iconUri: String?,
            previewGames: List<GameTile>,
            lastPlayedGame: GameTile?,
        ) = SlideContentData(
            hasLogo = logoUri != null,
            hasIcon = iconUri != null,
            hasPreviewGames = previewGames.isNotEmpty(),
            hasLastPlayedGame = lastPlayedGame != null,
            isCollectionsPlatform = SystemCollections.isCollectionsPlatform(platformId),
        )
    }
}
