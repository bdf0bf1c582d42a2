package com.obnelia.launcher.ui.image

import android.graphics.drawable.Animatable
import android.graphics.drawable.Drawable
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import coil.compose.AsyncImagePainter

/**
 * Compose disposable effect that coalesces the [Drawable.Callback.invalidateDrawable] callbacks
 * of an animated image.
 *
 * When the painter has successfully loaded an [Animatable] drawable, its current callback is
 * wrapped: [Drawable.Callback.invalidateDrawable] is forwarded through
 * [AnimatedInvalidateCoalescer], while scheduling and unscheduling pass straight through to the
 * original callback.
 *
 * On dispose the original callback is restored only if the wrapper is still the drawable's
 * current callback.
 */
@Composable
internal fun CoalesceAnimatableInvalidationsEffect(painterState: AsyncImagePainter.State) {
    val drawable = (painterState as? AsyncImagePainter.State.Success)
        ?.result
        ?.drawable
        ?: return
    if (drawable !is Animatable) return
    // Keyed on the drawable, so a new drawable disposes the old wrapper before its own is
    // installed.
    DisposableEffect(drawable) {
        // Without a callback there is nothing to forward to, so nothing is wrapped and dispose
        // does nothing.
        val originalCallback = drawable.callback ?: return@DisposableEffect onDispose { }
        val decorator = object : Drawable.Callback {
            // Built once per effect, so every invalidation of this drawable hands the coalescer
            // the same function object.
            private val forwardInvalidate: () -> Unit = {
                originalCallback.invalidateDrawable(drawable)
            }

            override fun invalidateDrawable(who: Drawable) {
                AnimatedInvalidateCoalescer.shared.requestInvalidate(forwardInvalidate)
            }

            override fun scheduleDrawable(who: Drawable, what: Runnable, `when`: Long) {
                originalCallback.scheduleDrawable(who, what, `when`)
            }

            override fun unscheduleDrawable(who: Drawable, what: Runnable) {
                originalCallback.unscheduleDrawable(who, what)
            }
        }
        drawable.callback = decorator
        onDispose {
            // Identity check: if another callback replaced the wrapper, restoring the original
            // would overwrite it.
            if (drawable.callback === decorator) {
                drawable.callback = originalCallback
            }
        }
    }
}
