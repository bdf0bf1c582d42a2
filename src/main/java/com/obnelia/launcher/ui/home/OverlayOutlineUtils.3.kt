package com.obnelia.launcher.ui.home

import android.graphics.Bitmap
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.unit.IntSize
import coil.Coil
import java.nio.ByteBuffer

/**
 * Remembers the outline ring for an overlay card. The ring is taken from the in-memory cache
 * when present, otherwise loaded or computed in a [LaunchedEffect]. Returns null while the ring
 * is not needed (disabled, hidden, blank overlay or a target size that can't be traced).
 */
@Composable
fun rememberRenderedOverlayRingBitmap(
    overlayUri: String?,
    coverMaskUri: String?,
    enabled: Boolean,
    visible: Boolean,
    targetSize: IntSize,
    viewWidthPx: Float,
    viewCornerRadiusPx: Float = 0f,
    policy: OutlineRingCachePolicy = OutlineRingCachePolicy.ReleaseWhenInactive
): OutlineRingData? {
    // Resolve the working size the ring is baked at.
    val workingSize = remember(targetSize.width, targetSize.height) {
        computeWorkingSize(targetSize.width, targetSize.height)
    }
    // Map the requested view width onto the baked outline width for this working size.
    val baked = remember(viewWidthPx, workingSize) {
        resolveBakedOutlineWidth(viewWidthPx, workingSize)
    }
    warnIfOutlineWidthClamped(baked, "overlay-card", targetSize, viewWidthPx, workingSize)
    // Corner rounding bucket used as one of the effect keys.
    val cornerFractionBucket = remember(viewCornerRadiusPx, workingSize) {
        resolveBakedCornerRounding(viewCornerRadiusPx, workingSize).cornerFractionBucket
    }
    val cacheKey = remember(overlayUri, coverMaskUri, targetSize, viewWidthPx, viewCornerRadiusPx) {
        overlayUri?.let {
            resolveRingCacheKey(
                RingSourceKind.OVERLAY,
                it,
                coverMaskUri,
                targetSize,
                viewWidthPx,
                viewCornerRadiusPx
            )
        }
    }
    // The ring is only needed for an enabled, visible card with a non-blank overlay
    // and a target size that can be traced.
    val needed = enabled && visible && overlayUri?.isNotBlank() == true &&
        isTraceableRingTarget(targetSize)
    // Seed the state from the in-memory cache so cache hits show on the same composition.
    val ringData = remember(cacheKey, needed) {
        mutableStateOf<OutlineRingData?>(cacheKey?.let(renderedOutlineRingCache::get))
    }
    val retainedRing = rememberRetainedRing(overlayUri, ringData.value)
    val context = LocalContext.current
    // The image loader is resolved from the application context.
    val applicationContext = context.applicationContext
    val imageLoader = Coil.imageLoader(applicationContext)
    LaunchedEffect(
        needed,
        overlayUri,
        coverMaskUri,
        workingSize.width,
        workingSize.height,
        cornerFractionBucket,
        cacheKey,
        imageLoader,
        policy
    ) {
        if (!needed) {
            // Under ReleaseWhenInactive the ring is dropped while it isn't needed.
            if (policy == OutlineRingCachePolicy.ReleaseWhenInactive) {
                ringData.value = null
            }
            return@LaunchedEffect
        }
        // A ring already in state, whether seeded from the cache or loaded earlier under these
        // keys, is kept, so loading only runs while the state is empty.
        if (ringData.value != null) return@LaunchedEffect
        // cacheKey is null exactly when overlayUri is null, so no load starts without a source.
        val key = cacheKey ?: return@LaunchedEffect
        val source = overlayUri ?: return@LaunchedEffect
        val payload = loadOrComputeOverlayRing(
            applicationContext,
            imageLoader,
            source,
            coverMaskUri,
            key,
            workingSize,
            baked.canonicalWidthPx
        )
        ringData.value = payload
    }
    // While needed, fall back to the retained ring until the current one is available.
    return if (needed) retainedRing.resolve(ringData.value) else null
}

/**
 * String form of a ring cache key, with fields separated by `|`.
 */
private fun diskCacheKeyString(key: RenderedOutlineRingCacheKey): String = buildString {
    append(key.kind)
    append('|')
    append(key.sourceUri)
    append('|')
    // A missing cover mask is written as an empty field.
    append(key.coverMaskUri ?: "")
    append('|')
    append(key.width)
    append('|')
    append(key.height)
    append('|')
    append(key.cornerFractionBucket)
    append('|')
    append(key.widthTier)
}

