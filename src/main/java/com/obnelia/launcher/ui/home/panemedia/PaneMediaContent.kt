package com.obnelia.launcher.ui.home.panemedia

/**
 * The media of the game shown in the pane: its id, title and artwork URIs.
 */
internal data class PaneMediaContent(
    /** Id of the game whose media the pane shows. */
    val gameId: String,

    /** The game's title. */
    val title: String,

    /** Cover artwork URI, or null. */
    val coverUri: String?,

    /** Cover aspect ratio used when no decoded aspect is known. */
    val coverAspectRatioFallback: Float,

    /** Screenshot URI, or null. */
    val screenshotUri: String?,

    /** Video URI, or null. */
    val videoUri: String?,

    /** Logo artwork URI, or null. */
    val logoUri: String?,
)
