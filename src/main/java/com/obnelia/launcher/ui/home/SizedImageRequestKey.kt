/*
 * Builds Coil image requests for covers and logos that share a memory-cache key made from the uri
 * and the size, so prefetch and display requests can find each other's decoded bitmaps. The
 * prefetch request runs on dedicated fetcher and decoder dispatchers. On success it records the
 * decoded dimensions in the aspect caches and can pass the aspect to the outline-ring prefetcher.
 * Display requests are remembered and also use the key as their placeholder key, so Coil can show
 * an already cached bitmap at once.
 */
package com.obnelia.launcher.ui.home

import android.content.Context
import android.graphics.drawable.ColorDrawable
import android.net.Uri

import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember

import coil.request.CachePolicy
import coil.request.ImageRequest
import coil.request.SuccessResult
import coil.size.Size

import com.obnelia.launcher.ui.image.CoilDecodeParallelism

/**
 * Pairs a uri with its target size; two keys are equal only when both fields match.
 */
data class SizedImageRequestKey(
    val uri: String,
    val size: Size,
)

// Translucent colour shown in place of a cover while it loads.
internal const val COVER_PLACEHOLDER_ARGB = 0x4D1F2933

// Shared memory-cache key, so display requests hit the covers a prefetch already decoded.
internal fun coverMemoryCacheKey(
    uri: String?,
    size: Size,
): String = "cover:${uri.orEmpty()}@$size"

// When `ringContext` is given, the decoded cover's aspect ratio is handed to the
// outline-ring prefetcher.
internal fun coverPrefetchRequest(
    context: Context,
    uri: String,
    size: Size,
    ringContext: GameTile? = null,
): ImageRequest =
    ImageRequest
        .Builder(context)
        .data(uri)
        .size(size)
        .memoryCacheKey(coverMemoryCacheKey(uri, size))
        .listener(
            onSuccess = { _, result: SuccessResult ->
                val width = result.drawable.intrinsicWidth
                val height = result.drawable.intrinsicHeight
                CoverAspectRatioCache.record(uri, width, height)
                if (width > 0 && height > 0) {
                    // Only positive dimensions reach this division, so a zero height never
                    // divides; for example, 600 by 800 records 0.75.
                    ArtworkMetadataStore.recordAspect(uri, width / height.toFloat())
                }
                if (ringContext != null && width > 0 && height > 0) {
                    OutlineRingPrefetcher.onCoverPrefetched(
                        ringContext,
                        width / height.toFloat(),
                    )
                }
            },
        ).memoryCachePolicy(CachePolicy.ENABLED)
        .diskCachePolicy(CachePolicy.ENABLED)
        .fetcherDispatcher(CoilDecodeParallelism.prefetchFetcher)
        .decoderDispatcher(CoilDecodeParallelism.prefetchDecoder)
        .build()

@Composable
internal fun rememberCoverDisplayRequest(
    context: Context,
    uri: String?,
    size: Size,
): ImageRequest {
    // Rebuilt only when the context, uri or size changes.
    return remember(context, uri, size) {
        // The uri string is parsed into a Uri, and a null uri gives null data.
        ImageRequest
            .Builder(context)
            .data(uri?.let { Uri.parse(it) })
            .size(size)
            .memoryCacheKey(coverMemoryCacheKey(uri, size))
            .placeholderMemoryCacheKey(coverMemoryCacheKey(uri, size))
            // Colour placeholder while the cover loads.
            .placeholder(ColorDrawable(COVER_PLACEHOLDER_ARGB))
            .crossfade(false)
            .build()
    }
}

@Composable
internal fun rememberLogoDisplayRequest(
    context: Context,
    logoUri: String,
    size: Size,
): ImageRequest = remember(context, logoUri, size) { logoDisplayRequest(context, logoUri, size) }

internal fun logoDisplayRequest(
    context: Context,
    logoUri: String,
    size: Size,
): ImageRequest {
    // Computed once so the memory and placeholder keys match; logos use the same cover-prefixed
    // key format.
    val key = coverMemoryCacheKey(logoUri, size)
    return ImageRequest
        .Builder(context)
        .data(logoUri)
        .size(size)
        .memoryCacheKey(key)
        .placeholderMemoryCacheKey(key)
        .crossfade(false)
        .build()
}
