package com.obnelia.launcher.ui.overlay

import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.shape.CornerBasedShape
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.contentColorFor
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.draw.CacheDrawScope
import androidx.compose.ui.draw.DrawResult
import androidx.compose.ui.draw.drawWithCache
import androidx.compose.ui.geometry.CornerRadius
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.geometry.Rect
import androidx.compose.ui.geometry.RoundRect
import androidx.compose.ui.geometry.Size
import androidx.compose.ui.graphics.BlendMode
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Canvas
import androidx.compose.ui.graphics.ClipOp
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.CompositingStrategy
import androidx.compose.ui.graphics.ImageBitmap
import androidx.compose.ui.graphics.ImageShader
import androidx.compose.ui.graphics.Outline
import androidx.compose.ui.graphics.Paint
import androidx.compose.ui.graphics.Path
import androidx.compose.ui.graphics.ShaderBrush
import androidx.compose.ui.graphics.TileMode
import androidx.compose.ui.graphics.drawscope.DrawScope
import androidx.compose.ui.graphics.drawscope.Stroke
import androidx.compose.ui.graphics.drawscope.clipRect
import androidx.compose.ui.graphics.graphicsLayer
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import kotlin.math.roundToInt

import com.obnelia.launcher.ui.designsystem.style.LocalChromeAppearancePolicy
import com.obnelia.launcher.ui.designsystem.style.LocalStyleSurfaceMode
import com.obnelia.launcher.ui.home.background.LocalBackgroundLuminance

import dev.chrisbanes.haze.HazeStyle
import dev.chrisbanes.haze.HazeTint

/**
 * Tokens for the shared glass-chip material — selectable chips, segmented
 * controls, search bars, banners and other compact overlay cards.
 *
 * Two families live here:
 *  - **Bold / Subtle / Accent**: alpha-tinted Haze blur whose tint follows
 *    the light/dark palette.
 *  - **Retro**: a substrate wash (`Retro` / `RetroChrome` / `RetroQuietChrome`)
 *    over the subtle blur with noise grain, plus shader-drawn decorations
 *    (accent glow, specular hotspot, top rim, scanlines).
 */
object ChipHaze {
    // Bold/Subtle tint alphas follow the light/dark palette
    // (`legacy*ContainerColor()`, see below). The Accent tint stays fixed.
    /** Accent tint alpha. */
    const val AccentTintAlpha = 0.75f

    // Haze noise grain: none for the Bold/Subtle tints, film grain for the
    // Retro wash.
    const val BoldNoiseFactor: Float = 0.0f
    const val SubtleNoiseFactor: Float = 0.0f
    const val RetroNoiseFactor: Float = 0.34f

    private const val LegacySubtleDarkContainerAlpha = 0.6f
    private const val LegacySubtleLightContainerAlpha = 0.7f

    private const val LegacyBoldDarkContainerAlpha = 0.64f
    private const val LegacyBoldLightContainerAlpha = 0.72f

    private const val LegacyLightBorderAlpha = 0.14f
    private const val LegacyDarkBorderAlpha = 0.18f

    /** Content (text/icon) colour drawn on a light blurred surface. */
    val LightBackgroundContentColor: Color = Color(0xFF2D2D2D)

    // Haze blur radii for the bold / subtle material.
    val BoldBlurRadius: Dp = 18.dp
    val SubtleBlurRadius: Dp = 8.dp

    /** Flat 1dp soft-white border for the glass chips. */
    val Border: BorderStroke = BorderStroke(1.dp, Color.White.copy(alpha = 0.12f))

    // ── Retro palette ──────────────────────────────
    /** Dark Retro substrate colour, tinted to the wash alpha in `retroWash`. */
    val RetroSubstrateColor: Color = Color(0xFF0F0C19)
    const val RetroSubstrateAlpha: Float = 0.66f

    /** LCD-paper substrate colour used when the palette is light. */
    val RetroLightSubstrateColor: Color = Color(0xFFF5F2FA)

    /** Flat 1dp soft-white stroke at 0.22 alpha. */
    val RetroBorder: BorderStroke = BorderStroke(1.dp, Color.White.copy(alpha = 0.22f))
    /** Dark-at-low-alpha border for light-mode retro palettes. */
    val RetroLightBorder: BorderStroke = BorderStroke(1.dp, Color.Black.copy(alpha = 0.18f))
    /**
     * Foreground colour for text painted on top of translucent LCD-paper
     * panels in Light mode.
     */
    val RetroLightContentColor: Color = Color(0xFF1A1628)

    /**
     * Border width for selected, highlighted retro chips — 1.5 dp versus
     * the 1 dp passive stroke, so the "this chip is on" cue reads at a glance.
     */
    val RetroChipSelectedBorderWidth: Dp = 1.5f.dp

