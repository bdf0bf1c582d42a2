package com.obnelia.launcher.ui.home.background

import androidx.compose.foundation.Canvas
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.MaterialTheme
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.blur
import androidx.compose.ui.draw.clip
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.graphicsLayer
import androidx.compose.ui.graphics.luminance
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.unit.dp
import androidx.compose.ui.zIndex
import coil.compose.AsyncImage
import coil.request.CachePolicy
import coil.request.ImageRequest
import com.obnelia.launcher.ui.home.HomeLayoutDefaults
import kotlin.random.Random

private const val COVER_CANDIDATE_INITIAL_SAMPLES = 14
private const val COVER_CANDIDATE_RESPAWN_SAMPLES = 14

private val FLOATING_COVER_INITIAL_Y_RANGE = 0f..1f
/**
 * Respawns start above the visible top, so cards drift in from above instead of popping up on
 * screen.
 */
private val FLOATING_COVER_RESPAWN_Y_RANGE = -0.45f..-0.08f

@Composable
private fun FloatingCoverDotGrid(
    modifier: Modifier = Modifier,
) {
    val dotColor = if (MaterialTheme.colorScheme.background.luminance() > 0.55f) {
        Color.Black.copy(alpha = 0.16f)
    } else {
        Color.White.copy(alpha = 0.16f)
    }
    val density = LocalDensity.current
    val dotSpacingPx = with(density) { 32.dp.toPx() }
    val dotRadiusPx = with(density) { 1.5.dp.toPx() }
    Canvas(modifier = modifier.fillMaxSize()) {
        var y = 0f
        // Drawing runs one spacing past each edge, so the grid reaches the border even when the
        // size is not a multiple of 32 dp.
        while (y <= size.height + dotSpacingPx) {
            var x = 0f
            while (x <= size.width + dotSpacingPx) {
                drawCircle(
                    color = dotColor,
                    radius = dotRadiusPx,
                    center = Offset(x, y),
                )
                x += dotSpacingPx
            }
            y += dotSpacingPx
        }
    }
}

@Composable
private fun FloatingCoverCardImage(
    card: FloatingCoverCard,
    areaWidth: Float,
    areaHeight: Float,
    scale: Float,
    onLoadingChange: (Boolean) -> Unit,
    onAspectRatio: (Float) -> Unit,
) {
    val context = LocalContext.current
    val density = LocalDensity.current
    val depth = normalizeDepth(card.depth)
    val zoom = lerp(0.55f, 1f, depth)
    val cardAlpha = lerp(0.2f, 0.52f, depth)
    val baseHeightDp = 180f * zoom
    // Width follows the reported aspect ratio, then is clamped to 72..240 dp. At zoom 1 the height
    // is 180 dp, and a scale of 1.6 gives 288 dp, which clamps to 240.
    val widthDp = (baseHeightDp * scale.coerceIn(0.35f, 1.6f)).coerceIn(72f, 240f)
    val imageWidth = widthDp.dp
    val imageHeight = baseHeightDp.dp
    val imageWidthPx = with(density) { imageWidth.toPx() }
    val imageHeightPx = with(density) { imageHeight.toPx() }
    // card.x and card.y are fractions of the area marking the card's centre, so half the image
    // size is subtracted to get its top-left corner.
    val x = card.x * areaWidth - (imageWidthPx / 2f)
    val y = card.y * areaHeight - (imageHeightPx / 2f)
    // Keyed on the URI, so the request is rebuilt only when a respawn brings in a different cover.
    val imageRequest = remember(card.source.coverUri) {
        ImageRequest.Builder(context)
            .data(card.source.coverUri)
            .memoryCachePolicy(CachePolicy.ENABLED)
            .diskCachePolicy(CachePolicy.ENABLED)
            .build()
    }

    // onLoadingChange receives false while the request is in flight and true once it ends, on
    // success or on error alike.
    AsyncImage(
        model = imageRequest,
        contentDescription = null,
        contentScale = ContentScale.Crop,
        onLoading = { onLoadingChange(false) },
        onSuccess = { state ->
            onLoadingChange(true)
            val drawable = state.result.drawable
            val intrinsicWidth = drawable.intrinsicWidth
            val intrinsicHeight = drawable.intrinsicHeight
            if (intrinsicWidth > 0 && intrinsicHeight > 0) {
                // The aspect ratio is clamped to the same 0.35..1.6 band as scale, so a 1000x500
                // cover reports 1.6 rather than 2.0.
                val ratio = (intrinsicWidth.toFloat() / intrinsicHeight.toFloat())
                onAspectRatio(ratio.coerceIn(0.35f, 1.6f))
            }
        },
        onError = { onLoadingChange(true) },
        modifier = Modifier
            .zIndex(card.depth)
            .size(imageWidth, imageHeight)
            .graphicsLayer {
                translationX = x
                translationY = y
                rotationZ = card.rotationDegrees
                alpha = cardAlpha
            }
            .clip(RoundedCornerShape(HomeLayoutDefaults.cardCornerRadius))
            .blur(2.5.dp),
    )
}

