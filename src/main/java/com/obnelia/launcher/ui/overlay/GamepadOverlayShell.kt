/*
 * Wraps overlay content in a full-screen dark scrim with an animated surface, pulls focus into the
 * overlay, and routes Back, scrim taps and the content's own callback through a single dismiss
 * request. State shared between the effects and the layout drives everything: `scale` carries the
 * scale animations, `slideVisible` drives the slide animation, `dismissRequested` triggers the
 * exit, and `contentHasFocus` is set by `ContentSurface` and read by the focus loop.
 * `ContentSurface` gives the content the text-editing tracker and the right-stick flow through
 * composition locals. The two slide helpers turn a `SlideEdge` into matching enter and exit
 * transitions.
 */
package com.obnelia.launcher.ui.overlay

import android.view.HapticFeedbackConstants
import androidx.activity.compose.BackHandler
import androidx.compose.animation.AnimatedVisibility
import androidx.compose.animation.EnterTransition
import androidx.compose.animation.ExitTransition
import androidx.compose.animation.core.Animatable
import androidx.compose.animation.core.FastOutSlowInEasing
import androidx.compose.animation.core.tween
import androidx.compose.animation.slideInHorizontally
import androidx.compose.animation.slideInVertically
import androidx.compose.animation.slideOutHorizontally
import androidx.compose.animation.slideOutVertically
import androidx.compose.foundation.background
import androidx.compose.foundation.focusable
import androidx.compose.foundation.gestures.detectTapGestures
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.runtime.withFrameNanos
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.focus.FocusDirection
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.focus.focusRequester
import androidx.compose.ui.focus.onFocusChanged
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.TransformOrigin
import androidx.compose.ui.graphics.graphicsLayer
import androidx.compose.ui.input.pointer.pointerInput
import androidx.compose.ui.platform.LocalFocusManager
import androidx.compose.ui.platform.LocalView
import androidx.compose.ui.unit.Dp
import com.obnelia.launcher.audio.LocalSoundManager
import com.obnelia.launcher.ui.designsystem.style.LauncherOverlaySurface
import com.obnelia.launcher.ui.designsystem.style.OverlaySurfaceVariant
import com.obnelia.launcher.ui.designsystem.style.ProvideDarkStyleSurface
import com.obnelia.launcher.ui.home.gameoptions.safeRequestFocus
import com.obnelia.launcher.ui.modifiers.LocalRightStickScroll
import com.obnelia.launcher.ui.modifiers.LocalRightStickScrollRouter
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.emptyFlow

/**
 * Shared controller-first shell for launcher overlays.
 *
 * Centralises scrim tap dismissal and controller Back handling so overlays don't wire those
 * concerns ad hoc. A dismiss request plays the back sound, optionally fires haptic feedback,
 * runs the exit animation and only then calls `onDismiss`.
 *
 * Back / B contract for launcher overlays (controller-first):
 *  - The inner [BackHandler] intercepts the back event and routes it through the same dismiss
 *    request used by the scrim tap and by the `requestDismiss` callback handed to the content.
 *  - While a text field inside the overlay is editing (tracked by [OverlayTextEditingTracker]),
 *    Back is left alone so it can reach the input method.
 */