    // ── Retro decorations (draw layer) ────────────────────────────
    // Top rim, accent glow, hotspot and scanlines are drawn over the chip
    // content; the rim paints into a screened save-layer masked by DstIn so
    // it fades out below the top corners.
    // ─────────────────────────────────────────────────────────────────────
    /** Peak alpha of the top-rim highlight. */
    const val RetroTopRimAlpha: Float = 0.45f
    /** Vertical thickness of the top-rim shader stroke. */
    val RetroTopRimHeight: Dp = 1.dp
    /** Default chip corner radius for filter pills / tiny surfaces. */
    val RetroDefaultChipCornerRadius: Dp = 12.dp
    /** Save-layer paint that screens the top rim onto the content below. */
    private val rimLayerPaint: Paint = Paint().apply { blendMode = BlendMode.Screen }

    // ── Retro accent-glow decorations ─────────────────────────────────────
    // Two radial pools of the accent colour composited over the substrate:
    // BlendMode.Plus / Screen on the dark substrate, BlendMode.Multiply on the
    // light LCD substrate.
    /** Vibrant glow alpha for the active substrate variant. */
    const val RetroGlowVibrantAlpha: Float = 0.65f
    /** Muted (secondary) glow alpha for the active substrate variant. */
    const val RetroGlowMutedAlpha: Float = 0.45f

    // Light variants sit above their dark counterparts because Multiply over
    // the light substrate only darkens by alpha*(1-color).
    /** Vibrant glow alpha under the light LCD substrate. */
    const val RetroGlowVibrantAlphaLight: Float = 1.0f
    const val RetroGlowMutedAlphaLight: Float = 0.85f

    // Counterparts of the above for `retroAccentGlowCompact` on small chips.
    const val RetroGlowCompactVibrantAlpha: Float = 0.85f
    const val RetroGlowCompactMutedAlpha: Float = 0.6f
    const val RetroGlowCompactVibrantAlphaLight: Float = 1.0f
    const val RetroGlowCompactMutedAlphaLight: Float = 0.95f

    // ── Retro specular hotspot ────────────────────────────────────────────
    // A radial gradient anchored above the top-right of the panel that
    // simulates a bezel-edge reflection, screened over the content.
    /** Specular-hotspot core alpha. */
    const val RetroHotspotCoreAlpha: Float = 0.25f
    /** Specular-hotspot shoulder alpha. */
    const val RetroHotspotShoulderAlpha: Float = 0.12f

    // ── Retro scanline grid ───────────────────────────────────────────────
    /** Passive scanline alpha — chips, banners, dialog scrims (dark palette). */
    const val RetroPassiveScanlineAlpha: Float = 0.20f
    /** Passive scanline alpha for the light palette. */
    const val RetroPassiveScanlineAlphaLight: Float = 0.1f
    /** Active scanline alpha for the light palette. */
    const val RetroScanlineAlphaLight: Float = 0.18f
    /**
     * Active scanline alpha — chrome and chip surfaces that intentionally
     * carry the visual weight. Kept separate from the passive preset.
     */
    const val RetroScanlineAlpha: Float = 0.35f
    val RetroScanlinePeriod: Dp = 2.dp

    const val RetroOverlayTintAlphaWithImage: Float = 0.78f

    // ── Retro overlay substrate ───────────────────────────────────────────
    // Radial three-stop fill for overlay panels in Retro mode, with an
    // on-surface hotspot, top rim and scanlines stacked on top.

    /** Radius of the overlay's top-right specular hotspot. */
    private val RetroOverlayHotspotRadius: Dp = 64.dp
    /** Hotspot anchor inset from the top-right corner. */
    private val RetroOverlayHotspotInset: Dp = 16.dp

    /** Shadow elevation for Retro overlay panels. */
    val RetroOverlayShadowElevation: Dp = 12.dp

    /**
     * True when the chrome appearance policy picks the light palette for the
     * current background luminance and surface mode.
     */
    @Composable
    fun isBackgroundLight(): Boolean {
        // Reads three composition locals, so every caller recomposes when any of them changes.
        val policy = LocalChromeAppearancePolicy.current
        val luminance = LocalBackgroundLuminance.current
        val surfaceMode = LocalStyleSurfaceMode.current
        return policy.usesLightPalette(luminance, surfaceMode)
    }

    /** Content (text/icon) colour: dark on light backgrounds, white otherwise. */
    @Composable
    fun contentColor(): Color = if (isBackgroundLight()) LightBackgroundContentColor else Color.White

    /**
     * Bold glass: palette-dependent translucent tint over the bold blur radius.
     * The HazeStyle is memoised on its tint value so an unchanged palette
     * hands back a stable instance.
     */
    @Composable
    fun Bold(): HazeStyle {
        val containerColor = legacyBoldContainerColor()
        // Keyed on the tint colour, which only changes when the palette flips between light and
        // dark.
        return remember(containerColor) {
            HazeStyle(
                backgroundColor = Color.Transparent,
                tints = listOf(HazeTint(containerColor)),
                blurRadius = BoldBlurRadius,
                noiseFactor = BoldNoiseFactor,
            )
        }
    }

    /**
     * Subtle glass: palette-dependent translucent tint (slightly different
     * alphas from [Bold]) over the subtle blur radius.
     */
    @Composable
    fun Subtle(): HazeStyle {
        val containerColor = legacySubtleContainerColor()
        return remember(containerColor) {
            HazeStyle(
                backgroundColor = Color.Transparent,
                tints = listOf(HazeTint(containerColor)),
                blurRadius = SubtleBlurRadius,
                noiseFactor = SubtleNoiseFactor,
            )
        }
    }

