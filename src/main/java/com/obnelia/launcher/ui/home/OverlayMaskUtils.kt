/*
 * Clips a home-screen overlay either by a rounded window shape or by an alpha mask bitmap, and
 * applies optional fractional offset, scale and clip-rect transforms to its content.
 * resolveOverlayClipSpec picks the mode, and the composables turn that choice into graphicsLayer
 * and draw modifiers, or into a plain Shape. Mask bitmaps are decoded on Dispatchers.IO with
 * power-of-two downsampling. They are stored in one file-level LRU cache keyed by the URI string
 * or by "res:" plus the resource id. preloadMaskBitmap can fill that cache before composition, and
 * the clear functions drop entries. While a mask is still loading, the modifier uses a rounded
 * clip, then switches to an offscreen layer that keeps content only where the mask is opaque.
 */
package com.obnelia.launcher.ui.home

import android.content.Context
import android.graphics.BitmapFactory
import android.net.Uri
import android.util.Log
import androidx.compose.runtime.Composable
import androidx.compose.runtime.produceState
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.drawWithCache
import androidx.compose.ui.draw.drawWithContent
import androidx.compose.ui.graphics.BlendMode
import androidx.compose.ui.graphics.ClipOp
import androidx.compose.ui.graphics.CompositingStrategy
import androidx.compose.ui.graphics.ImageBitmap
import androidx.compose.ui.graphics.Shape
import androidx.compose.ui.graphics.asImageBitmap
import androidx.compose.ui.graphics.drawscope.ContentDrawScope
import androidx.compose.ui.graphics.drawscope.clipRect
import androidx.compose.ui.graphics.drawscope.withTransform
import androidx.compose.ui.graphics.graphicsLayer
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.unit.IntSize
import java.io.InputStream
import kotlin.math.max
import kotlin.math.roundToInt
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

private const val TAG = "OverlayMaskUtils"

/** Max decoded mask dimension — larger edges are downsampled to bound memory. */
internal const val OVERLAY_MASK_DECODE_MAX_LONG_EDGE_PX = 1200

/** Total cached mask bitmap budget (RGBA); least-recently-used entries evict past this. */
internal const val OVERLAY_MASK_CACHE_MAX_BYTES = 32 shl 20

/**
 * Default rotation provider that always yields zero.
 */
private val NoRotationProvider: () -> Float = { 0f }

/**
 * Shared by preloadMaskBitmap, both rememberOverlayMaskBitmap overloads and the clear functions.
 * It is written from Dispatchers.IO and read during composition.
 */
private val maskBitmapCache = MaskBitmapLruCache()

/**
 * Doubles the sample size until the long edge fits. For a 4000x3000 source: 4000/1 and 4000/2
 * exceed 1200, 4000/4 = 1000 fits, so it returns 4.
 */
internal fun overlayMaskSampleSize(
    srcWidth: Int,
    srcHeight: Int,
    maxLongEdgePx: Int = OVERLAY_MASK_DECODE_MAX_LONG_EDGE_PX,
): Int {
    val longEdge = max(srcWidth, srcHeight)
    // Unknown or non-positive bounds, such as a failed bounds pass, and a non-positive limit all
    // decode at full size.
    if (longEdge <= 0 || maxLongEdgePx <= 0) return 1
    var sample = 1
    while (longEdge / sample > maxLongEdgePx) {
        sample *= 2
    }
    return sample
}

/**
 * Assumes 4 bytes per pixel. Each edge is raised to at least 1, so an entry never counts as zero
 * bytes.
 */
internal fun maskBitmapBytes(bitmap: ImageBitmap): Int =
    (bitmap.width.coerceAtLeast(1) * bitmap.height.coerceAtLeast(1)) * 4

/**
 * The "res:" prefix keeps drawable entries in the same cache as URI entries without sharing their
 * keys.
 */
private fun drawableMaskKey(maskDrawableRes: Int): String = "res:$maskDrawableRes"

suspend fun preloadMaskBitmap(context: Context, maskUri: String) {
    // Blank URIs and already-cached ones return without touching the resolver. A failed decode
    // caches nothing, so a later composable retries.
    if (maskUri.isBlank() || maskBitmapCache.contains(maskUri)) return
    withContext(Dispatchers.IO) {
        decodeBoundedMask(TAG, maskUri) {
            context.contentResolver.openInputStream(Uri.parse(maskUri))
        }?.let { maskBitmapCache.set(maskUri, it) }
    }
}

