package com.obnelia.launcher.ui.designsystem.style.glass

import android.content.res.Resources
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Canvas
import android.graphics.Paint
import dev.chrisbanes.haze.R
import java.util.HashMap

/**
 * Cached, pre-tinted noise textures, one per quantised noise factor.
 *
 * The noise strength is baked into the texture's alpha channel, so the texture's own alpha
 * is what sets how strongly the noise shows.
 */
internal object GlassNoiseTextures {

  /** Noise factor quantisation for cache keys. */
  private const val KEY_QUANTISATION = 100f

  private const val MAX_ALPHA = 255f

  /** Tinted textures keyed by quantised noise factor. */
  private val cache = HashMap<Int, Bitmap>()

  /**
   * The cache is a plain HashMap; the lock covers the lookup, the decode and the insert together.
   */
  @Synchronized
  fun get(resources: Resources, noiseFactor: Float): Bitmap? {
    // Factors within 0.01 share a key, e.g. 0.153 and 0.159 both give 15; the first caller's exact
    // factor sets that texture's alpha.
    val key = (noiseFactor * KEY_QUANTISATION).toInt()

    // A recycled bitmap is replaced rather than returned.
    cache[key]?.takeUnless { it.isRecycled }?.let { return it }

    // A failed decode gives null and caches nothing, so the next call tries again.
    val source = runCatching {
      BitmapFactory.decodeResource(resources, R.drawable.haze_noise)
    }.getOrNull() ?: return null

    val tinted = Bitmap.createBitmap(source.width, source.height, Bitmap.Config.ARGB_8888)
    val canvas = Canvas(tinted)

    val paint = Paint().apply {
      // E.g. 0.5 gives alpha 127; the clamp stops factors above 1 from exceeding 255.
      alpha = (noiseFactor.coerceIn(0f, 1f) * MAX_ALPHA).toInt()
      isAntiAlias = true
    }
    canvas.drawBitmap(source, 0f, 0f, paint)

    cache[key] = tinted

    return tinted
  }
}