    /**
     * Accent chip container: primaryContainer at
     * AccentTintAlpha so it reads as a distinct card while still
     * being translucent enough to blur the ambient backdrop.
     * Content colour on top is computed via `accentContentColor()`.
     */
    @Composable
    fun Accent(): HazeStyle {
        val containerColor = MaterialTheme.colorScheme.primaryContainer.copy(alpha = AccentTintAlpha)
        return remember(containerColor) {
            HazeStyle(
                backgroundColor = Color.Transparent,
                tints = listOf(HazeTint(containerColor)),
                blurRadius = SubtleBlurRadius,
                noiseFactor = SubtleNoiseFactor,
            )
        }
    }

    /**
     * Contrasting foreground colour for the Accent chip, derived via Material 3
     * contentColorFor(), falling back to [contentColor] when unspecified.
     */
    @Composable
    fun accentContentColor(): Color = contentColorFor(MaterialTheme.colorScheme.primaryContainer)
        .takeIf { it != Color.Unspecified }
        ?: contentColor()

    @Composable
    fun retroBorder(): BorderStroke = if (isBackgroundLight()) RetroLightBorder else RetroBorder

    @Composable
    fun retroContentColor(): Color = if (isBackgroundLight()) RetroLightContentColor else Color.White

    /**
     * Border stroke for Retro chips and chip-shaped buttons. Returns null
     * unless the chip is both selected and enabled; a highlighted selection
     * gets the [RetroChipSelectedBorderWidth] stroke in [borderColor], any
     * other selection the neutral [retroBorder].
     *
     * @param selected whether this chip is currently selected.
     * @param highlighted whether the chip is hovered/focused.
     * @param enabled whether the chip is interactive.
     * @param borderColor colour of the selected border (default: primary).
     */
    @Composable
    fun retroChipBorder(
        selected: Boolean,
        highlighted: Boolean,
        enabled: Boolean,
        borderColor: Color = MaterialTheme.colorScheme.primary,
    ): BorderStroke? {
        // No border unless the chip is both selected and enabled; being highlighted alone never
        // draws one.
        if (!(selected && enabled)) return null
        return if (highlighted) BorderStroke(RetroChipSelectedBorderWidth, borderColor) else retroBorder()
    }

    @Composable
    fun retroChipContentColor(
        selected: Boolean,
        highlighted: Boolean,
        enabled: Boolean,
        highlightColor: Color,
        contentColor: Color,
        disabledColor: Color = contentColor.copy(alpha = 0.4f),
    ): Color =
        when {
            // Order matters: a selected but disabled chip is dimmed before the highlight check, so
            // highlighting cannot brighten it.
            selected && !enabled -> retroContentColor().copy(alpha = RetroChipDisabledLabelAlpha)
            selected && highlighted -> retroContentColor()
            // A selected chip that is not highlighted gets the retro content colour at 55% alpha.
            selected -> retroContentColor().copy(alpha = RetroChipUnselectedLabelAlpha)
            // Unselected chips use the caller's colours, and disabled takes precedence over
            // highlighted.
            !enabled -> disabledColor
            highlighted -> highlightColor
            else -> contentColor
        }

    const val RetroChipDisabledLabelAlpha = 0.3f
    const val RetroChipUnselectedLabelAlpha = 0.55f

    /** Substrate alpha for the [RetroChrome] wash. */
    const val RetroChromeSubstrateAlpha: Float = 0.64f

    /** Substrate alpha for the [RetroQuietChrome] wash. */
    const val RetroQuietChromeSubstrateAlpha: Float = 0.6f

    @Composable
    fun Retro(): HazeStyle = retroWash(substrateAlpha = RetroSubstrateAlpha)

    @Composable
    fun RetroChrome(): HazeStyle = retroWash(substrateAlpha = RetroChromeSubstrateAlpha)

    @Composable
    fun RetroQuietChrome(): HazeStyle =
        retroWash(
            substrateAlpha = RetroQuietChromeSubstrateAlpha,
            // Quieter grain than the default wash.
            autoNoiseFactor = 0.17f,
        )

    /**
     * Retro substrate wash: the palette's substrate colour at [substrateAlpha]
     * as a Haze tint over the subtle blur radius.
     */
    @Composable
    private fun retroWash(
        substrateAlpha: Float,
        autoNoiseFactor: Float = RetroNoiseFactor,
    ): HazeStyle {
        val substrateColor =
            if (isBackgroundLight()) {
                RetroLightSubstrateColor.copy(alpha = substrateAlpha)
            } else {
                RetroSubstrateColor.copy(alpha = substrateAlpha)
            }
        return HazeStyle(
            backgroundColor = Color.Transparent,
            tints = listOf(HazeTint(substrateColor)),
            blurRadius = SubtleBlurRadius,
            noiseFactor = autoNoiseFactor,
        )
    }

