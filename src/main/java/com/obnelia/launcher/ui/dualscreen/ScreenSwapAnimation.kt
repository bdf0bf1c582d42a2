package com.obnelia.launcher.ui.dualscreen

import androidx.compose.animation.AnimatedContent
import androidx.compose.animation.AnimatedContentTransitionScope
import androidx.compose.animation.AnimatedVisibilityScope
import androidx.compose.animation.ContentTransform
import androidx.compose.animation.EnterExitState
import androidx.compose.animation.EnterTransition
import androidx.compose.animation.ExitTransition
import androidx.compose.animation.fadeIn
import androidx.compose.animation.fadeOut
import androidx.compose.animation.scaleIn
import androidx.compose.animation.scaleOut
import androidx.compose.animation.slideInVertically
import androidx.compose.animation.slideOutVertically
import androidx.compose.animation.togetherWith
import androidx.compose.animation.core.CubicBezierEasing
import androidx.compose.animation.core.animateFloat
import androidx.compose.animation.core.tween
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.drawWithContent
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.TransformOrigin
import androidx.compose.ui.graphics.graphicsLayer
import androidx.compose.ui.graphics.layer.drawLayer
import androidx.compose.ui.graphics.rememberGraphicsLayer

import com.obnelia.launcher.managers.DualScreenManager
import com.obnelia.launcher.ui.util.perspectiveSafeCompositing

/** `CubicBezierEasing(0.2, 0, 0, 1)` — the strong-ease-out screen swap curve. */
private val SwapEasing = CubicBezierEasing(0.2f, 0f, 0f, 1f)

/** `CubicBezierEasing(0.4, 0, 0.2, 1)` — the fold curve. */
private val FoldEasing = CubicBezierEasing(0.4f, 0f, 0.2f, 1f)

private const val SLIDE_DURATION_MS = 380

private const val DISSOLVE_DURATION_MS = 300

/**
 * Entering content grows from 92% to full size while exiting content grows to 106%, giving a push
 * into depth.
 */
private const val DISSOLVE_ENTER_SCALE = 0.92f
private const val DISSOLVE_EXIT_SCALE = 1.06f

/** The exiting sheet folds over [FOLD_DURATION_MS]; the entering content fades and scales in after a short delay. */
private const val FOLD_DURATION_MS = 460
private const val FOLD_ENTER_DELAY_MS = 60
private const val FOLD_ENTER_DURATION_MS = 400
private const val FOLD_ENTER_SCALE = 0.92f

/** Folding sheet rotation at full progress — short of edge-on. */
private const val FOLD_MAX_ANGLE = 86f
/**
 * Larger than Compose's default of 8, which softens the perspective at steep angles.
 */
private const val FOLD_CAMERA_DISTANCE = 14f
private const val FOLD_CREASE_MAX_ALPHA = 0.4f

/** Lowered on every fold swap so each entering content sits below all earlier ones. */
private var foldEnterZIndex = 0f

/**
 * Shows [targetState]'s content, animating changes with the transition chosen by [style]. [host] is
 * the display this content is on and picks the direction of the transition.
 *
 * [ScreenSwapStyle.Instant] skips the animation entirely and shows the content directly.
 */
@Composable
fun <T> ScreenSwapAnimatedContent(
    targetState: T,
    style: ScreenSwapStyle,
    host: DualScreenManager.DisplayHost,
    modifier: Modifier = Modifier,
    content: @Composable (T) -> Unit,
) {
    // Bypasses AnimatedContent, so a change of target shows no transition at all.
    if (style == ScreenSwapStyle.Instant) {
        // The same full-size top-start slot the animated branch's slots use.
        Box(modifier = modifier.fillMaxSize(), contentAlignment = Alignment.TopStart) {
            content(targetState)
        }
        return
    }
    AnimatedContent(
        targetState = targetState,
        modifier = modifier.fillMaxSize(),
        transitionSpec = { swapTransform(style, host) },
        contentAlignment = Alignment.Center,
        label = "screenSwap",
    ) { state ->
        SwapSlot(scope = this, style = style, host = host) { content(state) }
    }
}

