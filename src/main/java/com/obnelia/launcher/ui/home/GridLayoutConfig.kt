/*
 * Holds the settings for a grid of game cards as one immutable value, so a change is made by
 * copying it with one field replaced.
 */
package com.obnelia.launcher.ui.home

import com.obnelia.launcher.ui.home.metadata.GameMetadataField
import com.obnelia.launcher.ui.home.metadata.getAllGameMetadataFields

/**
 * If the metadata fields are omitted, getAllGameMetadataFields() runs again at each construction.
 * The pane and title display start off, and cards are 120 dp.
 */
data class GridLayoutConfig(
    val cardSizeDp: Float = 120f,
    val showCardOutline: Boolean = true,
    val animateActiveCard: Boolean = true,
    val detailPaneMode: GridDetailPaneMode = GridDetailPaneMode.Off,
    val paneShowCover: Boolean = true,
    val paneShowScreenshotVideo: Boolean = false,
    val paneShowLogo: Boolean = false,
    val metadataFields: Set<GameMetadataField> = getAllGameMetadataFields(),
    val titleDisplay: GridTitleDisplay = GridTitleDisplay.Off,
)
