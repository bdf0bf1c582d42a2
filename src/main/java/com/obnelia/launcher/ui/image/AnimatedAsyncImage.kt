/*
 * Loads a Coil ImageRequest with SubcomposeAsyncImage and shows the placeholder, result or error
 * painter for each state. When the loaded drawable is Animatable, it is drawn by a painter that
 * runs the animation only while the painter is remembered and animate is true. Frames reach
 * Compose through a Drawable.Callback that bumps a snapshot counter read while drawing, and frame
 * runnables are posted to a main-looper Handler. Success and failure are written into a recovery
 * object remembered for the model, which is also passed to recoveringImageRequest. Separate
 * helpers render a drawable once into a Bitmap, either stretched or placed by Crop/Fit, and put
 * the drawable's bounds back afterwards.
 */
package com.obnelia.launcher.ui.image

import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Rect
import android.graphics.drawable.Animatable
import android.graphics.drawable.Drawable
import android.os.Handler
import android.os.Looper
import androidx.compose.foundation.Image
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.runtime.Composable
import androidx.compose.runtime.RememberObserver
import androidx.compose.runtime.SideEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.geometry.Size
import androidx.compose.ui.graphics.ColorFilter
import androidx.compose.ui.graphics.asAndroidColorFilter
import androidx.compose.ui.graphics.drawscope.DrawScope
import androidx.compose.ui.graphics.drawscope.drawIntoCanvas
import androidx.compose.ui.graphics.nativeCanvas
import androidx.compose.ui.graphics.painter.Painter
import androidx.compose.ui.graphics.withSave
import androidx.compose.ui.layout.ContentScale
import coil.compose.AsyncImagePainter
import coil.compose.SubcomposeAsyncImage
import coil.compose.SubcomposeAsyncImageContent
import coil.request.ImageRequest
import kotlin.LazyThreadSafetyMode
import kotlin.math.roundToInt

/**
 * Lazy with no locking; every painter posts and removes its drawable's frame runnables on this
 * handler, so they run on the main looper.
 */
private val mainHandler by lazy(LazyThreadSafetyMode.NONE) { Handler(Looper.getMainLooper()) }

@Composable
fun AnimatedAsyncImage(
    model: ImageRequest,
    contentDescription: String?,
    contentScale: ContentScale,
    modifier: Modifier = Modifier,
    alignment: Alignment = Alignment.Center,
    placeholder: Painter? = null,
    error: Painter? = null,
    animate: Boolean = true,
    colorFilter: ColorFilter? = null,
    onSuccess: ((AsyncImagePainter.State.Success) -> Unit)? = null,
    onError: ((AsyncImagePainter.State.Error) -> Unit)? = null,
    /**
     * Called after each successful composition of the success state with the
     * Painter that is being shown.
     */
    onPainterReady: ((Painter) -> Unit)? = null,
) {
    // Holds the failed flag and attempt counter that the onSuccess and onError callbacks below
    // write to.
    val recovery = rememberImageLoadRecovery(model)
    // Computed on every composition from the model and the current recovery object.
    val request = recoveringImageRequest(model, recovery)
    // A Success clears the failure flag and the attempt counter.
    SubcomposeAsyncImage(
        model = request,
        contentDescription = contentDescription,
        modifier = modifier,
        contentScale = contentScale,
        alignment = alignment,
        onSuccess = { success ->
            recovery.failed = false
            recovery.attempt = 0
            onSuccess?.invoke(success)
        },
        onError = { error ->
            recovery.failed = true
            onError?.invoke(error)
        },
        loading = { state ->
            if (placeholder != null) {
                SubcomposeAsyncImageContent(painter = placeholder)
            } else {
                SubcomposeAsyncImageContent()
            }
        },
        success = { state ->
            val drawable = state.result.drawable
            if (drawable is Animatable) {
                // Remembered per drawable, so a new result drawable gets a new painter, while a
                // change to animate only updates the existing one.
                val painter = rememberControlledAnimatableDrawablePainter(
                    drawable = drawable,
                    animate = animate,
                )
                // SideEffect runs after the composition is applied, so the callback receives the
                // painter actually shown, again on every recomposition.
                SideEffect { onPainterReady?.invoke(painter) }
                Image(
                    painter = painter,
                    contentDescription = contentDescription,
                    modifier = Modifier.fillMaxSize(),
                    alignment = alignment,
                    contentScale = contentScale,
                    colorFilter = colorFilter,
                )
            } else {
                // this.painter is the scope's AsyncImagePainter, which draws the non-animatable
                // result.
                SideEffect { onPainterReady?.invoke(this.painter) }
                SubcomposeAsyncImageContent(colorFilter = colorFilter)
            }
        },
        error = { state ->
            RetryFailedImage(state.result.throwable, recovery)
            if (error != null) {
                SubcomposeAsyncImageContent(painter = error)
            } else {
                SubcomposeAsyncImageContent()
            }
        },
    )
}

