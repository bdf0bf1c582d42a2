/*
 * Bundles the handlers for the carousel's quick options into one value, so a caller passes a
 * single object rather than seventeen separate lambdas.
 */
package com.obnelia.launcher.ui.home

import com.obnelia.launcher.ui.home.metadata.GameMetadataField
import com.obnelia.launcher.ui.home.slidelayout.SlideScrimStrength

/**
 * Each handler receives the new value of one option. The Float ones get raw numbers with no range
 * check here, and metadata fields arrive as a whole Set rather than single toggles. Because
 * function values generally compare by identity, two instances are equal only when they share the
 * same lambda objects.
 */
internal data class CarouselQuickOptionsCallbacks(
    val onShowAchievementsChanged: (Boolean) -> Unit,
    val onBalancedLogoChanged: (Boolean) -> Unit,
    val onMetadataFirstChanged: (Boolean) -> Unit,
    val onRatioChanged: (Float) -> Unit,
    val onFocusScaleChanged: (Float) -> Unit,
    val onTitleAnchorChanged: (CarouselTitleAnchor) -> Unit,
    val onTitlePositionChanged: (CarouselTitlePosition) -> Unit,
    val onNameDisplayChanged: (CarouselNameDisplay) -> Unit,
    val onTitleStyleChanged: (CarouselTitleStyle) -> Unit,
    val onVerticalAlignmentChanged: (CarouselVerticalAlignment) -> Unit,
    val onHorizontalAlignmentChanged: (CarouselHorizontalAlignment) -> Unit,
    val onReverseOrderChanged: (Boolean) -> Unit,
    val onAnimateActiveCardChanged: (Boolean) -> Unit,
    val onMetadataFieldsChanged: (Set<GameMetadataField>) -> Unit,
    val onShowCardOutlineChanged: (Boolean) -> Unit,
    val onTitleReadabilityShadingEnabledChanged: (Boolean) -> Unit,
    val onTitleReadabilityShadingStrengthChanged: (SlideScrimStrength) -> Unit
)
