package com.obnelia.launcher.ui.home

import com.obnelia.launcher.ui.home.metadata.GameMetadataField
import com.obnelia.launcher.ui.home.slidelayout.SlideScrimStrength

/**
 * Groups the quick-options setter callbacks so they can be passed around as one value.
 */
internal data class ListQuickOptionsCallbacks(
    val onAnimateActiveCardChanged: (Boolean) -> Unit,
    val onShowCoverArtChanged: (Boolean) -> Unit,
    val onShowScreenshotVideoChanged: (Boolean) -> Unit,
    val onShowLogoChanged: (Boolean) -> Unit,
    val onMetadataFieldsChanged: (Set<GameMetadataField>) -> Unit,
    val onShowCardOutlineChanged: (Boolean) -> Unit,
    val onTitleReadabilityShadingEnabledChanged: (Boolean) -> Unit,
    val onTitleReadabilityShadingStrengthChanged: (SlideScrimStrength) -> Unit,
    val onCoverSideChanged: (ListCoverSide) -> Unit,
    val onPaneWidthChanged: (ListPaneWidth) -> Unit,
    val onNameDisplayChanged: (ListNameDisplay) -> Unit,
)
