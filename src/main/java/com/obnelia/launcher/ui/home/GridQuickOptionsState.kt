/*
 * Holds one snapshot of the home grid's quick options, covering card size and styling, detail pane
 * mode and contents, metadata fields and title display.
 */
package com.obnelia.launcher.ui.home

import com.obnelia.launcher.ui.home.metadata.GameMetadataField

internal data class GridQuickOptionsState(
    val currentSizeDp: Float,
    val animateActiveCard: Boolean,
    val showCardOutline: Boolean,
    val detailPaneMode: GridDetailPaneMode,
    val lastVisiblePaneSide: GridDetailPaneMode,
    val paneShowCover: Boolean,
    val paneShowScreenshotVideo: Boolean,
    val paneShowLogo: Boolean,
    val metadataFields: Set<GameMetadataField>,
    val titleDisplay: GridTitleDisplay,
) {
    /**
     * Read from detailPaneMode on each access, so it is never stored apart from the mode.
     */
    val paneVisible: Boolean get() = detailPaneMode.isVisible
}