private fun createInitialFloatingCoverCards(
    sourceCovers: List<FloatingCoverSource>,
    startOffset: Long,
    random: Random,
    haltonCursor: HaltonCursor,
): List<FloatingCoverCard> {
    if (sourceCovers.isEmpty()) return emptyList()
    val spawnedPositions = mutableListOf<Offset>()
    return sourceCovers.mapIndexed { index, source ->
        val startPosition = selectBestSpawnPosition(
            spawnedPositions = spawnedPositions,
            yRange = FLOATING_COVER_INITIAL_Y_RANGE,
            candidateCount = COVER_CANDIDATE_INITIAL_SAMPLES,
            haltonCursor = haltonCursor,
        )
        spawnedPositions += startPosition
        createFloatingCoverCard(
            instanceId = (startOffset * 1000L) + index,
            source = source,
            startPosition = startPosition,
            random = random,
        )
    }
}

private fun advanceFloatingCoverCards(
    currentCards: List<FloatingCoverCard>,
    availableSources: List<FloatingCoverSource>,
    deltaSeconds: Float,
    random: Random,
    haltonCursor: HaltonCursor,
    onCardRespawned: (FloatingCoverCard) -> Unit,
): List<FloatingCoverCard> {
    // With no source to respawn from, the cards are returned unchanged and do not move.
    if (currentCards.isEmpty() || availableSources.isEmpty()) return currentCards
    val updated = currentCards.toMutableList()
    for (index in updated.indices) {
        val card = updated[index]
        val nextY = card.y + card.speed * deltaSeconds
        val nextX = card.x + card.xDrift * deltaSeconds
        // Only these edges are tested, because speed is never negative and y only grows.
        val offscreen = nextY > 1.35f || nextX < -0.35f || nextX > 1.35f
        if (offscreen) {
            // Cards earlier in this pass are seen at their new positions, and later cards at their
            // old ones.
            val others = updated.filterIndexed { otherIndex, _ -> otherIndex != index }
            val startPosition = selectBestSpawnPosition(
                spawnedPositions = others.map { Offset(it.x, it.y) },
                yRange = FLOATING_COVER_RESPAWN_Y_RANGE,
                candidateCount = COVER_CANDIDATE_RESPAWN_SAMPLES,
                haltonCursor = haltonCursor,
            )
            val respawned = createFloatingCoverCard(
                instanceId = card.instanceId,
                source = availableSources[random.nextInt(availableSources.size)],
                startPosition = startPosition,
                random = random,
            )
            // The instanceId is kept, so the slot's identity survives a respawn.
            updated[index] = respawned
            onCardRespawned(respawned)
        } else {
            updated[index] = card.copy(x = nextX, y = nextY)
        }
    }
    return updated
}

private fun createFloatingCoverCard(
    instanceId: Long,
    source: FloatingCoverSource,
    startPosition: Offset,
    random: Random,
): FloatingCoverCard {
    val depth = random.nextFloat(0.2f, 1f)
    return FloatingCoverCard(
        instanceId = instanceId,
        source = source,
        x = startPosition.x,
        y = startPosition.y,
        depth = depth,
        speed = lerp(0.0018f, 0.0065f, normalizeDepth(depth)),
        xDrift = random.nextFloat(-0.0022f, 0.0022f),
        rotationDegrees = random.nextFloat(-24f, 24f),
    )
}

// Draws candidates from the Halton cursor and keeps the one farthest from the existing positions.
private fun selectBestSpawnPosition(
    spawnedPositions: List<Offset>,
    yRange: ClosedFloatingPointRange<Float>,
    haltonCursor: HaltonCursor,
    candidateCount: Int,
): Offset {
    var bestCandidate = haltonCursor.nextPosition(yRange)
    var bestMinDistanceSquared = minDistanceSquared(
        candidate = bestCandidate,
        existingPositions = spawnedPositions,
    )
    // Even when candidateCount is zero or less, one candidate is still drawn and returned.
    repeat((candidateCount - 1).coerceAtLeast(0)) {
        val candidate = haltonCursor.nextPosition(yRange)
        val minDistanceSquared = minDistanceSquared(
            candidate = candidate,
            existingPositions = spawnedPositions,
        )
        // The comparison is strict, so on a tie the earlier candidate wins.
        if (minDistanceSquared > bestMinDistanceSquared) {
            bestCandidate = candidate
            bestMinDistanceSquared = minDistanceSquared
        }
    }
    return bestCandidate
}
