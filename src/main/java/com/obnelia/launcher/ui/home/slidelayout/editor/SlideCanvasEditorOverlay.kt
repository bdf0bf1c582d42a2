package com.obnelia.launcher.ui.home.slidelayout.editor

import android.view.KeyEvent as AndroidKeyEvent
import androidx.compose.foundation.Canvas
import androidx.compose.foundation.focusable
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.aspectRatio
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.material3.MaterialTheme
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.runtime.derivedStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberUpdatedState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.focus.focusRequester
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.geometry.Rect
import androidx.compose.ui.geometry.Size
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.drawscope.Stroke
import androidx.compose.ui.input.key.KeyEventType
import androidx.compose.ui.input.key.onPreviewKeyEvent
import androidx.compose.ui.input.key.type
import androidx.compose.ui.layout.boundsInRoot
import androidx.compose.ui.layout.onGloballyPositioned
import androidx.compose.ui.unit.dp
import com.obnelia.launcher.ui.home.slidelayout.SlideCanvasDocument
import com.obnelia.launcher.ui.home.slidelayout.SlideCanvasMetrics
import com.obnelia.launcher.ui.home.slidelayout.SlideWidgetAddress

/** The controller key a key code stands for in the editor; null for keys the editor ignores. */
internal fun editorKeyFor(keyCode: Int): EditorKey? = when (keyCode) {
    AndroidKeyEvent.KEYCODE_DPAD_UP -> EditorKey.DirectionUp
    AndroidKeyEvent.KEYCODE_DPAD_DOWN -> EditorKey.DirectionDown
    AndroidKeyEvent.KEYCODE_DPAD_LEFT -> EditorKey.DirectionLeft
    AndroidKeyEvent.KEYCODE_DPAD_RIGHT -> EditorKey.DirectionRight
    AndroidKeyEvent.KEYCODE_BUTTON_A, AndroidKeyEvent.KEYCODE_DPAD_CENTER, AndroidKeyEvent.KEYCODE_ENTER -> EditorKey.A
    AndroidKeyEvent.KEYCODE_BUTTON_B, AndroidKeyEvent.KEYCODE_BACK, AndroidKeyEvent.KEYCODE_ESCAPE -> EditorKey.B
    AndroidKeyEvent.KEYCODE_BUTTON_X -> EditorKey.X
    AndroidKeyEvent.KEYCODE_BUTTON_Y -> EditorKey.Y
    AndroidKeyEvent.KEYCODE_BUTTON_L1 -> EditorKey.L1
    AndroidKeyEvent.KEYCODE_BUTTON_R1 -> EditorKey.R1
    AndroidKeyEvent.KEYCODE_BUTTON_R2 -> EditorKey.R2
    AndroidKeyEvent.KEYCODE_BUTTON_START -> EditorKey.Start
    AndroidKeyEvent.KEYCODE_BUTTON_SELECT -> EditorKey.Select
    else -> null
}

/**
 * Applies one editor key to the session. A state the key leaves marked done hands the document,
 * whether it changed, and the built-in default to [onExit].
 */
internal fun SlideCanvasEditorSession.applyKey(
    key: EditorKey,
    onExit: (SlideCanvasDocument, Boolean, SlideCanvasDocument) -> Unit,
) {
    val next = state.onKey(key) ?: return
    state = next
    if (next.done) onExit(next.document, next.dirty, next.resetTo)
}

/**
 * The slide layout editor over the slide being edited: it adopts the measured canvas, takes the
 * controller keys, draws the element outlines and the editor bar, and shows the wall preview when
 * a wall slide is edited on this screen.
 */
