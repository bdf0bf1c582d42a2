/*
 * Draws a translucent card that shows the platform count, the game total and up to two storage
 * volumes, in one of three presentations. SystemStatsWidget gathers the storage volumes that are
 * present. It then asks buildSystemStatsWidgetLayout for a layout that depends on the measured
 * constraints, the volume count and the slot size. Three tinted background layers sit under one
 * padded column. The layout's presentation picks which section composable fills that column, and
 * the layout's padding, spacing, density and centering values shape everything around it.
 */
package com.obnelia.launcher.ui.secondary.widgets

import androidx.compose.foundation.background
import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.BoxWithConstraints
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.blur
import androidx.compose.ui.draw.BlurredEdgeTreatment
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp

import com.obnelia.launcher.R
import com.obnelia.launcher.managers.SystemStatsWidgetUiState
import com.obnelia.launcher.ui.secondary.widgets.board.systemstats.SystemStatsWidgetPresentation
import com.obnelia.launcher.ui.secondary.widgets.board.systemstats.ShowcaseMetricsSection
import com.obnelia.launcher.ui.secondary.widgets.board.systemstats.ShowcaseStorageVolumeBlock
import com.obnelia.launcher.ui.secondary.widgets.board.systemstats.storageTextStyle
import com.obnelia.launcher.ui.secondary.widgets.board.systemstats.WideBannerStatsSection
import com.obnelia.launcher.ui.secondary.widgets.board.systemstats.GridCellStatsSection
import com.obnelia.launcher.ui.secondary.widgets.board.systemstats.buildSystemStatsWidgetLayout

/**
 * Opacity of the 1dp white outline that the Surface draws around the card, so the edge shows
 * faintly against any wallpaper.
 */
private const val SYSTEM_STATS_WIDGET_BORDER_ALPHA = 0.18f

/**
 * Defined once so the Surface clips its content and draws its border along the same 24dp corners.
 */
private val SystemStatsWidgetBackgroundShape = RoundedCornerShape(24.dp)

/**
 * Internal rather than private, so code elsewhere in the module can use the same blur radius; in
 * this file it blurs only the middle background layer.
 */
internal val SystemStatsWidgetGlassBlurRadius = 24.dp

