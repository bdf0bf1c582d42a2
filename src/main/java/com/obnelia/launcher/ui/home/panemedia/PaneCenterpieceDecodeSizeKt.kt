@file:JvmName("PaneCenterpieceDecodeSizeKt")

package com.obnelia.launcher.ui.home.panemedia

import android.content.Context
import android.graphics.drawable.ColorDrawable

import coil.request.ImageRequest
import coil.size.Scale
import coil.size.Size

import com.obnelia.launcher.ui.home.coverMemoryCacheKey
import com.obnelia.launcher.ui.image.videoStillFrame

/**
 * Fixed longest-edge decode target in px for centerpiece stills (staged screenshot and poster
 * frame). One shared target lets both sources share the same memory-cache key.
 */
internal const val PANE_CENTERPIECE_DECODE_PX = 800

/** The fixed decode target; see [PANE_CENTERPIECE_DECODE_PX]. */
internal val paneCenterpieceDecodeSize: Size = Size(
    PANE_CENTERPIECE_DECODE_PX,
    PANE_CENTERPIECE_DECODE_PX,
)

/**
 * Memory-cache key for a centerpiece still of [uri]: the shared per-URI key builder at the fixed
 * decode size.
 */
internal fun paneCenterpieceMemoryCacheKey(uri: String): String =
    coverMemoryCacheKey(uri, paneCenterpieceDecodeSize)

/**
 * The request shared by both centerpiece sources — the staged screenshot and the video poster
 * frame: fixed decode size, FIT scale, the shared memory-cache and placeholder keys, and no
 * crossfade. Callers layer the source-specific options on the returned builder.
 */
private fun paneCenterpieceRequest(context: Context, uri: String): ImageRequest.Builder =
    ImageRequest.Builder(context)
        .data(uri)
        .size(paneCenterpieceDecodeSize)
        .scale(Scale.FIT)
        .memoryCacheKey(paneCenterpieceMemoryCacheKey(uri))
        .placeholderMemoryCacheKey(paneCenterpieceMemoryCacheKey(uri))
        .crossfade(false)

/** The request for the pane's staged screenshot: [paneCenterpieceRequest] plus a translucent
 *  color placeholder. */
internal fun paneScreenshotStillRequest(context: Context, screenshotUri: String): ImageRequest =
    paneCenterpieceRequest(context, screenshotUri)
        .placeholder(ColorDrawable(0x4D1F2933))
        .build()

/** The request for the pane's video poster frame: [paneCenterpieceRequest] with a still frame
 *  taken from the video. */
internal fun paneVideoPosterRequest(context: Context, videoUri: String): ImageRequest =
    paneCenterpieceRequest(context, videoUri).videoStillFrame().build()
