package com.obnelia.launcher.ui.home.panemedia

import androidx.compose.ui.unit.dp
import com.obnelia.launcher.ui.designsystem.style.LogoSilhouetteSpec
import kotlin.math.absoluteValue
import kotlin.math.min

/** Multiplier applied to the largest box-shadow elevation to get its outset. */
private const val ELEVATION_SHADOW_EXTENT = 2f

/** Multiplier applied to the logo shadow's blur to get its outset. */
private const val LOGO_BLUR_EXTENT = 3f

/**
 * Pick the composition for a game from its own art AND the user's per-image toggles. Each toggle
 * and image-available flag feeds a priority chain: screenshot/video first (with the cover and logo
 * as satellites), then the cover (with the logo as satellite), then the logo alone, else nothing.
 *
 * [hasVideo] gates the video-still leg; it never decodes the video.
 */
fun resolvePaneMediaComposition(
    coverEnabled: Boolean,
    screenshotVideoEnabled: Boolean,
    logoEnabled: Boolean,
    hasScreenshot: Boolean,
    hasVideo: Boolean,
    hasLogo: Boolean,
): PaneMediaComposition {
    // The logo counts only when toggled on and its art exists. The cover legs take the toggle
    // alone, since there is no cover-availability flag.
    val logoOn = logoEnabled && hasLogo
    return when {
        // Either a screenshot or a video is enough for this leg. The cover satellite follows its
        // toggle alone.
        screenshotVideoEnabled && (hasScreenshot || hasVideo) -> PaneMediaComposition(
            PaneCenterpiece.ScreenshotVideo, showCoverSatellite = coverEnabled, showLogoSatellite = logoOn,
        )
        // A cover centerpiece never also carries a cover satellite, so the cover is painted at
        // most once.
        coverEnabled -> PaneMediaComposition(
            PaneCenterpiece.Cover, showCoverSatellite = false, showLogoSatellite = logoOn,
        )
        // The logo alone as centerpiece takes no satellites.
        logoOn -> PaneMediaComposition(
            PaneCenterpiece.Logo, showCoverSatellite = false, showLogoSatellite = false,
        )
        else -> PaneMediaComposition(
            PaneCenterpiece.None, showCoverSatellite = false, showLogoSatellite = false,
        )
    }
}

/**
 * Which image asset realizes a screenshot/video centerpiece: the screenshot wins when present,
 * the video still is the fallback.
 */
fun paneCenterpieceImage(hasScreenshot: Boolean, hasVideo: Boolean): PaneCenterpieceImage = when {
    // The screenshot wins over the video still. None is reached only when neither exists, which
    // resolvePaneMediaComposition never pairs with a ScreenshotVideo centerpiece.
    hasScreenshot -> PaneCenterpieceImage.Screenshot
    hasVideo -> PaneCenterpieceImage.VideoStill
    else -> PaneCenterpieceImage.None
}

/** True when the composition is the cover centerpiece with no logo satellite. */
fun isCoverOnlyComposition(composition: PaneMediaComposition): Boolean =
    composition.centerpiece == PaneCenterpiece.Cover && !composition.showLogoSatellite

/** Whether a [composition] paints a cover cartridge (as centerpiece or satellite). Null = no pane. */
fun paneComposesCover(composition: PaneMediaComposition?): Boolean =
    composition != null &&
        (composition.centerpiece == PaneCenterpiece.Cover || composition.showCoverSatellite)

/**
 * True when the cover shadow should follow the frame: either the cover art is known to be opaque
 * ([coverArtKnownOpaque]), or the [coverUri] is unknown (null/blank).
 */
fun paneCoverShadowFollowsFrame(coverUri: String?, coverArtKnownOpaque: Boolean): Boolean =
    coverUri.isNullOrBlank() || coverArtKnownOpaque

/**
 * Elevation (dp) for the cover's frame shadow: the centerpiece elevation for a cover centerpiece,
 * the satellite elevation for a cover satellite. Zero when [shadowFollowsFrame] is false or no
 * cover shows.
 */
