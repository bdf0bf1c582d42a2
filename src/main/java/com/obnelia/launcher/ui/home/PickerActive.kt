package com.obnelia.launcher.ui.home

import androidx.compose.ui.graphics.vector.ImageVector
import com.obnelia.launcher.domain.theme.OverlayConfig

/** A display-ready active item plus the route that adjusts it. */
internal data class PickerActive(
    val overlayImageUri: String?,
    val overlayPresetDrawableRes: Int?,
    val overlayMaskUri: String?,
    val overlayMaskDrawableRes: Int?,
    val config: OverlayConfig,
    val coverWindowAspect: Float,
    val title: String,
    val subtitle: String?,
    val gridKey: String?,
    val placeholderIcon: ImageVector? = null,
    val buildAdjustRoute: (() -> OverlayConfigRoute)?,
)