/**
 * Painter for an animatable [Drawable] whose running state follows [updateAnimate]
 * while the painter is remembered.
 */
private class ControlledAnimatableDrawablePainter(
    private val drawable: Drawable,
) : Painter(), RememberObserver {
    /**
     * Incremented on each drawable invalidation and read in onDraw, so every animation frame
     * triggers a redraw.
     */
    private var invalidateTick by mutableIntStateOf(0)
    /**
     * Snapshot state, so a change in the drawable's size reaches intrinsicSize readers on the next
     * layout.
     */
    private var drawableSize by mutableStateOf(drawable.drawableIntrinsicSize)
    /**
     * The animation runs only when both animate and attached are true; syncRunning enforces that.
     */
    private var animate = false
    private var attached = false

    private val callback = object : Drawable.Callback {
        override fun invalidateDrawable(who: Drawable) {
            // Called from inside the drawable for each new frame.
            invalidateTick++
            drawableSize = drawable.drawableIntrinsicSize
        }

        override fun scheduleDrawable(who: Drawable, what: Runnable, `when`: Long) {
            // Drawables pass `when` on the uptimeMillis timebase, which matches what postAtTime
            // expects.
            mainHandler.postAtTime(what, `when`)
        }

        override fun unscheduleDrawable(who: Drawable, what: Runnable) {
            mainHandler.removeCallbacks(what)
        }
    }

    init {
        // A negative intrinsic dimension means the drawable has no size; onDraw sets real bounds
        // on every draw anyway.
        if (drawable.intrinsicWidth >= 0 && drawable.intrinsicHeight >= 0) {
            drawable.setBounds(0, 0, drawable.intrinsicWidth, drawable.intrinsicHeight)
        }
    }

    /**
     * Called from a SideEffect on each composition, so repeated calls with the same value must
     * leave the animation unchanged.
     */
    fun updateAnimate(animate: Boolean) {
        this.animate = animate
        syncRunning()
    }

    /**
     * Cases: attached and animate with the animation stopped starts it; any other case with it
     * running stops it; everything else does nothing.
     */
    private fun syncRunning() {
        val animatable = drawable as? Animatable ?: return
        if (attached && animate) {
            if (!animatable.isRunning) {
                animatable.start()
            }
        } else if (animatable.isRunning) {
            animatable.stop()
        }
    }

    /**
     * The callback is set before start so the first frame's invalidation already reaches
     * invalidateTick.
     */
    override fun onRemembered() {
        drawable.callback = callback
        drawable.setVisible(true, true)
        attached = true
        syncRunning()
    }

    override fun onForgotten() = detach()

    /**
     * Abandoned means the painter was created but never remembered; it is detached the same way as
     * a forgotten one.
     */
    override fun onAbandoned() = detach()

    /**
     * Stops the animation while the callback is still set, then hides the drawable and drops the
     * callback so the drawable no longer reaches this painter.
     */
    private fun detach() {
        attached = false
        syncRunning()
        drawable.setVisible(false, false)
        drawable.callback = null
    }

    override fun applyAlpha(alpha: Float): Boolean {
        // Maps 0..1 to 0..255 with rounding, e.g. 0.5 gives 127.5, which rounds to 128.
        drawable.alpha = (alpha * 255).roundToInt().coerceIn(0, 255)
        return true
    }

    override fun applyColorFilter(colorFilter: ColorFilter?): Boolean {
        drawable.colorFilter = colorFilter?.asAndroidColorFilter()
        return true
    }

    override val intrinsicSize: Size
        get() = drawableSize

    override fun DrawScope.onDraw() {
        drawIntoCanvas { canvas ->
            // Reading the tick makes this draw observe drawable invalidations.
            invalidateTick
            // Bounds follow the draw size each time, so the drawable fills whatever area Image
            // assigns after applying contentScale.
            drawable.setBounds(0, 0, size.width.roundToInt(), size.height.roundToInt())
            canvas.withSave { drawable.draw(canvas.nativeCanvas) }
        }
    }
}

/**
 * Remember a Painter for [drawable] whose animation runs while [animate] is true.
 */
@Composable
fun rememberAnimatableDrawablePainter(
    drawable: Drawable,
    animate: Boolean,
): Painter = rememberControlledAnimatableDrawablePainter(drawable, animate)

@Composable
private fun rememberControlledAnimatableDrawablePainter(
    drawable: Drawable,
    animate: Boolean,
): ControlledAnimatableDrawablePainter {
    val painter = remember(drawable) {
        // mutate keeps later alpha, color filter and bounds changes from reaching other drawables
        // that share its constant state.
        ControlledAnimatableDrawablePainter(drawable.mutate())
    }
    // Runs after each successful composition, so the animation follows the latest animate value.
    SideEffect { painter.updateAnimate(animate) }
    return painter
}