fun paneCoverShadowElevationDp(
    composition: PaneMediaComposition,
    spec: PaneMediaSpec,
    shadowFollowsFrame: Boolean,
): Float {
    if (!shadowFollowsFrame) return 0f
    return when {
        // The centerpiece case is tested first, so a cover centerpiece always gets the centerpiece
        // elevation.
        composition.centerpiece == PaneCenterpiece.Cover -> spec.centerpieceShadowElevationDp
        composition.showCoverSatellite -> spec.coverSatelliteShadowElevationDp
        else -> 0f
    }
}

/**
 * The logo's silhouette-shadow spec, or null when its shadow is disabled (alpha 0). Reads the blur,
 * alpha and offset from [spec].
 */
fun paneLogoSilhouette(spec: PaneMediaSpec): LogoSilhouetteSpec? {
    // A negative alpha also counts as disabled.
    if (spec.logoShadowAlpha <= 0f) return null
    return LogoSilhouetteSpec(
        alpha = spec.logoShadowAlpha,
        offsetY = spec.logoShadowOffsetDp.dp,
        blurRadius = spec.logoShadowBlurDp.dp,
    )
}

/**
 * Build drawable geometry from a composition and the two media aspect ratios. Null
 * when there is nothing to draw (the None centerpiece). The cover satellite sizes off
 * its art; the logo satellite uses the spec's fixed aspect ratio. Every knob flows from [spec].
 */
fun paneMediaGeometry(
    composition: PaneMediaComposition,
    mediaAspectRatio: Float? = null,
    coverAspectRatio: Float? = null,
    spec: PaneMediaSpec = PaneMediaTuning.DEFAULT,
): PaneMediaGeometry? {
    if (composition.centerpiece == PaneCenterpiece.None) return null
    // Falls back to a 2:3 cover when the cover's own aspect is unknown or invalid.
    val coverAr = clampAspect(coverAspectRatio) ?: (2f / 3f)
    val centerpieceAr = when (composition.centerpiece) {
        // Out-of-band ratios are clamped (3.0 becomes 2.5). Null, zero, negative or NaN falls back
        // to the spec's ratio.
        PaneCenterpiece.ScreenshotVideo -> clampAspect(mediaAspectRatio) ?: spec.centerpieceAspectRatio
        PaneCenterpiece.Cover -> coverAr
        // A Logo centerpiece takes the logo satellite's aspect ratio.
        PaneCenterpiece.Logo -> spec.logoSatelliteAspectRatio
        // Unreachable (early-returned above); kept so [when] is exhaustive.
        PaneCenterpiece.None -> spec.centerpieceAspectRatio
    }
    return PaneMediaGeometry(
        centerpieceAspectRatio = centerpieceAr,
        cover = if (composition.showCoverSatellite) {
            // Sized against the chosen centerpiece ratio, since its width fraction depends on the
            // centerpiece height.
            coverSatelliteGeometry(coverAr, centerpieceAr, spec)
        } else {
            null
        },
        logo = if (composition.showLogoSatellite) logoSatelliteGeometry(spec) else null,
        centerpieceOffsetXFraction = spec.centerpieceOffsetXFraction,
        centerpieceOffsetYFraction = spec.centerpieceOffsetYFraction,
    )
}

/**
 * Pack the media inside a media area of [mediaAreaWidth] x [mediaAreaHeight], sized by each
 * satellite's [PaneSatelliteGeometry.widthFraction] (scaled uniformly to fit). The rects MAY overlap,
 * and the group is centered; the centerpiece body offset
 * ([PaneMediaGeometry.centerpieceOffsetXFraction] / [PaneMediaGeometry.centerpieceOffsetYFraction]) shifts only
 * the body, never the satellites. Null when the media area, or the area left after the outline, is
 * empty.
 *
 * [outlineWidthPx] is reserved on every side when fitting the group; 0 (or a non-finite or
 * negative width) reserves nothing.
 */
