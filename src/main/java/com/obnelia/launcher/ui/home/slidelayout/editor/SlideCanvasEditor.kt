/*
 * Turns controller keys into new editor states and refits the document once the slide is measured.
 * onKey clears per-key flags, treats Start as a two-press reset, and passes other keys to handle,
 * whose D-pad cases go to direction. R2 and onResizeRelease switch the resizing flag that
 * direction checks.
 */
package com.obnelia.launcher.ui.home.slidelayout.editor

import com.obnelia.launcher.ui.home.slidelayout.SlideCanvasDocument
import com.obnelia.launcher.ui.home.slidelayout.SlideCanvasMetrics

fun SlideCanvasEditorState.saveFailed(): SlideCanvasEditorState =
    copy(blocked = EditorBlock.SaveFailed)

/** Returns the next state, or null when the key changes nothing. */
fun SlideCanvasEditorState.onKey(key: EditorKey): SlideCanvasEditorState? {
    // Each key starts from a state with blocked, done and bump cleared, so these flags only report
    // the latest key.
    val cleared = copy(blocked = null, done = false, bump = false)
    val next = if (key == EditorKey.Start) {
        if (resetArmed) SlideCanvasEditorOps.reset(cleared) else SlideCanvasEditorOps.armReset(cleared)
    } else {
        // Any other key disarms a pending reset.
        cleared.handle(key)?.copy(resetArmed = false)
    }
    // An ignored key still returns the cleared, disarmed copy when that differs from this, for
    // example after Start had armed a reset.
    if (next == null) {
        val disarmed = cleared.copy(resetArmed = false)
        return if (disarmed != this) disarmed else null
    }
    return next
}

fun SlideCanvasEditorState.onSlideMeasured(
    metrics: SlideCanvasMetrics,
    defaultDocument: SlideCanvasDocument,
): SlideCanvasEditorState {
    // An untouched layout that was never customised adopts the default document.
    if (document == openedWith && openedWith == resetTo) {
        return copy(
            document = defaultDocument,
            openedWith = defaultDocument,
            resetTo = defaultDocument,
            metrics = metrics,
        )
    }
    // Otherwise the current document is fitted to the measured canvas, and openedWith follows it
    // only when nothing was edited yet, so later edits can still be told apart from the opened
    // layout.
    val placed = metrics.ontoCanvas(document)
    return copy(
        document = placed,
        openedWith = if (document == openedWith) placed else openedWith,
        resetTo = defaultDocument,
        metrics = metrics,
    )
}

private fun SlideCanvasEditorState.handle(key: EditorKey): SlideCanvasEditorState? = when (key) {
    EditorKey.L1 -> SlideCanvasEditorOps.select(this, -1)
    EditorKey.R1 -> SlideCanvasEditorOps.select(this, 1)
    EditorKey.R2 -> SlideCanvasEditorOps.holdResize(this, true)
    EditorKey.DirectionLeft -> direction(-1, 0)
    EditorKey.DirectionRight -> direction(1, 0)
    EditorKey.DirectionUp -> direction(0, -1)
    EditorKey.DirectionDown -> direction(0, 1)
    EditorKey.A -> SlideCanvasEditorOps.add(this)
    EditorKey.X -> SlideCanvasEditorOps.remove(this)
    EditorKey.Y -> SlideCanvasEditorOps.cycleAppearance(this)
    EditorKey.Select -> SlideCanvasEditorOps.cycleAlign(this)
    EditorKey.B -> SlideCanvasEditorOps.finish(this)
    EditorKey.Start -> null
}

/**
 * Shadow stretching wins over resizing, and resizing needs both a held R2 and a box that can be
 * resized.
 */
private fun SlideCanvasEditorState.direction(dx: Int, dy: Int): SlideCanvasEditorState? = when {
    isShadow -> SlideCanvasEditorOps.stretchShadow(this, dx, dy)
    resizing && canResizeBox -> SlideCanvasEditorOps.resize(this, dx, dy)
    else -> SlideCanvasEditorOps.move(this, dx, dy)
}

fun SlideCanvasEditorState.onResizeRelease() = SlideCanvasEditorOps.holdResize(this, false)