    /**
     * Composite layer for Retro decorations. Forces an offscreen
     * save-layer when enabled so `BlendMode.Screen` paints composite against
     * the chip's own alpha instead of the host backdrop.
     */
    private fun androidx.compose.ui.Modifier.decorationLayerIf(enabled: Boolean): androidx.compose.ui.Modifier = if (enabled) {
        // Offscreen compositing gives the decorations their own buffer. The Screen, Plus, Multiply
        // and DstIn blends then mix with the chip's pixels rather than with whatever lies behind
        // the chip.
        graphicsLayer { compositingStrategy = CompositingStrategy.Offscreen }
    } else {
        this
    }

    private fun androidx.compose.ui.Modifier.sharedDecorationLayer(): androidx.compose.ui.Modifier =
        graphicsLayer { compositingStrategy = CompositingStrategy.Offscreen }

    /**
     * Accent glow: a vibrant radial pool rising from below the bottom-left
     * and a muted one at the top-right, both in [color]. Dark substrates add
     * them with Plus / Screen, light substrates use Multiply.
     */
    fun androidx.compose.ui.Modifier.retroAccentGlow(
        color: Color,
        onDarkSubstrate: Boolean = true,
        ownLayer: Boolean = true,
    ): androidx.compose.ui.Modifier = decorationLayerIf(ownLayer).drawWithCache {
        val w = size.width
        val h = size.height
        val vibrantAlpha = if (onDarkSubstrate) RetroGlowVibrantAlpha else RetroGlowVibrantAlphaLight
        val mutedAlpha = if (onDarkSubstrate) RetroGlowMutedAlpha else RetroGlowMutedAlphaLight
        val vibrant = color.copy(alpha = vibrantAlpha)
        // Each pool falls to a shoulder halfway out and to clear at its radius. Here the shoulder
        // is 30% of the peak, so 0.65 becomes 0.195.
        val vibrantShoulder = color.copy(alpha = vibrantAlpha * 0.3f)
        val muted = color.copy(alpha = mutedAlpha)
        val mutedShoulder = color.copy(alpha = mutedAlpha * 0.35f)
        val clear = color.copy(alpha = 0f)
        val vibrantBrush =
            Brush.radialGradient(
                0f to vibrant,
                0.5f to vibrantShoulder,
                1f to clear,
                center = Offset(w * 0.2f, h * 1.5f),
                radius = w * 0.4f,
            )
        val mutedBrush =
            Brush.radialGradient(
                0f to muted,
                0.5f to mutedShoulder,
                1f to clear,
                center = Offset(w * 0.95f, -h * 0.05f),
                radius = w * 0.55f,
            )
        val vibrantBlend = if (onDarkSubstrate) BlendMode.Plus else BlendMode.Multiply
        val mutedBlend = if (onDarkSubstrate) BlendMode.Screen else BlendMode.Multiply
        onDrawWithContent {
            drawContent()
            drawRect(brush = vibrantBrush, blendMode = vibrantBlend)
            drawRect(brush = mutedBrush, blendMode = mutedBlend)
        }
    }

    /**
     * Compact variant of [retroAccentGlow] for small chips: brighter pools
     * whose radii also scale with the chip height.
     */
    fun androidx.compose.ui.Modifier.retroAccentGlowCompact(
        color: Color,
        onDarkSubstrate: Boolean = true,
        ownLayer: Boolean = true,
    ): androidx.compose.ui.Modifier = decorationLayerIf(ownLayer).drawWithCache {
        val w = size.width
        val h = size.height
        val vibrantAlpha = if (onDarkSubstrate) RetroGlowCompactVibrantAlpha else RetroGlowCompactVibrantAlphaLight
        val mutedAlpha = if (onDarkSubstrate) RetroGlowCompactMutedAlpha else RetroGlowCompactMutedAlphaLight
        val vibrant = color.copy(alpha = vibrantAlpha)
        val vibrantShoulder = color.copy(alpha = vibrantAlpha * 0.4f)
        val muted = color.copy(alpha = mutedAlpha)
        val mutedShoulder = color.copy(alpha = mutedAlpha * 0.4f)
        val clear = color.copy(alpha = 0f)
        val vibrantBrush =
            Brush.radialGradient(
                0f to vibrant,
                0.5f to vibrantShoulder,
                1f to clear,
                center = Offset(w * 0.22f, w * 0.08f + h),
                radius = maxOf(w * 0.55f, h * 1.3f),
            )
        val mutedBrush =
            Brush.radialGradient(
                0f to muted,
                0.5f to mutedShoulder,
                1f to clear,
                center = Offset(w * 0.9f, -w * 0.05f),
                radius = maxOf(w * 0.7f, h * 1.2f),
            )
        val vibrantBlend = if (onDarkSubstrate) BlendMode.Plus else BlendMode.Multiply
        val mutedBlend = if (onDarkSubstrate) BlendMode.Screen else BlendMode.Multiply
        onDrawWithContent {
            drawContent()
            drawRect(brush = vibrantBrush, blendMode = vibrantBlend)
            drawRect(brush = mutedBrush, blendMode = mutedBlend)
        }
    }