fun paneMediaRects(
    geometry: PaneMediaGeometry,
    mediaAreaWidth: Float,
    mediaAreaHeight: Float,
    outlineWidthPx: Float = 0f,
): PaneMediaRects? {
    if (mediaAreaWidth <= 0f || mediaAreaHeight <= 0f) return null
    // A NaN, infinite or negative outline reserves nothing.
    val outline = outlineWidthPx.takeIf { it.isFinite() && it > 0f } ?: 0f
    // The outline is taken off both sides of each axis, so a 4px outline removes 8px of width.
    val bezelPad = 2f * outline
    // A zero-size inset box can hold nothing.
    if (mediaAreaWidth - bezelPad <= 0f || mediaAreaHeight - bezelPad <= 0f) return null
    // Unit coordinate space: width 1 = the centerpiece body; satellites may overhang outside it.
    val centerpieceSpace = PaneRect(0f, 0f, 1f, 1f / geometry.centerpieceAspectRatio)
    // Satellites are placed against the un-nudged body, so the body offset never moves them.
    val cover = geometry.cover?.let { satelliteRect(it, centerpieceSpace) }
    val logo = geometry.logo?.let { satelliteRect(it, centerpieceSpace) }
    // The body is nudged against its own rect, so its offsets are fractions of its own width and
    // height.
    val centerpiece = centerpieceSpace.nudged(
        geometry.centerpieceOffsetXFraction,
        geometry.centerpieceOffsetYFraction,
        centerpieceSpace,
    )
    // Bounding union of all rects; the group is scaled to fit the inset room.
    val span = listOfNotNull(centerpiece, cover, logo)
    // This can be negative when a satellite overhangs left of or above the body.
    val minX = span.minOf { it.left }
    val minY = span.minOf { it.top }
    val spanW = span.maxOf { it.right } - minX
    val spanH = span.maxOf { it.bottom } - minY
    // The smaller ratio keeps the whole group inside the inset room. For a 300x200 area, no
    // outline and a 1.25x0.5625 span, scale = min(240, 355.6) = 240.
    val scale = min(
        (mediaAreaWidth - bezelPad) / spanW,
        (mediaAreaHeight - bezelPad) / spanH,
    )
    // Center the group in the full media area.
    val dx = (mediaAreaWidth - spanW * scale) / 2f - minX * scale
    val dy = (mediaAreaHeight - spanH * scale) / 2f - minY * scale
    fun place(r: PaneRect) = PaneRect(
        left = dx + r.left * scale,
        top = dy + r.top * scale,
        width = r.width * scale,
        height = r.height * scale,
    )
    // The first rect is the scaled bounding union of the whole group.
    return PaneMediaRects(
        place(PaneRect(minX, minY, spanW, spanH)),
        place(centerpiece),
        cover?.let(::place),
        logo?.let(::place),
    )
}

private fun coverSatelliteGeometry(
    coverAspectRatio: Float,
    centerpieceAspectRatio: Float,
    spec: PaneMediaSpec,
): PaneSatelliteGeometry {
    // Width that gives the cover the spec's fraction of the centerpiece height, capped at the max width.
    val spec_aspectRatio = spec.coverSatelliteHeightFraction * (1f / centerpieceAspectRatio) * coverAspectRatio
    // When capped, the cover comes out shorter than the requested height fraction.
    val clamped = min(spec_aspectRatio, spec.coverSatelliteMaxWidthFraction)
    // overhangY is 0, so the cover's bottom stays flush with the body's bottom before its offset
    // is applied.
    return PaneSatelliteGeometry(
        widthFraction = clamped,
        aspectRatio = coverAspectRatio,
        corner = PaneSatelliteCorner.BottomLeft,
        overhangXFraction = spec.coverSatelliteOverhangFraction,
        overhangYFraction = 0f,
        offsetXFraction = spec.coverSatelliteOffsetXFraction,
        offsetYFraction = spec.coverSatelliteOffsetYFraction,
    )
}

/**
 * The logo uses a fixed aspect and the same overhang on both axes.
 */
private fun logoSatelliteGeometry(spec: PaneMediaSpec): PaneSatelliteGeometry =
    PaneSatelliteGeometry(
        widthFraction = spec.logoSatelliteWidthFraction,
        aspectRatio = spec.logoSatelliteAspectRatio,
        corner = PaneSatelliteCorner.TopRight,
        overhangXFraction = spec.logoSatelliteOverhangFraction,
        overhangYFraction = spec.logoSatelliteOverhangFraction,
        offsetXFraction = spec.logoSatelliteOffsetXFraction,
        offsetYFraction = spec.logoSatelliteOffsetYFraction,
    )