@Composable
fun GamepadOverlayShell(
    onDismiss: () -> Unit,
    defaultFocusRequester: FocusRequester? = null,
    animation: OverlayAnimation = OverlayAnimation.None,
    alignment: Alignment = Alignment.Center,
    scrimAlpha: Float = 0.5f,
    dismissOnScrimTap: Boolean = true,
    modifier: Modifier = Modifier,
    widthFraction: Float = 0.92f,
    cornerRadius: Dp = OverlayDefaults.CORNER_RADIUS,
    tonalElevation: Dp = OverlayDefaults.TONAL_ELEVATION,
    hapticFeedback: Boolean = true,
    dismissible: Boolean = true,
    blocksTouches: Boolean = false,
    clipContent: Boolean = false,
    hapticFeedbackConstant: Int = HapticFeedbackConstants.KEYBOARD_TAP,
    variant: OverlaySurfaceVariant = OverlaySurfaceVariant.Standard,
    scrimAlphaOverride: (() -> Float)? = null,
    tracker: OverlayTextEditingTracker? = null,
    initialFocusRequester: FocusRequester? = null,
    contentAlignment: Alignment? = null,
    surfaceAlpha: Float = 1f,
    content: @Composable (() -> Unit) -> Unit,
) {
    // Callers name the first focus target either way; without one, focus stays on the sentinel.
    val focusTarget = defaultFocusRequester ?: initialFocusRequester

    val soundManager = LocalSoundManager.current
    val focusManager = LocalFocusManager.current
    val view = LocalView.current
    // Remembered once, so the sentinel box and every focus request below use the same requester
    // across recompositions.
    val sentinelFocusRequester = remember { FocusRequester() }
    val rightStickEvents = LocalRightStickScroll.current
    val rightStickScrollRouter = LocalRightStickScrollRouter.current
    // Keyed on the router, so a different router produces a fresh layer, and a missing router
    // leaves the layer null.
    val rightStickScrollLayer = remember(rightStickScrollRouter) {
        rightStickScrollRouter?.createLayer()
    }

    // Keyed on the layer instance, so a replaced layer is closed before the new one is attached,
    // and the layer is closed when the overlay leaves composition.
    DisposableEffect(rightStickScrollLayer) {
        rightStickScrollLayer?.attach()
        onDispose { rightStickScrollLayer?.close() }
    }

    // Always created, but used only when the caller passes no tracker.
    val ownedTextEditingTracker = remember { OverlayTextEditingTracker() }
    val textEditingTracker = tracker ?: ownedTextEditingTracker

    // `None` starts at full size because nothing animates it. The other modes start at 0. A slide
    // never reads this value, because its scrim and surface alpha come from `slideVisible`
    // instead.
    val scale =
        remember { Animatable(if (animation is OverlayAnimation.None) 1f else 0f) }
    // A one-way latch that nothing resets, so once it is true `requestDismiss` ignores every later
    // call.
    var dismissRequested by remember { mutableStateOf(false) }
    var slideVisible by remember { mutableStateOf(false) }
    var contentHasFocus by remember { mutableStateOf(false) }

    // Runs once when the overlay enters composition, so later changes to `animation` or
    // `hapticFeedback` do not replay the enter step. The enter haptic uses the caller's constant,
    // while the dismiss haptic always uses KEYBOARD_TAP.
    LaunchedEffect(Unit) {
        if (hapticFeedback) view.performHapticFeedback(hapticFeedbackConstant)
        when (animation) {
            is OverlayAnimation.None -> Unit
            is OverlayAnimation.ScaleFromOrigin,
            is OverlayAnimation.CenterScale -> {
                scale.animateTo(
                    targetValue = 1f,
                    animationSpec = tween(animation.enterDurationMs, easing = FastOutSlowInEasing),
                )
            }
            is OverlayAnimation.SlideFromEdge -> {
                // `slideVisible` starts false, so `AnimatedVisibility` first composes hidden and
                // then plays the enter transition when this flips.
                slideVisible = true
            }
        }
    }

    // The first run sees false and does nothing. Flipping the latch restarts the effect, which
    // plays the exit that matches the enter mode.
    LaunchedEffect(dismissRequested) {
        if (dismissRequested) {
            when (animation) {
                is OverlayAnimation.None -> onDismiss()
                is OverlayAnimation.ScaleFromOrigin,
                is OverlayAnimation.CenterScale -> {
                    // Animates from the current value, so a dismiss during the enter interrupts
                    // it. For example, at scale 0.4 it shrinks from 0.4 to 0 over the full exit
                    // duration before `onDismiss`.
                    scale.animateTo(
                        targetValue = 0f,
                        animationSpec = tween(animation.exitDurationMs, easing = FastOutSlowInEasing),
                    )
                    onDismiss()
                }
                is OverlayAnimation.SlideFromEdge -> {
                    slideVisible = false
                    // Waits past the exit transition before removing the overlay, so the slide-out
                    // can finish. For example, a 250 ms exit waits 300 ms.
                    delay(animation.exitDurationMs.toLong() + 50)
                    onDismiss()
                }
            }
        }
    }

    // Rebuilt on each recomposition, so it always reads the current `dismissible`. It does nothing
    // when the overlay is not dismissible or a dismiss is already under way.
    val requestDismiss: () -> Unit = {
        if (dismissible && !dismissRequested) {
            soundManager.playBackSound()
            if (hapticFeedback) view.performHapticFeedback(HapticFeedbackConstants.KEYBOARD_TAP)
            dismissRequested = true
        }
    }

    // The handler is always enabled, so while the shell is composed Back never reaches handlers
    // beneath it. During editing, or when not dismissible, it consumes the event and does nothing.
    BackHandler {
        if (!textEditingTracker.isEditing()) {
            requestDismiss()
        }
    }

    // Pulls focus into the overlay: park it on the sentinel, give the content a few frames to
    // attach, then hand it to the default target and walk down until the content holds focus.
    LaunchedEffect(Unit) {
        // Asks the host view for focus even in touch mode, so the Compose focus requests that
        // follow can land.
        view.requestFocusFromTouch()
        safeRequestFocus(sentinelFocusRequester)
        // The content and its requesters may not be attached yet, so three frames pass before the
        // default target is tried.
        repeat(3) { withFrameNanos { } }
        // One extra frame lets `onFocusChanged` report into `contentHasFocus` before it is
        // checked.
        if (focusTarget != null && safeRequestFocus(focusTarget)) {
            withFrameNanos { }
        }
        // Fallback when the target failed or focus landed outside the content: clear all focus,
        // park on the sentinel again, and retry the target.
        if (!contentHasFocus) {
            focusManager.clearFocus(force = true)
            withFrameNanos { }
            safeRequestFocus(sentinelFocusRequester)
            focusTarget?.let { safeRequestFocus(it) }
            withFrameNanos { }
        }
        // Last resort that moves focus Down once per frame for up to 20 frames. It stops as soon
        // as the content reports focus, and it gives up silently otherwise.
        repeat(20) {
            if (contentHasFocus) return@LaunchedEffect
            focusManager.moveFocus(FocusDirection.Down)
            withFrameNanos { }
        }
    }

    val scrimColor = Color.Black
    // Read during composition, so each animation frame recomposes the scrim alpha, surface alpha
    // and graphics layer.
    val scaleValue = scale.value
    // Only `ScaleFromOrigin` carries its own pivot. `CenterScale` and the other modes scale about
    // the centre.
    val transformOrigin = when (animation) {
        is OverlayAnimation.ScaleFromOrigin -> animation.origin
        else -> TransformOrigin.Center
    }

    // Launcher overlays stay dark even when the base palette flips to light mode.
    ProvideDarkStyleSurface {
        val isSlide = animation is OverlayAnimation.SlideFromEdge
        // A slide switches the scrim between 0 and 1 without easing, while a scale ramps it with
        // the scale. For example, a scrim alpha of 0.5 at scale 0.5 gives 0.25.
        val scrimProgress = if (isSlide) (if (slideVisible) 1f else 0f) else scaleValue
        // The override is read on each composition and takes precedence over `scrimAlpha`.
        val currentScrimAlpha = (scrimAlphaOverride?.invoke() ?: scrimAlpha) * scrimProgress

        Box(
            modifier = Modifier
                .fillMaxSize()
                .background(scrimColor.copy(alpha = currentScrimAlpha))
                .then(
                    if (dismissOnScrimTap || blocksTouches) {
                        // With `blocksTouches` alone, the detector still consumes taps but does
                        // nothing, so touches do not reach what lies beneath. Keying on
                        // `requestDismiss` restarts the detector with the latest lambda.
                        Modifier.pointerInput(dismissOnScrimTap, requestDismiss) {
                            detectTapGestures {
                                if (dismissOnScrimTap) requestDismiss()
                            }
                        }
                    } else {
                        Modifier
                    },
                ),
            contentAlignment = contentAlignment ?: alignment,
        ) {
            // Holds focus inside the overlay until the default target is attached.
            Box(Modifier.focusRequester(sentinelFocusRequester).focusable())

            // A slide keeps the surface at its resting [surfaceAlpha], because the motion comes
            // from `AnimatedVisibility` alone; a scale fades it in with the scale.
            val animatedSurfaceAlpha = surfaceAlpha * (if (isSlide) 1f else scaleValue)
            // The caller's modifier comes first, so its sizing and padding apply before the width
            // fraction and the optional clip.
            val surfaceModifier = modifier
                .fillMaxWidth(widthFraction)
                .then(if (clipContent) Modifier.clip(RoundedCornerShape(cornerRadius)) else Modifier)
            // Shared by both animation branches, so the slide and scale paths show an identically
            // configured surface and differ only in the modifier passed in.
            val surface: @Composable (Modifier) -> Unit = { surfaceLayout ->
                ContentSurface(
                    modifier = surfaceLayout,
                    surfaceAlpha = animatedSurfaceAlpha,
                    cornerRadius = cornerRadius,
                    tonalElevation = tonalElevation,
                    variant = variant,
                    onContentFocusChanged = { contentHasFocus = it },
                    requestDismiss = requestDismiss,
                    textEditingTracker = textEditingTracker,
                    rightStickEvents = rightStickScrollLayer?.events ?: rightStickEvents,
                    content = content,
                )
            }

            // The slide path applies no graphics layer. The motion comes only from the enter and
            // exit transitions.
            if (animation is OverlayAnimation.SlideFromEdge) {
                AnimatedVisibility(
                    visible = slideVisible,
                    enter = slideEnterTransition(animation),
                    exit = slideExitTransition(animation),
                ) {
                    surface(surfaceModifier)
                }
            } else {
                surface(
                    surfaceModifier.graphicsLayer {
                        scaleX = scaleValue
                        scaleY = scaleValue
                        this.transformOrigin = transformOrigin
                    },
                )
            }
        }
    }
}