/**
 * Size.Unspecified tells Compose the painter has no intrinsic size, e.g. for a drawable reporting
 * -1.
 */
private val Drawable.drawableIntrinsicSize: Size
    get() = if (intrinsicWidth >= 0 && intrinsicHeight >= 0) {
        Size(intrinsicWidth.toFloat(), intrinsicHeight.toFloat())
    } else {
        Size.Unspecified
    }

/**
 * Render [this] drawable into a new [Bitmap] of [width] x [height], stretched to fill it.
 * The drawable's bounds are restored afterwards; returns null if rendering fails.
 */
internal fun Drawable.captureStaticFrameBitmap(width: Int, height: Int): Bitmap? {
    // Copied before setBounds changes the drawable's bounds, so the finally block can put the
    // original bounds back.
    val savedBounds = Rect(bounds)
    // runCatching catches any Throwable, including a bad bitmap size from createBitmap, and turns
    // it into null.
    return runCatching {
        Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888).also { bitmap ->
            val canvas = Canvas(bitmap)
            try {
                setBounds(0, 0, width, height)
                draw(canvas)
            } finally {
                setBounds(savedBounds)
            }
        }
    }.getOrNull()
}

/**
 * Render [this] drawable into a new [Bitmap] of [width] x [height], placed according to
 * [contentScale]. The drawable's bounds are restored afterwards; returns null if rendering fails.
 */
internal fun Drawable.captureStaticFrameBitmap(
    width: Int,
    height: Int,
    contentScale: ContentScale,
): Bitmap? {
    val savedBounds = Rect(bounds)
    return runCatching {
        Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888).also { bitmap ->
            val canvas = Canvas(bitmap)
            try {
                // Without a positive intrinsic size the drawable fills the bitmap.
                val srcWidth = if (intrinsicWidth > 0) intrinsicWidth else width
                val srcHeight = if (intrinsicHeight > 0) intrinsicHeight else height
                val dstBounds = computeCaptureBounds(
                    sourceWidth = srcWidth,
                    sourceHeight = srcHeight,
                    targetWidth = width,
                    targetHeight = height,
                    contentScale = contentScale,
                )
                // Bounds may go outside the bitmap for Crop; the canvas clips whatever falls
                // outside.
                setBounds(dstBounds)
                draw(canvas)
            } finally {
                setBounds(savedBounds)
            }
        }
    }.getOrNull()
}

/**
 * Compute the drawable's bounds within a (targetWidth, targetHeight) canvas.
 *
 * [ContentScale.Crop] and [ContentScale.Fit] keep the source aspect ratio and center the
 * result; any other scale, or a non-positive source size, stretches to fill the target.
 */
private fun computeCaptureBounds(
    sourceWidth: Int,
    sourceHeight: Int,
    targetWidth: Int,
    targetHeight: Int,
    contentScale: ContentScale,
): Rect {
    // Guards the divisions below.
    if (sourceWidth <= 0 || sourceHeight <= 0) {
        return Rect(0, 0, targetWidth, targetHeight)
    }
    // Worked example: a 100x50 source into a 200x200 target gives scaleX 2 and scaleY 4.
    val scaleX = targetWidth.toFloat() / sourceWidth
    val scaleY = targetHeight.toFloat() / sourceHeight
    val scaleFactor: Float? = when (contentScale) {
        // Crop takes the larger factor so the target is fully covered: 4 gives 400x200, insetX
        // (200-400)/2 = -100, and Rect(-100, 0, 300, 200).
        ContentScale.Crop -> maxOf(scaleX, scaleY)
        // Fit takes the smaller factor so the whole source is visible: 2 gives 200x100, insetY 50,
        // and Rect(0, 50, 200, 150).
        ContentScale.Fit -> minOf(scaleX, scaleY)
        else -> null
    }

    if (scaleFactor != null) {
        // Rounding can make the scaled size differ from the target by one pixel on the side that
        // should match.
        val scaledWidth = (sourceWidth * scaleFactor).roundToInt()
        val scaledHeight = (sourceHeight * scaleFactor).roundToInt()
        // Centered in the target.
        val insetX = ((targetWidth - scaledWidth) / 2f).roundToInt()
        val insetY = ((targetHeight - scaledHeight) / 2f).roundToInt()
        return Rect(insetX, insetY, insetX + scaledWidth, insetY + scaledHeight)
    }

    // FillBounds, Inside, FillWidth and other scales all stretch to the full target, with no
    // aspect ratio kept.
    return Rect(0, 0, targetWidth, targetHeight)
}
