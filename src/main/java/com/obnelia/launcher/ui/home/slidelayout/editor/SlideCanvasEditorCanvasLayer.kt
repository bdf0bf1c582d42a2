/*
 * Wires one editor session to the slide canvas. The slide's bounds are measured into
 * session.measured through TrackSlideSize. A touch controller reads and writes session.state. A
 * touch modifier and the element outlines fill the available area. A touch down first calls
 * onBackgroundTap, then the controller, while drags go straight to the controller.
 */
package com.obnelia.launcher.ui.home.slidelayout.editor

import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State
import androidx.compose.runtime.remember
import androidx.compose.runtime.snapshotFlow
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.geometry.Rect
import com.obnelia.launcher.audio.LocalSoundManager
import com.obnelia.launcher.audio.SoundManager
import com.obnelia.launcher.ui.home.slidelayout.SlideCanvasMetrics
import com.obnelia.launcher.ui.home.slidelayout.SlideWidgetAddress
import com.obnelia.launcher.ui.home.slidelayout.slideCanvasInsets
import com.obnelia.launcher.ui.home.slidelayout.slideElementSizeTable

/**
 * Editor canvas layer: tracks the slide's size into the session, routes touches to the canvas
 * touch controller and draws the element outlines.
 */
@Composable
fun SlideCanvasEditorCanvasLayer(
    session: SlideCanvasEditorSession,
    bounds: Map<SlideWidgetAddress, Rect>,
    slideBounds: State<Rect>,
    onSlideBoundsChanged: (Rect) -> Unit = {},
    // Invoked on every touch down, before the touch controller handles it.
    onBackgroundTap: () -> Unit = {},
    modifier: Modifier = Modifier,
) {
    val soundManager = LocalSoundManager.current
    val slideElementSize = slideElementSizeTable()
    val slideInsets = slideCanvasInsets()
    // Remembered per session so the callback keeps its identity across recompositions.
    val recordMetrics = remember(session) { { measured: SlideCanvasMetrics -> session.measured = measured } }
    // The flow reads slideBounds inside snapshotFlow, so later writes to that State reach
    // TrackSlideSize; the results land in session.measured through recordMetrics.
    TrackSlideSize(
        key = session,
        flow = snapshotFlow<Rect?> { slideBounds.value },
        sizes = slideElementSize,
        insets = slideInsets,
        onMeasured = recordMetrics,
    )
    val touch = rememberSlideCanvasTouchController(session, soundManager)
    val modifierWithBounds = modifier.fillMaxSize()
    // Keyed on onBackgroundTap too, so a changed callback yields a new lambda instead of holding
    // the old one.
    val beginTouch = remember(touch, onBackgroundTap) {
        { point: Offset ->
            onBackgroundTap()
            touch.down(point)
        }
    }
    // Keyed on the controller alone, because drags never call the background-tap callback.
    val continueTouch = remember(touch) { touch::dragTo }
    val modifierWithTouch = modifierWithBounds.slideCanvasTouch(
        slideBounds = slideBounds,
        onDown = beginTouch,
        onDragTo = continueTouch,
    )
    Box(modifier = modifierWithTouch, contentAlignment = Alignment.TopStart) {
        SlideCanvasOutlines(
            session = session,
            targetRects = bounds,
            slideBounds = slideBounds,
            onSlideBoundsChanged = onSlideBoundsChanged,
        )
    }
}

/**
 * Keyed on both session and soundManager, so a change to either builds a new controller.
 */
@Composable
fun rememberSlideCanvasTouchController(
    session: SlideCanvasEditorSession,
    soundManager: SoundManager,
): SlideCanvasTouchController = remember(session, soundManager) {
    // State goes through getter and setter lambdas, so the controller always reads the session's
    // current state. A refused move reports its point to the session before playing the edge-bump
    // sound.
    SlideCanvasTouchController(
        state = { session.state },
        onState = { session.state = it },
        onMoved = { soundManager.playNavigationSound() },
        onRefused = { point ->
            session.refused(point)
            soundManager.playBrowseEdgeBumpSound()
        },
    )
}
