/*
 * Plays the full-screen launch animation for a tapped game tile. GameLaunchOverlay builds a View
 * hierarchy inside an AndroidView with three children: a ComposeView that redraws the card, a
 * black dimmer, and a cartridge-slot image parked below the bottom edge. It then hands all three
 * to the animation picked by style. The card is laid out at the render plan's scale and shrunk
 * back by view scale so it first appears exactly over startRect. LaunchCardContent reapplies the
 * theme, and LaunchReproducedCard draws the cover, optional blur fill and overlay frame, rotated
 * by unwind angles. The animation starts after the unwind plan's delay, and onAnimationEnd runs
 * from its end callback.
 */
package com.obnelia.launcher.ui.home

import android.net.Uri
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import androidx.compose.foundation.Image
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.aspectRatio
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.geometry.Rect
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.graphicsLayer
import androidx.compose.ui.graphics.painter.ColorPainter
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.layout.onPlaced
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.ComposeView
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.viewinterop.AndroidView
import coil.compose.AsyncImage
import coil.size.Size
import com.obnelia.launcher.R
import com.obnelia.launcher.data.models.LaunchAnimationStyle
import com.obnelia.launcher.ui.theme.AppFont

/**
 * targetHeightPx and targetWidthPx go both to the render plan and, unchanged, to the chosen
 * animation, so null must be acceptable to each.
 */
