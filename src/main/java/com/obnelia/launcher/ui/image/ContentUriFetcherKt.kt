/*
 * Holds two helpers for ContentUriFetcher: one tells whether a request sets either video-frame
 * parameter, and the other opens a content URI as an okio Source.
 */
@file:JvmName("ContentUriFetcherKt")

package com.obnelia.launcher.ui.image

import android.content.Context
import android.net.Uri
import coil.request.Parameters
import coil.request.videoFrameMicros
import coil.request.videoFramePercent
import okio.Source
import okio.source

fun requestsVideoFrame(parameters: Parameters): Boolean =
    parameters.videoFramePercent() != null || parameters.videoFrameMicros() != null

/**
 * If the content resolver returns a null stream, checkNotNull throws IllegalStateException naming
 * the URI.
 */
internal fun openContentSource(
    context: Context,
    data: Uri,
): Source =
    checkNotNull(context.contentResolver.openInputStream(data)) {
        "Unable to open input stream for URI: $data"
    }.source()