    /**
     * Scanline grid: dark bands half a period tall with a thin screened
     * highlight below each, baked into a 1 px wide tile and repeated over the
     * whole surface as image shaders.
     */
    fun androidx.compose.ui.Modifier.retroScanlines(
        alpha: Float = RetroScanlineAlpha,
        period: Dp = RetroScanlinePeriod,
        ownLayer: Boolean = true,
    ): androidx.compose.ui.Modifier = decorationLayerIf(ownLayer).drawWithCache {
        // Floored at 2 px so each dark band is at least 1 px tall and the loop below advances at
        // least 2 px per pass. At density 2.75, 2.dp gives periodPx 5.5 and bandPx 2.75.
        val periodPx = period.toPx().coerceAtLeast(2f)
        val bandPx = periodPx / 2f
        val tilePeriods = scanlineTilePeriods(periodPx)
        // Rounded to whole pixels because the tile is a bitmap, and kept at least 1 so the bitmap
        // never has a zero height.
        val tilePx = (tilePeriods * periodPx).roundToInt().coerceAtLeast(1)
        // The tiles are one pixel wide; horizontal repetition copies each row across the full
        // width, so a single column holds every scanline.
        val darkTile = ImageBitmap(1, tilePx)
        val lightTile = ImageBitmap(1, tilePx)
        val darkTileCanvas = Canvas(darkTile)
        val lightTileCanvas = Canvas(lightTile)
        val darkPaint = Paint().apply { color = Color.Black.copy(alpha = alpha) }
        // The highlight runs at 24% of the requested alpha, so 0.35 gives about 0.084.
        val lightPaint = Paint().apply { color = Color.White.copy(alpha = alpha * 0.24f) }

        // Each pass draws one dark band at the start of a period and its highlight just below it.
        // A band running past the last row is cut off by the bitmap edge.
        var offset = 0f
        while (offset < tilePx) {
            darkTileCanvas.drawRect(
                left = 0f,
                top = offset,
                right = 1f,
                bottom = offset + bandPx,
                paint = darkPaint,
            )
            lightTileCanvas.drawRect(
                left = 0f,
                top = offset + bandPx,
                right = 1f,
                bottom = offset + bandPx + bandPx * 0.22f,
                paint = lightPaint,
            )
            offset += periodPx
        }

        // Repeated on both axes, so one tile covers a surface of any size without being rebuilt
        // for it.
        val darkBrush = ShaderBrush(ImageShader(darkTile, TileMode.Repeated, TileMode.Repeated))
        val lightBrush = ShaderBrush(ImageShader(lightTile, TileMode.Repeated, TileMode.Repeated))

        // Tiles, canvases and brushes are built in the cache block, so each frame reuses them
        // until the size or the captured inputs change.
        onDrawWithContent {
            drawContent()

            drawRect(brush = darkBrush)
            // Dark bands are drawn with the default blend first. The highlight is then screened on
            // top, so it can only lighten.
            drawRect(brush = lightBrush, blendMode = BlendMode.Screen)
        }
    }

    /**
     * Active-style decoration stack: accent glow, plus specular hotspot and
     * top rim on dark palettes, plus active scanlines. All stages share one
     * offscreen layer.
     */
    @Composable
    fun androidx.compose.ui.Modifier.retroActiveDecorations(
        color: Color,
        cornerRadius: Dp = RetroDefaultChipCornerRadius,
        compact: Boolean = false,
    ): androidx.compose.ui.Modifier {
        val isLight = isBackgroundLight()
        val isDark = !isLight
        // One offscreen layer serves the whole stack; every stage below gets ownLayer = false so
        // it adds no layer of its own. The top rim takes no such flag and isolates itself with a
        // save layer.
        val shared = sharedDecorationLayer()
        val withGlow =
            if (compact) {
                shared.retroAccentGlowCompact(color, onDarkSubstrate = isDark, ownLayer = false)
            } else {
                shared.retroAccentGlow(color, onDarkSubstrate = isDark, ownLayer = false)
            }
        val withHeight =
            if (isDark) {
                withGlow
                    .retroSpecularHotspot(ownLayer = false)
                    .retroTopRim(cornerRadius)
            } else {
                withGlow
            }
        return withHeight.retroScanlines(
            alpha = if (isDark) RetroScanlineAlpha else RetroScanlineAlphaLight,
            ownLayer = false,
        )
    }

    /**
     * Passive-style decoration stack: top rim (dark palettes only) plus
     * passive scanlines. No accent glow, no specular hotspot.
     */
    @Composable
    fun androidx.compose.ui.Modifier.retroPassiveDecorations(
        cornerRadius: Dp = RetroDefaultChipCornerRadius,
    ): androidx.compose.ui.Modifier {
        val isDark = !isBackgroundLight()
        return sharedDecorationLayer()
            .let { if (isDark) it.retroTopRim(cornerRadius) else it }
            .retroScanlines(
                alpha = if (isDark) RetroPassiveScanlineAlpha else RetroPassiveScanlineAlphaLight,
                ownLayer = false,
            )
    }

