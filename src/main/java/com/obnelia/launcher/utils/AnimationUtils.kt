/*
 * Plays a four-step insertion animation on a card view, and both public entry points feed one
 * private routine that differs only in spin axis, spin angle, insertion depth and whether a final
 * spin runs. Phase 1 centres, scales, lifts and spins the card. Phase 2 tilts and dips it. Phase 3
 * pulls it down past centre. Phase 4 either spins further or idles while an optional background
 * fades in. An optional slot view rises alongside phase 1, and onEnd runs when the combined
 * sequence ends.
 */
package com.obnelia.launcher.utils

import android.animation.Animator
import android.animation.AnimatorSet
import android.animation.ObjectAnimator
import android.animation.ValueAnimator
import android.view.View
import android.view.animation.AccelerateDecelerateInterpolator
import android.view.animation.AccelerateInterpolator
import android.view.animation.DecelerateInterpolator
import android.view.animation.OvershootInterpolator
import kotlin.math.min

/**
 * The extra spin is 1440 degrees, four more turns. The fade starts at 600 / 4 = 150 ms and lasts
 * 450 ms, so it finishes together with the spin.
 */
private const val SPIN_UP_DURATION_MS = 600L
private const val SPIN_UP_DEGREES = 1_440f
private const val SPIN_UP_ACCELERATION = 3f
private const val SPIN_UP_FADE_START_DELAY_MS = SPIN_UP_DURATION_MS / 4
private const val CARTRIDGE_SPIN_DEGREES = 360f
private const val CD_SPIN_DEGREES = 720f
/**
 * Depths are in dp and multiplied by density in phase 3. At density 2, the cartridge ends about
 * 455 px below the centred position.
 */
private const val CARTRIDGE_INSERT_DEPTH_DP = 227.49998f
private const val CD_INSERT_DEPTH_DP = 271.25f

/**
 * The cartridge flips around the vertical axis (ROTATION_Y) for one full turn, and its phase 4
 * only waits while the background fades.
 */
fun playCartridgeAnimation(
    cardView: View,
    backgroundView: View? = null,
    cartridgeSlotView: View? = null,
    targetHeightPx: Float? = null,
    targetWidthPx: Float? = null,
    initialScale: Float = 1.0f,
    onEnd: () -> Unit
) {
    playInsertionAnimation(
        cardView = cardView,
        backgroundView = backgroundView,
        cartridgeSlotView = cartridgeSlotView,
        targetHeightPx = targetHeightPx,
        targetWidthPx = targetWidthPx,
        initialScale = initialScale,
        spinProperty = View.ROTATION_Y,
        spinToDegrees = CARTRIDGE_SPIN_DEGREES,
        insertDepthDp = CARTRIDGE_INSERT_DEPTH_DP,
        spinUpAfterInsert = false,
        onEnd = onEnd
    )
}

/**
 * The disc spins flat in the screen plane (ROTATION) for two turns, then four more turns
 * accelerate away in phase 4.
 */
fun playCdAnimation(
    cardView: View,
    backgroundView: View? = null,
    cartridgeSlotView: View? = null,
    targetHeightPx: Float? = null,
    targetWidthPx: Float? = null,
    initialScale: Float = 1.0f,
    onEnd: () -> Unit
) {
    playInsertionAnimation(
        cardView = cardView,
        backgroundView = backgroundView,
        cartridgeSlotView = cartridgeSlotView,
        targetHeightPx = targetHeightPx,
        targetWidthPx = targetWidthPx,
        initialScale = initialScale,
        spinProperty = View.ROTATION,
        spinToDegrees = CD_SPIN_DEGREES,
        insertDepthDp = CD_INSERT_DEPTH_DP,
        spinUpAfterInsert = true,
        onEnd = onEnd
    )
}

