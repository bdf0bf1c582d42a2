/*
 * Draws a floating copy of a collection card that slides from where the source card sat to the
 * centre of the screen, driven by three animation states owned by the caller. Position is
 * interpolated from progress inside a graphics layer, while scale and alpha are applied unchanged.
 * A launched effect watches alpha and reports completion once the card has nearly vanished. The
 * card is widened by overflow padding on both sides so the fanned preview tiles can spill past its
 * edges.
 */
package com.obnelia.launcher.ui.home.collections

import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.BoxWithConstraints
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.offset
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.State
import androidx.compose.runtime.snapshotFlow
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.geometry.Rect
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.TransformOrigin
import androidx.compose.ui.graphics.graphicsLayer
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.res.pluralStringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import com.obnelia.launcher.R
import com.obnelia.launcher.data.entities.UserCollection
import com.obnelia.launcher.ui.home.GameTile
import com.obnelia.launcher.ui.home.HomeLayoutDefaults
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.first

/**
 * Alpha at or below this counts as faded out, so the animation does not have to reach exactly
 * zero.
 */
private const val CARD_FADED_OUT_ALPHA = 0.05f
/**
 * Extra wait after the fade threshold is crossed, before the completion callback runs.
 */
private const val COMPLETION_GRACE_MS = 50L

/**
 * Animated overlay that moves a collection card from its source position to the
 * center of the screen as [progress] goes from 0 to 1, applying [scale] and [alpha].
 * While [isAnimating], [onAnimationComplete] is called once [alpha] has faded out.
 */
