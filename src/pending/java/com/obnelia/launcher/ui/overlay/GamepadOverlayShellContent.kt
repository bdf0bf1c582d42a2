/*
 * Draws a full-screen overlay: a backdrop that paints a tinted scrim, filters keys, absorbs taps
 * and holds focus, with the caller's content placed by contentAlignment inside it. Every input
 * comes through the constructor, and the composable invoke operator builds the modifier chain from
 * them. Slide-from-edge overlays hand showing and hiding to AnimatedVisibility, driven by
 * slideVisible. Other animations scale and fade the surface by animationProgress. Both paths
 * render ContentSurface with the same dismiss callback and right-stick event source, and both
 * report focus into contentHasFocus.
 */
package com.obnelia.launcher.ui.overlay

import androidx.compose.animation.AnimatedVisibility
import androidx.compose.foundation.clickable
import androidx.compose.foundation.focusGroup
import androidx.compose.foundation.focusable
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.imePadding
import androidx.compose.foundation.layout.size
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.drawBehind
import androidx.compose.ui.focus.FocusProperties
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.focus.focusProperties
import androidx.compose.ui.focus.focusRequester
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.GraphicsLayerScope
import androidx.compose.ui.graphics.TransformOrigin
import androidx.compose.ui.graphics.graphicsLayer
import androidx.compose.ui.graphics.drawscope.DrawScope
import androidx.compose.ui.input.key.onPreviewKeyEvent
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import com.obnelia.launcher.ui.designsystem.style.OverlaySurfaceVariant
import com.obnelia.launcher.ui.modifiers.RightStickScrollLayer
import kotlinx.coroutines.flow.Flow

/**
 * slideVisible, dismissRequested and contentHasFocus are MutableStates owned by the caller; this
 * class only reads the first two and only writes the third.
 */
