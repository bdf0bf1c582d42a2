package com.obnelia.launcher.ui.overlay

import androidx.compose.animation.core.Animatable
import androidx.compose.animation.core.FastOutSlowInEasing
import androidx.compose.animation.core.LinearEasing
import androidx.compose.animation.core.tween
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.BoxScope
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.draw.drawBehind
import androidx.compose.ui.draw.drawWithCache
import androidx.compose.ui.draw.drawWithContent
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.geometry.Rect
import androidx.compose.ui.geometry.center
import androidx.compose.ui.graphics.BlendMode
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.CompositingStrategy
import androidx.compose.ui.graphics.TransformOrigin
import androidx.compose.ui.graphics.graphicsLayer
import androidx.compose.ui.layout.boundsInRoot
import androidx.compose.ui.layout.onGloballyPositioned
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.unit.Density
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.DpSize
import androidx.compose.ui.unit.dp

import com.obnelia.launcher.ui.util.perspectiveSafeCompositing

/**
 * Animated overlay for cards that has **one** motion timeline:
 *
 * - **Open:** 0→1 — flight from the tapped source card into the expanded target card,
 *   together with the `rotateY` card flip.
 * - **Close:** the same timeline reversed — 1→0.
 *
 * The flight starts from [state] `sourceBounds`. While closing with
 * [CardFlipState.returnToSourceOnClose] = false, the card is shown without the flight.
 *
 * @param state              supplies the source bounds and drives open/close
 * @param targetCornerRadius overlay card rest corner radius
 * @param sourceCornerRadius source tile corner radius, used when [state] has none
 * @param onDismiss          invoked after close animation finishes
 * @param modifier         applied to the root [Box] therefore the scrim
 * @param contentModifier  applied to the animated card box
 * @param durationMs       open flight duration (close uses [CARD_FLIP_DURATION_MS])
 * @param targetBounds     explicit flip rest rect in root layout px
 * @param frontFace        surface that travels source→target with the flip
 * @param frontFaceOverlay drawn directly on top of the front face
 * @param backFace         expanded detail shown on the back of the card
 * @param content          overlay chrome above the flipping card
 */