@Composable
fun SystemStatsWidget(
    uiState: SystemStatsWidgetUiState,
    slotSize: ExternalWidgetBoardSlotSize,
    modifier: Modifier = Modifier,
) {
    // Absent volumes are dropped, so the list has zero, one or two entries, with internal storage
    // before external. For example, with no external storage the size is 1, and that count feeds
    // the layout and the FullPanel storage branch.
    val storageVolumes = listOfNotNull(
        uiState.internalStorage,
        uiState.externalStorage,
    )

    BoxWithConstraints(modifier = modifier.fillMaxSize()) {
        // Rebuilt only when the constraints, the volume count or the slot size change. Changes to
        // volume contents, such as free space, keep the cached layout, because the builder
        // receives only the count.
        val layout = remember(
            maxWidth,
            maxHeight,
            storageVolumes.size,
            slotSize,
        ) {
            buildSystemStatsWidgetLayout(
                maxWidth = maxWidth,
                maxHeight = maxHeight,
                storageVolumeCount = storageVolumes.size,
                slotSize = slotSize,
            )
        }
        val widgetShape = SystemStatsWidgetBackgroundShape

        // The transparent fill leaves the look to the layered boxes below, while the Surface still
        // clips them to the rounded shape and draws the outline.
        Surface(
            modifier = Modifier.fillMaxSize(),
            shape = widgetShape,
            color = Color.Transparent,
            border = BorderStroke(
                width = 1.dp,
                color = Color.White.copy(
                    alpha = SYSTEM_STATS_WIDGET_BORDER_ALPHA,
                ),
            ),
        ) {
            // The three layers use matchParentSize and do not affect sizing. The column fills the
            // width but not the height, so Center only moves it vertically when it is shorter than
            // the card.
            Box(
                modifier = Modifier.fillMaxSize(),
                contentAlignment = when {
                    layout.centerContent -> Alignment.Center
                    else -> Alignment.TopStart
                },
            ) {
                // Bottom layer: a flat 16% wash of the theme surface color that gives the card a
                // base tint.
                Box(
                    modifier = Modifier
                        .matchParentSize()
                        .background(
                            color = MaterialTheme.colorScheme.surface.copy(alpha = 0.16f),
                        ),
                )
                // The blur comes before the background in the chain, so the diagonal gradient
                // itself is softened. Unbounded edges let the blur spread past the box instead of
                // fading at a rectangle, and the Surface shape still clips the result. The
                // gradient runs from the top-left to the bottom-right by default.
                Box(
                    modifier = Modifier
                        .matchParentSize()
                        .blur(
                            radius = SystemStatsWidgetGlassBlurRadius,
                            edgeTreatment = BlurredEdgeTreatment.Unbounded,
                        )
                        .background(
                            brush = Brush.linearGradient(
                                colors = listOf(
                                    Color.White.copy(alpha = 0.14f),
                                    MaterialTheme.colorScheme.surfaceVariant.copy(alpha = 0.22f),
                                    MaterialTheme.colorScheme.surface.copy(alpha = 0.14f),
                                ),
                            ),
                        ),
                )
                // Top layer: a vertical sheen, lighter at the top and slightly darker at the
                // bottom, drawn last so it sits above the blurred gradient.
                Box(
                    modifier = Modifier
                        .matchParentSize()
                        .background(
                            brush = Brush.verticalGradient(
                                colors = listOf(
                                    Color.White.copy(alpha = 0.08f),
                                    Color.White.copy(alpha = 0.03f),
                                    Color.Black.copy(alpha = 0.06f),
                                ),
                            ),
                        ),
                )
                // FullPanel uses fixed insets of 18dp horizontal and 16dp vertical. The other two
                // presentations use the layout's computed outerPadding on both axes.
                val contentHorizontalPadding = when (layout.presentation) {
                    SystemStatsWidgetPresentation.WideBanner -> layout.outerPadding
                    SystemStatsWidgetPresentation.FullPanel -> 18.dp
                    SystemStatsWidgetPresentation.GridCell -> layout.outerPadding
                }
                val contentVerticalPadding = when (layout.presentation) {
                    SystemStatsWidgetPresentation.WideBanner -> layout.outerPadding
                    SystemStatsWidgetPresentation.FullPanel -> 16.dp
                    SystemStatsWidgetPresentation.GridCell -> layout.outerPadding
                }

                // The spacing from the layout sits between direct children. It matters most in
                // FullPanel, which places the metrics and the storage area as separate children.
                Column(
                    modifier = Modifier
                        .fillMaxWidth()
                        .padding(
                            horizontal = contentHorizontalPadding,
                            vertical = contentVerticalPadding,
                        ),
                    verticalArrangement = Arrangement.spacedBy(layout.sectionSpacing),
                    horizontalAlignment = Alignment.Start,
                ) {
                    // Covers all three presentations with no else branch, so a new presentation
                    // value will not compile until it is handled here and in both padding choices
                    // above.
                    when (layout.presentation) {
                        SystemStatsWidgetPresentation.WideBanner -> {
                            WideBannerStatsSection(
                                platformCount = uiState.platformCount,
                                totalGames = uiState.totalGames,
                                storageVolumes = storageVolumes,
                                layout = layout,
                                modifier = Modifier.fillMaxWidth(),
                            )
                        }

                        // GridCell receives fillMaxSize, while WideBanner receives only
                        // fillMaxWidth. Inside a column with no fixed height, the grid section's
                        // height still comes from its own content.
                        SystemStatsWidgetPresentation.GridCell -> {
                            GridCellStatsSection(
                                platformCount = uiState.platformCount,
                                totalGames = uiState.totalGames,
                                storageVolumes = storageVolumes,
                                layout = layout,
                                modifier = Modifier.fillMaxSize(),
                            )
                        }

                        SystemStatsWidgetPresentation.FullPanel -> {
                            // Only this branch draws the metrics and the storage separately,
                            // passing the layout's density for text sizing.
                            ShowcaseMetricsSection(
                                platformCount = uiState.platformCount,
                                totalGames = uiState.totalGames,
                                density = layout.density,
                            )
                            // Empty only when both volumes were null. A localized message then
                            // takes the storage slot, limited to two lines with an ellipsis.
                            if (storageVolumes.isEmpty()) {
                                Text(
                                    text = stringResource(
                                        R.string.system_stats_widget_storage_unavailable,
                                    ),
                                    style = storageTextStyle(layout.density),
                                    color = MaterialTheme.colorScheme.onSurfaceVariant,
                                    maxLines = 2,
                                    overflow = TextOverflow.Ellipsis,
                                )
                            } else {
                                // The nested column repeats sectionSpacing between volume blocks
                                // and draws one full-width block per volume, internal first.
                                Column(
                                    verticalArrangement = Arrangement.spacedBy(layout.sectionSpacing),
                                    horizontalAlignment = Alignment.Start,
                                ) {
                                    storageVolumes.forEach { volume ->
                                        ShowcaseStorageVolumeBlock(
                                            volume = volume,
                                            density = layout.density,
                                            modifier = Modifier.fillMaxWidth(),
                                        )
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }
    }
}
