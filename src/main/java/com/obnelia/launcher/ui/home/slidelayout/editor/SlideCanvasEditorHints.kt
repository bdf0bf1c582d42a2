/*
 * Lists the button hints shown for the current editor state and maps fractional rectangles to
 * pixels inside the slide.
 */
package com.obnelia.launcher.ui.home.slidelayout.editor

import androidx.compose.ui.geometry.Rect

/**
 * Shoulders always lead and Start then B always close the list. The hints between them depend on
 * whether the shadow is selected and whether something is placed, and A is the only one when
 * nothing is placed.
 */
fun canvasEditorHints(state: SlideCanvasEditorState): List<EditorHint> = buildList {
    add(EditorHint(EditorHintKey.Shoulders, EditorHintAction.Select))
    if (state.isShadow) {
        if (state.isPlaced) {
            add(EditorHint(EditorHintKey.DpadAll, EditorHintAction.ShadowExtent))
            add(EditorHint(EditorHintKey.X, EditorHintAction.Remove))
            add(EditorHint(EditorHintKey.Y, EditorHintAction.ShadowEdge))
            add(EditorHint(EditorHintKey.Select, EditorHintAction.ShadowStrength))
        } else {
            add(EditorHint(EditorHintKey.A, EditorHintAction.Add))
        }
        // The Start label switches once a reset is armed, telling the user the next press confirms
        // it.
        add(EditorHint(EditorHintKey.Start, if (state.resetArmed) EditorHintAction.ResetConfirm else EditorHintAction.Reset))
        add(EditorHint(EditorHintKey.B, EditorHintAction.Done))
    } else {
        if (state.isPlaced) {
            add(EditorHint(EditorHintKey.DpadAll, EditorHintAction.Move))
            add(EditorHint(EditorHintKey.X, EditorHintAction.Remove))
            if (state.canCycleStyle) add(EditorHint(EditorHintKey.Y, EditorHintAction.Style))
            if (state.canResizeBox) add(EditorHint(EditorHintKey.ResizeBox, EditorHintAction.ResizeBox))
            if (state.canAlign) add(EditorHint(EditorHintKey.Select, EditorHintAction.Align))
        } else {
            add(EditorHint(EditorHintKey.A, EditorHintAction.Add))
        }
        add(EditorHint(EditorHintKey.Start, if (state.resetArmed) EditorHintAction.ResetConfirm else EditorHintAction.Reset))
        add(EditorHint(EditorHintKey.B, EditorHintAction.Done))
    }
}

/**
 * Fractions are relative to the slide: with slide left 100 and width 400, a fraction left of 0.25
 * gives 100 + 400 × 0.25 = 200.
 */
fun FractionRect.toPixelRect(slide: Rect): Rect = Rect(
    left = slide.left + slide.width * left,
    top = slide.top + slide.height * top,
    right = slide.left + slide.width * right,
    bottom = slide.top + slide.height * bottom,
)
