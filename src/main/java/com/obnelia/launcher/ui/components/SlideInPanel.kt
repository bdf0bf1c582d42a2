/*
 * Shows caller content over a full-size tinted backdrop that slides in from the chosen edge when
 * visible becomes true and slides back out when it becomes false. AnimatedVisibility runs the
 * animations, and inside it a focused Box turns Escape or Back key presses into onDismiss calls.
 * The panel hides only when the caller sets visible to false.
 */
package com.obnelia.launcher.ui.components

import androidx.compose.animation.AnimatedVisibility
import androidx.compose.animation.core.tween
import androidx.compose.animation.slideInHorizontally
import androidx.compose.animation.slideInVertically
import androidx.compose.animation.slideOutHorizontally
import androidx.compose.animation.slideOutVertically
import androidx.compose.foundation.background
import androidx.compose.foundation.focusable
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.focus.focusRequester
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.input.key.Key
import androidx.compose.ui.input.key.KeyEvent
import androidx.compose.ui.input.key.KeyEventType
import androidx.compose.ui.input.key.key
import androidx.compose.ui.input.key.onKeyEvent
import androidx.compose.ui.input.key.type

@Composable
fun SlideInPanel(
    visible: Boolean,
    edge: SlideEdge = SlideEdge.Top,
    onDismiss: () -> Unit,
    modifier: Modifier = Modifier,
    backdropColor: Color = Color.Black.copy(alpha = 0.5f),
    content: @Composable () -> Unit
) {
    // Remembered so the same requester is kept across recompositions; the Box registers it and
    // LaunchedEffect later uses it to take focus.
    val focusRequester = remember { FocusRequester() }
    val interactionSource = remember { MutableInteractionSource() }

    // Each offset lambda receives the content's full size, so the panel starts fully off screen:
    // with Top and an 800 px tall panel, it starts at y = -800 and moves to 0 over 300 ms.
    val enterTransition = when (edge) {
        SlideEdge.Top -> slideInVertically(animationSpec = tween(300), initialOffsetY = { -it })
        SlideEdge.Bottom -> slideInVertically(animationSpec = tween(300), initialOffsetY = { it })
        SlideEdge.Start -> slideInHorizontally(animationSpec = tween(300), initialOffsetX = { -it })
        SlideEdge.End -> slideInHorizontally(animationSpec = tween(300), initialOffsetX = { it })
    }

    // Exits toward the edge the panel came from, and takes 250 ms instead of 300.
    val exitTransition = when (edge) {
        SlideEdge.Top -> slideOutVertically(animationSpec = tween(250), targetOffsetY = { -it })
        SlideEdge.Bottom -> slideOutVertically(animationSpec = tween(250), targetOffsetY = { it })
        SlideEdge.Start -> slideOutHorizontally(animationSpec = tween(250), targetOffsetX = { -it })
        SlideEdge.End -> slideOutHorizontally(animationSpec = tween(250), targetOffsetX = { it })
    }

    AnimatedVisibility(
        visible = visible,
        enter = enterTransition,
        exit = exitTransition,
        modifier = modifier
    ) {
        // Escape or Back on key down dismisses the panel and consumes the event
        val handleKey: (KeyEvent) -> Boolean = remember(onDismiss) {
            { event: KeyEvent ->
                if (event.type == KeyEventType.KeyDown) {
                    if (event.key == Key.Escape || event.key == Key.Back) {
                        onDismiss()
                        true
                    } else false
                } else false
            }
        }

        // focusRequester is placed before focusable so that it targets this Box's focus node, and
        // onKeyEvent sees key events while that node or a focused child holds focus.
        Box(
            modifier = Modifier
                .fillMaxSize()
                .background(backdropColor)
                .focusRequester(focusRequester)
                .focusable()
                .onKeyEvent(handleKey)
        ) {
            content()
        }

        // Runs each time the content enters composition, that is, on every show. focusable alone
        // does not take focus, so without this the key handler would not receive Escape or Back.
        LaunchedEffect(Unit) {
            focusRequester.requestFocus()
        }
    }
}