private fun playInsertionAnimation(
    cardView: View,
    backgroundView: View?,
    cartridgeSlotView: View?,
    targetHeightPx: Float?,
    targetWidthPx: Float?,
    initialScale: Float,
    spinProperty: android.util.Property<View, Float>,
    spinToDegrees: Float,
    insertDepthDp: Float,
    spinUpAfterInsert: Boolean,
    onEnd: () -> Unit
) {
    val density = cardView.resources.displayMetrics.density
    // Increase camera distance to allow for deeper 3D tunnel effects without clipping
    cardView.cameraDistance = 8000 * density
    
    // Geometry is read inside the posted block, on a later pass of the UI thread, instead of at
    // call time.
    cardView.post {
        // If the parent is not a View, nothing animates and onEnd is never called.
        val parent = cardView.parent as? View ?: return@post
        val parentCenterX = parent.width / 2f
        val parentCenterY = parent.height / 2f
        
        val cardCenterX = cardView.left + cardView.width / 2f
        val cardCenterY = cardView.top + cardView.height / 2f
        
        // This is an absolute translation that brings the card's laid-out centre to the parent's
        // centre. For example, a parent 1000 px wide and a card at left 100 with width 200 give
        // 500 − 200 = 300.
        val translationX = parentCenterX - cardCenterX
        val translationY = parentCenterY - cardCenterY
        
        val currentHeight = cardView.height.toFloat()
        val currentWidth = cardView.width.toFloat()
        
        // The shared scalar scale preserves the design's aspect ratio. Empty space
        // may remain on one axis, but neither axis may exceed its configured bound
        // from any initial scale or aspect ratio.
        val scaleFromHeight = if (targetHeightPx != null && currentHeight > 0) {
            targetHeightPx / currentHeight
        } else {
            // With no height target, or a zero height, the card grows by a fixed 1.3.
            1.3f
        }
        val scaleFromWidth = if (targetWidthPx != null && currentWidth > 0) {
            targetWidthPx / currentWidth
        } else {
            // With no width target, width does not constrain the scale.
            scaleFromHeight
        }
        // For example, height 400 with a target of 600 gives 1.5, and width 300 with a target of
        // 360 gives 1.2. The minimum is 1.2, so the width hits its bound and the height stays
        // under 600.
        val finalScale = min(scaleFromHeight, scaleFromWidth)
        val depthScale = 0.846153846f           // ~85% size (15% smaller) for 3D depth effect
        
        // Phase 1: Move to Center and Spin (600ms)
        val moveX = ObjectAnimator.ofFloat(cardView, View.TRANSLATION_X, cardView.translationX, translationX)
        val moveY = ObjectAnimator.ofFloat(cardView, View.TRANSLATION_Y, cardView.translationY, translationY)
        val spin = ObjectAnimator.ofFloat(cardView, spinProperty, 0f, spinToDegrees)
        // Scale starts from initialScale, not the view's current scale, so the card snaps to
        // initialScale when phase 1 starts.
        val scaleX = ObjectAnimator.ofFloat(cardView, View.SCALE_X, initialScale, finalScale)
        val scaleY = ObjectAnimator.ofFloat(cardView, View.SCALE_Y, initialScale, finalScale)
        
        // Phase 2: Tunnel entry and slot movement (300ms)
        
        // Slot: Move UP to reveal the opening for the cartridge
        val slotMoveUp = if (cartridgeSlotView != null) {
            // The slot's layout height serves as its starting translationY, and it rises by 40 dp
            // from there.
            val currentTY = cartridgeSlotView.layoutParams.height.toFloat()
            val liftAmount = currentTY - (40f * density)
            // The slot starts with the main set and takes only 300 ms, so it finishes halfway
            // through phase 1.
            ObjectAnimator.ofFloat(cartridgeSlotView, View.TRANSLATION_Y, currentTY, liftAmount).apply {
                duration = 300
                interpolator = DecelerateInterpolator()
            }
        } else null

        val liftVal = 100f * density
        val translationZStart = ObjectAnimator.ofFloat(cardView, View.TRANSLATION_Z, 0f, liftVal)

        // The set's duration and interpolator override those of each child, so all six properties
        // move in step.
        val phase1SpinUp = AnimatorSet().apply {
            playTogether(moveX, moveY, spin, scaleX, scaleY, translationZStart)
            duration = SPIN_UP_DURATION_MS
            interpolator = AccelerateDecelerateInterpolator()
        }

        val dipX = ObjectAnimator.ofFloat(cardView, View.ROTATION_X, 0f, 30f)
        // The dip starts exactly where phase 1 left translationY, so the phases join without a
        // jump.
        val dipY = ObjectAnimator.ofFloat(cardView, View.TRANSLATION_Y, translationY, translationY - (50f * density))
        // For example, a finalScale of 1.2 shrinks to about 1.015.
        val dipScaleX = ObjectAnimator.ofFloat(cardView, View.SCALE_X, finalScale, finalScale * depthScale)
        val dipScaleY = ObjectAnimator.ofFloat(cardView, View.SCALE_Y, finalScale, finalScale * depthScale)
        // Drop from the lifted elevation to slightly below the surface
        val dipZ = ObjectAnimator.ofFloat(cardView, View.TRANSLATION_Z, liftVal, -10f * density)

        val phase2Dip = AnimatorSet().apply {
            playTogether(dipX, dipY, dipScaleX, dipScaleY, dipZ)
            duration = 300
            interpolator = DecelerateInterpolator()
        }

        // Phase 3: Get pulled in and disappear - GENTLE RECOVERY (400ms)
        val insertX = ObjectAnimator.ofFloat(cardView, View.ROTATION_X, 30f, 0f)
        // The card moves from the dipped position to insertDepthDp below centre.
        val insertY = ObjectAnimator.ofFloat(
            cardView, 
            View.TRANSLATION_Y, 
            translationY - (50f * density), 
            translationY + (insertDepthDp * density)
        )
        // Sink away from the camera
        val insertZ = ObjectAnimator.ofFloat(cardView, View.TRANSLATION_Z, 0f, -50f * density) 

        val phase3Insert = AnimatorSet().apply {
            playTogether(insertX, insertY, insertZ)
            duration = 400
            // The overshoot carries the card past its final depth before it settles back.
            interpolator = OvershootInterpolator(1.5f)
        }

        // Phase 4: Spin-up and background fade
        val spinUp = if (spinUpAfterInsert) {
            ObjectAnimator.ofFloat(
                cardView,
                spinProperty,
                spinToDegrees,
                spinToDegrees + SPIN_UP_DEGREES
            ).apply {
                duration = SPIN_UP_DURATION_MS
                interpolator = AccelerateInterpolator(SPIN_UP_ACCELERATION)
            }
        } else {
            // This idle 600 ms animator gives phase 4 the same length as the disc spin, so the
            // fade gets a full phase and the set is never empty when there is no background.
            ValueAnimator.ofFloat(0f, 1f).apply {
                duration = SPIN_UP_DURATION_MS
            }
        }

        val fadeBackground = backgroundView?.let { background ->
            ObjectAnimator.ofFloat(background, View.ALPHA, 0f, 1f).apply {
                startDelay = SPIN_UP_FADE_START_DELAY_MS
                duration = SPIN_UP_DURATION_MS - SPIN_UP_FADE_START_DELAY_MS
            }
        }

        val phase4Animators = mutableListOf<Animator>(spinUp)
        if (fadeBackground != null) {
            phase4Animators.add(fadeBackground)
        }
        // No duration is set here, so each child keeps its own timing, and both end at 600 ms.
        val phase4Spin = AnimatorSet().apply {
            playTogether(phase4Animators)
        }

        // Combine all
        val set = AnimatorSet()
        // Each phase starts when the previous one ends, so the sequence takes 600 + 300 + 400 +
        // 600 = 1900 ms in total.
        set.playSequentially(
            phase1SpinUp,
            phase2Dip,
            phase3Insert,
            phase4Spin
        )
        
        set.addListener(object : android.animation.Animator.AnimatorListener {
            override fun onAnimationStart(animator: android.animation.Animator) {}
            // The platform also calls onAnimationEnd after a cancel, so onEnd runs whether the
            // sequence finishes or is cancelled.
            override fun onAnimationEnd(animator: android.animation.Animator) {
                onEnd()
            }
            override fun onAnimationCancel(animator: android.animation.Animator) {}
            override fun onAnimationRepeat(animator: android.animation.Animator) {}
        })
        
        // The slot animation starts at the same moment as the main sequence and runs independently
        // of it.
        if (slotMoveUp != null) {
            slotMoveUp.start()
        }
        set.start()
    }
}
