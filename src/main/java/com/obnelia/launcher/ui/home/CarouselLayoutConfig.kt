package com.obnelia.launcher.ui.home

import com.obnelia.launcher.ui.home.metadata.GameMetadataField
import com.obnelia.launcher.ui.home.slidelayout.SlideScrimStrength

/**
 * Layout-related UI preferences for the carousel home screen.
 */
data class CarouselLayoutConfig(
    val showAchievements: Boolean = false,
    val balancedLogo: Boolean = true,
    val metadataFirst: Boolean = false,
    val verticalAlignment: CarouselVerticalAlignment = CarouselVerticalAlignment.Center,
    val horizontalAlignment: CarouselHorizontalAlignment = CarouselHorizontalAlignment.Center,
    val titlePosition: CarouselTitlePosition = CarouselTitlePosition.Below,
    val nameDisplay: CarouselNameDisplay = CarouselNameDisplay.Title,
    val titleStyle: CarouselTitleStyle = CarouselTitleStyle.Card,
    val metadataFields: Set<GameMetadataField> = emptySet(),
    val showCardOutline: Boolean = true,
    val reverseOrderWhenRightAligned: Boolean = false,
    val basePageSpacing: Float = -80f,
    val translationMultiplier: Float = 2f,
    val heightRatio: Float = 1f,
    val focusScale: Float = 1.5f,
    val titleAnchor: CarouselTitleAnchor = CarouselTitleAnchor.NearCover,
    val titleReadabilityShadingEnabled: Boolean = false,
    val titleReadabilityShadingStrength: SlideScrimStrength = SlideScrimStrength.Strong,
    val animateActiveCard: Boolean = true,
)
