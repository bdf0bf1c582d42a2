package com.obnelia.launcher.ui.home

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.animation.AnimatorSet
import android.animation.ObjectAnimator
import android.view.View
import android.view.animation.AccelerateInterpolator
import android.view.animation.DecelerateInterpolator

private const val LAUNCH_GROW_MS = 380L
private const val LAUNCH_INSERT_MS = 320L
private const val LAUNCH_SPIN_MS = 700L
private const val LAUNCH_DIM_ALPHA = 0.6f

/**
 * Where and how large the card must end: centred on the screen, scaled so its height (or, without
 * a target height, its width) reaches the target size. The card view is laid out at its layout
 * params' size and currently drawn at [startScale].
 */
private class LaunchCardTarget(card: View, targetHeightPx: Float?, targetWidthPx: Float?, startScale: Float) {
    private val metrics = card.resources.displayMetrics
    private val layoutWidth = (card.layoutParams?.width ?: card.width).coerceAtLeast(1).toFloat()
    private val layoutHeight = (card.layoutParams?.height ?: card.height).coerceAtLeast(1).toFloat()
    val scale: Float = when {
        targetHeightPx != null && targetHeightPx > 0f -> targetHeightPx / layoutHeight
        targetWidthPx != null && targetWidthPx > 0f -> targetWidthPx / layoutWidth
        else -> startScale * 1.3f
    }
    val translationX: Float = metrics.widthPixels / 2f - layoutWidth / 2f
    val translationY: Float = metrics.heightPixels / 2f - layoutHeight / 2f
}

private fun runThenEnd(animator: Animator, onEnd: () -> Unit) {
    animator.addListener(object : AnimatorListenerAdapter() {
        override fun onAnimationEnd(animation: Animator) = onEnd()
    })
    animator.start()
}

/**
 * Cartridge launch: the cover grows to the centre while the screen dims and the cartridge slot
 * rises from the bottom edge, then the cover drops into the slot and the screen goes black.
 */
internal fun cartridgeLaunchAnimation(
    card: View,
    dim: View,
    slot: View,
    targetHeightPx: Float?,
    targetWidthPx: Float?,
    startScale: Float,
    onEnd: () -> Unit,
) {
    val target = LaunchCardTarget(card, targetHeightPx, targetWidthPx, startScale)
    val grow = AnimatorSet().apply {
        playTogether(
            ObjectAnimator.ofFloat(card, View.TRANSLATION_X, target.translationX),
            ObjectAnimator.ofFloat(card, View.TRANSLATION_Y, target.translationY),
            ObjectAnimator.ofFloat(card, View.SCALE_X, target.scale),
            ObjectAnimator.ofFloat(card, View.SCALE_Y, target.scale),
            ObjectAnimator.ofFloat(dim, View.ALPHA, LAUNCH_DIM_ALPHA),
            ObjectAnimator.ofFloat(slot, View.TRANSLATION_Y, 0f),
        )
        duration = LAUNCH_GROW_MS
        interpolator = DecelerateInterpolator()
    }
    // The drop travels past the bottom edge, so the cover disappears into the slot.
    val dropDistance = card.resources.displayMetrics.heightPixels.toFloat()
    val insert = AnimatorSet().apply {
        playTogether(
            ObjectAnimator.ofFloat(card, View.TRANSLATION_Y, target.translationY + dropDistance),
            ObjectAnimator.ofFloat(dim, View.ALPHA, 1f),
        )
        duration = LAUNCH_INSERT_MS
        interpolator = AccelerateInterpolator()
    }
    runThenEnd(AnimatorSet().apply { playSequentially(grow, insert) }, onEnd)
}

/**
 * Disc launch: the cover grows to the centre spinning like a disc while the screen fades to
 * black. The cartridge slot stays hidden.
 */
internal fun cdLaunchAnimation(
    card: View,
    dim: View,
    slot: View,
    targetHeightPx: Float?,
    targetWidthPx: Float?,
    startScale: Float,
    onEnd: () -> Unit,
) {
    val target = LaunchCardTarget(card, targetHeightPx, targetWidthPx, startScale)
    val spin = AnimatorSet().apply {
        playTogether(
            ObjectAnimator.ofFloat(card, View.TRANSLATION_X, target.translationX),
            ObjectAnimator.ofFloat(card, View.TRANSLATION_Y, target.translationY),
            ObjectAnimator.ofFloat(card, View.SCALE_X, target.scale),
            ObjectAnimator.ofFloat(card, View.SCALE_Y, target.scale),
            ObjectAnimator.ofFloat(card, View.ROTATION, card.rotation + 720f),
            ObjectAnimator.ofFloat(dim, View.ALPHA, 1f),
        )
        duration = LAUNCH_SPIN_MS
        interpolator = AccelerateInterpolator()
    }
    runThenEnd(spin, onEnd)
}
