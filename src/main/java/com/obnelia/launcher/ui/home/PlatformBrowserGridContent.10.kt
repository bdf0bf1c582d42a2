package com.obnelia.launcher.ui.home

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.BoxScope
import androidx.compose.foundation.layout.BoxWithConstraints
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.obnelia.launcher.ui.designsystem.style.launcherTitleTextShadow

@Composable
fun BoxScope.PlatformGridCardTitleText(
    platformId: String,
    platformName: String,
    platformInternalName: String,
    columns: Int,
    centered: Boolean,
) {
    val fallbackIcon = if (shouldShowPlatformGridFallbackIcons(columns)) {
        systemCollectionFallbackIcon(platformId, platformName, platformInternalName)
    } else null
    BoxWithConstraints(modifier = Modifier.matchParentSize()) {
        val fontSize = platformGridTitleFontSizeSp(maxWidth.value, maxHeight.value)
        val maxLines = platformGridTitleMaxLinesForSize(maxWidth.value, maxHeight.value)
        // The line height is 1.2 × the font size, so 20sp text gets 24sp lines.
        val titleTextStyle = MaterialTheme.typography.titleLarge.copy(
            fontSize = fontSize.sp,
            shadow = launcherTitleTextShadow,
            lineHeight = (fontSize * 1.2f).sp,
        )
        val titleAlignment = if (centered) Alignment.Center else Alignment.BottomStart
        if (fallbackIcon == null) {
            Text(
                text = platformName,
                modifier = Modifier
                    .align(titleAlignment)
                    .padding(12.dp),
                color = Color.White,
                textAlign = if (centered) TextAlign.Center else TextAlign.Start,
                overflow = TextOverflow.Ellipsis,
                maxLines = maxLines,
                style = titleTextStyle,
            )
        } else {
            // The icon tracks the title size, with the sp value reused as dp. A 20sp title gives a
            // 23dp icon.
            val iconSize = (fontSize * 1.15f).dp
            Row(
                modifier = Modifier
                    .align(titleAlignment)
                    .padding(12.dp),
                horizontalArrangement = Arrangement.spacedBy(6.dp),
                verticalAlignment = Alignment.CenterVertically,
            ) {
                when (fallbackIcon) {
                    is PlatformFallbackIcon.Vector -> Icon(
                        imageVector = fallbackIcon.imageVector,
                        contentDescription = null,
                        modifier = Modifier.size(iconSize),
                        tint = Color.White,
                    )
                    is PlatformFallbackIcon.Drawable -> Icon(
                        painter = painterResource(fallbackIcon.resourceId),
                        contentDescription = null,
                        modifier = Modifier.size(iconSize),
                        tint = Color.White,
                    )
                }
                // In this branch, centering moves only the row. The text itself has no alignment
                // set.
                Text(
                    text = platformName,
                    color = Color.White,
                    overflow = TextOverflow.Ellipsis,
                    maxLines = maxLines,
                    style = titleTextStyle,
                )
            }
        }
    }
}

/**
 * The stored column count is clamped to the range allowed for the card shape and orientation.
 */
internal fun effectivePlatformGridColumns(gridConfig: PlatformBrowserGridConfig): Int =
    gridConfig.columnsPerRow.coerceIn(
        HomeLayoutDefaults.platformGridCountRange(
            gridConfig.cardShape,
            gridConfig.gridOrientation,
        ),
    )

internal fun platformGridWobbleDegrees(
    columns: Int,
    cardShape: PlatformGridCardShape = PlatformGridCardShape.Landscape,
): Float {
    val base = when {
        columns <= 2 -> 1.2f
        columns == 3 -> 1.7f
        else -> 1.9f
    }
    // Square cards with few columns wobble much less. 2 columns gives 1.2 × 0.35 = 0.42°, and 4
    // columns gives 1.9 × 0.9 = 1.71°.
    return when (cardShape) {
        PlatformGridCardShape.Square -> when {
            columns <= 3 -> base * 0.35f
            columns == 4 -> base * 0.9f
            else -> base
        }
        PlatformGridCardShape.Landscape, PlatformGridCardShape.Vertical -> base
    }
}

/**
 * @param elapsedMs elapsed time in milliseconds since the previous move.
 * @param indexDistance distance between previous and new item indices.
 * @param columns column count for the active layout; clamped to at least 1.
 * @param rowDistance number of rows between previous and new item.
 */
internal fun platformGridScrollMode(
    elapsedMs: Long,
    indexDistance: Int,
    columns: Int,
    rowDistance: Int,
): PlatformGridScrollMode {
    // Clamping to 1 keeps the index range non-empty when columns is 0 or negative.
    val cols = columns.coerceAtLeast(1)
    // A same-row run requires a delivery gap in [0, 90) ms and a move of 1 to cols items. With 4
    // columns, 3 items after 50 ms qualifies; 5 items or 90 ms does not.
    val instantSameRowRun = 0 <= elapsedMs && elapsedMs < PlatformGridScrollInlineMaxDeliveryGapMs &&
        1 <= indexDistance && indexDistance <= cols
    // Long jumps also scroll inline: at least 3 rows and more than one row's worth of indices.
    val inline =
        instantSameRowRun ||
            (rowDistance >= 3 && indexDistance > cols)
    return PlatformGridScrollMode(instantSameRowRun, inline)
}

private const val PlatformGridScrollInlineMaxDeliveryGapMs = 90L