@Composable
fun CardFlipOverlay(
    state: CardFlipState,
    targetCornerRadius: Dp,
    sourceCornerRadius: Dp,
    onDismiss: () -> Unit,
    modifier: Modifier = Modifier,
    contentModifier: Modifier = Modifier,
    /** Open flight duration, in ms (the close timeline uses [CARD_FLIP_DURATION_MS]). */
    durationMs: Int = CARD_FLIP_DURATION_MS,
    /**
     * Explicit rest/target [Rect] (root layout px) to animate the back face toward,
     * instead of whatever the laid-out target box measures. Null (default) measures the
     * target. The rect is recentered on the scrim center (like [CardFlipMath]).
     */
    targetBounds: Rect? = null,
    /**
     * Optional surface that matches the measured source card and animates alongside the
     * flipping target.
     */
    frontFace: (@Composable (cornerRadius: Dp) -> Unit)? = null,
    /**
     * Draws directly on top of [frontFace] inside the same source-sized nub.
     */
    frontFaceOverlay: (@Composable BoxScope.(cornerRadius: Dp) -> Unit)? = null,
    content: @Composable BoxScope.() -> Unit = {},
    backFace: @Composable (cornerRadius: Dp) -> Unit,
) {
    val density = LocalDensity.current
    val progress = remember { Animatable(0f) }
    val measuredTargetBounds = remember { mutableStateOf<Rect?>(null) }
    val scrimBounds = remember { mutableStateOf<Rect?>(null) }
    val scrimBoundsLocal = scrimBounds.value
    val targetBoundsLocal = resolveTargetBounds(
        targetBounds = targetBounds,
        scrimOrigin = scrimBoundsLocal?.center,
        measuredTarget = measuredTargetBounds.value,
    )
    val sourceBoundsLocal = state.sourceBounds
    // A card with no source bounds never shows the back face. While closing with
    // returnToSourceOnClose false, the back face is hidden and the card is shown without the
    // flight.
    val showBack = sourceBoundsLocal != null &&
        (!state.isClosing || state.returnToSourceOnClose)

    FlipProgressDriver(
        state = state,
        targetBounds = targetBoundsLocal,
        progress = progress,
        openDurationMs = durationMs,
        onDismiss = onDismiss,
    )

    val rawCardX = progress.value
    // Every frame value is computed from the eased t. The raw Animatable value is used only as the
    // easing input.
    val t = FastOutSlowInEasing.transform(rawCardX)

    val frame = cardFlipFrame(
        progress = t,
        showBack = showBack,
        sourceBounds = sourceBoundsLocal,
        targetBounds = targetBoundsLocal,
        scrimMaxAlpha = CardFlipTuning.ACTIVE.scrimMaxAlpha,
        screenWidth = flipScreenWidth(scrimBoundsLocal, targetBoundsLocal),
    )

    // A radius carried by the state takes precedence over the sourceCornerRadius parameter.
    val sourceCorner = state.sourceCornerRadiusDp?.dp ?: sourceCornerRadius
    val backCorner = CardFlipMath.targetSpaceCornerRadius(
        sourceRadius = sourceCorner.value,
        targetRadius = targetCornerRadius.value,
        frontAdapterScaleX = frame.frontCounterScaleX,
        frontAdapterScaleY = frame.frontCounterScaleY,
        flight = frame.sizeFraction,
    ).dp
    val frontCorner = CardFlipMath.frontSpaceCornerRadius(
        targetSpaceRadius = backCorner.value,
        frontAdapterScaleX = frame.frontCounterScaleX,
        frontAdapterScaleY = frame.frontCounterScaleY,
    ).dp
    val hasFrontFace = frontFace != null && showBack && targetBoundsLocal != null
    // MAX_FLIP_INCOMPLETE is 1, so the card counts as flipping for any t below 1. At rest (t == 1)
    // the whole-flip layer and the back face's pre-rotation are dropped, and only alpha gates
    // remain.
    val isFlipping = showBack && t < MAX_FLIP_INCOMPLETE
    // Source-sized base for the source-anchored front face (nub travels source→target).
    val sourceDensity = sourceSizeDp(sourceBoundsLocal, density)
    val sourceWDp = sourceDensity.width
    val sourceHDp = sourceDensity.height

    val scrimBase = modifier
        .fillMaxSize()
        .drawBehind {
            drawRect(Color.Black.copy(alpha = frame.scrimAlpha))
        }

    // The scrim bounds are null on the first frame. Until they arrive, flipScreenWidth and
    // resolveTargetBounds use their fallbacks.
    Box(
        modifier = scrimBase.onGloballyPositioned { coordinates ->
            scrimBounds.value = coordinates.boundsInRoot()
        },
        contentAlignment = Alignment.Center,
    ) {
        // The front face is drawn at the source position only while the target is still
        // unmeasured, so the tapped card stays visible during that pass. Offsets are the source
        // bounds in root px, applied from the scrim's top-start.
        MeasurePassFrontFaceStandIn(
            measureSource = showBack && targetBoundsLocal == null,
            frontFace = frontFace,
            frontFaceOverlay = frontFaceOverlay,
            sourceBoundsLocal = sourceBoundsLocal,
            sourceWDp = sourceWDp,
            sourceHDp = sourceHDp,
            backCorner = sourceCorner,
        )

        if (showBack && targetBoundsLocal != null) {
            CardFlipStaticShadow(
                progress = t,
                width = with(density) { targetBoundsLocal.width.toDp() },
                height = with(density) { targetBoundsLocal.height.toDp() },
            )
        }

        // Whole-flip transform: only applied while the flip is in flight (gated by
        // [isFlipping]). Keyed only on [frame], so it retargets continuously mid-flight.
        val flipModifier = if (isFlipping) {
            Modifier.graphicsLayer {
                // Compose transform origins are size-relative: the flip axis sits at the
                // frame's pivot fraction horizontally and at the vertical center.
                transformOrigin = TransformOrigin(
                    pivotFractionX = frame.flipAxisPivotFractionX,
                    pivotFractionY = 0.5f,
                )
                rotationY = frame.flipAngleDegrees
                // The camera distance follows the scaled width, so the perspective depth matches
                // the size the card is actually drawn at.
                cameraDistance = CardFlipMath.perspectiveCameraDistance(frame.scaleX * size.width, this.density)
                scaleX = frame.scaleX
                scaleY = frame.scaleY
                translationX = frame.translationX
                translationY = frame.translationY
            }
        } else {
            Modifier
        }

        Box(
            modifier = contentModifier
                .then(flipModifier)
                .onGloballyPositioned { coordinates ->
                    if (targetBounds == null && measuredTargetBounds.value == null) {
                        measuredTargetBounds.value = coordinates.boundsInRoot()
                    }
                },
            contentAlignment = Alignment.Center,
        ) {
            FlipFaces(
                isFlipping = isFlipping,
                frame = frame,
                backCorner = backCorner,
                frontCorner = frontCorner,
                hasFrontFace = hasFrontFace,
                sourceWDp = sourceWDp,
                sourceHDp = sourceHDp,
                frontFace = frontFace,
                frontFaceOverlay = frontFaceOverlay,
                backFace = backFace,
            )
        }
        // The content is emitted after the card, so it draws above it.
        content()
    }
}

