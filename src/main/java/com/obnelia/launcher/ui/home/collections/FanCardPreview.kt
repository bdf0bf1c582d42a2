package com.obnelia.launcher.ui.home.collections

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.BoxWithConstraints
import androidx.compose.foundation.layout.offset
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.graphicsLayer
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.DpSize
import androidx.compose.ui.unit.dp
import coil.compose.AsyncImage
import com.obnelia.launcher.ui.home.GameTile
import kotlin.math.abs

/** Room each fan card keeps on every side for its tilt and parallax. */
val PARALLAX_ALLOWANCE: Dp = 4.dp

/** Cover width over height of the tallest card a fan is sized for (a 2:3 portrait box). */
const val TALLEST_FAN_ASPECT: Float = 2f / 3f

/** Tilt of the outermost card, in degrees. */
private const val FAN_MAX_ROTATION = 8f

/** Rise of the fan's arc. */
private val FAN_ARC_HEIGHT = 4.dp

/**
 * The cover fan of a group of games: up to [computedCardCount] covers spread with
 * [computedOverlapPercent] overlap, tilted outward along a shallow arc, the middle card on top.
 * Without a [cardWidth] the fan fits itself into the space it is given. A game without a cover
 * shows its title on a plain card; [showTextOverlay] writes the titles over every card.
 * [animateMedia] is accepted for the callers' sake; covers are drawn still.
 */
@Composable
fun FanCardPreview(
    games: List<GameTile>,
    modifier: Modifier = Modifier,
    cardWidth: Dp? = null,
    highlighted: Boolean = false,
    showTextOverlay: Boolean = false,
    animateMedia: Boolean = true,
    firstCardFlat: Boolean = false,
    classicLayout: Boolean = false,
    verticalAlignment: FanVerticalAlignment? = null,
    computedCardCount: Int = 5,
    computedOverlapPercent: Float = 0.6f,
    scaleX: Float = 1f,
    scaleY: Float = 1f,
) {
    val alignment = verticalAlignment ?: FanVerticalAlignment.Center
    BoxWithConstraints(
        modifier = modifier.graphicsLayer {
            this.scaleX = scaleX
            this.scaleY = scaleY
        },
        contentAlignment = FanPreviewGeometry.anchorOf(alignment),
    ) {
        // A fixed width draws the given count; otherwise the fan is fitted into the box.
        val fit = if (cardWidth != null) {
            FanPreviewGeometry.FanFit(cardWidth, computedOverlapPercent, computedCardCount)
        } else {
            FanPreviewGeometry.fitToBox(
                box = DpSize(maxWidth, maxHeight),
                maxCards = computedCardCount,
                arcHeight = FAN_ARC_HEIGHT,
                maxRotation = FAN_MAX_ROTATION,
                defaultOverlapPercent = computedOverlapPercent,
            )
        }
        val shown = games.take(fit.cardCount.coerceAtLeast(0))
        if (shown.isEmpty() || fit.cardWidth <= 0.dp) return@BoxWithConstraints
        val cardHeight = fit.cardWidth / TALLEST_FAN_ASPECT
        val step = fit.cardWidth * (1f - fit.overlapPercent)
        val middle = (shown.size - 1) / 2f
        // Outer cards first, so the middle card is drawn on top.
        val order = shown.indices.sortedByDescending { abs(it - middle) }
        for (index in order) {
            val game = shown[index]
            val distance = index - middle
            val flat = shown.size == 1 || (firstCardFlat && index == 0)
            val rotation = if (flat || middle == 0f) 0f else FAN_MAX_ROTATION * distance / middle
            val arcOffset = if (middle == 0f) 0.dp else FAN_ARC_HEIGHT * (abs(distance) / middle)
            val shape = RoundedCornerShape(if (classicLayout) 6.dp else 8.dp)
            Box(
                modifier = Modifier
                    .offset(
                        x = step * distance,
                        y = FanPreviewGeometry.cardVerticalOffset(
                            alignment = alignment,
                            cardWidth = fit.cardWidth,
                            cardHeight = cardHeight,
                            arcOffset = arcOffset,
                            arcHeight = FAN_ARC_HEIGHT,
                            rotation = rotation,
                        ),
                    )
                    .size(fit.cardWidth, cardHeight)
                    .graphicsLayer {
                        rotationZ = rotation
                        transformOrigin = androidx.compose.ui.graphics.TransformOrigin(0.5f, 1f)
                    }
                    .clip(shape)
                    .background(MaterialTheme.colorScheme.surfaceVariant)
                    .then(
                        if (highlighted) {
                            Modifier.border(2.dp, MaterialTheme.colorScheme.primary, shape)
                        } else {
                            Modifier
                        },
                    ),
                contentAlignment = Alignment.Center,
            ) {
                val cover = game.coverArtUri?.takeIf { it.isNotBlank() }
                if (cover != null) {
                    AsyncImage(
                        model = cover,
                        contentDescription = game.title,
                        contentScale = ContentScale.Crop,
                        modifier = Modifier.size(fit.cardWidth, cardHeight),
                    )
                }
                if (cover == null || showTextOverlay) {
                    Text(
                        text = game.title,
                        color = if (cover == null) MaterialTheme.colorScheme.onSurfaceVariant else Color.White,
                        style = MaterialTheme.typography.labelSmall,
                        textAlign = TextAlign.Center,
                        maxLines = 3,
                        overflow = TextOverflow.Ellipsis,
                        modifier = Modifier.padding(4.dp),
                    )
                }
            }
        }
    }
}