fun clearMaskBitmapCache(maskUris: Collection<String>) {
    // An empty collection returns before reaching the cache.
    if (maskUris.isEmpty()) return
    maskBitmapCache.remove(maskUris)
}

fun clearMaskBitmapCache() {
    maskBitmapCache.clear()
}

internal fun maskBitmapCacheSize(): Int = maskBitmapCache.size()

/**
 * Decodes in two passes because a consumed stream cannot be rewound, so openStream is called
 * twice. The first pass reads only the bounds; the second decodes with the derived inSampleSize.
 * Any exception is logged with label and becomes null.
 */
private fun decodeBoundedMask(
    tag: String,
    label: String,
    openStream: () -> InputStream?,
): ImageBitmap? =
    runCatching {
        val bounds = BitmapFactory.Options().apply { inJustDecodeBounds = true }
        // If this open returns null, bounds stay unset and overlayMaskSampleSize falls back to 1.
        openStream()?.use { stream -> BitmapFactory.decodeStream(stream, null, bounds) }
        val options =
            BitmapFactory.Options().apply {
                inSampleSize = overlayMaskSampleSize(bounds.outWidth, bounds.outHeight)
            }
        openStream()?.use { stream -> BitmapFactory.decodeStream(stream, null, options) }
            ?.asImageBitmap()
    }
        .onFailure { throwable -> Log.w(tag, "Failed to decode overlay mask: $label", throwable) }
        .getOrNull()

/** Pure mask/clip planner — unit-testable without Compose. */
internal fun resolveOverlayClipSpec(
    overlayEnabled: Boolean,
    overlayMaskUri: String?,
    overlayMaskDrawableRes: Int? = null,
    roundness: Float,
): OverlayClipSpec {
    // Priority is: disabled, then a non-blank URI mask, then a drawable mask, then rounding. A
    // blank URI falls through to the drawable check.
    if (!overlayEnabled) return OverlayClipSpec.None
    if (overlayMaskUri != null && overlayMaskUri.isNotBlank()) {
        return OverlayClipSpec.AlphaMaskUri(overlayMaskUri)
    }
    if (overlayMaskDrawableRes != null) {
        return OverlayClipSpec.AlphaMaskDrawable(overlayMaskDrawableRes)
    }
    // For example, 1.5 becomes Rounded(1f), and -0.2 clamps to 0, giving None.
    val clampedRoundness = roundness.coerceIn(0f, 1f)
    return if (clampedRoundness > 0f) OverlayClipSpec.Rounded(clampedRoundness) else OverlayClipSpec.None
}

/**
 * Builds the overlay's modifier for the resolved spec. Mask specs return the cached bitmap or null
 * while decoding, and the modifier shape changes once the bitmap arrives.
 */
