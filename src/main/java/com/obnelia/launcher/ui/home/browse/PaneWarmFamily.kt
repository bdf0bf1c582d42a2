package com.obnelia.launcher.ui.home.browse

import coil.size.Size
import com.obnelia.launcher.ui.home.GameTile

/**
 * The warmable asset families of a game row, each with its own decode size and
 * URI. A family is active only when the config gives it a decode size.
 */
enum class PaneWarmFamily(val reach: PaneWarmReach) {
    /** Screenshot backdrop. */
    Screenshot(PaneWarmReach.Centerpiece) {
        // This is the only family with Centerpiece reach. Cover and Logo use Wide.
        override fun decodeSizeIn(config: BrowseViewConfig): Size? = config.paneScreenshotDecodeSize

        override fun uriOf(game: GameTile): String? = game.screenshotUri
    },

    /** Cover art. */
    Cover(PaneWarmReach.Wide) {
        override fun decodeSizeIn(config: BrowseViewConfig): Size? = config.paneDecodeSize

        override fun uriOf(game: GameTile): String? = game.coverArtUri
    },

    /** Title logo. */
    Logo(PaneWarmReach.Wide) {
        override fun decodeSizeIn(config: BrowseViewConfig): Size? = config.paneLogoDecodeSize

        override fun uriOf(game: GameTile): String? = game.logoUri
    },
    /**
     * The semicolon ends the entry list so the abstract members can follow.
     */
    ;

    abstract fun decodeSizeIn(config: BrowseViewConfig): Size?
    abstract fun uriOf(game: GameTile): String?

    companion object {
        // The result keeps declaration order: Screenshot, Cover, Logo. It is empty when the config
        // sets no decode sizes.
        fun activeIn(config: BrowseViewConfig): List<PaneWarmFamily> =
            entries.filter { it.decodeSizeIn(config) != null }
    }
}
