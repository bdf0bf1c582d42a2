package com.obnelia.launcher.ui.home.slidelayout

import androidx.compose.runtime.Composable
import androidx.compose.runtime.ReadOnlyComposable
import androidx.compose.runtime.remember
import androidx.compose.ui.res.dimensionResource
import androidx.compose.ui.unit.DpSize

import com.obnelia.launcher.R
import com.obnelia.launcher.ui.home.LastPlayedCardParts

/**
 * The reference [SlideElementSizeTable] built from the dimension resources.
 */
@Composable
@ReadOnlyComposable
fun slideElementSizeTable(): SlideElementSizeTable =
    SlideElementSizeTable(
        // The last-played card sized by its own padded content.
        DpSize(
            dimensionResource(R.dimen.platform_browser_last_played_card_width),
            dimensionResource(R.dimen.platform_browser_last_played_cover_height) +
                dimensionResource(R.dimen.platform_browser_last_played_card_padding) * 2,
        ),
        // Minimum last-played width: minimum padding, the smallest portrait cover at the
        // cover's aspect ratio, cover/title spacing, the title floor and the play chip.
        LastPlayedCardParts.minPadding * 2 +
            dimensionResource(R.dimen.slide_layout_element_last_played_portrait_min_cover_height) *
            (
                dimensionResource(R.dimen.platform_browser_last_played_cover_width) /
                    dimensionResource(R.dimen.platform_browser_last_played_cover_height)
                ) +
            dimensionResource(R.dimen.platform_browser_last_played_spacing) * 2 +
            dimensionResource(R.dimen.slide_layout_element_last_played_title_min_width) +
            dimensionResource(R.dimen.slide_layout_element_last_played_play_chip_width),
        // Collapsed last-played width: the padded play chip.
        dimensionResource(R.dimen.platform_browser_last_played_card_padding) * 2 +
            dimensionResource(R.dimen.slide_layout_element_last_played_play_chip_width),
        // Collapsed last-played height: padded smallest cover, row spacing and the play chip.
        dimensionResource(R.dimen.platform_browser_last_played_card_padding) * 2 +
            dimensionResource(R.dimen.slide_layout_element_last_played_portrait_min_cover_height) +
            dimensionResource(R.dimen.platform_browser_info_row_spacing) +
            dimensionResource(R.dimen.slide_layout_element_last_played_play_chip_height),
        dimensionResource(R.dimen.platform_browser_preview_card_width),
        dimensionResource(R.dimen.slide_layout_element_covers_arc),
        dimensionResource(R.dimen.platform_browser_logo_max_width)
            .let { w -> DpSize(w, dimensionResource(R.dimen.platform_browser_logo_max_height)) },
        dimensionResource(R.dimen.platform_browser_logo_expanded_max_width)
            .let { w -> DpSize(w, dimensionResource(R.dimen.platform_browser_logo_expanded_max_height)) },
        // The bounds of the name element.
        DpSize(
            dimensionResource(R.dimen.slide_layout_element_name_width),
            dimensionResource(R.dimen.slide_layout_element_name_height),
        ),
    )

/**
 * The reference [SlideCanvasMetrics], recomputed only when the canvas size, the
 * size table or the insets change.
 */
@Composable
fun rememberSlideCanvasMetrics(size: DpSize): SlideCanvasMetrics {
    // Read fresh on every composition. As a read-only composable it stores nothing itself, so the
    // remember below is what keeps the metrics from being rebuilt each time.
    val table = slideElementSizeTable()
    // Also rebuilt from resources each composition, so a configuration change that alters the
    // padding or corner radius reaches the remember key.
    val insets = slideCanvasInsets()
    // remember compares keys with equals. SlideCanvasMetrics.of runs again only when the size,
    // table or insets differ from the previous composition; otherwise the stored metrics are
    // returned.
    return remember(size, table, insets) { SlideCanvasMetrics.of(size, table, insets) }
}

/**
 * The reference grid insets, built from the card content padding and the canvas
 * card corner radius.
 */
@Composable
@ReadOnlyComposable
fun slideCanvasInsets(): SlideCanvasInsets =
    SlideCanvasInsets.fromClassicPadding(
        dimensionResource(R.dimen.platform_browser_card_content_padding_horizontal),
        dimensionResource(R.dimen.platform_browser_card_content_padding_vertical),
        dimensionResource(R.dimen.slide_layout_canvas_card_corner_radius),
    )