/**
 * Draws the overlay surface around the content. It reports whether any descendant holds focus
 * through `hasFocus`, and it swallows taps with an empty detector so they do not reach the scrim's
 * dismiss handler.
 */
@Composable
private fun ContentSurface(
    modifier: Modifier,
    surfaceAlpha: Float,
    cornerRadius: Dp,
    tonalElevation: Dp,
    variant: OverlaySurfaceVariant,
    onContentFocusChanged: (Boolean) -> Unit,
    requestDismiss: () -> Unit,
    textEditingTracker: OverlayTextEditingTracker,
    rightStickEvents: Flow<Float>?,
    content: @Composable (requestDismiss: () -> Unit) -> Unit,
) {
    val shape = RoundedCornerShape(cornerRadius)
    // Taps on the surface are swallowed so they never reach the scrim behind it.
    val focusAndTouch = Modifier
        .onFocusChanged { onContentFocusChanged(it.hasFocus) }
        .pointerInput(Unit) { detectTapGestures { } }
    LauncherOverlaySurface(
        shape,
        modifier.then(focusAndTouch),
        tonalElevation,
        surfaceAlpha,
        ChipHaze.RetroOverlayShadowElevation,
        variant,
    ) {
        // Content under the overlay reads the shell's tracker and right-stick flow from these
        // locals. A missing flow becomes an empty one, so collectors receive no events rather than
        // a null.
        CompositionLocalProvider(
            LocalOverlayTextEditingTracker provides textEditingTracker,
            LocalRightStickScroll provides (rightStickEvents ?: emptyFlow()),
        ) {
            // The content gets the same dismiss request as Back and the scrim, so its own close
            // actions also play the sound and run the exit animation.
            content(requestDismiss)
        }
    }
}

