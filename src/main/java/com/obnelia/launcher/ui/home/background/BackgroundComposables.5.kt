package com.obnelia.launcher.ui.home.background

import android.content.Context
import android.graphics.Bitmap
import android.graphics.drawable.Animatable
import android.graphics.drawable.BitmapDrawable
import android.graphics.drawable.Drawable
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.drawWithCache
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import coil.compose.AsyncImagePainter
import coil.request.ImageRequest
import coil.size.Scale
import coil.size.Size
import com.obnelia.launcher.ui.image.videoStillFrame
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import kotlin.math.sqrt

internal suspend fun backgroundDrawableLuminance(drawable: Drawable): Float? {
    // Non-bitmap drawables give null, meaning the luminance is unknown.
    val bitmap = (drawable as? BitmapDrawable)?.bitmap ?: return null
    return withContext(Dispatchers.Default) {
        // Hardware bitmaps can't be read pixel by pixel, so sample a software copy instead.
        val readableBitmap =
            if (bitmap.config == Bitmap.Config.HARDWARE) {
                bitmap.copy(Bitmap.Config.ARGB_8888, false)
            } else {
                bitmap
            }
        // The copy can fail and return null; report no luminance instead of throwing.
        if (readableBitmap == null) return@withContext null
        val luminance = averageLuminance(readableBitmap)
        // Only recycle the copy made here; the original bitmap still belongs to the drawable and
        // may be drawn again.
        if (readableBitmap !== bitmap) readableBitmap.recycle()
        luminance
    }
}

@Composable
internal fun ReportOpaqueCoverageEffect(
    state: AsyncImagePainter.State,
    onOpaqueCoverageChanged: ((Boolean) -> Unit)?,
) {
    // Loading and empty states report nothing, so the last reported coverage stands until a load
    // succeeds or fails.
    LaunchedEffect(state) {
        when (state) {
            is AsyncImagePainter.State.Success -> {
                onOpaqueCoverageChanged?.invoke(state.result.drawable.presentsOpaqueImage())
            }
            is AsyncImagePainter.State.Error -> onOpaqueCoverageChanged?.invoke(false)
            else -> Unit
        }
    }
}

// Pauses or resumes an animated drawable through the Drawable's generic
// Animatable hook rather than per image type, so this works with whichever
// decoder produced the drawable.
@Composable
internal fun FreezeAnimatableEffect(state: AsyncImagePainter.State, freeze: Boolean) {
    val animatable = (state as? AsyncImagePainter.State.Success)?.result?.drawable as? Animatable
    LaunchedEffect(animatable, freeze) {
        if (animatable == null) return@LaunchedEffect
        // Checking isRunning first keeps repeated launches from restarting or re-stopping the
        // animation.
        if (freeze) {
            if (animatable.isRunning) animatable.stop()
        } else if (!animatable.isRunning) {
            animatable.start()
        }
    }
}

private fun buildBackgroundImageRequest(
    context: Context,
    uri: String,
    decodeSize: Size,
    videoStillFramePercent: Double?,
): ImageRequest {
    val requestBuilder =
        ImageRequest.Builder(context)
            .data(uri)
            .size(decodeSize)
            .scale(Scale.FILL)
    if (videoStillFramePercent != null) {
        requestBuilder.videoStillFrame(videoStillFramePercent)
    }
    return requestBuilder.build()
}

@Composable
fun BackgroundDimAndVignetteOverlay(dimAlpha: Float, vignetteAlpha: Float) {
    // With both alphas at zero nothing would be drawn, so the overlay is skipped entirely.
    if (dimAlpha <= 0f && vignetteAlpha <= 0f) return
    Box(
        modifier =
            Modifier
                .fillMaxSize()
                .drawWithCache {
                    val halfWidth = size.width / 2f
                    val halfHeight = size.height / 2f
                    // Radius is half the diagonal, so the outermost stop lands exactly on the
                    // corners, e.g. 1080x1920 gives sqrt(540² + 960²) ≈ 1101.5.
                    val radius = sqrt((halfWidth * halfWidth) + (halfHeight * halfHeight))
                    val vignetteGradient =
                        if (vignetteAlpha > 0f) {
                            // With no explicit stops the colors are spaced evenly: clear at the
                            // center, 30% at one third of the radius, 70% at two thirds, full at
                            // the corners.
                            Brush.radialGradient(
                                colors =
                                    listOf(
                                        Color.Transparent,
                                        Color.Black.copy(alpha = vignetteAlpha * 0.3f),
                                        Color.Black.copy(alpha = vignetteAlpha * 0.7f),
                                        Color.Black.copy(alpha = vignetteAlpha),
                                    ),
                                center = Offset(halfWidth, halfHeight),
                                radius = radius,
                            )
                        } else {
                            null
                        }
                    onDrawBehind {
                        // The dim is drawn first so the vignette darkens on top of it.
                        if (dimAlpha > 0f) drawRect(color = Color.Black.copy(alpha = dimAlpha))
                        if (vignetteGradient != null) drawRect(brush = vignetteGradient)
                    }
                },
    )
}