@Composable
fun GameLaunchOverlay(
    game: GameTile,
    startRect: Rect,
    targetHeightPx: Float? = null,
    targetWidthPx: Float? = null,
    appFont: AppFont = AppFont.System,
    fontSizeScale: Float = 1f,
    style: LaunchAnimationStyle = LaunchAnimationStyle.CARTRIDGE,
    overlayCache: OverlayPainterCache,
    sourceCornerRadiusDp: Float? = null,
    sourceCoverDecodeSize: Size = CoverDecodeSize.Large,
    onSourceCardReproduced: () -> Unit = {},
    sourceSpinRotationDeg: Float? = null,
    onAnimationEnd: () -> Unit,
) {
    // Keyed on the delay only, so the plan is rebuilt when sourceSpinRotationDeg changes but not
    // when other parameters do.
    val unwindPlan = remember(sourceSpinRotationDeg) { launchUnwindPlan(sourceSpinRotationDeg) }
    val cardWidthPx = startRect.width
    val cardHeightPx = startRect.height
    // Its value is passed as defaultCornerRadiusDp below.
    val cornerRadiusPx = HomeLayoutDefaults.cardCornerRadius
    // The card view is laid out at renderScale times the source size, then scaled by 1/renderScale
    // about its centre, which is the default pivot. Example: a 300x400 card with renderScale 2
    // gives a 600x800 view at scale 0.5. translationX is then left + 150 - 300, so the view's
    // centre lands on the source card's centre. Only the plan seen by the first factory call
    // reaches the views.
    val cardRenderPlan = launchCardRenderPlan(
        sourceWidthPx = cardWidthPx,
        sourceHeightPx = cardHeightPx,
        targetWidthPx = targetWidthPx,
        targetHeightPx = targetHeightPx,
        sourceCornerRadiusDp = sourceCornerRadiusDp,
        defaultCornerRadiusDp = cornerRadiusPx.value,
    )

    // There is no update block, so parameter changes after the factory runs never reach the views
    // or the animation.
    AndroidView(
        factory = { context ->
            val root = FrameLayout(context).apply {
                // Card translations are measured from this root's top-left, so startRect must be
                // in the same coordinates.
                layoutParams = ViewGroup.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT
                )
            }

            // 1. Game Cover Card
            val cardView = ComposeView(context).apply {
                setContent {
                    // onSourceCardReproduced is forwarded to the reproduced card's onPlaced, so it
                    // can fire on every placement, not just once.
                    LaunchCardContent(
                        font = appFont,
                        fontScale = fontSizeScale,
                        game = game,
                        cardRenderPlan = cardRenderPlan,
                        targetCoverDecodeSize = sourceCoverDecodeSize,
                        overlayUriLruCache = overlayCache,
                        unwindPlan = unwindPlan,
                        onReproducedCardPlacedChange = { onSourceCardReproduced() }
                    )
                }
            }

            // 2. Dark Overlay (Dimmer)
            val dimView = View(context).apply {
                // This view is added to root after the card and slot, so once visible it covers
                // both.
                setBackgroundColor(android.graphics.Color.BLACK)
                // It starts transparent, and nothing here changes that; only the animation it is
                // passed to can.
                alpha = 0f
                layoutParams = FrameLayout.LayoutParams(
                    FrameLayout.LayoutParams.MATCH_PARENT,
                    FrameLayout.LayoutParams.MATCH_PARENT
                )
            }

            // 3. Cartridge Slot
            val slotHeightPx = (context.resources.displayMetrics.heightPixels * 0.16f).toInt()
            val slotView = android.widget.ImageView(context).apply {
                setImageResource(R.drawable.cartridge_slot)
                scaleType = android.widget.ImageView.ScaleType.FIT_CENTER
                alpha = 1f
                val lp = FrameLayout.LayoutParams(
                    FrameLayout.LayoutParams.MATCH_PARENT,
                    slotHeightPx
                ).apply { gravity = android.view.Gravity.BOTTOM or android.view.Gravity.CENTER_HORIZONTAL }
                layoutParams = lp
                // A gravity-bottom view moved down by its own height sits fully below the screen.
                // Example: on a 2400 px tall display the slot is 384 px high and starts 384 px
                // down.
                translationY = slotHeightPx.toFloat()
            }

            val inverseScale = 1f / cardRenderPlan.renderScale
            root.addView(
                cardView,
                FrameLayout.LayoutParams(
                    (cardWidthPx * cardRenderPlan.renderScale).toInt().coerceAtLeast(1),
                    (cardHeightPx * cardRenderPlan.renderScale).toInt().coerceAtLeast(1)
                )
            )
            root.addView(slotView)
            root.addView(dimView)

            cardView.scaleX = inverseScale
            cardView.scaleY = inverseScale
            val widthPx =
                (cardWidthPx * cardRenderPlan.renderScale).toInt().coerceAtLeast(1).toFloat()
            val heightPx =
                (cardHeightPx * cardRenderPlan.renderScale).toInt().coerceAtLeast(1).toFloat()
            cardView.translationX = startRect.left + (cardWidthPx / 2f) - (widthPx / 2f)
            cardView.translationY = startRect.top + (cardHeightPx / 2f) - (heightPx / 2f)

            val beginLaunchAnimation = {
                launchAnimationFor(style)(
                    cardView,
                    dimView,
                    slotView,
                    targetHeightPx,
                    targetWidthPx,
                    inverseScale,
                ) {
                    // onAnimationEnd is reached only through this callback; with DISABLED it runs
                    // at once.
                    onAnimationEnd()
                }
                Unit
            }
            if (unwindPlan.delayMs > 0L) {
                // The animation waits for the unwind plan's delay.
                root.postDelayed({
                    // If the overlay is detached before the delay elapses, the animation never
                    // starts and onAnimationEnd is never called.
                    if (root.isAttachedToWindow) beginLaunchAnimation()
                }, unwindPlan.delayMs)
            } else {
                // A zero or negative delay starts the animation inside the factory, before root
                // has been handed back to AndroidView.
                beginLaunchAnimation()
            }

            root
        },
        modifier = Modifier.fillMaxSize()
    )
}

/**
 * The returned function takes its arguments in the order card, dimmer, slot, target height, target
 * width, inverse scale, end callback. The when expression must cover every LaunchAnimationStyle.
 */
private fun launchAnimationFor(style: LaunchAnimationStyle): (View, View, View, Float?, Float?, Float, () -> Unit) -> Unit =
    when (style) {
        LaunchAnimationStyle.CARTRIDGE -> ::cartridgeLaunchAnimation
        LaunchAnimationStyle.CD -> ::cdLaunchAnimation
        // DISABLED touches no view: the card stays at its start position and the end callback runs
        // immediately.
        LaunchAnimationStyle.DISABLED -> { _, _, _, _, _, _, onEnd -> onEnd() }
    }

/**
 * This function has no remember call of its own. It resolves a still overlay painter only while
 * the render state says an overlay is active.
 */
