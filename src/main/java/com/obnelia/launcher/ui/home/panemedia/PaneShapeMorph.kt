package com.obnelia.launcher.ui.home.panemedia

/**
 * How the pane re-lays-out from [current] to [target]: no previous shape or a
 * different game cuts, an unchanged layout does nothing, a player-reported
 * centerpiece aspect change cuts, and any other layout change morphs.
 */
internal fun paneShapeTransition(current: PaneShape?, target: PaneShape): PaneShapeTransition =
    when {
        // With no earlier shape there is nothing to morph from, so the first shape always cuts.
        current == null -> PaneShapeTransition.Cut
        current.gameId != target.gameId -> PaneShapeTransition.Cut
        // This is checked before the player test, so a shape that lays out the same never cuts,
        // even when it came from the player.
        !current.laysOutDifferentlyFrom(target) -> PaneShapeTransition.None
        // The player reshaping the centerpiece is not a centerpiece *morph*.
        target.playerReshapedTheCenterpieceFrom(current) -> PaneShapeTransition.Cut
        else -> PaneShapeTransition.Morph
    }

private fun PaneShape.laysOutDifferentlyFrom(other: PaneShape): Boolean =
    centerpieceAspectRatio != other.centerpieceAspectRatio ||
        coverAspectRatio != other.coverAspectRatio

/**
 * Only the target's flag counts. A cover-only change still morphs, because the centerpiece ratio
 * must differ as well.
 */
private fun PaneShape.playerReshapedTheCenterpieceFrom(current: PaneShape): Boolean =
    centerpieceAspectFromPlayer && centerpieceAspectRatio != current.centerpieceAspectRatio

/**
 * Blends the aspect ratios of two pane shapes; everything else comes from [to].
 * The fraction is clamped to 0..1, and the ends return [from] or [to] as is.
 */
internal fun paneShapeLerp(from: PaneShape, to: PaneShape, fraction: Float): PaneShape {
    // Clamping first means overshooting values such as 1.2 snap to the end shape instead of
    // extrapolating.
    val t = fraction.coerceIn(0f, 1f)
    if (t <= 0f) return from
    if (t >= 1f) return to
    return to.copy(
        centerpieceAspectRatio = lerpAspect(from.centerpieceAspectRatio, to.centerpieceAspectRatio, t),
        coverAspectRatio = lerpAspect(from.coverAspectRatio, to.coverAspectRatio, t),
    )
}

/**
 * Linear in the ratio itself: going from 1.0 to 2.0 at 0.25 gives 1.25.
 */
private fun lerpAspect(from: Float, to: Float, fraction: Float): Float =
    from + (to - from) * fraction
