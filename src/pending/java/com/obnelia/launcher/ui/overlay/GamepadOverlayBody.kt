/*
 * Builds the composable that renders the overlay body inside an AnimatedVisibilityScope. It joins
 * the caller's content modifier with an optional window-alpha layer and passes it, with the
 * surface styling, to ContentSurface. Right-stick events come from the local layer when one is
 * given, otherwise from the parent's flow. Focus changes reported by the surface are written into
 * the shared contentHasFocus state, so its holder can tell whether the content has focus.
 */
package com.obnelia.launcher.ui.overlay

import androidx.compose.animation.AnimatedVisibilityScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.graphicsLayer
import com.obnelia.launcher.ui.designsystem.style.OverlaySurfaceVariant
import com.obnelia.launcher.ui.modifiers.RightStickScrollLayer
import kotlinx.coroutines.flow.Flow

private fun GamepadOverlayBody(
    contentModifier: Modifier,
    windowAlpha: (() -> Float)?,
    surfaceAlpha: Float,
    cornerRadius: Float,
    tonalElevation: Float,
    surfaceVariant: OverlaySurfaceVariant,
    requestDismiss: () -> Unit,
    textEditingTracker: OverlayTextEditingTracker,
    rightStickLayer: RightStickScrollLayer?,
    parentRightStickEvents: Flow<Float>,
    content: @Composable (requestDismiss: () -> Unit) -> Unit,
    contentHasFocus: MutableState<Boolean>,
): @Composable AnimatedVisibilityScope.() -> Unit =
    {
        val alphaModifier =
            windowAlpho@{
                val provider: (() -> Float)? = windowAlpha
                // With no provider, no alpha layer is added and the content modifier is used
                // unchanged.
                if (provider == null) return@windowAlpho Modifier
                // The provider is invoked inside the graphicsLayer block rather than during
                // composition, so alpha changes are picked up when the layer is updated.
                Modifier.graphicsLayer { alpha = provider.invoke() }
            }
        val alphaNormalized =
            alphaModifier()
                .let { wAlpho: Modifier -> contentModifier.then(wAlpho) }
        val stickEvents = rightStickLayer?.events ?: parentRightStickEvents
        ContentSurface(
            modifier = alphaNormalized,
            surfaceAlpha = surfaceAlpha,
            cornerRadius = cornerRadius,
            tonalElevation = tonalElevation,
            surfaceVariant = surfaceVariant,
            onContentFocusChanged = { hasFocus ->
                contentHasFocus.value = hasFocus
            },
            requestDismiss = requestDismiss,
            textEditingTracker = textEditingTracker,
            rightStickEvents = stickEvents,
            content = content,
        )
    }