@Composable
private fun rememberLaunchOverlayLayer(
    game: GameTile,
    renderState: OverlayRenderState,
    overlayUriLruCache: OverlayPainterCache,
    targetCoverDecodeSize: Size,
): LaunchOverlayLayer {
    val overlayPainter = if (renderState.overlayActive) {
        resolveOverlayPainter(
            overlayUri = game.overlayUri,
            cache = overlayUriLruCache,
            targetSize = targetCoverDecodeSize,
            animate = false,
        )
    } else {
        null
    }
    // While the overlay is active but no painter has resolved, the mask is dropped and the cover
    // draws unmasked. In every other case, including an inactive overlay, the render state's mask
    // applies.
    val overlayContentMask = if (renderState.overlayActive && overlayPainter == null) {
        Modifier
    } else {
        renderState.contentMaskModifier
    }
    return LaunchOverlayLayer(overlayPainter, overlayContentMask)
}

@Composable
private fun LaunchReproducedCard(
    game: GameTile,
    cornerRadiusPx: androidx.compose.ui.unit.Dp,
    targetCoverDecodeSize: Size,
    overlayUriLruCache: OverlayPainterCache,
    unwindPlan: LaunchUnwindPlan,
    onReproducedCardPlacedChange: () -> Unit,
) {
    // The returned angle functions are read inside graphicsLayer blocks, so they are evaluated
    // when those layers draw.
    val coverAnimationAngles = rememberLaunchUnwindAngles(game, unwindPlan)
    Box(
        modifier = Modifier
            .fillMaxSize()
            .onPlaced { onReproducedCardPlacedChange() },
        contentAlignment = Alignment.Center,
    ) {
        // A null or blank cover URI falls back to an accent-coloured tile showing the title.
        if (!game.coverArtUri.isNullOrBlank()) {
            val context = LocalContext.current
            val cardShape = RoundedCornerShape(cornerRadiusPx)
            // The measured ratio starts as null and is filled in by onSuccess once the cover
            // decodes, which triggers recomposition with the real ratio.
            val measuredAspectRatio = remember { mutableStateOf<Float?>(null) }
            // A non-positive measured ratio is ignored in favour of game.aspectRatio.
            val effectiveAspectRatio = measuredAspectRatio.value
                ?.takeIf { it > 0f }
                ?: game.aspectRatio
            // spinRequested is false, so any rotation comes only from the unwind angles.
            val renderState = rememberOverlayRenderState(
                game = game,
                frameAspect = effectiveAspectRatio,
                spinRequested = false,
            )
            val frameModifier = launchFrameModifier(
                preserveOverlayFrame = renderState.preserveOverlayFrame,
                displayAspectRatio = effectiveAspectRatio,
                intrinsicCoverAspectRatio = game.aspectRatio,
            )
            val imageRequest = rememberCoverDisplayRequest(
                context = context,
                uri = game.coverArtUri,
                size = targetCoverDecodeSize,
            )
            val overlayLayer = rememberLaunchOverlayLayer(
                game = game,
                renderState = renderState,
                overlayUriLruCache = overlayUriLruCache,
                targetCoverDecodeSize = targetCoverDecodeSize,
            )
            val overlayPainter = overlayLayer.painter
            val overlayContentMask = overlayLayer.contentMaskModifier
            Box(
                modifier = Modifier
                    .fillMaxSize()
                    .clip(cardShape),
                contentAlignment = Alignment.Center,
            ) {
                Box(
                    modifier = frameModifier,
                    contentAlignment = Alignment.TopStart,
                ) {
                    // This box rotates by the overlay angle and applies the mask. The blur fill
                    // and cover inside add their own coverInsideMask rotation on top of it.
                    Box(
                        modifier = Modifier
                            .matchParentSize()
                            .graphicsLayer { rotationZ = coverAnimationAngles.overlay() }
                            .then(overlayContentMask),
                        contentAlignment = Alignment.TopStart,
                    ) {
                        // The blur fill is composed before the cover, so it draws behind it.
                        if (renderState.needsBlurFill) {
                            OverlayBlurFillImage(
                                Uri.parse(game.coverArtUri),
                                targetCoverDecodeSize,
                                modifier = renderState.blurFillModifier.graphicsLayer {
                                    rotationZ = coverAnimationAngles.coverInsideMask()
                                },
                            )
                        }
                        // On a failed load the translucent dark error painter is shown, and
                        // onSuccess does not run, so the frame keeps game.aspectRatio.
                        AsyncImage(
                            model = imageRequest,
                            contentDescription = game.title,
                            modifier = renderState.coverModifier.graphicsLayer {
                                rotationZ = coverAnimationAngles.coverInsideMask()
                            },
                            error = ColorPainter(Color(0x4D1F2933)),
                            onSuccess = { success ->
                                val drawable = success.result.drawable
                                val intrinsicWidth = drawable.intrinsicWidth
                                val intrinsicHeight = drawable.intrinsicHeight
                                if (intrinsicWidth > 0 && intrinsicHeight > 0) {
                                    // The ratio is clamped to 0.4..2.5. Example: a 1000x200 image
                                    // (5.0) is treated as 2.5, and a 100x400 image (0.25) as 0.4.
                                    // Zero-sized drawables are skipped.
                                    measuredAspectRatio.value =
                                        (intrinsicWidth.toFloat() / intrinsicHeight.toFloat())
                                            .coerceIn(0.4f, 2.5f)
                                }
                            },
                            contentScale = ContentScale.Fit,
                        )
                    }
                    // The overlay image is composed after the masked box, so it draws on top. It
                    // uses the same overlay angle as the mask box, so the two stay aligned, and
                    // FillBounds stretches it to overlayModifier's bounds.
                    overlayPainter?.let { painter ->
                        Image(
                            painter = painter,
                            contentDescription = stringResource(
                                R.string.overlay_applied_content_description,
                                game.title,
                            ),
                            modifier = renderState.overlayModifier.graphicsLayer {
                                rotationZ = coverAnimationAngles.overlay()
                            },
                            contentScale = ContentScale.FillBounds,
                        )
                    }
                }
            }
        } else {
            // The same corner radius is used here as for the cover card, so both cases share one
            // silhouette.
            val shape = RoundedCornerShape(cornerRadiusPx)
            Surface(
                modifier = Modifier
                    .fillMaxSize()
                    .clip(shape),
                shape = shape,
                color = game.accent,
            ) {
                Box(
                    modifier = Modifier
                        .fillMaxSize()
                        .padding(16.dp),
                    contentAlignment = Alignment.Center,
                ) {
                    Text(
                        text = game.title,
                        color = MaterialTheme.colorScheme.onPrimary,
                        style = MaterialTheme.typography.titleMedium,
                        textAlign = TextAlign.Center,
                        maxLines = 2,
                        overflow = TextOverflow.Ellipsis,
                    )
                }
            }
        }
    }
}

