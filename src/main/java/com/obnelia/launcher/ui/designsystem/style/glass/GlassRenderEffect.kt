package com.obnelia.launcher.ui.designsystem.style.glass

import android.graphics.Bitmap
import android.graphics.BitmapShader
import android.graphics.BlendModeColorFilter
import android.graphics.Shader
import android.os.Build
import androidx.compose.ui.graphics.BlendMode
import androidx.compose.ui.graphics.RenderEffect
import androidx.compose.ui.graphics.asComposeRenderEffect
import androidx.compose.ui.graphics.toArgb
import androidx.compose.ui.unit.Density
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import dev.chrisbanes.haze.HazeStyle
import dev.chrisbanes.haze.HazeTint

/**
 * Builds a glass chip's whole Haze pass as a single RenderEffect on its graphicsLayer.
 *
 * Android 12+ only, by construction: RenderEffect did not exist before that.
 */
object GlassRenderEffect {

  /** Below these, a noise or tint layer is skipped. */
  private const val NOISE_EPSILON = 0.005f
  /**
   * Tints with less alpha than this are skipped.
   */
  private const val TINT_ALPHA_EPSILON = 0.005f

  /**
   * The tint blend modes [frameworkBlendMode] can map; [canShareGlassPass] rejects a style
   * with any other. Keep it in sync with [frameworkBlendMode].
   */
  private val SupportedBlendModes = setOf(
    BlendMode.SrcOver,
    BlendMode.Overlay,
    BlendMode.ColorDodge,
    BlendMode.Multiply,
    BlendMode.Screen,
    BlendMode.Plus,
  )

  /**
   * Throws for any mode outside SupportedBlendModes; create reaches it only after
   * canShareGlassPass has checked each tint.
   */
  private fun frameworkBlendMode(mode: BlendMode): android.graphics.BlendMode = when (mode) {
    BlendMode.SrcOver -> android.graphics.BlendMode.SRC_OVER
    BlendMode.Overlay -> android.graphics.BlendMode.OVERLAY
    BlendMode.ColorDodge -> android.graphics.BlendMode.COLOR_DODGE
    BlendMode.Multiply -> android.graphics.BlendMode.MULTIPLY
    BlendMode.Screen -> android.graphics.BlendMode.SCREEN
    BlendMode.Plus -> android.graphics.BlendMode.PLUS
    // Unreachable while SupportedBlendModes holds only the six above.
    else -> error("blend mode $mode is not in SupportedBlendModes")
  }

  /** Whether this style composes as a RenderEffect at all, independent of API level. */
  fun canShareGlassPass(style: HazeStyle): Boolean {
    // An unspecified radius has no blur to build.
    if (style.blurRadius == Dp.Unspecified) return false
    if (style.noiseFactor < 0f) return false

    // withTint can apply only a single colour, so brush tints cannot be chained.
    return style.tints.all { it.brush == null && it.blendMode in SupportedBlendModes }
  }

  /** The style's whole pass as a RenderEffect, or null to fall back. */
  fun createOrNull(style: HazeStyle, density: Density, noiseTexture: (Float) -> Bitmap?): RenderEffect? {
    // RenderEffect needs Android 12 (API 31).
    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.S) return null

    return create(style, density, noiseTexture)
  }

  private fun create(style: HazeStyle, density: Density, noiseTexture: (Float) -> Bitmap?): RenderEffect? {
    if (!canShareGlassPass(style)) return null

    val radiusPx = with(density) {
      (if (style.blurRadius.value.isNaN()) 0.dp else style.blurRadius).toPx()
    }

    // A negative radius is also drawn with no blur.
    val blur = if (radiusPx <= 0f) {
      // RenderEffect has no identity effect; a zero offset stands in for one and still
      // carries the noise and tints chained above it.
      android.graphics.RenderEffect.createOffsetEffect(0f, 0f)
    } else {
      // CLAMP extends edge pixels, so the blur does not fade to transparent at the layer's edges.
      android.graphics.RenderEffect.createBlurEffect(radiusPx, radiusPx, Shader.TileMode.CLAMP)
    }

    // A null noise texture means the style can't be rendered as a RenderEffect chain.
    var chain = withNoise(blur, style.noiseFactor, noiseTexture) ?: return null

    // Each tint filters the previous result, so list order sets the stacking.
    for (tint in style.tints) {
      chain = withTint(chain, tint)
    }

    return chain.asComposeRenderEffect()
  }

  /**
   * Blend [source] with the tinted noise texture using `DST_ATOP`; the texture's alpha sets
   * the noise strength (see [GlassNoiseTextures]).
   *
   * Returns null when the texture cannot be obtained.
   */
  private fun withNoise(
    source: android.graphics.RenderEffect,
    noiseFactor: Float,
    noiseTexture: (Float) -> Bitmap?,
  ): android.graphics.RenderEffect? {
    // Weak noise is skipped before any texture is fetched, so a missing texture cannot fail the
    // chain.
    if (noiseFactor < NOISE_EPSILON) return source

    val bitmap = noiseTexture(noiseFactor) ?: return null
    // REPEAT tiles the texture over a layer of any size.
    val shader = BitmapShader(bitmap, Shader.TileMode.REPEAT, Shader.TileMode.REPEAT)
    val noise = android.graphics.RenderEffect.createShaderEffect(shader)

    // DST_ATOP draws the noise over the blurred source only where the source has coverage, keeping
    // the source's alpha.
    return android.graphics.RenderEffect.createBlendModeEffect(
      noise,
      source,
      android.graphics.BlendMode.DST_ATOP,
    )
  }

  private fun withTint(source: android.graphics.RenderEffect, tint: HazeTint): android.graphics.RenderEffect {
    // Unspecified or near-transparent tints add no filter.
    if (!tint.isSpecified || tint.color.alpha < TINT_ALPHA_EPSILON) return source

    val filter = BlendModeColorFilter(tint.color.toArgb(), frameworkBlendMode(tint.blendMode))

    return android.graphics.RenderEffect.createColorFilterEffect(filter, source)
  }
}
