/*
 * Declares the grid-view settings callbacks as function-typed properties, so an implementer
 * supplies one lambda per setting and each lambda receives the newly chosen value and returns
 * Unit.
 */
package com.obnelia.launcher.ui.home.settings.sections

import com.obnelia.launcher.ui.home.GridDetailPaneMode
import com.obnelia.launcher.ui.home.GridTitleDisplay
import com.obnelia.launcher.ui.home.metadata.GameMetadataField

/** Callback surface for GRID view settings. */
interface AppearanceGridViewCallbacks {
    val onGridDetailPaneModeChanged: (GridDetailPaneMode) -> Unit
    val onGridPaneShowCoverChanged: (Boolean) -> Unit
    val onGridPaneShowLogoChanged: (Boolean) -> Unit
    val onGridPaneShowScreenshotVideoChanged: (Boolean) -> Unit
    val onGridCardSizeChanged: (Float) -> Unit
    val onGridTitleDisplayChanged: (GridTitleDisplay) -> Unit
    /**
     * Receives the full chosen selection as a Set, so each metadata field can appear at most once.
     */
    val onGridMetadataFieldsChanged: (Set<GameMetadataField>) -> Unit
    val onGridAnimateActiveCardChanged: (Boolean) -> Unit
    val onGridShowCardOutlineChanged: (Boolean) -> Unit
}