private fun <T> AnimatedContentTransitionScope<T>.swapTransform(
    style: ScreenSwapStyle,
    host: DualScreenManager.DisplayHost,
): ContentTransform = when (style) {
    ScreenSwapStyle.Instant -> EnterTransition.None togetherWith ExitTransition.None

    ScreenSwapStyle.CrossHingeSlide -> when (host) {
        // On Primary, new content slides in from below and old content slides out downward.
        DualScreenManager.DisplayHost.Primary ->
            slideInVertically(tween(SLIDE_DURATION_MS, easing = SwapEasing)) { it } togetherWith
                slideOutVertically(tween(SLIDE_DURATION_MS, easing = SwapEasing)) { it }
        // On Secondary, the reverse: new content slides in from above and old content slides out upward.
        DualScreenManager.DisplayHost.Secondary ->
            slideInVertically(tween(SLIDE_DURATION_MS, easing = SwapEasing)) { -it } togetherWith
                slideOutVertically(tween(SLIDE_DURATION_MS, easing = SwapEasing)) { -it }
    }

    ScreenSwapStyle.DepthDissolve ->
        (fadeIn(tween(DISSOLVE_DURATION_MS, easing = SwapEasing)) +
            scaleIn(tween(DISSOLVE_DURATION_MS, easing = SwapEasing), initialScale = DISSOLVE_ENTER_SCALE)) togetherWith
            (fadeOut(tween(DISSOLVE_DURATION_MS, easing = SwapEasing)) +
                scaleOut(tween(DISSOLVE_DURATION_MS, easing = SwapEasing), targetScale = DISSOLVE_EXIT_SCALE))

    ScreenSwapStyle.ClamshellFold -> {
        // The entering content scales around the bottom edge on Primary and the top edge on Secondary.
        val origin = if (host == DualScreenManager.DisplayHost.Primary) {
            // Bottom-center, the edge that faces the other display on Primary.
            TransformOrigin(0.5f, 1f)
        } else {
            TransformOrigin(0.5f, 0f)
        }
        // Delay 60 + 400 ms ends at 460 ms, together with the fold and its fade-out.
        val enter = fadeIn(
            tween(FOLD_ENTER_DURATION_MS, delayMillis = FOLD_ENTER_DELAY_MS, easing = SwapEasing),
        ) + scaleIn(
            tween(FOLD_ENTER_DURATION_MS, delayMillis = FOLD_ENTER_DELAY_MS, easing = SwapEasing),
            initialScale = FOLD_ENTER_SCALE,
            transformOrigin = origin,
        )
        // No slide or scale here: SwapSlot draws the rotation, and this fade spans the same 460
        // ms.
        val exit = fadeOut(tween(FOLD_DURATION_MS, easing = FoldEasing))
        // The exiting sheet must draw OVER the entering content.
        (enter togetherWith exit).also { it.targetContentZIndex = --foldEnterZIndex }
    }
}

/**
 * One visibility slot of the transition, on a full-size top-start box. For the fold style, the
 * exiting slot is recorded once into a graphics layer and drawn rotating about its hinge edge with
 * a darkening crease; every other slot draws its content live.
 */
@Composable
private fun SwapSlot(
    scope: AnimatedVisibilityScope,
    style: ScreenSwapStyle,
    host: DualScreenManager.DisplayHost,
    content: @Composable () -> Unit,
) {
    val graphicsLayer = rememberGraphicsLayer()
    // Whether the exiting content has already been recorded into the layer; it is recorded once
    // and replayed for the rest of the fold.
    val recorded = remember { BooleanArray(1) }
    val isFold = style == ScreenSwapStyle.ClamshellFold
    // This scope's transition targets PostExit when this slot is leaving.
    val exiting = scope.transition.targetState == EnterExitState.PostExit
    // A slot that is visible again records afresh on its next exit.
    if (!exiting) recorded[0] = false
    // Targets 1 only for a fold slot that is leaving or entering; other styles always target 0, so
    // the 1 ms tween never moves the value.
    val foldProgress by scope.transition.animateFloat(
        label = "foldProgress",
        transitionSpec = {
            tween(durationMillis = if (isFold) FOLD_DURATION_MS else 1, easing = FoldEasing)
        },
    ) { if (isFold && it != EnterExitState.Visible) 1f else 0f }

    // Only the leaving fold slot is recorded and rotated. The entering slot takes the plain branch
    // and draws live.
    if (isFold && exiting) {
        val origin = if (host == DualScreenManager.DisplayHost.Primary) {
            TransformOrigin(0.5f, 1f)
        } else {
            TransformOrigin(0.5f, 0f)
        }
        // Flips the rotation so each display folds toward its own hinge edge.
        val sign = if (host == DualScreenManager.DisplayHost.Primary) 1f else -1f
        // At progress 0.5, 0.5 × 86 = 43° toward the viewer on Primary and -43° on Secondary.
        val angle = foldProgress * FOLD_MAX_ANGLE * sign
        Box(
            modifier = Modifier
                .fillMaxSize()
                .graphicsLayer {
                    rotationX = angle
                    cameraDistance = FOLD_CAMERA_DISTANCE
                    transformOrigin = origin
                    // Passed inactive while the sheet is flat at angle 0.
                    perspectiveSafeCompositing(this, active = angle != 0f)
                }
                .drawWithContent {
                    // The exiting content is recorded on the first drawn frame only and replayed
                    // afterwards, so the folding sheet shows a frozen snapshot. A plain array, not
                    // state, is used so the write during draw triggers no recomposition or redraw.
                    if (!recorded[0]) {
                        graphicsLayer.record { this@drawWithContent.drawContent() }
                        recorded[0] = true
                    }
                    drawLayer(graphicsLayer)
                    // The hinge crease darkens as the sheet folds.
                    if (foldProgress > 0f) {
                        // Reaches alpha 0.4 at full fold, drawn over the recorded layer and
                        // rotated with it.
                        drawRect(Color.Black, alpha = foldProgress * FOLD_CREASE_MAX_ALPHA)
                    }
                },
            contentAlignment = Alignment.TopStart,
        ) { content() }
    } else {
        Box(modifier = Modifier.fillMaxSize(), contentAlignment = Alignment.TopStart) {
            content()
        }
    }
}