/**
 * Strips the row padding from a strided alpha buffer, giving `width * height` bytes.
 * Returns null for non-positive dimensions, a stride narrower than the width, or a buffer
 * whose size isn't `rowBytes * height`.
 */
fun packAlphaRows(strided: ByteArray, rowBytes: Int, width: Int, height: Int): ByteArray? {
    // A stride narrower than the width would let one row's copy run into the next row.
    if (width <= 0 || height <= 0 || rowBytes < width) return null
    // For example, width 3, rowBytes 4 and height 2 need an 8-byte input and give 6 packed bytes.
    if (strided.size != rowBytes * height) return null
    val packed = ByteArray(width * height)
    for (row in 0 until height) {
        val srcStart = row * rowBytes
        // Only the first width bytes of each row are copied, and the rowBytes - width padding
        // bytes are dropped.
        strided.copyInto(packed, row * width, srcStart, srcStart + width)
    }
    return packed
}

/**
 * Restores a packed alpha buffer to a stride of [rowBytes]; padding columns stay zero.
 * Returns null for non-positive dimensions, a stride narrower than the width, or a buffer
 * whose size isn't `width * height`.
 */
fun unpackAlphaRows(packed: ByteArray, rowBytes: Int, width: Int, height: Int): ByteArray? {
    if (width <= 0 || height <= 0 || rowBytes < width) return null
    if (packed.size != width * height) return null
    // The new array starts zeroed, so the padding bytes that are never written stay zero.
    val strided = ByteArray(rowBytes * height)
    for (row in 0 until height) {
        val srcStart = row * width
        packed.copyInto(strided, row * rowBytes, srcStart, srcStart + width)
    }
    return strided
}

private fun toDiskEntry(
    data: OutlineRingData,
    keyString: String
): Pair<RingDiskCacheHeader, ByteArray>? {
    val ringBitmap = data.ringBitmap
    // A recycled bitmap has no pixels to read, so no disk entry is made for it.
    if (ringBitmap.isRecycled) return null
    // Any failure while copying pixels gives null instead of throwing.
    return runCatching {
        // packAlphaRows reads this as one byte per pixel and gives null unless its size is
        // rowBytes * height.
        val src = ByteBuffer.allocate(ringBitmap.byteCount)
        ringBitmap.copyPixelsToBuffer(src)
        // The `return null` sits inside runCatching's inline lambda, so it returns from
        // toDiskEntry itself.
        val packed = packAlphaRows(
            src.array(),
            ringBitmap.rowBytes,
            ringBitmap.width,
            ringBitmap.height
        ) ?: return null
        RingDiskCacheHeader(
            3,
            keyString,
            data.originalWidth,
            data.originalHeight,
            data.dilateRadius,
            data.componentCount,
            data.holeCount,
            ringBitmap.width,
            ringBitmap.height
        ) to packed
    }.getOrNull()
}

private fun decodeOutlineRingDataFromDisk(
    header: RingDiskCacheHeader,
    alphaBuffer: ByteArray
): OutlineRingData? {
    // Checked before createBitmap, which throws on a non-positive size.
    if (header.alphaWidth <= 0 || header.alphaHeight <= 0) return null
    // The stored buffer holds packed rows with no padding, alphaWidth * alphaHeight bytes.
    if (alphaBuffer.size != header.alphaWidth * header.alphaHeight) return null
    return runCatching {
        val restored = Bitmap.createBitmap(
            header.alphaWidth,
            header.alphaHeight,
            Bitmap.Config.ALPHA_8
        )
        // The new bitmap's rowBytes can exceed its width, so the packed rows are padded back out
        // to its stride before copying in.
        val unpacked = unpackAlphaRows(
            alphaBuffer,
            restored.rowBytes,
            header.alphaWidth,
            header.alphaHeight
        ) ?: return null
        // copyPixelsFromBuffer reads the whole bitmap, and the unpacked buffer is exactly rowBytes
        // * height bytes.
        restored.copyPixelsFromBuffer(java.nio.ByteBuffer.wrap(unpacked))
        OutlineRingData(
            ringBitmap = restored,
            originalWidth = header.originalWidth,
            originalHeight = header.originalHeight,
            dilateRadius = header.dilateRadius,
            componentCount = header.componentCount,
            holeCount = header.holeCount
        )
    }.getOrNull()
}
