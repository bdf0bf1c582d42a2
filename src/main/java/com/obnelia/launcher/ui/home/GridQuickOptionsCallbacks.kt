/*
 * Groups the handlers for changing the grid settings, one for each GridLayoutConfig property, each
 * taking the new value in that property's type.
 */
package com.obnelia.launcher.ui.home

import com.obnelia.launcher.ui.home.metadata.GameMetadataField

/**
 * Data class equality compares these lambdas by reference, so building fresh lambdas gives an
 * unequal instance.
 */
internal data class GridQuickOptionsCallbacks(
    val onSizeChanged: (Float) -> Unit,
    val onAnimateActiveCardChanged: (Boolean) -> Unit,
    val onShowCardOutlineChanged: (Boolean) -> Unit,
    val onDetailPaneModeChanged: (GridDetailPaneMode) -> Unit,
    val onPaneShowCoverChanged: (Boolean) -> Unit,
    val onPaneShowScreenshotVideoChanged: (Boolean) -> Unit,
    val onPaneShowLogoChanged: (Boolean) -> Unit,
    val onMetadataFieldsChanged: (Set<GameMetadataField>) -> Unit,
    val onTitleDisplayChanged: (GridTitleDisplay) -> Unit,
)