@Composable
fun rememberOverlayMaskModifier(
    overlayEnabled: Boolean,
    overlayMaskUri: String?,
    overlayMaskDrawableRes: Int? = null,
    rounding: Float,
    layerRotationProvider: () -> Float = NoRotationProvider,
    contentTransforms: OverlayTransforms = OverlayTransforms(),
    contentClipRect: OverlayCoverRect? = null,
    windowClipRect: OverlayCoverRect? = null,
): Modifier {
    val spec =
        resolveOverlayClipSpec(
            overlayEnabled = overlayEnabled,
            overlayMaskUri = overlayMaskUri,
            overlayMaskDrawableRes = overlayMaskDrawableRes,
            roundness = rounding,
        )
    val maskBitmap =
        when (spec) {
            is OverlayClipSpec.AlphaMaskUri -> rememberOverlayMaskBitmap(spec.uri)
            is OverlayClipSpec.AlphaMaskDrawable -> rememberOverlayMaskBitmap(spec.drawableRes)
            else -> null
        }

    return when (spec) {
        is OverlayClipSpec.None -> Modifier.drawOverlayTransforms(contentTransforms, contentClipRect)
        is OverlayClipSpec.Rounded -> {
            Modifier
                .graphicsLayer {
                    clip = true
                    // The rotation provider is read inside the layer block, so the rotation it
                    // returns is applied each time that block runs rather than being captured once
                    // in composition.
                    shape = OverlayWindowRoundnessShape(windowClipRect, spec.roundness)
                    rotationZ = layerRotationProvider()
                }
                .drawOverlayTransforms(contentTransforms, contentClipRect)
        }
        is OverlayClipSpec.AlphaMaskUri,
        is OverlayClipSpec.AlphaMaskDrawable,
        -> {
            // Mask specs carry no roundness, so the fallback clamps rounding itself; a rounding of
            // 0 still clips to the layer.
            if (maskBitmap == null) {
                // Mask not decoded yet — fall back to quick rounded clip.
                Modifier
                    .graphicsLayer {
                        clip = true
                        shape = OverlayWindowRoundnessShape(windowClipRect, rounding.coerceIn(0f, 1f))
                        rotationZ = layerRotationProvider()
                    }
                    .drawOverlayTransforms(contentTransforms, contentClipRect)
            } else {
                Modifier
                    .graphicsLayer {
                        // Clip + offscreen compositing so the alpha-mask DstIn blend only punches
                        // out this overlay's own content. A rotation on the same layer keeps the
                        // mask co-rotating.
                        clip = true
                        // Offscreen compositing makes the DstIn blend act only on this layer's
                        // pixels, not on what lies behind it.
                        compositingStrategy = CompositingStrategy.Offscreen
                        rotationZ = layerRotationProvider()
                    }
                    .drawWithCache {
                        // The whole mask is stretched to the rounded layer size whatever its own
                        // aspect; a 600x600 mask on a 1080x1920 layer is scaled unevenly.
                        val dstSize =
                            IntSize(
                                size.width.roundToInt().coerceAtLeast(1),
                                size.height.roundToInt().coerceAtLeast(1),
                            )
                        onDrawWithContent {
                            // Content must be drawn before the mask, because DstIn keeps existing
                            // destination pixels only where the mask has alpha.
                            drawOverlayContent(contentTransforms, contentClipRect)
                            drawImage(
                                image = maskBitmap,
                                dstSize = dstSize,
                                blendMode = BlendMode.DstIn,
                            )
                        }
                    }
            }
        }
    }
}

private fun Modifier.drawOverlayTransforms(
    transforms: OverlayTransforms,
    contentClipRect: OverlayCoverRect? = null,
): Modifier =
    if (transforms == OverlayTransforms() && contentClipRect == null) {
        this
    } else {
        drawWithContent { drawOverlayContent(transforms, contentClipRect) }
    }

private fun ContentDrawScope.drawOverlayContent(
    transforms: OverlayTransforms,
    contentClipRect: OverlayCoverRect?,
) {
    // Repeated here because the alpha-mask path calls this function directly without going through
    // drawOverlayTransforms.
    if (transforms == OverlayTransforms() && contentClipRect == null) {
        drawContent()
        return
    }
    if (contentClipRect == null) {
        drawTransformedOverlayContent(transforms)
        return
    }

    // The rect fields are fractions of the layer, clamped to 0..1. A left of 0.25 on a 400 px
    // width clips at 100 px.
    val left = contentClipRect.left.coerceIn(0f, 1f) * size.width
    val top = contentClipRect.top.coerceIn(0f, 1f) * size.height
    val right = contentClipRect.right.coerceIn(0f, 1f) * size.width
    val bottom = contentClipRect.bottom.coerceIn(0f, 1f) * size.height
    // The clip is set before the transform, so it stays in layer coordinates and is not moved by
    // offset or scale.
    clipRect(left, top, right, bottom, ClipOp.Intersect) {
        this@drawOverlayContent.drawTransformedOverlayContent(transforms)
    }
}

private fun ContentDrawScope.drawTransformedOverlayContent(transforms: OverlayTransforms) {
    // Offsets are fractions of the layer size, so offsetX 0.1 on 500 px shifts 50 px. Because
    // translate is applied outside the scale, that shift is not multiplied by the scale.
    withTransform({
        translate(
            transforms.offsetX * size.width,
            transforms.offsetY * size.height,
        )
        // Scales around the layer centre, so content grows or shrinks evenly about its middle.
        scale(
            transforms.scaleX,
            transforms.scaleY,
            center,
        )
    }) {
        this@drawTransformedOverlayContent.drawContent()
    }
}

