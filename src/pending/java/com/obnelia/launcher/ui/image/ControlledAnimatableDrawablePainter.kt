/*
 * Paints an Animatable drawable in Compose, showing live frames while animation is on and a
 * captured static bitmap otherwise. Drawable invalidations go through the shared coalescer to bump
 * a state counter, and onDraw reads that counter so Compose redraws. Scheduled frame runnables go
 * to mainHandler. Remember and forget attach and detach the drawable callback and forward to the
 * playback controller, which starts and stops the Animatable. updateAnimate switches modes and
 * clears the cached and failed captures so the next static draw captures again.
 */
package com.obnelia.launcher.ui.image

import android.graphics.Bitmap
import android.graphics.Rect
import android.graphics.drawable.Animatable
import android.graphics.drawable.Drawable
import androidx.compose.runtime.RememberObserver
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import androidx.compose.ui.geometry.Size
import androidx.compose.ui.graphics.ColorFilter
import androidx.compose.ui.graphics.asAndroidColorFilter
import androidx.compose.ui.graphics.drawscope.DrawScope
import androidx.compose.ui.graphics.nativeCanvas
import androidx.compose.ui.graphics.painter.Painter
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.unit.LayoutDirection
import kotlin.math.roundToInt

private class ControlledAnimatableDrawablePainter(
    private val drawable: Drawable,
) : Painter(),
    RememberObserver,
    AnimatedAsyncImageFrameCapture {
    /**
     * Only changes to this value matter: onDraw reads it so that each bump invalidates the draw.
     */
    private var drawInvalidateTick by mutableIntStateOf(0)
    /**
     * This is refreshed on every drawable invalidation, so intrinsicSize follows frames whose
     * reported size changes.
     */
    private var intrinsicSizeState by mutableStateOf(getDrawableIntrinsicSize(drawable))
    private var shouldAnimate by mutableStateOf(false)
    private var fallbackFrameBitmap: Bitmap? = null
    /**
     * This pair holds the last size at which capture returned null, so onDraw does not retry
     * capture every frame at that size. It is cleared on a new mode, on forget, or after a
     * successful capture.
     */
    private var failedFallbackWidth: Int? = null
    private var failedFallbackHeight: Int? = null
    private val fallbackDestinationRect = Rect()

    private val bumpInvalidateTick: () -> Unit = {
        drawInvalidateTick++
    }

    private val callback = object : Drawable.Callback {
        override fun invalidateDrawable(who: Drawable) {
            AnimatedInvalidateCoalescer.shared.requestInvalidate(bumpInvalidateTick)
            intrinsicSizeState = getDrawableIntrinsicSize(who)
        }

        override fun scheduleDrawable(who: Drawable, what: Runnable, `when`: Long) {
            mainHandler.postAtTime(what, `when`)
        }

        override fun unscheduleDrawable(who: Drawable, what: Runnable) {
            mainHandler.removeCallbacks(what)
        }
    }

    /**
     * The constructor requires an Animatable drawable; any other Drawable makes this cast throw.
     */
    private val animatable = drawable as Animatable

    private val playbackController = AnimatedAsyncImagePlaybackController(
        target = object : AnimatedAsyncImagePlaybackTarget {
            override fun start() {
                animatable.start()
            }

            override fun stop() {
                animatable.stop()
            }
        }
    )

    init {
        // A negative intrinsic dimension means the drawable has no intrinsic size, so no initial
        // bounds are set; onDraw sets bounds on every draw anyway.
        if (drawable.intrinsicWidth >= 0 && drawable.intrinsicHeight >= 0) {
            drawable.setBounds(0, 0, drawable.intrinsicWidth, drawable.intrinsicHeight)
        }
    }

    override val intrinsicSize: Size
        get() = intrinsicSizeState

    fun updateAnimate(animate: Boolean) {
        // Returning early keeps a cached bitmap when the same value is set again.
        if (shouldAnimate == animate) return
        shouldAnimate = animate
        if (animate) {
            // Dropping the bitmap when animation starts means a fresh frame is captured later, not
            // the one from before playback.
            fallbackFrameBitmap = null
        }
        clearFallbackCaptureFailure()
        playbackController.updateAnimate(animate)
    }

    override fun onRemembered() {
        drawable.callback = callback
        drawable.setVisible(true, true)
        playbackController.onRemembered()
    }

    override fun onForgotten() {
        playbackController.onForgotten()
        // Playback stops first, then the callback is detached, so the drawable can no longer
        // invalidate or schedule through this painter.
        drawable.setVisible(false, false)
        drawable.callback = null
        fallbackFrameBitmap = null
        clearFallbackCaptureFailure()
    }

    override fun onAbandoned() {
        onForgotten()
    }

    override fun applyAlpha(alpha: Float): Boolean {
        // For example, an alpha of 0.5 gives 127.5, which rounds to 128.
        drawable.alpha = (alpha * 255).roundToInt().coerceIn(0, 255)
        return true
    }

    override fun applyColorFilter(colorFilter: ColorFilter?): Boolean {
        drawable.colorFilter = colorFilter?.asAndroidColorFilter()
        return true
    }

    override fun applyLayoutDirection(layoutDirection: LayoutDirection): Boolean {
        return drawable.setLayoutDirection(
            when (layoutDirection) {
                LayoutDirection.Ltr -> android.util.LayoutDirection.LTR
                LayoutDirection.Rtl -> android.util.LayoutDirection.RTL
            }
        )
    }

    override fun DrawScope.onDraw() {
        val canvas = drawContext.canvas
        // Read so that drawable invalidations trigger a redraw.
        drawInvalidateTick
        // Sizes are rounded and kept at least 1, so a width of 0.3 becomes 1 and the capture and
        // bounds stay non-empty.
        val drawWidth = size.width.roundToInt().coerceAtLeast(1)
        val drawHeight = size.height.roundToInt().coerceAtLeast(1)
        // When the capture fails, drawing falls through to the live drawable.
        if (!shouldAnimate) {
            val fallbackFrame = resolveFallbackFrameBitmap(drawWidth, drawHeight)
            if (fallbackFrame != null) {
                fallbackDestinationRect.set(0, 0, drawWidth, drawHeight)
                canvas.nativeCanvas.drawBitmap(fallbackFrame, null, fallbackDestinationRect, null)
                return
            }
        }
        drawable.setBounds(0, 0, drawWidth, drawHeight)
        // The finally block restores the canvas even if the drawable's draw throws.
        try {
            canvas.save()
            drawable.draw(canvas.nativeCanvas)
        } finally {
            canvas.restore()
        }
    }

    private fun resolveFallbackFrameBitmap(width: Int, height: Int): Bitmap? {
        // The cache is reused only for an exact size match. A 100x100 bitmap is not reused for a
        // 120x100 draw, so a new one is captured.
        fallbackFrameBitmap
            ?.takeIf { it.width == width && it.height == height }
            ?.let { return it }
        if (failedFallbackWidth == width && failedFallbackHeight == height) {
            return null
        }
        val capturedFrame = drawable.captureStaticFrameBitmap(width = width, height = height)
        if (capturedFrame != null) {
            fallbackFrameBitmap = capturedFrame
            clearFallbackCaptureFailure()
            return capturedFrame
        }
        // The stale bitmap is dropped so a later different size cannot reuse it.
        fallbackFrameBitmap = null
        failedFallbackWidth = width
        failedFallbackHeight = height
        return null
    }

    private fun clearFallbackCaptureFailure() {
        failedFallbackWidth = null
        failedFallbackHeight = null
    }

    /**
     * This capture is separate from the fallback cache and does not touch it, and it applies the
     * requested content scale.
     */
    override fun captureCurrentFrameBitmap(width: Int, height: Int, contentScale: ContentScale): Bitmap? {
        return drawable.captureStaticFrameBitmap(
            width = width.coerceAtLeast(1),
            height = height.coerceAtLeast(1),
            contentScale = contentScale,
        )
    }
}
