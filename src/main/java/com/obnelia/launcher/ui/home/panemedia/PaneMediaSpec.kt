package com.obnelia.launcher.ui.home.panemedia

import com.obnelia.launcher.ui.designsystem.style.LOGO_SILHOUETTE_BLUR
import com.obnelia.launcher.ui.designsystem.style.LOGO_SILHOUETTE_OFFSET_Y

/**
 * The pane-media geometry: how the media sits in the content pane, where the
 * ROM cover and logo hang, and when the selection video takes over.
 *
 * Geometry is carried as centerpiece fractions; offsets ride the same way.
 * Every value is range-checked on construction.
 */
data class PaneMediaSpec(
    // ── Centerpiece ─────────────────────────────────────────────────────────

    /** Aspect ratio (width ÷ height) of the centerpiece, kept within 0.2..8.0 so
     * even a nonsense scraped value renders inside a sane band. */
    val centerpieceAspectRatio: Float,

    /**
     * Height of the cover's box as a fraction of the centerpiece height. The
     * ceiling (0.99) keeps it below the centerpiece height.
     */
    val coverSatelliteHeightFraction: Float,

    /**
     * Width ceiling for that same box, as a fraction of the centerpiece width.
     */
    val coverSatelliteMaxWidthFraction: Float,

    /**
     * How far the cover's box overhangs, as a fraction of the box's own width.
     */
    val coverSatelliteOverhangFraction: Float,

    /**
     * Width of the clear-logo hero, as a fraction of the centerpiece width.
     */
    val logoSatelliteWidthFraction: Float,

    /** Intrinsic aspect (w/h) of the clear-logo hero. */
    val logoSatelliteAspectRatio: Float,

    /**
     * How far the clear-logo hero overhangs the centerpiece, as a fraction of
     * the logo's own box.
     */
    val logoSatelliteOverhangFraction: Float,

    // ── Playback ────────────────────────────────────────────────────────────

    /** Stillness after the pane settles before the video takes over. */
    val paneVideoTakeoverDelayMs: Long,

    /** Wait before mounting the video again after a failed playback attempt. */
    val videoRemountDelayMs: Long,

    /** How long the centerpiece's box takes to morph to new geometry. */
    val shapeMorphDurationMs: Long,

    /** Whether the satellites mirror along with the pane side. */
    val mirrorSatellitesWithPaneSide: Boolean,

    // ── Depth ───────────────────────────────────────────────────────────────
    // How much each surface lifts off the background, as an elevation.

    /** The centerpiece's shadow elevation, dp. */
    val centerpieceShadowElevationDp: Float,

    /** The cover satellite's shadow elevation, dp. */
    val coverSatelliteShadowElevationDp: Float,

    // ── Logo shadow ─────────────────────────────────────────────────────────

    /** Opacity of the shadow under the logo — `0` switches it off. */
    val logoShadowAlpha: Float = 0.55f,

    /** Drop of the shadow below the logo, dp. */
    val logoShadowOffsetDp: Float = LOGO_SILHOUETTE_OFFSET_Y.value,

    /** Blur radius of the shadow, dp. */
    val logoShadowBlurDp: Float = LOGO_SILHOUETTE_BLUR.value,

    // ── Offsets ─────────────────────────────────────────────────────────────
    // Fractions of the centerpiece, within one centerpiece either way.

    val centerpieceOffsetXFraction: Float = 0f,
    val centerpieceOffsetYFraction: Float = 0f,
    val coverSatelliteOffsetXFraction: Float = 0f,
    val coverSatelliteOffsetYFraction: Float = 0f,
    val logoSatelliteOffsetXFraction: Float = 0f,
    val logoSatelliteOffsetYFraction: Float = 0f,

    // ── Shape ───────────────────────────────────────────────────────────────

    /** Corner radius of the cover satellite, dp. */
    val coverSatelliteCornerRadiusDp: Float,
) {
    /**
     * These checks also run for every copy(), since a data class copy goes through this
     * constructor, so a bad tweak throws IllegalArgumentException wherever the value is built.
     * Defaulted values are checked too: a LOGO_SILHOUETTE_OFFSET_Y outside ±24 dp or a
     * LOGO_SILHOUETTE_BLUR above 48 dp fails even when no argument is passed.
     */
    init {
        // Float ranges are inclusive and reject NaN, so 0, negative and NaN aspects all fail here.
        // A 0.75 aspect on a 300-wide centerpiece gives a height of 400.
        require(centerpieceAspectRatio in MIN_ASPECT..MAX_ASPECT) {
            "Centerpiece aspect must stay in a sane 0.2..8.0 range"
        }
        // With a 400-high centerpiece, 0.5 gives a 200-high cover box, and 0.99 caps it at 396.
        require(coverSatelliteHeightFraction in MIN_SIZE_FRACTION..MAX_SATELLITE_HEIGHT_FRACTION) {
            "Cover height fraction must stay below the centerpiece height"
        }
        require(coverSatelliteMaxWidthFraction in MIN_SIZE_FRACTION..1f) {
            "Cover width fraction must be a centerpiece-width fraction"
        }
        // The cover overhang ceiling shares MAX_OFFSET_FRACTION with the offset band, so widening
        // that band also widens this limit. The logo overhang check below uses a literal 1f and
        // stays put.
        require(coverSatelliteOverhangFraction in 0f..MAX_OFFSET_FRACTION) {
            "Cover overhang must be a fraction of the cover's own width"
        }
        require(logoSatelliteWidthFraction in MIN_SIZE_FRACTION..1f) {
            "Logo width fraction must be a centerpiece-width fraction"
        }
        require(logoSatelliteAspectRatio in MIN_ASPECT..MAX_ASPECT) {
            "Logo aspect must stay in a sane 0.2..8.0 range"
        }
        require(logoSatelliteOverhangFraction in 0f..1f) {
            "Logo overhang must be a fraction of the logo's own box"
        }
        // Zero is allowed for both video delays, and the upper bound is 30 s.
        require(paneVideoTakeoverDelayMs in 0..MAX_VIDEO_DELAY_MS) {
            "Video takeover delay must be between 0 and $MAX_VIDEO_DELAY_MS ms"
        }
        require(videoRemountDelayMs in 0..MAX_VIDEO_DELAY_MS) {
            "Video remount delay must be between 0 and $MAX_VIDEO_DELAY_MS ms"
        }
        require(shapeMorphDurationMs in 0..MAX_SHAPE_MORPH_MS) {
            "Shape morph must be between 0 and $MAX_SHAPE_MORPH_MS ms"
        }
        require(centerpieceShadowElevationDp in 0f..MAX_SHADOW_ELEVATION_DP) {
            "Centerpiece shadow elevation must be between 0 and $MAX_SHADOW_ELEVATION_DP dp"
        }
        require(coverSatelliteShadowElevationDp in 0f..MAX_SHADOW_ELEVATION_DP) {
            "Cover satellite shadow elevation must be between 0 and $MAX_SHADOW_ELEVATION_DP dp"
        }
        // Zero is allowed and turns the shadow off rather than failing.
        require(logoShadowAlpha in 0f..1f) {
            "Logo shadow alpha must be a 0..1 fraction, where 0 is off"
        }
        // Negative values lift the shadow above the logo instead of dropping it below.
        require(logoShadowOffsetDp in -MAX_LOGO_SHADOW_OFFSET_DP..MAX_LOGO_SHADOW_OFFSET_DP) {
            "Logo shadow drop must be within $MAX_LOGO_SHADOW_OFFSET_DP dp either way"
        }
        require(logoShadowBlurDp in 0f..MAX_LOGO_SHADOW_BLUR_DP) {
            "Logo shadow blur must be between 0 and $MAX_LOGO_SHADOW_BLUR_DP dp"
        }
        require(coverSatelliteCornerRadiusDp in 0f..MAX_CORNER_RADIUS_DP) {
            "Satellite corner radius must be between 0 and $MAX_CORNER_RADIUS_DP dp"
        }
        val offsets = listOf(
          centerpieceOffsetXFraction,
          centerpieceOffsetYFraction,
          coverSatelliteOffsetXFraction,
          coverSatelliteOffsetYFraction,
          logoSatelliteOffsetXFraction,
          logoSatelliteOffsetYFraction,
        )
        // One message covers all six offsets, so it does not say which one was out of range.
        require(offsets.all { it in -MAX_OFFSET_FRACTION..MAX_OFFSET_FRACTION }) {
            "Offsets must stay within one centerpiece either way (-1.0..1.0)"
        }
    }

    /**
     * The companion is private, so these limits are only visible inside this class.
     */
    private companion object {
        // Range limits checked in init, so a mis-tweak fails fast instead of
        // rendering off-screen. The offset band is symmetric.
        const val MIN_SIZE_FRACTION = 0.02f
        /**
         * Kept just under 1 so the cover box is always shorter than the centerpiece.
         */
        const val MAX_SATELLITE_HEIGHT_FRACTION = 0.99f
        const val MAX_OFFSET_FRACTION = 1f
        const val MAX_VIDEO_DELAY_MS = 30_000L
        const val MIN_ASPECT = 0.2f
        const val MAX_ASPECT = 8f
        const val MAX_SHADOW_ELEVATION_DP = 48f
        const val MAX_LOGO_SHADOW_OFFSET_DP = 24f
        const val MAX_LOGO_SHADOW_BLUR_DP = 48f
        const val MAX_SHAPE_MORPH_MS = 1_000L
        const val MAX_CORNER_RADIUS_DP = 48f
    }
}