@Composable
fun SlideCanvasEditorOverlay(
    session: SlideCanvasEditorSession,
    canvasHost: SlideEditorCanvasHost,
    createDefaultDocument: (SlideCanvasMetrics) -> SlideCanvasDocument,
    pendingPositions: Map<SlideWidgetAddress, Rect>,
    pendingSlideFrame: MutableState<Rect?>,
    onExit: (SlideCanvasDocument, Boolean, SlideCanvasDocument) -> Unit,
    wallPreview: (@Composable () -> Unit)?,
    wallPreviewAspectRatio: Float?,
) {
    val currentOnExit = rememberUpdatedState(onExit)
    val currentCreateDefault = rememberUpdatedState(createDefaultDocument)
    // Each new measurement of the slide re-fits the draft and refreshes the default to reset to.
    val measured = session.measured
    LaunchedEffect(session, measured) {
        if (measured != null) {
            session.state = session.state.onSlideMeasured(measured, currentCreateDefault.value(measured))
        }
    }
    val focusRequester = remember { FocusRequester() }
    LaunchedEffect(session) { focusRequester.requestFocus() }
    Box(
        modifier = Modifier
            .fillMaxSize()
            .focusRequester(focusRequester)
            .onPreviewKeyEvent { event ->
                val key = editorKeyFor(event.nativeKeyEvent.keyCode) ?: return@onPreviewKeyEvent false
                when (event.type) {
                    KeyEventType.KeyDown -> session.applyKey(key) { document, dirty, default ->
                        currentOnExit.value(document, dirty, default)
                    }
                    KeyEventType.KeyUp -> if (key == EditorKey.R2) session.state = session.state.onResizeRelease() ?: session.state
                }
                true
            }
            .focusable(),
    ) {
        if (wallPreview != null) {
            Box(
                modifier = Modifier
                    .fillMaxWidth()
                    .align(Alignment.Center)
                    .then(if (wallPreviewAspectRatio != null) Modifier.aspectRatio(wallPreviewAspectRatio) else Modifier),
            ) { wallPreview() }
        }
        if (canvasHost == SlideEditorCanvasHost.ThisScreen) {
            val slideBounds = remember(pendingSlideFrame) { derivedStateOf { pendingSlideFrame.value ?: Rect.Zero } }
            SlideCanvasEditorCanvasLayer(
                session = session,
                bounds = pendingPositions,
                slideBounds = slideBounds,
                onSlideBoundsChanged = { pendingSlideFrame.value = it },
            )
        }
        SlideCanvasEditorBar(
            state = session.state,
            onStripTap = { index ->
                SlideCanvasEditorOps.selectEntry(session.state, index)?.let { session.state = it }
            },
            onHintTap = { key ->
                session.applyKey(key) { document, dirty, default -> currentOnExit.value(document, dirty, default) }
            },
            modifier = Modifier.align(Alignment.BottomCenter),
        )
    }
}

/**
 * The outlines of the placed elements over the slide: each element's reported bounds, the
 * selected one in the theme's primary colour.
 */
@Composable
internal fun SlideCanvasOutlines(
    session: SlideCanvasEditorSession,
    targetRects: Map<SlideWidgetAddress, Rect>,
    slideBounds: State<Rect>,
    onSlideBoundsChanged: (Rect) -> Unit,
) {
    val origin = remember { mutableStateOf(Offset.Zero) }
    val selectedColor = MaterialTheme.colorScheme.primary
    val selectedAddress = session.state.selectedAddress
    Canvas(
        modifier = Modifier
            .fillMaxSize()
            .onGloballyPositioned { origin.value = it.boundsInRoot().topLeft },
    ) {
        val slide = slideBounds.value
        if (slide != Rect.Zero) {
            drawRect(
                color = Color.White.copy(alpha = 0.4f),
                topLeft = slide.topLeft - origin.value,
                size = slide.size,
                style = Stroke(width = 1.dp.toPx()),
            )
        }
        for ((address, rect) in targetRects) {
            val selected = address == selectedAddress
            drawRect(
                color = if (selected) selectedColor else Color.White.copy(alpha = 0.7f),
                topLeft = rect.topLeft - origin.value,
                size = Size(rect.width, rect.height),
                style = Stroke(width = (if (selected) 3.dp else 1.dp).toPx()),
            )
        }
    }
}
