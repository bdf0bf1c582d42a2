/*
 * Builds the animated focus outline for a game card and draws it behind a modifier.
 * rememberGameCardOutline turns a GameCardOutlineSpec into a GameCardOutlineState: it sizes an
 * overlay ring and a cover ring, renders them as bitmaps, and picks a CardOutlineMode from which
 * rings are ready. Card size reaches that state only through onMeasured, which
 * gameCardOutlineFrame attaches via onSizeChanged; until then sizes come from geometry that other
 * cards recorded in LastOutlineCardGeometry. gameCardOutline reads the state on each draw and
 * paints the outline for the chosen mode over the card content, using gradientAngle for the sweep.
 */
package com.obnelia.launcher.ui.home

import androidx.compose.material3.MaterialTheme
import androidx.compose.runtime.Composable
import androidx.compose.runtime.SideEffect
import androidx.compose.runtime.State
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableFloatStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.draw.drawWithContent
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.Shape
import androidx.compose.ui.graphics.toArgb
import androidx.compose.ui.graphics.drawscope.DrawScope
import androidx.compose.ui.layout.onSizeChanged
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.res.dimensionResource
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.IntSize

import com.obnelia.launcher.R
import com.obnelia.launcher.ui.home.browse.BrowseMotionTuning

private const val OUTLINE_SWEEP_FULL_TURN_DEGREES = 360f

private const val OUTLINE_SWEEP_NANOS_PER_SECOND = 1_000_000_000L

val OUTLINE_SWEEP_DEGREES_PER_SECOND: Float
    get() = BrowseMotionTuning.DEFAULT.outlineSweepDegreesPerSecond

// Back-dates the sweep start so that the sweep resumes from the given angle.
fun outlineSweepStartNanos(
    nowNanos: Long,
    currentAngleDegrees: Float,
): Long {
    // NaN, negative and infinite angles fail this range check, so the sweep simply starts now.
    if (currentAngleDegrees !in 0f..Float.MAX_VALUE) return nowNanos
    // Keeps only the part of the angle within one turn, so large accumulated angles never push the
    // start far into the past.
    val phaseDegrees = currentAngleDegrees % OUTLINE_SWEEP_FULL_TURN_DEGREES
    // Converts degrees to elapsed nanoseconds; with a rate of 90 degrees per second, an angle of
    // 450 gives a phase of 90, which is one second, so the start moves back by 1,000,000,000 ns.
    val phaseNanos = (
        phaseDegrees /
            OUTLINE_SWEEP_DEGREES_PER_SECOND *
            OUTLINE_SWEEP_NANOS_PER_SECOND
        ).toLong()
    return nowNanos - phaseNanos
}