/** Back face (always) + front face (when provided), inside the flipping card box. */
@Composable
private fun FlipFaces(
    isFlipping: Boolean,
    frame: CardFlipFrame,
    backCorner: Dp,
    frontCorner: Dp,
    hasFrontFace: Boolean,
    sourceWDp: Dp,
    sourceHDp: Dp,
    frontFace: (@Composable (cornerRadius: Dp) -> Unit)?,
    frontFaceOverlay: (@Composable BoxScope.(cornerRadius: Dp) -> Unit)?,
    backFace: @Composable (cornerRadius: Dp) -> Unit,
) {
    Box(modifier = Modifier.fillMaxSize(), contentAlignment = Alignment.Center) {
        // Back face (detail). While flipping it is turned a half-rotation so it reads
        // correctly once the card passes the midpoint; at rest only the alpha gate applies.
        val backModifier = if (isFlipping) {
            Modifier.graphicsLayer {
                // The back face is pre-turned half a rotation so it reads unmirrored once the
                // card's rotation passes the midpoint.
                rotationY = -180f
                cameraDistance = CardFlipMath.perspectiveCameraDistance(size.width, density)
                alpha = frame.backFaceAlpha
                transformOrigin = TransformOrigin.Center
                perspectiveSafeCompositing(true)
            }
        } else {
            Modifier.graphicsLayer { alpha = frame.backFaceAlpha }
        }
        Box(modifier = backModifier, contentAlignment = Alignment.Center) {
            backFace(backCorner)
            if (isFlipping) {
                CardFaceShade(
                    modifier = Modifier.matchParentSize(),
                    alpha = frame.faceShadeAlpha,
                    cornerRadius = backCorner,
                )
            }
        }
        if (hasFrontFace) {
            Box(
                modifier = Modifier
                    .size(sourceWDp, sourceHDp)
                    .graphicsLayer {
                        alpha = frame.frontFaceAlpha
                        // Scale the source-sized nub about its center.
                        transformOrigin = TransformOrigin.Center
                        scaleX = frame.frontCounterScaleX
                        scaleY = frame.frontCounterScaleY
                    },
                contentAlignment = Alignment.TopStart,
            ) {
                // Offscreen layer so the SrcAtop shade only darkens the face's own pixels.
                Box(
                    modifier = Modifier
                        .matchParentSize()
                        .graphicsLayer {
                            compositingStrategy = CompositingStrategy.Offscreen
                        }
                        .drawWithContent {
                            drawContent()
                            // The shade rect is skipped entirely while its alpha is zero.
                            if (frame.faceShadeAlpha > 0f) {
                                drawRect(
                                    color = Color.Black,
                                    alpha = frame.faceShadeAlpha,
                                    blendMode = BlendMode.SrcAtop,
                                )
                            }
                        },
                    contentAlignment = Alignment.TopStart,
                ) {
                    frontFace?.invoke(frontCorner)
                }
                // The overlay sits outside the offscreen shaded box, so the face shade never
                // darkens it.
                frontFaceOverlay?.invoke(this, frontCorner)
            }
        }
    }
}