/**
 * This chooses how the cover frame is sized inside the clipped card.
 */
private fun launchFrameModifier(
    preserveOverlayFrame: Boolean,
    displayAspectRatio: Float,
    intrinsicCoverAspectRatio: Float,
): Modifier =
    if (preserveOverlayFrame) {
        // A preserved overlay frame fills the whole card rather than following the cover's ratio.
        Modifier.fillMaxSize()
    } else {
        // A display ratio at least as wide as the cover's intrinsic ratio fills the width,
        // otherwise the height; aspectRatio then sets the other side. Example: display 1.0 and
        // intrinsic 0.75 give full width with height equal to width. Before a measurement, both
        // ratios are game.aspectRatio, so the width branch is taken.
        val measuredFill = if (displayAspectRatio >= intrinsicCoverAspectRatio) {
            Modifier.fillMaxWidth()
        } else {
            Modifier.fillMaxHeight()
        }
        measuredFill.aspectRatio(displayAspectRatio)
    }

/**
 * The launch card's content: the tapped cover reproduced inside the overlay's own ComposeView,
 * which sits outside the app's composition and so gets the app font and scale again here. The
 * corner radius is the one drawn at the card's render scale.
 */
@Composable
private fun LaunchCardContent(
    font: AppFont,
    fontScale: Float,
    game: GameTile,
    cardRenderPlan: LaunchCardRenderPlan,
    targetCoverDecodeSize: Size,
    overlayUriLruCache: OverlayPainterCache,
    unwindPlan: LaunchUnwindPlan,
    onReproducedCardPlacedChange: () -> Unit,
) {
    // The ComposeView's own composition sees no outer theme, so the app font and font scale are
    // supplied again here.
    com.obnelia.launcher.ui.theme.ObneLiaTheme(font = font, fontScale = fontScale) {
        LaunchReproducedCard(
            game = game,
            cornerRadiusPx = androidx.compose.ui.unit.Dp(cardRenderPlan.drawnCornerRadiusDp),
            targetCoverDecodeSize = targetCoverDecodeSize,
            overlayUriLruCache = overlayUriLruCache,
            unwindPlan = unwindPlan,
            onReproducedCardPlacedChange = onReproducedCardPlacedChange,
        )
    }
}
