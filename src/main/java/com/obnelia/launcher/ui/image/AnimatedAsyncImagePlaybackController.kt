/*
 * Drives an animation target so it plays only between onRemembered and onForgotten while animation
 * is wanted. updateAnimate stores the wish even before onRemembered, which then acts on it.
 */
package com.obnelia.launcher.ui.image

internal class AnimatedAsyncImagePlaybackController(
    private val target: AnimatedAsyncImagePlaybackTarget
) {
    private var isRemembered = false
    private var shouldAnimate = false
    private var isAnimating = false

    fun updateAnimate(animate: Boolean) {
        val hasChanged = shouldAnimate != animate
        shouldAnimate = animate

        // Before onRemembered the value is only stored; an unchanged value needs no call.
        if (!isRemembered || !hasChanged) {
            return
        }

        if (animate) {
            startPlayback()
        } else {
            stopPlayback()
        }
    }

    fun onRemembered() {
        isRemembered = true
        if (shouldAnimate) {
            startPlayback()
        }
    }

    fun onForgotten() {
        stopPlayback()
        isRemembered = false
    }

    private fun startPlayback() {
        // isAnimating keeps target.start and target.stop from being called twice in a row.
        if (isAnimating) {
            return
        }

        target.start()
        isAnimating = true
    }

    private fun stopPlayback() {
        if (!isAnimating) {
            return
        }

        target.stop()
        isAnimating = false
    }
}
