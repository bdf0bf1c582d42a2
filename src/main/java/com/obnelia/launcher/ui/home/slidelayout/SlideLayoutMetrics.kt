package com.obnelia.launcher.ui.home.slidelayout

import androidx.compose.material3.MaterialTheme
import androidx.compose.runtime.Composable
import androidx.compose.runtime.ReadOnlyComposable
import androidx.compose.ui.res.dimensionResource
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp

import com.obnelia.launcher.R

/**
 * Maps slide layout zone preferences to the runtime's dimensions.
 */
internal object SlideLayoutMetrics {

    // Width fractions for the image fill targets.
    private const val FILL_WIDTH_FRACTION_MEDIUM = 0.56f
    /**
     * Picked by imageForegroundFill: LARGE when expanded, MEDIUM otherwise.
     */
    private const val FILL_WIDTH_FRACTION_LARGE = 0.72f

    /** Resolve a zone's gap with the runtime's own spacing mapping. */
    @Composable
    @ReadOnlyComposable
    fun gap(gap: SlideGap, fallback: SlideGap): Dp =
        when (if (gap == SlideGap.Auto) fallback else gap) {
            // Auto is an inheritance sentinel, not a size: a caller that forgets to resolve it gets
            // none. None is by definition no space.
            SlideGap.Auto, SlideGap.None -> 0.dp
            // With gap Auto the fallback is used, so gap(Auto, Tight) gives the info-row spacing;
            // if the fallback is Auto too, the result is 0.dp.
            SlideGap.Tight -> dimensionResource(R.dimen.platform_browser_info_row_spacing)
            // Tight and Loose both read platform browser dimens, so editing those resources
            // changes slide gaps as well.
            SlideGap.Loose -> dimensionResource(R.dimen.platform_browser_preview_content_spacing)
        }

    /**
     * The zone's inner padding — the runtime's own pair.
     */
    @Composable
    @ReadOnlyComposable
    fun inset(inset: SlideInset): ZoneInset =
        when (inset) {
            // Auto takes the card content padding, with horizontal and vertical read from separate
            // dimens.
            SlideInset.Auto -> ZoneInset(
                horizontal = dimensionResource(
                    R.dimen.platform_browser_card_content_padding_horizontal,
                ),
                vertical = dimensionResource(R.dimen.platform_browser_card_content_padding_vertical),
            )
            // None is by definition no inset.
            SlideInset.None -> ZoneInset(0.dp, 0.dp)
        }

    /** Resolve the image bounds. */
    @Composable
    fun imageForegroundSize(expanded: Boolean): ImageForegroundSize =
        if (expanded) {
            // Expanded swaps both logo caps for the expanded dimens.
            ImageForegroundSize(
                maxWidth = dimensionResource(R.dimen.platform_browser_logo_expanded_max_width),
                maxHeight = dimensionResource(R.dimen.platform_browser_logo_expanded_max_height),
            )
        } else {
            ImageForegroundSize(
                maxWidth = dimensionResource(R.dimen.platform_browser_logo_max_width),
                maxHeight = dimensionResource(R.dimen.platform_browser_logo_max_height),
            )
        }

    /** Resolve the image fill target. */
    @Composable
    fun imageForegroundFill(expanded: Boolean): ImageForegroundFill =
        if (expanded) {
            // Width is a fraction while height is an absolute dp; the expanded case uses 0.72
            // against 0.56.
            ImageForegroundFill(
                widthFraction = FILL_WIDTH_FRACTION_LARGE,
                height = dimensionResource(R.dimen.slide_layout_foreground_fill_large_height),
            )
        } else {
            ImageForegroundFill(
                widthFraction = FILL_WIDTH_FRACTION_MEDIUM,
                height = dimensionResource(R.dimen.slide_layout_foreground_fill_medium_height),
            )
        }

    /** The title's text style. */
    @Composable
    fun titleStyle(): TextStyle = MaterialTheme.typography.displayLarge

    /** The preview tray's bounds. */
    @Composable
    fun previewSize(): PreviewSize =
        PreviewSize(
            maxHeight = dimensionResource(R.dimen.platform_browser_preview_area_height),
            cardWidth = dimensionResource(R.dimen.platform_browser_preview_card_width),
        )

    /** The image bounds. */
    data class ImageForegroundSize(
        val maxWidth: Dp,
        val maxHeight: Dp,
    )

    /** The image fill target. */
    data class ImageForegroundFill(
        val widthFraction: Float,
        val height: Dp,
    )

    /** A zone's inner padding. */
    data class ZoneInset(
        val horizontal: Dp,
        val vertical: Dp,
    )

    /** The preview tray's bounds. */
    data class PreviewSize(
        val maxHeight: Dp,
        val cardWidth: Dp,
    )
}
