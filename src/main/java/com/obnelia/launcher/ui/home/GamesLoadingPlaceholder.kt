package com.obnelia.launcher.ui.home

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.BoxWithConstraints
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.aspectRatio
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp

/** Slate corner radius. */
private val SLATE_CORNER_RADIUS = 10.dp

/** Spacing used between the row items and between rows of the grid placeholder. */
private val SLATE_SPACING = 12.dp

/** Neutral translucent slate drawn for every in-flight tile. */
private val SLATE_COLOR = Color(0x4D1F2933)

/** Fallback tile aspect when neither the overlay aspect nor the given aspect ratio is available. */
private const val DEFAULT_PLACEHOLDER_ASPECT = 2f / 3f

/** Number of carousel slates and their height relative to the available height. */
private const val CAROUSEL_PLACEHOLDER_COUNT = 5
private const val CAROUSEL_PLACEHOLDER_HEIGHT_FRACTION = 0.6f

/** List placeholder row count and text bar sizing; the bar width is a fraction of the available width. */
private const val LIST_PLACEHOLDER_ROW_COUNT = 8
private const val LIST_PLACEHOLDER_TEXT_BAR_WIDTH_FRACTION = 0.45f
private val LIST_PLACEHOLDER_ROW_HEIGHT = 56.dp
private val LIST_PLACEHOLDER_TEXT_BAR_HEIGHT = 18.dp

/**
 * Picks the placeholder tile aspect: the overlay aspect when overlays are enabled and it is known,
 * otherwise [aspectRatio], otherwise [DEFAULT_PLACEHOLDER_ASPECT].
 */
fun placeholderTileAspect(
	overlayEnabled: Boolean,
	overlayAspectRatio: Float?,
	aspectRatio: Float?,
): Float = when {
	// A known overlay aspect is ignored unless overlays are enabled.
	overlayEnabled && overlayAspectRatio != null -> overlayAspectRatio
	aspectRatio != null -> aspectRatio
	else -> DEFAULT_PLACEHOLDER_ASPECT
}

/**
 * Renders a skeleton of [viewSettings]' selected view mode, filled with identical slates for as
 * many cells as the layout fits. [tileAspect] should normally come from [placeholderTileAspect].
 */
@Composable
fun GamesLoadingPlaceholder(
	viewSettings: HomeViewSettings,
	tileAspect: Float,
	modifier: Modifier = Modifier,
) {
	when (viewSettings.viewMode) {
		GameViewMode.Grid -> GridPlaceholder(
			cardSizeDp = viewSettings.gridConfig.cardSizeDp.dp,
			tileAspect = tileAspect,
			modifier = modifier,
		)
		GameViewMode.Carousel -> CarouselPlaceholder(tileAspect, modifier)
		GameViewMode.List -> ListPlaceholder(tileAspect, modifier)
	}
}

/** Grid of slates with as many columns and rows as fit the available space. */
@Composable
private fun GridPlaceholder(
	cardSizeDp: Dp,
	tileAspect: Float,
	modifier: Modifier = Modifier,
) {
	BoxWithConstraints(
		modifier = modifier.padding(horizontal = HomeLayoutDefaults.screenHorizontalPadding),
	) {
		// Whole cards of cardSizeDp that fit across, never fewer than one, so a width below one
		// card still draws a column. For example, 1000dp / 180dp gives 5 columns.
		val columns = (maxWidth / cardSizeDp).toInt().coerceAtLeast(1)
		// Gaps are taken out before dividing, so the row fills the width exactly. For example,
		// (1000 - 12 * 4) / 5 = 190.4dp per tile.
		val tileWidth = (maxWidth - SLATE_SPACING * (columns - 1)) / columns
		// Height of one row: tile height plus the inter-row gap.
		val rowHeight = tileWidth / tileAspect + SLATE_SPACING
		// One extra row beyond those that fit whole, so a partly visible row fills the bottom
		// edge. For example, 700dp of height with 200dp rows gives 3 + 1 = 4 rows.
		val rows = (maxHeight / rowHeight).toInt() + 1

		Column(
			verticalArrangement = Arrangement.spacedBy(SLATE_SPACING),
			horizontalAlignment = Alignment.Start,
		) {
			repeat(rows) {
				Row(
					horizontalArrangement = Arrangement.spacedBy(SLATE_SPACING),
					verticalAlignment = Alignment.Top,
				) {
					repeat(columns) {
						LoadingSlate(
							modifier = Modifier
								.width(tileWidth)
								.aspectRatio(tileAspect),
						)
					}
				}
			}
		}
	}
}

/** Centered row of slates. */
@Composable
private fun CarouselPlaceholder(
	tileAspect: Float,
	modifier: Modifier = Modifier,
) {
	Row(
		modifier = modifier.fillMaxSize(),
		horizontalArrangement = Arrangement.spacedBy(SLATE_SPACING, Alignment.CenterHorizontally),
		verticalAlignment = Alignment.CenterVertically,
	) {
		// The count is fixed, whatever the width.
		repeat(CAROUSEL_PLACEHOLDER_COUNT) {
			LoadingSlate(
				modifier = Modifier
					.fillMaxHeight(CAROUSEL_PLACEHOLDER_HEIGHT_FRACTION)
					.aspectRatio(tileAspect),
			)
		}
	}
}

/** Rows of a thumbnail slate followed by a text bar slate. */
@Composable
private fun ListPlaceholder(
	tileAspect: Float,
	modifier: Modifier = Modifier,
) {
	Column(
		modifier = modifier
			.fillMaxSize()
			.padding(horizontal = HomeLayoutDefaults.screenHorizontalPadding),
		verticalArrangement = Arrangement.spacedBy(SLATE_SPACING, Alignment.CenterVertically),
		horizontalAlignment = Alignment.Start,
	) {
		repeat(LIST_PLACEHOLDER_ROW_COUNT) {
			Row(
				horizontalArrangement = Arrangement.spacedBy(SLATE_SPACING),
				verticalAlignment = Alignment.CenterVertically,
			) {
				// Thumbnail width follows from the fixed height. For example, 56dp at 2/3 is about
				// 37.3dp.
				LoadingSlate(
					modifier = Modifier
						.height(LIST_PLACEHOLDER_ROW_HEIGHT)
						.aspectRatio(tileAspect),
				)
				LoadingSlate(
					modifier = Modifier
						.height(LIST_PLACEHOLDER_TEXT_BAR_HEIGHT)
						.fillMaxWidth(LIST_PLACEHOLDER_TEXT_BAR_WIDTH_FRACTION),
				)
			}
		}
	}
}

/**
 * Sizing comes only from the caller's modifier; without one the slate takes no space.
 */
@Composable
fun LoadingSlate(modifier: Modifier) {
	Box(
		modifier = modifier
			.clip(RoundedCornerShape(SLATE_CORNER_RADIUS))
			.background(SLATE_COLOR),
	)
}