    /**
     * Shape-based passive stack — sibling of the `cornerRadius: Dp` form
     * above, but the top rim traces the outline of [shape].
     */
    @Composable
    fun androidx.compose.ui.Modifier.retroPassiveDecorations(
        shape: CornerBasedShape,
    ): androidx.compose.ui.Modifier {
        val isDark = !isBackgroundLight()
        return sharedDecorationLayer()
            .let { if (isDark) it.retroTopRim(shape) else it }
            .retroScanlines(
                alpha = if (isDark) RetroPassiveScanlineAlpha else RetroPassiveScanlineAlphaLight,
                ownLayer = false,
            )
    }

    /**
     * Apply the per-recipe Retro decoration stack in a single call:
     * None leaves the modifier unchanged, Passive adds the top rim +
     * scanlines, Active adds accent glow + specular hotspot + top rim +
     * scanlines.
     *
     * The decoration layer paints over the content, so apply it after the
     * colour fill.
     *
     * @param recipe resolved [ChipHaze.ChipRecipe].
     * @param color accent color consumed by the Active stack's glow. Ignored for
     *   Passive / None.
     * @param cornerRadius shader-stroke corner radius — must match the host shape's geometry.
     */
    @Composable
    fun androidx.compose.ui.Modifier.applyRetroDecorations(
        recipe: ChipRecipe,
        color: Color,
        cornerRadius: Dp = RetroDefaultChipCornerRadius,
    ): androidx.compose.ui.Modifier =
        when (recipe.retroDecoration) {
            // None returns the modifier untouched, so no offscreen layer is added.
            RetroDecoration.None -> this
            RetroDecoration.Passive -> retroPassiveDecorations(cornerRadius)
            RetroDecoration.Active -> retroActiveDecorations(color, cornerRadius)
        }

    /** Retro decoration tier applied to a chip's surface by [applyRetroDecorations]. */
    enum class RetroDecoration {
        None,
        Passive,
        Active,
    }

    /**
     * Per-state visual recipe for a ChipHaze surface. Bundles the substrate
     * HazeStyle, the border stroke, the content colours to paint on top,
     * and the retro decoration tier.
     */
    data class ChipRecipe(
        val hazeStyle: HazeStyle,
        val border: BorderStroke,
        val contentColor: Color,
        val accentContentColor: Color,
        /** Decoration tier to apply on the chip's shape. */
        val retroDecoration: RetroDecoration,
    )

    // ── Legacy colour recipes ─────────────────────────────────
    // Light + Dark palette pair for the glass chips.

    /** Bold container colour: white at 72% on light backgrounds, black at 64% otherwise. */
    @Composable
    fun legacyBoldContainerColor(): Color =
        if (this.isBackgroundLight()) {
            Color.White.copy(alpha = LegacyBoldLightContainerAlpha)
        } else {
            Color.Black.copy(alpha = LegacyBoldDarkContainerAlpha)
        }

    /** Subtle container colour: white at 70% on light backgrounds, black at 60% otherwise. */
    @Composable
    fun legacySubtleContainerColor(): Color =
        if (this.isBackgroundLight()) {
            Color.White.copy(alpha = LegacySubtleLightContainerAlpha)
        } else {
            Color.Black.copy(alpha = LegacySubtleDarkContainerAlpha)
        }

    /** Returns the text / icon colour: dark on light backgrounds, white otherwise. */
    @Composable
    fun legacyContentColor(): Color = if (this.isBackgroundLight()) LightBackgroundContentColor else Color.White

    /** Returns the 1dp border stroke: black at 14% on light backgrounds, white at 18% otherwise. */
    @Composable
    fun legacyBorder(): BorderStroke = BorderStroke(
        1.dp,
        if (this.isBackgroundLight()) {
            Color.Black.copy(alpha = LegacyLightBorderAlpha)
        } else {
            Color.White.copy(alpha = LegacyDarkBorderAlpha)
        },
    )

    // ── Specular hotspot ──────────────────────────────────────
    // Radial gradient anchored above the top-right of the chip's bounds,
    // screened over the content.
    // ────────────────────────────────────────────────────────────────

    /**
     * Specular hotspot above the top-right of the chip — radius
     * `0.15f * size.width` so it stays proportional across chip sizes.
     */
    fun androidx.compose.ui.Modifier.retroSpecularHotspot(ownLayer: Boolean = true): androidx.compose.ui.Modifier = decorationLayerIf(
        ownLayer,
    ).drawWithCache {
        val w = size.width
        val h = size.height
        val radius = w * 0.15f
        // The centre sits above the top edge, so only the lower part of the disc lands on the
        // chip. For 200×40: centre (166, -6.4) and radius 30. The gradient is clear beyond 58% of
        // that radius, about 17.4 px, so the glow reaches about 11 px into the chip.
        val center = Offset(w * 0.83f, -h * 0.16f)
        val specularCore = Color.White.copy(alpha = RetroHotspotCoreAlpha)
        val specularShoulder = Color.White.copy(alpha = RetroHotspotShoulderAlpha)
        val specularTransparent = Color.White.copy(alpha = 0f)
        val brush =
            Brush.radialGradient(
                0f to specularCore,
                0.18f to specularShoulder,
                0.58f to specularTransparent,
                center = center,
                radius = radius,
            )
        onDrawWithContent {
            drawContent()
            // The circle matches the gradient radius, so nothing is drawn outside the disc.
            drawCircle(
                brush = brush,
                radius = radius,
                center = center,
                blendMode = BlendMode.Screen,
            )
        }
    }