/**
 * The offset lambda gets the full size of the content. Negative values start it before the top or
 * start edge and positive values past the bottom or end. For example, a 400 px tall surface from
 * Top starts at -400.
 */
private fun slideEnterTransition(animation: OverlayAnimation.SlideFromEdge): EnterTransition =
    when (animation.edge) {
        SlideEdge.Top -> slideInVertically(tween(animation.enterDurationMs)) { -it }
        SlideEdge.Bottom -> slideInVertically(tween(animation.enterDurationMs)) { it }
        SlideEdge.Start -> slideInHorizontally(tween(animation.enterDurationMs)) { -it }
        SlideEdge.End -> slideInHorizontally(tween(animation.enterDurationMs)) { it }
    }

/**
 * Mirrors the enter mapping with the exit duration, so the surface leaves toward the same edge it
 * came from.
 */
private fun slideExitTransition(animation: OverlayAnimation.SlideFromEdge): ExitTransition =
    when (animation.edge) {
        SlideEdge.Top -> slideOutVertically(tween(animation.exitDurationMs)) { -it }
        SlideEdge.Bottom -> slideOutVertically(tween(animation.exitDurationMs)) { it }
        SlideEdge.Start -> slideOutHorizontally(tween(animation.exitDurationMs)) { -it }
        SlideEdge.End -> slideOutHorizontally(tween(animation.exitDurationMs)) { it }
    }