@Composable
private fun CardFaceShade(
    modifier: Modifier,
    alpha: Float,
    cornerRadius: Dp,
) {
    // No node is emitted while the shade is fully transparent.
    if (alpha <= 0f) return
    Box(
        modifier = modifier
            .clip(RoundedCornerShape(cornerRadius))
            .drawBehind {
                drawRect(color = Color.Black, alpha = alpha)
            },
    )
}

/**
 * Radial ground shadow under the target card that stays fixed while the card turns and
 * fades in with the flip progress. Its base is wider than the target card.
 */
@Composable
private fun CardFlipStaticShadow(
    progress: Float,
    width: Dp,
    height: Dp,
) {
    // The clamp keeps the alpha within [0, staticShadowMaxAlpha].
    val t = progress.coerceIn(0f, 1f)
    val alpha = CardFlipTuning.ACTIVE.staticShadowMaxAlpha * t
    // At zero progress no shadow node is emitted.
    if (alpha <= 0f) return
    Box(
        modifier = Modifier
            .size(
                width = width * STATIC_SHADOW_SPREAD,
                height = height * STATIC_SHADOW_SPREAD,
            )
            .drawWithCache {
                // The radius is half the longer side, so the gradient reaches transparent at the
                // box's longer edge. For example, a 200×300 dp target gives a 270×405 dp shadow
                // with a radius of 202.5 dp.
                val brush = Brush.radialGradient(
                    colors = listOf(
                        Color.Black.copy(alpha = alpha),
                        Color.Transparent,
                    ),
                    center = size.center,
                    radius = maxOf(size.width, size.height) / 2f,
                )
                onDrawBehind { drawRect(brush = brush) }
            },
    )
}

/**
 * With no scrim bounds, the width is taken as twice the target's center x, e.g. a center x of 540
 * gives 1080. It is 0 when both rects are null.
 */
private fun flipScreenWidth(scrimBounds: Rect?, targetBounds: Rect?): Float =
    if (scrimBounds != null) scrimBounds.width else (targetBounds?.center?.x ?: 0f) * 2f

@Composable
private fun BoxScope.MeasurePassFrontFaceStandIn(
    measureSource: Boolean,
    frontFace: (@Composable (cornerRadius: Dp) -> Unit)?,
    frontFaceOverlay: (@Composable BoxScope.(cornerRadius: Dp) -> Unit)?,
    sourceBoundsLocal: Rect?,
    sourceWDp: Dp,
    sourceHDp: Dp,
    backCorner: Dp,
) {
    if (!measureSource || frontFace == null || sourceBoundsLocal == null) return
    Box(
        modifier = Modifier
            .align(Alignment.TopStart)
            .graphicsLayer {
                translationX = sourceBoundsLocal.left
                translationY = sourceBoundsLocal.top
            }
            .size(sourceWDp, sourceHDp),
        contentAlignment = Alignment.TopStart,
    ) {
        frontFace(backCorner)
        frontFaceOverlay?.invoke(this, backCorner)
    }
}

/** Shadow footprint relative to the target card size. */
private const val STATIC_SHADOW_SPREAD: Float = 1.35f

