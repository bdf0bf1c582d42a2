package com.obnelia.launcher.ui.home

import com.obnelia.launcher.ui.home.metadata.GameMetadataField
import com.obnelia.launcher.ui.home.slidelayout.SlideScrimStrength

/**
 * Snapshot of the carousel settings offered as quick options.
 */
internal data class CarouselQuickOptionsState(
    val showAchievements: Boolean,
    val balancedLogo: Boolean,
    val metadataFirst: Boolean,
    val currentRatio: Float,
    val focusScale: Float,
    val titleAnchor: CarouselTitleAnchor,
    val titlePosition: CarouselTitlePosition,
    val nameDisplay: CarouselNameDisplay,
    val titleStyle: CarouselTitleStyle,
    val verticalAlignment: CarouselVerticalAlignment,
    val horizontalAlignment: CarouselHorizontalAlignment,
    val reverseOrder: Boolean,
    val animateActiveCard: Boolean,
    val metadataFields: Set<GameMetadataField>,
    val showCardOutline: Boolean,
    val titleReadabilityShadingEnabled: Boolean,
    val titleReadabilityShadingStrength: SlideScrimStrength,
)
