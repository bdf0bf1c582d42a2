package com.obnelia.launcher.ui.home

import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.Path
import android.graphics.PorterDuff
import android.graphics.PorterDuffXfermode
import android.graphics.RectF
import android.graphics.drawable.BitmapDrawable
import android.net.Uri
import android.util.Log

import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.platform.LocalContext

import coil.Coil
import coil.ImageLoader
import coil.request.CachePolicy
import coil.request.ImageRequest
import coil.request.ImageResult
import coil.size.Size
import java.util.concurrent.CancellationException
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

internal fun Bitmap.safeRecycle() {
    if (!isRecycled) {
        runCatching { recycle() }
    }
}

// Clears every pixel outside a rounded rectangle covering the whole bitmap.
private fun applyRoundedCornerMask(bitmap: Bitmap, cornerRadiusPx: Float) {
    if (cornerRadiusPx <= 0f) return

    val width = bitmap.width.toFloat()
    val height = bitmap.height.toFloat()
    if (width <= 0f || height <= 0f) return

    // The radius is capped at half the shorter side: for 100x40 with radius 30 it becomes 20.
    val radius = cornerRadiusPx.coerceAtMost(minOf(width, height) / 2f)
    if (radius <= 0f) return

    val roundedPath = Path().apply {
        addRoundRect(RectF(0f, 0f, width, height), radius, radius, Path.Direction.CW)
    }
    val outsideRoundedPath = Path().apply {
        addRect(0f, 0f, width, height, Path.Direction.CW)
        // The full rectangle minus the rounded one leaves only the corners, which CLEAR makes
        // transparent.
        op(roundedPath, Path.Op.DIFFERENCE)
    }

    val clearPaint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
        xfermode = PorterDuffXfermode(PorterDuff.Mode.CLEAR)
    }
    Canvas(bitmap).drawPath(outsideRoundedPath, clearPaint)
}

private suspend fun loadSoftwareBitmap(
    imageLoader: ImageLoader,
    request: ImageRequest,
    errorLabel: String
): Bitmap? {
    return try {
        val result: ImageResult = imageLoader.execute(request)
        (result.drawable as? BitmapDrawable)?.bitmap
    } catch (cancelled: CancellationException) {
        // Rethrown so coroutine cancellation propagates rather than being logged as a load
        // failure.
        throw cancelled
    } catch (error: Throwable) {
        Log.w("OverlayOutlineUtils", "Failed to load $errorLabel", error)
        null
    }
}

@Composable
private fun rememberRetainedRing(
    key: String?,
    data: OutlineRingData?
): RetainedRing {
    val ringState = remember(key) { mutableStateOf<OutlineRingData?>(null) }
    // Null data never clears the last value held.
    LaunchedEffect(data) {
        if (data != null) {
            ringState.value = data
        }
    }
    return RetainedRing(ringState)
}

/**
 * Loads the overlay at [overlayUri] and computes its outline ring data, or returns null when it is not rendered.
 */
@Composable
fun rememberOutlineRingBitmap(
    overlayUri: String?,
    enabled: Boolean,
    showOutline: Boolean,
    dilateRadius: Int = 10,
    policy: OutlineRingCachePolicy = OutlineRingCachePolicy.ReleaseWhenInactive
): OutlineRingData? {
    val shouldRender = enabled && showOutline && !overlayUri.isNullOrBlank()
    // A dilation of 0 or less becomes 1.
    val safeDilation = dilateRadius.coerceAtLeast(1)
    val ringState = remember(overlayUri, safeDilation) { mutableStateOf<OutlineRingData?>(null) }
    val currentSeed = ringState.value

    // Keyed on the current value: when it is replaced or the composable leaves, the previous value
    // is released.
    DisposableEffect(currentSeed) {
        val seedToRecycle = ringState.value
        onDispose { releaseOutlineRingData(seedToRecycle) }
    }

    val context = LocalContext.current
    val applicationContext = context.applicationContext
    val loader = Coil.imageLoader(applicationContext)

    LaunchedEffect(shouldRender, overlayUri, safeDilation, loader, policy) {
        if (!shouldRender) {
            if (policy == OutlineRingCachePolicy.ReleaseWhenInactive) {
                writeOutlineRingData(ringState, null)
            }
            return@LaunchedEffect
        }

        // Data already held, for example kept under a non-releasing policy, is reused without
        // reloading.
        if (ringState.value != null) return@LaunchedEffect

        // Software bitmap so its pixels can be read on the CPU; READ_ONLY reads Coil's memory
        // cache but never writes this decode into it.
        val request = ImageRequest.Builder(applicationContext)
            .data(Uri.parse(overlayUri))
            .size(Size(1024, 1024))
            .allowHardware(false)
            .memoryCachePolicy(CachePolicy.READ_ONLY)
            .build()
        // On load failure the state is left unchanged.
        val sourceBitmap = loadSoftwareBitmap(loader, request, "outline ring source") ?: return@LaunchedEffect
        val build = try {
            withContext(Dispatchers.Default) {
                computeOutlineRing(sourceBitmap, safeDilation)
            }
        } catch (cancelled: CancellationException) {
            // Cancellation is rethrown so the effect stops instead of logging it and writing null.
            throw cancelled
        } catch (error: Throwable) {
            Log.w("OverlayOutlineUtils", "Failed to compute outline ring", error)
            null
        }
        writeOutlineRingData(ringState, build)
    }

    // Under a keep policy the data stays in state but is hidden while not rendering.
    if (!shouldRender) return null
    return readOutlineRingData(ringState)
}

private fun readOutlineRingData(state: MutableState<OutlineRingData?>): OutlineRingData? {
    return state.value
}
