package com.obnelia.launcher.ui.home.panemedia

/** Everything shape-dependent about the pane for one game, in one value. */
data class PaneShape(
    val gameId: String,
    val centerpieceAspectRatio: Float,
    val coverAspectRatio: Float,
    /**
     * True when [centerpieceAspectRatio] comes from the player rather than from the content.
     */
    val centerpieceAspectFromPlayer: Boolean = false,
)