/** Explicit target bounds are recentered on the scrim center; otherwise the measured target is used. */
private fun resolveTargetBounds(
    targetBounds: Rect?,
    scrimOrigin: Offset?,
    measuredTarget: Rect?,
): Rect? = when {
    targetBounds != null -> {
        // Before the scrim is measured, the rect's own center is used as the origin.
        val origin = scrimOrigin ?: targetBounds.center
        CardFlipMath.recenter(targetBounds, origin.x, origin.y)
    }
    measuredTarget != null -> measuredTarget
    else -> null
}

private fun sourceSizeDp(sourceBounds: Rect?, density: Density): DpSize =
    if (sourceBounds == null) {
        // A missing source yields a zero size rather than null, so callers need no null checks.
        DpSize(0.dp, 0.dp)
    } else {
        DpSize(
            width = with(density) { sourceBounds.width.toDp() },
            height = with(density) { sourceBounds.height.toDp() },
        )
    }

private fun cardFlipFrame(
    progress: Float,
    showBack: Boolean,
    sourceBounds: Rect?,
    targetBounds: Rect?,
    scrimMaxAlpha: Float,
    screenWidth: Float,
): CardFlipFrame = CardFlipMath.computeFrame(
    flight = progress,
    usesFlight = showBack,
    hasSource = sourceBounds != null,
    hasTarget = targetBounds != null,
    sourceWidth = sourceBounds?.width ?: 0f,
    sourceHeight = sourceBounds?.height ?: 0f,
    sourceCenterX = sourceBounds?.center?.x ?: 0f,
    sourceCenterY = sourceBounds?.center?.y ?: 0f,
    targetWidth = targetBounds?.width ?: 0f,
    targetHeight = targetBounds?.height ?: 0f,
    targetCenterX = targetBounds?.center?.x ?: 0f,
    targetCenterY = targetBounds?.center?.y ?: 0f,
    scrimMaxAlpha = scrimMaxAlpha,
    screenWidth = screenWidth,
)

@Composable
private fun FlipProgressDriver(
    state: CardFlipState,
    targetBounds: Rect?,
    progress: Animatable<Float, *>,
    openDurationMs: Int,
    onDismiss: () -> Unit,
) {
    val isOpening = state.isOpening
    val isClosing = state.isClosing
    // The effect restarts whenever the target rect or the open/close flags change. A restart
    // cancels the running animateTo, so the cancelled run never reaches onOpenComplete,
    // onCloseComplete or onDismiss. With explicit bounds, the recentered rect also changes once
    // the scrim reports its bounds, and that restarts the effect too.
    LaunchedEffect(targetBounds, isOpening, isClosing) {
        // Wait until the target bounds are known (an explicit rect counts as already
        // measured).
        if (targetBounds == null) return@LaunchedEffect
        if (state.isOpening) {
            // A fresh open always starts at the source card.
            if (progress.value != 0f) {
                // A fresh open restarts from 0 even if a previous close was interrupted mid-way.
                progress.snapTo(0f)
            }
            // The timeline itself is linear because FastOutSlowInEasing is applied once, where the
            // progress is read. Easing it here as well would apply the curve twice.
            progress.animateTo(1f, tween(openDurationMs, 0, LinearEasing))
            state.onOpenComplete()
        } else if (state.isClosing) {
            // At 0 an animateTo(0f) would return at once. Both branches still call onCloseComplete
            // before onDismiss, in the same order.
            if (progress.value == 0f) {
                // Already at the source: skip the no-op animation and dismiss immediately.
                state.onCloseComplete()
                onDismiss()
            } else {
                progress.animateTo(0f, tween(CARD_FLIP_DURATION_MS, 0, LinearEasing))
                state.onCloseComplete()
                onDismiss()
            }
        }
    }
}

/**
 * This is the eased progress value below which the card still counts as mid-flip.
 */
private const val MAX_FLIP_INCOMPLETE: Float = 1f