/**
 * Only the Rounded spec yields a shape, remembered per roundness. None and both mask specs return
 * null.
 */
@Composable
fun rememberOverlayMaskShape(
    overlayEnabled: Boolean,
    overlayMaskUri: String?,
    overlayMaskDrawableRes: Int? = null,
    rounding: Float,
): Shape? {
    return when (
        val spec =
            resolveOverlayClipSpec(
                overlayEnabled = overlayEnabled,
                overlayMaskUri = overlayMaskUri,
                overlayMaskDrawableRes = overlayMaskDrawableRes,
                roundness = rounding,
            )
    ) {
        is OverlayClipSpec.Rounded -> remember(spec.roundness) { OverlayMaskShape(spec.roundness) }
        else -> null
    }
}

@Composable
private fun rememberOverlayMaskBitmap(uri: String): ImageBitmap? {
    // A cache hit returns during composition with no loading state.
    val cached = maskBitmapCache.get(uri)
    if (cached != null) return cached
    val context = LocalContext.current
    // Restarts when context or uri changes. The value stays null until the decode finishes, and
    // stays null if it fails.
    return produceState(initialValue = null as ImageBitmap?, context, uri) {
        value =
            withContext(Dispatchers.IO) {
                // Checked again on IO because a preload or another composable may have filled the
                // entry in the meantime.
                maskBitmapCache.get(uri)
                    ?: decodeBoundedMask(TAG, uri) {
                        context.contentResolver.openInputStream(Uri.parse(uri))
                    }?.also { maskBitmapCache.set(uri, it) }
            }
    }.value
}

@Composable
private fun rememberOverlayMaskBitmap(maskDrawableRes: Int): ImageBitmap? {
    // Uses the "res:" key for every cache lookup and store, but produceState is keyed by the raw
    // resource id.
    val key = drawableMaskKey(maskDrawableRes)
    val cached = maskBitmapCache.get(key)
    if (cached != null) return cached
    val context = LocalContext.current
    return produceState(initialValue = null as ImageBitmap?, context, maskDrawableRes) {
        value =
            withContext(Dispatchers.IO) {
                maskBitmapCache.get(key)
                    ?: decodeBoundedMaskResource(context, maskDrawableRes)
                        ?.also { maskBitmapCache.set(key, it) }
            }
    }.value
}

/** Bounded `inSampleSize` decode of a drawable mask. */
private fun decodeBoundedMaskResource(
    context: Context,
    maskDrawableRes: Int,
): ImageBitmap? =
    runCatching {
        // inScaled is false in both passes, so density scaling does not resize the bitmap and the
        // sample size is computed from the resource's real pixel bounds.
        val bounds =
            BitmapFactory.Options().apply {
                inJustDecodeBounds = true
                inScaled = false
            }
        BitmapFactory.decodeResource(context.resources, maskDrawableRes, bounds)
        val options =
            BitmapFactory.Options().apply {
                inScaled = false
                inSampleSize = overlayMaskSampleSize(bounds.outWidth, bounds.outHeight)
            }
        BitmapFactory.decodeResource(context.resources, maskDrawableRes, options)?.asImageBitmap()
    }
        .onFailure { throwable ->
            Log.w(TAG, "Failed to decode overlay mask drawable: $maskDrawableRes", throwable)
        }
        .getOrNull()

/**
 * Pure frame-aspect resolver: when a frame preservation flag is set, returns
 * [overlayFrameAspect]; otherwise [displayAspect].
 */
internal fun resolveOverlayFrameAspect(
    overlayFrameAspect: Float,
    displayAspect: Float,
    preserveOverlayFrame: Boolean,
): Float = if (preserveOverlayFrame) overlayFrameAspect else displayAspect

/**
 * Gives true only when both flags are true.
 */
internal fun shouldPreserveOverlayFrame(
    overlayActive: Boolean,
    preserveOverlayAspect: Boolean,
): Boolean = overlayActive && preserveOverlayAspect