@Composable
fun rememberGameCardOutline(
    spec: GameCardOutlineSpec,
    gradientAngle: State<Float>?,
): GameCardOutlineState {
    // Stays IntSize.Zero until onMeasured runs; writing it recomposes this function with the real
    // size.
    var cardSize by remember { mutableStateOf(IntSize.Zero) }
    val density = LocalDensity.current
    // Before the first measurement, the size recorded by another card stands in, so the rings can
    // be rendered before layout.
    val baseSize = resolveOutlineTargetSize(
        measured = cardSize,
        expectedAspectRatio = spec.frameAspectRatio,
        fallbackReference = LastOutlineCardGeometry.current()?.cardSize)
    val borderWidthPx = spec.borderWidthPx
    val radiusPx = with(density) { spec.cornerRadius.toPx() }

    // Both the global outline switch and this card's focus gate must be on for any highlight.
    val overlayFocusActive = spec.outlineEnabled && spec.focusGate

    val overlaySize = resolveCardRingTargetSize(
        measured = cardSize,
        expectedAspectRatio = spec.overlayFrameAspectRatio,
        predicted = resolveOverlayRingTargetSize(
            frameAspectRatio = spec.overlayFrameAspectRatio,
            warmReference = LastOutlineCardGeometry.current()?.cardSize,
            measuredFallback = baseSize))
    // Passes visible only when the overlay is focused and active, so the overlay ring is only
    // shown for the focused card.
    val overlayRing = com.obnelia.launcher.ui.home.rememberRenderedOverlayRingBitmap(
        overlayUri = spec.overlayUri,
        coverMaskUri = spec.overlayMaskUri,
        visible = overlayFocusActive && spec.overlayActive,
        enabled = spec.outlineEnabled,
        targetSize = overlaySize,
        viewWidthPx = borderWidthPx,
        viewCornerRadiusPx = radiusPx,
        policy = spec.cachePolicy,
    )

    // Keyed on coverUri, so a failed resolve for one cover does not carry over to the next cover.
    var coverUnresolved by remember(spec.coverUri) { mutableStateOf(false) }
    // imageLoaded is a key so the cache is read again once the image has loaded and its aspect
    // ratio may be known.
    val coverAspectCached = remember(spec.coverUri, spec.imageLoaded) {
        CoverAspectRatioCache.get(spec.coverUri)
    }
    // With no cached cover aspect, the frame aspect ratio is used instead.
    val coverSize = resolveCardRingTargetSize(
        measured = cardSize,
        expectedAspectRatio = coverAspectCached ?: spec.frameAspectRatio,
        predicted = resolveCoverRingTargetSize(
            artworkAspectRatio = coverAspectCached,
            warmReference = LastOutlineCardGeometry.current()?.cardSize,
            measuredFallback = baseSize))
    // Cover highlight and overlay highlight never hold at once: the cover only lights when the
    // overlay is inactive.
    val coverFocusActive = overlayFocusActive && !spec.overlayActive

    val coverRing = com.obnelia.launcher.ui.home.rememberRenderedCoverRingBitmap(
        coverUri = spec.coverUri,
        highlight = coverFocusActive,
        enabled = spec.outlineEnabled,
        targetSize = coverSize,
        borderWidthPx = borderWidthPx,
        cornerRadiusPx = radiusPx,
        cachePolicy = spec.cachePolicy,
        onResolved = { resolved -> if (!resolved) coverUnresolved = true },
    )

    val primary = MaterialTheme.colorScheme.primary
    // Conversion is cached per theme colour, so it reruns only when primary changes.
    val primaryArgb = remember(primary) { primary.toArgb() }
    val whiteArgb = remember { Color.White.toArgb() }
    // Publishes this card's measured geometry as the warm-up reference for other cards.
    if (spec.publishesWarmGeometry && spec.focusGate && baseSize.width > 0) {
        // SideEffect runs only after a committed composition, so the reference is never recorded
        // from a discarded frame, and zero-width sizes are skipped.
        SideEffect {
            LastOutlineCardGeometry.record(
                cardSize = baseSize,
                borderWidthPx = borderWidthPx,
                cornerRadiusPx = radiusPx,
            )
        }
    }

    // The mode decides which of the drawing paths drawCardOutline takes on each frame.
    val mode = resolveCardOutlineMode(
        showOutline = spec.outlineEnabled,
        imageLoaded = spec.imageLoaded,
        overlayActive = spec.overlayActive,
        overlayRingReady = overlayRing != null,
        coverRingReady = coverRing != null,
        coverResolved = resolveCoverOutlineResolved(coverUnresolved, spec.coverUri),
        hasGradient = gradientAngle != null,
    )

    return GameCardOutlineState(
        mode = mode,
        overlayRing = overlayRing,
        coverRing = coverRing,
        borderWidthPx = borderWidthPx,
        cornerRadiusPx = radiusPx,
        borderAlpha = spec.borderAlpha,
        overlayRotation = spec.overlayRotation,
        primaryArgb = primaryArgb,
        whiteArgb = whiteArgb,
        gradientAngle = gradientAngle,
        drawCache = rememberOutlineDrawCache(),
        onMeasured = remember { { size: IntSize -> cardSize = size } },
    )
}

