package com.obnelia.launcher.ui.home

import com.obnelia.launcher.ui.home.metadata.GameMetadataField
import com.obnelia.launcher.ui.home.slidelayout.SlideScrimStrength

/**
 * Layout options for the list view.
 */
data class ListLayoutConfig(
    val animateActiveCard: Boolean = true,
    val showCoverArt: Boolean = true,
    /** The active game's screenshot-video layer. */
    val showScreenshotVideo: Boolean = false,
    /** The active game's logo layer. */
    val showLogo: Boolean = false,
    /** The metadata fields shown. Empty = none. */
    val metadataFields: Set<GameMetadataField> = emptySet(),
    val showCardOutline: Boolean = true,
    /** Title readability shading toggle + strength. */
    val titleReadabilityShadingEnabled: Boolean = false,
    val titleReadabilityShadingStrength: SlideScrimStrength = SlideScrimStrength.Strong,
    /** Which screen side the cover docks on. */
    val coverSide: ListCoverSide = ListCoverSide.Right,
    /** Tile-name style. */
    val nameDisplay: ListNameDisplay = ListNameDisplay.Title,
    /** The pane width. */
    val paneWidth: ListPaneWidth = ListPaneWidth.Half,
)