    /**
     * Top-rim highlight: a stroked rounded rect clipped to the top
     * [cornerRadius] band and faded out downwards.
     */
    fun androidx.compose.ui.Modifier.retroTopRim(
        cornerRadius: Dp = RetroDefaultChipCornerRadius,
    ): androidx.compose.ui.Modifier = drawWithCache {
        val cornerPx = cornerRadius.toPx()
        // A stroke is centred on the rect edge, so the half outside the bounds is clipped away.
        // Doubling keeps the visible rim at RetroTopRimHeight: at density 3, 1dp gives a 6 px
        // stroke of which 3 px show.
        val strokePx = RetroTopRimHeight.toPx() * 2f
        val rimCorner = CornerRadius(cornerPx, cornerPx)
        // Rim alpha ramps from clear at the left edge to 0.09 (20% of 0.45) at 30% of the width,
        // and to 0.45 at the right edge.
        val rimBrush = horizontalRimBrush(peakBias = 0.3f)
        val fadeBrush = verticalRimFadeBrush(endY = cornerPx)
        onDrawWithContent {
            drawContent()
            drawRetroRimArc(cornerPx, strokePx, rimCorner, rimBrush, fadeBrush)
        }
    }

    /**
     * Shape-based top rim: strokes the outline of [shape] (a plain rect when
     * the outline isn't rounded) within the band of its top corner radii.
     */
    fun androidx.compose.ui.Modifier.retroTopRim(shape: CornerBasedShape): androidx.compose.ui.Modifier = drawWithCache {
        val outline = shape.createOutline(size, layoutDirection, this)
        val roundRect =
            (outline as? Outline.Rounded)?.roundRect
                ?: RoundRect(0f, 0f, size.width, size.height, CornerRadius.Zero)
        val strokePx = RetroTopRimHeight.toPx() * 2f
        val clipBottom =
            maxOf(roundRect.topLeftCornerRadius.y, roundRect.topRightCornerRadius.y).coerceAtLeast(strokePx)
        val rimPath = Path().apply { addRoundRect(roundRect) }
        val rimBrush = horizontalRimBrush(peakBias = 0.3f)
        val fadeBrush = verticalRimFadeBrush(endY = clipBottom)
        onDrawWithContent {
            drawContent()
            drawRetroRimPath(rimPath, clipBottom, strokePx, rimBrush, fadeBrush)
        }
    }

    /** Left-to-right rim ramp peaking in brightness at the right edge. */
    private fun horizontalRimBrush(peakBias: Float): Brush =
        Brush.horizontalGradient(
            0f to Color.White.copy(alpha = 0f),
            peakBias to Color.White.copy(alpha = RetroTopRimAlpha * 0.2f),
            1f to Color.White.copy(alpha = RetroTopRimAlpha),
        )

    /** DstIn mask that fades the rim out between the top edge and [endY]. */
    private fun verticalRimFadeBrush(endY: Float): Brush =
        Brush.verticalGradient(
            0f to Color.White,
            0.55f to Color.White.copy(alpha = 0.7f),
            1f to Color.White.copy(alpha = 0f),
            startY = 0f,
            endY = endY,
        )

    private fun DrawScope.drawRetroRimArc(
        cornerPx: Float,
        strokePx: Float,
        cornerRadius: CornerRadius,
        rimBrush: Brush,
        fadeBrush: Brush,
    ) {
        val canvas = drawContext.canvas
        // The rim is built in its own save layer so the DstIn fade below masks only the rim
        // strokes. Drawn straight onto the canvas, DstIn would also erase the chip content under
        // the band. On restore the layer is composited with rimLayerPaint, so it is screened onto
        // the content.
        canvas.saveLayer(Rect(0f, 0f, size.width, cornerPx), rimLayerPaint)
        clipRect(0f, 0f, size.width, cornerPx, ClipOp.Intersect) {
            drawRoundRect(brush = rimBrush, cornerRadius = cornerRadius, style = Stroke(width = strokePx))
            // DstIn keeps the rim only where the fade mask is opaque: full strength at the top
            // edge, 70% at 0.55 × cornerPx, and gone at cornerPx. With a 12dp corner at density 3
            // (36 px), the rim is at 70% about 20 px down.
            drawRect(brush = fadeBrush, size = Size(size.width, cornerPx), blendMode = BlendMode.DstIn)
        }
        // Pairs with the saveLayer above; the clipRect block has already undone its own clip.
        canvas.restore()
    }

    private fun DrawScope.drawRetroRimPath(
        rimPath: Path,
        clipBottom: Float,
        strokePx: Float,
        rimBrush: Brush,
        fadeBrush: Brush,
    ) {
        val canvas = drawContext.canvas
        canvas.saveLayer(Rect(0f, 0f, size.width, clipBottom), rimLayerPaint)
        clipRect(0f, 0f, size.width, clipBottom, ClipOp.Intersect) {
            // The whole outline is stroked; the clip keeps only the part inside the top band.
            drawPath(path = rimPath, brush = rimBrush, style = Stroke(width = strokePx))
            drawRect(brush = fadeBrush, size = Size(size.width, clipBottom), blendMode = BlendMode.DstIn)
        }
        canvas.restore()
    }