@Composable
fun PublishConfigOutlineGeometry(
    viewMode: OutlineViewMode,
    cornerRadius: Dp,
    cardSize: IntSize,
    enabled: Boolean,
    cardWidth: Float = 120f,
    aspectRatio: Float = 1f,
) {
    val density = LocalDensity.current
    // The border width comes from a dimension resource rather than a spec.
    val borderWidthPx = with(density) {
        dimensionResource(R.dimen.game_card_border_width).toPx()
    }
    val cornerRadiusPx = with(density) { cornerRadius.toPx() }
    // Geometry is recomputed only when one of these inputs changes.
    val geometry = remember(
        viewMode,
        borderWidthPx,
        cornerRadiusPx,
        cardSize,
        cardWidth,
        aspectRatio,
    ) {
        resolveConfigCardGeometry(
            viewMode = viewMode,
            baseBorderWidthPx = borderWidthPx,
            cornerRadiusPx = cornerRadiusPx,
            referenceCardSize = cardSize,
            gridCardSizeDp = cardWidth,
            carouselHeightRatio = aspectRatio,
        )
    }
    // A null geometry or a disabled flag skips publishing, but the geometry is still computed.
    if (!enabled || geometry == null) return
    SideEffect {
        LastOutlineCardGeometry.recordViewReference(
            cardSize = geometry.cardSize,
            borderWidthPx = geometry.borderWidthPx,
            cornerRadiusPx = geometry.cornerRadiusPx,
        )
    }
}

@Composable
fun rememberStaticOutlineAngle(): State<Float> = remember { mutableFloatStateOf(0f) }

/**
 * Must sit on the same card as gameCardOutline, since this is the only path by which the measured
 * size reaches the state.
 */
fun Modifier.gameCardOutlineFrame(state: GameCardOutlineState): Modifier =
    onSizeChanged(state.onMeasured)

fun Modifier.gameCardOutline(
    state: GameCardOutlineState,
    clipShape: Shape? = null,
): Modifier {
    // Draws the content first, so the outline is painted on top of it.
    val outlineModifier = drawWithContent {
        drawContent()
        drawCardOutline(this, state)
    }
    // Clip comes after drawWithContent in the chain, so it clips the card content while the
    // outline drawn here stays unclipped.
    return if (clipShape != null) outlineModifier.clip(clipShape) else outlineModifier
}

private fun drawCardOutline(drawScope: DrawScope, state: GameCardOutlineState) {
    // Without a gradient state, the outline is drawn at angle 0 on every frame.
    val animatedAngle = state.gradientAngle?.value ?: 0f
    when (state.mode) {
        CardOutlineMode.ClipOnly -> Unit
        // A missing ring draws nothing, even when the mode asks for it.
        CardOutlineMode.OverlaySilhouette -> state.overlayRing?.let { ring ->
            drawScope.drawRenderedOverlayRingWithGradient(
                ringData = ring,
                gradientAngle = animatedAngle,
                borderAlpha = state.borderAlpha,
                primaryArgb = state.primaryArgb,
                whiteArgb = state.whiteArgb,
                borderWidthPx = state.borderWidthPx,
                overlayRotation = state.overlayRotation,
                cornerRadiusPx = state.cornerRadiusPx,
                drawCache = state.drawCache,
            )
        }
        // Uses the same ring renderer as the overlay but with no rotation.
        CardOutlineMode.CoverSilhouette -> state.coverRing?.let { ring ->
            drawScope.drawRenderedOverlayRingWithGradient(
                ringData = ring,
                gradientAngle = animatedAngle,
                borderAlpha = state.borderAlpha,
                primaryArgb = state.primaryArgb,
                whiteArgb = state.whiteArgb,
                borderWidthPx = state.borderWidthPx,
                overlayRotation = 0f,
                cornerRadiusPx = state.cornerRadiusPx,
                drawCache = state.drawCache,
            )
        }
        // A fully transparent border skips drawing entirely.
        CardOutlineMode.RoundedRect -> if (state.borderAlpha > 0f) {
            drawScope.drawFadedRoundRectOutline(
                gradientAngle = animatedAngle,
                borderAlpha = state.borderAlpha,
                primaryArgb = state.primaryArgb,
                whiteArgb = state.whiteArgb,
                borderWidthPx = state.borderWidthPx,
                cornerRadiusPx = state.cornerRadiusPx,
                drawCache = state.drawCache,
            )
        }
    }
}