private class GamepadOverlayShellContent(
    private val handleIme: Boolean,
    private val consumeNonNavigationKeys: Boolean,
    private val resolvedTextEditingTracker: OverlayTextEditingTracker,
    private val requestDismiss: () -> Unit,
    private val animation: OverlayAnimation,
    private val scrimAlpha: Float,
    private val animationProgress: Float,
    private val windowAlpha: (() -> Float)?,
    private val scrimClickDismiss: Boolean,
    private val contentAlignment: Alignment,
    private val scrimColor: Color,
    private val slideVisible: MutableState<Boolean>,
    private val dismissRequested: MutableState<Boolean>,
    private val sentinelFocusRequester: FocusRequester,
    private val contentModifier: Modifier,
    private val transformOrigin: TransformOrigin,
    private val surfaceAlpha: Float,
    private val cornerRadius: Dp,
    private val tonalElevation: Dp,
    private val surfaceVariant: OverlaySurfaceVariant,
    private val rightStickLayer: RightStickScrollLayer?,
    private val parentRightStickEvents: Flow<Float>?,
    private val content: @Composable (onClose: () -> Unit) -> Unit,
    private val contentHasFocus: MutableState<Boolean>,
) {
    @Composable
    operator fun invoke() {
        // imePadding is added only when handleIme is set, so the backdrop shrinks above the
        // keyboard just for overlays that ask for it.
        val imeScrimModifier =
            restoreGamepadInputModeOnTouch(
                Modifier.fillMaxSize().then(when {
                    handleIme -> Modifier.imePadding()
                    else -> Modifier
                }),
            )
        // Keyed on the three inputs, so the handler object survives recomposition and is rebuilt
        // only when one of them changes.
        val rootPreviewKeyHandler =
            remember(consumeNonNavigationKeys, resolvedTextEditingTracker, requestDismiss) {
                previewKeyHandler(
                    shouldConsumeNonNavigationKeys = consumeNonNavigationKeys,
                    textEditingTracker = resolvedTextEditingTracker,
                    onDismiss = requestDismiss,
                )
            }
        // Returning Cancel from exit stops focus from moving out of this group, which keeps
        // gamepad navigation inside the overlay; it has no keys because it never varies.
        val rootFocusProperties =
            remember {
                { props: FocusProperties ->
                    props.exit = { FocusRequester.Cancel }
                }
            }
        // onPreviewKeyEvent sits outside the focus group, so the handler sees key events before
        // any focused child inside the overlay does; focusable makes the backdrop itself a focus
        // target as well.
        val blockedScrimModifier =
            imeScrimModifier
                .onPreviewKeyEvent(rootPreviewKeyHandler)
                .focusProperties(rootFocusProperties)
                .focusGroup()
                .focusable()
        // Slide overlays drop the scrim once hidden or dismissing; other overlays fade it with the progress.
        val scrimDrawer =
            remember<DrawScope.() -> Unit>(animation, scrimAlpha, animationProgress, windowAlpha, scrimColor) {
                {
                    // Example: scrimAlpha 0.5, progress 0.4 and windowAlpha 0.5 give 0.5 × 0.4 ×
                    // 0.5 = 0.1 for a non-slide overlay, while a visible slide overlay gets 0.5 ×
                    // 0.5 = 0.25.
                    var alpha = scrimAlpha
                    if (animation is OverlayAnimation.SlideFromEdge) {
                        // These states are read inside the draw lambda rather than used as
                        // remember keys, so changing them redraws the scrim without rebuilding the
                        // lambda.
                        if (!slideVisible.value || dismissRequested.value) {
                            alpha = 0f
                        }
                    } else {
                        alpha *= animationProgress
                    }
                    // windowAlpha is called at draw time, so a changing window fade takes effect
                    // on each frame; null counts as fully opaque.
                    drawRect(scrimColor.copy(alpha = alpha * (windowAlpha?.invoke() ?: 1f)))
                }
            }
        val drawnScrimModifier = blockedScrimModifier.drawBehind(scrimDrawer)
        // Both branches attach a clickable with no indication, so taps on the backdrop are handled
        // by it in either case; only the action differs, and the no-op lambda is remembered to
        // keep it stable.
        val scrimClickModifier =
            if (scrimClickDismiss) {
                val scrimInteraction = remember { MutableInteractionSource() }
                Modifier.clickable(
                    interactionSource = scrimInteraction,
                    indication = null,
                    onClick = requestDismiss,
                )
            } else {
                val scrimInteraction = remember { MutableInteractionSource() }
                Modifier.clickable(
                    interactionSource = scrimInteraction,
                    indication = null,
                    onClick = remember { {} },
                )
            }
        // The click modifier comes after drawBehind in the chain, so it covers the same full-size,
        // IME-padded area as the painted scrim.
        val backdropModifier = drawnScrimModifier.then(scrimClickModifier)
        Box(
            contentAlignment = contentAlignment,
            modifier = backdropModifier,
        ) {
            // Invisible focus target that keeps focus inside the overlay.
            Box(
                modifier =
                    Modifier
                        .size(0.dp)
                        .focusRequester(sentinelFocusRequester)
                        .focusable(),
            )
            // Slide overlays animate through enter and exit transitions; every other animation is
            // applied by hand through a graphics layer below.
            when (animation) {
                is OverlayAnimation.SlideFromEdge ->
                    AnimatedVisibility(
                        visible = slideVisible.value,
                        enter = slideEnterTransition(animation),
                        exit = slideExitTransition(animation),
                    ) {
                        // Motion comes from AnimatedVisibility here, so the graphics layer only
                        // applies the window alpha.
                        ContentSurface(
                            modifier =
                                contentModifier.graphicsLayer {
                                    alpha = windowAlpha?.invoke() ?: 1f
                                },
                            surfaceAlpha = surfaceAlpha,
                            cornerRadius = cornerRadius,
                            tonalElevation = tonalElevation,
                            surfaceVariant = surfaceVariant,
                            resolvedTextEditingTracker = resolvedTextEditingTracker,
                            scopedRightStickEvents =
                                rightStickLayer?.events
                                    ?: parentRightStickEvents,
                            requestDismiss = requestDismiss,
                            content = content,
                            onFocusChanged =
                                remember {
                                    { focused: Boolean ->
                                        contentHasFocus.value = focused
                                    }
                                },
                        )
                    }

                else -> {
                    // When the animation is None and there is no windowAlpha, no graphics layer is
                    // added at all.
                    val motionModifier =
                        when {
                            animation !is OverlayAnimation.None || windowAlpha != null -> {
                                val motionLayer =
                                    remember<GraphicsLayerScope.() -> Unit>(
                                        animation,
                                        animationProgress,
                                        transformOrigin,
                                        windowAlpha,
                                    ) {
                                        {
                                            // Example: progress 0.5 scales the surface to half
                                            // size about transformOrigin and sets alpha to 0.5 ×
                                            // windowAlpha; None with windowAlpha 0.8 leaves the
                                            // scale alone and sets alpha to 0.8.
                                            if (animation !is OverlayAnimation.None) {
                                                scaleX = animationProgress
                                                scaleY = animationProgress
                                                // Inside GraphicsLayerScope an unqualified
                                                // transformOrigin means the layer's own property, so
                                                // the qualified receiver is needed to read the
                                                // constructor value.
                                                this.transformOrigin = this@GamepadOverlayShellContent.transformOrigin
                                            }
                                            alpha =
                                                (if (animation is OverlayAnimation.None) {
                                                    1f
                                                } else {
                                                    animationProgress
                                                }) * (windowAlpha?.invoke() ?: 1f)
                                        }
                                    }
                                Modifier.graphicsLayer(motionLayer)
                            }

                            else -> Modifier
                        }
                    ContentSurface(
                        modifier = contentModifier.then(motionModifier),
                        surfaceAlpha = surfaceAlpha,
                        cornerRadius = cornerRadius,
                        tonalElevation = tonalElevation,
                        surfaceVariant = surfaceVariant,
                        resolvedTextEditingTracker = resolvedTextEditingTracker,
                        scopedRightStickEvents =
                            rightStickLayer?.events
                                ?: parentRightStickEvents,
                        requestDismiss = requestDismiss,
                        content = content,
                        onFocusChanged =
                            remember {
                                { focused: Boolean ->
                                    contentHasFocus.value = focused
                                }
                            },
                    )
                }
            }
        }
    }
}
