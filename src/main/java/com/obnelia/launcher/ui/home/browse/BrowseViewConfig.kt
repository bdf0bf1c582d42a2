package com.obnelia.launcher.ui.home.browse

import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.IntSize
import coil.size.Size
import com.obnelia.launcher.ui.home.OutlineViewMode

/**
 * Configuration for a browse view mode: geometry, decode targets and the
 * prefetch window.
 */
data class BrowseViewConfig(
    val viewMode: OutlineViewMode,
    /** Cover decode target for this view mode. */
    val coverDecodeSize: Size,
    val cornerRadius: Dp,
    val referenceCardSize: IntSize,
    val outlineEnabled: Boolean,
    val window: BrowsePrefetchWindowSpec,
    /** Logo decode target; null when the view mode shows no logos. */
    val logoDecodeSize: Size? = null,
    /** Detail-pane decode targets; null when unused. */
    val paneDecodeSize: Size? = null,
    val paneLogoDecodeSize: Size? = null,
    val paneScreenshotDecodeSize: Size? = null,
    /** Grid per-cell card width in dp. */
    val gridCardSizeDp: Float = 120f,
    /** Carousel height ratio. */
    val carouselHeightRatio: Float = 1f,
    /** Total library game count. */
    val totalGameCount: Int = 0,
) {
    /**
     * True when any pane warm family has a decode size in this config
     * (see [PaneWarmFamily.decodeSizeIn]).
     */
    val warmsPane: Boolean
        get() = PaneWarmFamily.entries.any { it.decodeSizeIn(this) != null }
}