    private val RetroOverlayDarkStopTop: Color = Color(0xFF2A2140)

    private val RetroOverlayDarkStopMid: Color = Color(0xFF171028)
    private val RetroOverlayDarkStopBottom: Color = Color(0xFF100A1C)
    private val RetroOverlayLightStopTop: Color = Color(0xFFF5F2FA)
    private val RetroOverlayLightStopMid: Color = Color(0xFFEAE5F2)
    private val RetroOverlayLightStopBottom: Color = Color(0xFFDFD8EC)

    /**
     * Retro overlay panel fill: a radial three-stop gradient from the top
     * centre (dark or light stops by palette) drawn at [alpha] behind the
     * content. On dark palettes with [decorations] it adds the on-surface
     * hotspot and top rim; scanlines are always drawn.
     */
    @Composable
    fun androidx.compose.ui.Modifier.retroOverlaySubstrate(
        shape: CornerBasedShape,
        alpha: Float = 1f,
        decorations: Boolean = true,
    ): androidx.compose.ui.Modifier {
        val isLight = isBackgroundLight()
        val stops =
            if (!isLight) {
                arrayOf(
                    0f to RetroOverlayDarkStopTop,
                    0.55f to RetroOverlayDarkStopMid,
                    1f to RetroOverlayDarkStopBottom,
                )
            } else {
                arrayOf(
                    0f to RetroOverlayLightStopTop,
                    0.55f to RetroOverlayLightStopMid,
                    1f to RetroOverlayLightStopBottom,
                )
            }
        // Clamped to [0, 1] because it is passed to drawRect as the draw opacity.
        val opacity = alpha.coerceIn(0f, 1f)
        val shared = sharedDecorationLayer()
        val substrateDraw =
            remember<CacheDrawScope.() -> DrawResult>(stops, opacity) {
                {
                    val brush =
                        Brush.radialGradient(
                            *stops,
                            center = Offset(size.width / 2f, 0f),
                            radius = size.width * 1.2f,
                        )
                    onDrawWithContent {
                        // Drawn before drawContent, so this fill sits behind the content, while
                        // every other decoration paints over it.
                        drawRect(brush = brush, alpha = opacity)
                        drawContent()
                    }
                }
            }
        val withSubstrate = shared.drawWithCache(substrateDraw)
        val decorated =
            if (!isLight && decorations) {
                withSubstrate
                    .retroOverlayHotspot(ownLayer = false)
                    .retroOverlayTopRim(shape)
            } else {
                withSubstrate
            }
        return decorated.retroScanlines(
            alpha = if (!isLight) RetroScanlineAlpha else RetroScanlineAlphaLight,
            ownLayer = false,
        )
    }

    /** On-surface specular hotspot inset from the panel's top-right corner. */
    private fun androidx.compose.ui.Modifier.retroOverlayHotspot(ownLayer: Boolean = true): androidx.compose.ui.Modifier =
        decorationLayerIf(ownLayer).drawWithCache {
            val radius = RetroOverlayHotspotRadius.toPx()
            val inset = RetroOverlayHotspotInset.toPx()
            // This centre lies inside the panel, 16dp in from the top and right edges, with a
            // fixed 64dp radius that does not scale with panel size.
            val center = Offset(size.width - inset, inset)
            val brush =
                Brush.radialGradient(
                    0f to Color.White.copy(alpha = RetroHotspotCoreAlpha),
                    0.25f to Color.White.copy(alpha = RetroHotspotShoulderAlpha),
                    1f to Color.White.copy(alpha = 0f),
                    center = center,
                    radius = radius,
                )
            onDrawWithContent {
                drawContent()
                drawCircle(
                    brush = brush,
                    radius = radius,
                    center = center,
                    blendMode = BlendMode.Screen,
                )
            }
        }

    /**
     * Top-edge rim along the overlay panel, clipped to the band of the
     * shape's top-start corner radius. Uses the same offscreen + DstIn
     * compositing as `retroTopRim`.
     */
    private fun androidx.compose.ui.Modifier.retroOverlayTopRim(shape: CornerBasedShape): androidx.compose.ui.Modifier = this.drawWithCache {
        // Only the top-start radius is read. It sizes both stroked top corners and the band
        // height, so a shape with unequal top corners gets the top-start radius on both sides.
        val cornerPx = shape.topStart.toPx(size, this)
        val rimWidthPx = RetroTopRimHeight.toPx() * 2f
        val rimCorner = CornerRadius(cornerPx, cornerPx)
        // A bias of 0.4 moves the 20% point further right than on the chip rim, so more of the
        // left side stays faint.
        val rimBrush = horizontalRimBrush(peakBias = 0.4f)
        val topVerticalFadeBrush = verticalRimFadeBrush(endY = cornerPx)

        onDrawWithContent {
            drawContent()
            drawRetroRimArc(cornerPx, rimWidthPx, rimCorner, rimBrush, topVerticalFadeBrush)
        }
    }
}
