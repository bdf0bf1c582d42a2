/*
 * Plays the heart animation for a favorite toggle, as a suspending function object run in a
 * coroutine scope the caller supplies. Removing a favorite only shrinks and restores the scale.
 * Adding one triggers a long-press haptic, pops the heart in a child coroutine, and runs the
 * sparkle progress from 0 to 1 at the same time.
 */
package com.obnelia.launcher.ui.home.search

import androidx.compose.animation.core.Animatable
import androidx.compose.animation.core.AnimationVector1D
import androidx.compose.animation.core.LinearOutSlowInEasing
import androidx.compose.animation.core.spring
import androidx.compose.animation.core.tween
import androidx.compose.ui.hapticfeedback.HapticFeedback
import androidx.compose.ui.hapticfeedback.HapticFeedbackType
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

internal class SearchFavoriteHeartAnimation(
    private val turningFavorite: Boolean,
    private val haptics: HapticFeedback,
    private val sparkleProgress: Animatable<Float, AnimationVector1D>,
    private val scale: Animatable<Float, AnimationVector1D>,
) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        if (!turningFavorite) {
            // Short shrink-and-restore when removing a favorite
            scale.animateTo(0.8f, tween(80))
            scale.animateTo(1f, tween(80))
            return
        }
        haptics.performHapticFeedback(HapticFeedbackType.LongPress)
        // Resetting first makes a sparkle run restart from 0, even if an earlier run was
        // interrupted partway.
        sparkleProgress.snapTo(0f)
        // Pop the heart while the sparkles expand
        scope.launch {
            scale.animateTo(1.35f, tween(110, easing = LinearOutSlowInEasing))
            scale.animateTo(1f, spring(dampingRatio = 0.5f))
        }
        // The call suspends only for this 460 ms sparkle run and does not wait for the launched
        // scale job. Snapping back afterwards leaves progress at 0 for the next toggle.
        sparkleProgress.animateTo(1f, tween(460, easing = LinearOutSlowInEasing))
        sparkleProgress.snapTo(0f)
    }
}