@Composable
fun CollectionTransitionOverlay(
    collection: UserCollection,
    gameCount: Int,
    previewGames: List<GameTile>,
    sourceBounds: Rect?,
    containerBounds: Rect?,
    progress: State<Float>,
    scale: State<Float>,
    alpha: State<Float>,
    isAnimating: Boolean,
    onAnimationComplete: () -> Unit,
    modifier: Modifier = Modifier
) {
    val density = LocalDensity.current

    // Fire the callback shortly after the card has faded out.
    LaunchedEffect(isAnimating, alpha) {
        // The effect restarts when isAnimating or the alpha State object changes, and the restart
        // cancels any pending wait. When isAnimating turns false, the callback therefore never
        // fires for that run.
        if (isAnimating) {
            // snapshotFlow emits the current alpha first and then each change. So if alpha is
            // already at or below 0.05, first returns at once.
            snapshotFlow { alpha.value }
                .first { it <= CARD_FADED_OUT_ALPHA }
            delay(COMPLETION_GRACE_MS)
            // Runs at most once per run of the effect.
            onAnimationComplete()
        }
    }

    // The constraints supply the full overlay size, which is used as the screen size for centring.
    BoxWithConstraints(modifier.fillMaxSize()) {
        val screenWidthPx = with(density) { maxWidth.toPx() }
        val screenHeightPx = with(density) { maxHeight.toPx() }

        // Fan preview scale grows with expansion progress.
        val clampedProgress = progress.value.coerceIn(0f, 1f)
        // Rises linearly from 1 at progress 0 to 2 at progress 1. For example, progress 0.5 gives
        // 1.5.
        val fanScale = 1f + (clampedProgress * 1.0f)
        // Goes from 1.05 at progress 0 to 1.05 × 1.05 = 1.1025 at progress 1. At progress 0.5 it
        // is 1.025 × 1.05 = 1.07625.
        val fanScaleY = (1f + clampedProgress * (1.05f - 1f)) * 1.05f

        // Source card dimensions (converted to dp for sizing)
        val cardW = if (sourceBounds != null) sourceBounds.right - sourceBounds.left else screenWidthPx * 0.28f
        // Without source bounds, the card is 28% of the screen width with a 1.4:1 aspect ratio. On
        // a 1000 px wide screen that is 280 × 200 px.
        val cardH = if (sourceBounds != null) sourceBounds.bottom - sourceBounds.top else cardW / 1.4f

        val cardWidthDp = with(density) { cardW.toDp() }
        val cardHeightDp = with(density) { cardH.toDp() }

        // Horizontal overflow padding so the fan preview can extend past the card.
        val expectedTileCount = previewGames.size.coerceAtMost(5)
        // Uses at most five tiles. The two literal arguments equal fanScale and fanScaleY when
        // progress is 1.
        val naturalRowWidth = FanPreviewGeometry.intrinsicWidth(
            expectedTileCount,
            HomeLayoutDefaults.collectionPreviewCardWidth,
            2f,
            1.1024998f
        )
        // The result is added on each side of the card, both in the outer size and in the inner
        // offset.
        val overflowPadding = FanPreviewGeometry.overflowPadding(
            naturalRowWidth,
            cardWidthDp,
            HomeLayoutDefaults.collectionPreviewOverflowPadding
        )
        // graphicsLayer translation works in pixels, so the dp padding is converted here.
        val overflowPaddingPx = with(density) { overflowPadding.toPx() }

        // Target: centered on screen
        val targetX = (screenWidthPx - cardW) / 2f
        // Places the card's centre at the screen centre. A 1000 × 600 screen with a 280 × 200 card
        // gives (360, 200).
        val targetY = (screenHeightPx - cardH) / 2f

        // Source: computed from sourceBounds if available, otherwise centered
        val sourceX = if (sourceBounds != null) sourceBounds.left - (containerBounds?.left ?: 0f) else null
        // Source bounds are made relative to the container, whose origin is taken as zero when it
        // is null. Without source bounds, both coordinates are null and the card stays at the
        // target.
        val sourceY = if (sourceBounds != null) sourceBounds.top - (containerBounds?.top ?: 0f) else null

        // The outer box is the card width plus padding on both sides. Subtracting the padding from
        // translationX puts the inner card's left edge exactly at x.
        Box(
            Modifier
                .size(
                    width = cardWidthDp + overflowPadding * 2f,
                    height = cardHeightDp
                )
                .graphicsLayer {
                    // Uses raw progress, not the clamped value, so overshoot moves the card past
                    // the target. For example, sourceX 100, targetX 360 and progress 0.5 give 230.
                    val x = if (sourceX != null) sourceX + (targetX - sourceX) * progress.value else targetX
                    val y = if (sourceY != null) sourceY + (targetY - sourceY) * progress.value else targetY
                    translationX = x - overflowPaddingPx
                    translationY = y
                    scaleX = scale.value
                    scaleY = scale.value
                    this.alpha = alpha.value
                    // The padding is symmetric, so the layer centre is also the card centre, and
                    // scaling keeps the card centred on its moving position.
                    transformOrigin = TransformOrigin.Center
                }
        ) {
            // Card: panel + preview + text
            Box(
                Modifier
                    .offset(x = overflowPadding)
                    .size(width = cardWidthDp, height = cardHeightDp)
            ) {
                // Background panel
                Surface(
                    modifier = Modifier.fillMaxSize(),
                    shape = RoundedCornerShape(16.dp),
                    color = MaterialTheme.colorScheme.primaryContainer.copy(alpha = 0.4f),
                    tonalElevation = 0.dp
                ) {}

                // Content layout: preview on top, text below
                Column(Modifier.fillMaxSize()) {
                    // Fan preview, scaled with expansion progress.
                    Box(
                        Modifier
                            .weight(1f)
                            .fillMaxWidth()
                            .padding(start = 8.dp, top = 16.dp, end = 8.dp),
                        contentAlignment = Alignment.Center
                    ) {
                        // Unlike the translation, the fan scales are computed during composition,
                        // so each change in progress recomposes this preview.
                        FanCardPreview(
                            games = previewGames,
                            scaleX = fanScale,
                            scaleY = fanScaleY,
                            highlighted = true,
                            modifier = Modifier.fillMaxSize()
                        )
                    }

                    // Text area
                    Column(
                        Modifier
                            .fillMaxWidth()
                            .padding(horizontal = 12.dp, vertical = 8.dp),
                        horizontalAlignment = Alignment.CenterHorizontally
                    ) {
                        // A long name is cut to one ellipsized line so the text area keeps a fixed
                        // height.
                        Text(
                            text = collection.name,
                            modifier = Modifier.fillMaxWidth(),
                            style = MaterialTheme.typography.titleMedium,
                            color = Color.White,
                            maxLines = 1,
                            overflow = TextOverflow.Ellipsis,
                            textAlign = TextAlign.Center,
                            fontWeight = FontWeight.Bold
                        )
                        Spacer(Modifier.height(2.dp))
                        // gameCount both picks the plural form and fills the number in the string.
                        Text(
                            text = pluralStringResource(R.plurals.platform_games_count, gameCount, gameCount),
                            style = MaterialTheme.typography.labelSmall,
                            color = Color.White.copy(alpha = 0.7f)
                        )
                    }
                }
            }

        }
    }
}