/**
 * Lay ONE satellite out at its corner of [centerpiece], with width
 * [PaneSatelliteGeometry.widthFraction] of the centerpiece's width and height from its aspect ratio.
 *  - [PaneSatelliteGeometry.overhangXFraction] is the fraction of the satellite's own width it reaches
 *    outward past the centerpiece's matching vertical edge (0 = flush).
 *  - [PaneSatelliteGeometry.overhangYFraction] is the fraction of the satellite's own height it is
 *    shifted vertically from the flush position: down for BottomLeft, up for TopRight.
 * The result is then nudged by the satellite's offset fractions.
 */
private fun satelliteRect(
    satellite: PaneSatelliteGeometry,
    centerpiece: PaneRect,
): PaneRect {
    val w = satellite.widthFraction * centerpiece.width
    val h = w / satellite.aspectRatio
    val base = when (satellite.corner) {
        // With w 0.2 and overhangX 0.25, left = -0.05, which reaches past the body's left edge.
        PaneSatelliteCorner.BottomLeft -> PaneRect(
            left = centerpiece.left - w * satellite.overhangXFraction,
            top = centerpiece.bottom - h + h * satellite.overhangYFraction,
            width = w,
            height = h,
        )
        // Overhang pushes the right edge past the body's right edge and lifts the top above the
        // body.
        PaneSatelliteCorner.TopRight -> PaneRect(
            left = centerpiece.right - w + w * satellite.overhangXFraction,
            top = centerpiece.top - h * satellite.overhangYFraction,
            width = w,
            height = h,
        )
    }
    // Offsets are fractions of the body's size, not of the satellite's.
    return base.nudged(satellite.offsetXFraction, satellite.offsetYFraction, centerpiece)
}

/**
 * Shift [this] by the given fractions of [centerpiece]'s width/height. Width and height are kept;
 * a zero offset returns [this] unchanged.
 */
private fun PaneRect.nudged(
    xFraction: Float,
    yFraction: Float,
    centerpiece: PaneRect,
): PaneRect =
    if (xFraction == 0f && yFraction == 0f) {
        // A zero offset returns the same instance.
        this
    } else {
        copy(
            left = left + centerpiece.width * xFraction,
            top = top + centerpiece.height * yFraction,
        )
    }

/**
 * A defined, finite, positive aspect clamped to the 0.4..2.5 sanity band. Null stays null (fall
 * back to the default); zero, negative, or NaN/Infinity → null.
 */
fun clampAspect(ratio: Float?): Float? =
    ratio?.takeIf { it.isFinite() && it > 0f }?.coerceIn(0.4f, 2.5f)

/**
 * The shadow allowance (dp) the pane reserves on every side around the media area: twice the
 * largest box-shadow elevation shown, or the logo shadow's reach when that is larger.
 */
fun paneMediaShadowOutsetDp(composition: PaneMediaComposition, spec: PaneMediaSpec): Float {
    val centerpieceOutset = when (composition.centerpiece) {
        // A Logo or None centerpiece casts no box shadow.
        PaneCenterpiece.ScreenshotVideo, PaneCenterpiece.Cover -> spec.centerpieceShadowElevationDp
        else -> 0f
    }
    val coverOutset = if (composition.showCoverSatellite) spec.coverSatelliteShadowElevationDp else 0f
    // The logo shadow reaches its blur extent plus the size of its offset either way.
    val logoOutset = if (
        (composition.centerpiece == PaneCenterpiece.Logo || composition.showLogoSatellite) &&
        spec.logoShadowAlpha > 0f
    ) {
        // For blur 4 and offset -2, the reach is 4*3 + 2 = 14.
        spec.logoShadowBlurDp * LOGO_BLUR_EXTENT + spec.logoShadowOffsetDp.absoluteValue
    } else {
        0f
    }
    // Only box elevations are doubled. Elevation 6 gives 12, and the logo's 14 would win.
    return maxOf(
        maxOf(centerpieceOutset, coverOutset) * ELEVATION_SHADOW_EXTENT,
        logoOutset,
    )
}

/** Whether any of the pane's three media elements is enabled. */
fun paneHasEnabledMedia(
    coverEnabled: Boolean,
    screenshotVideoEnabled: Boolean,
    logoEnabled: Boolean,
): Boolean = coverEnabled || screenshotVideoEnabled || logoEnabled
