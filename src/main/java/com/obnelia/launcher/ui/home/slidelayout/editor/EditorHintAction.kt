/*
 * The hint bar's action names; EditorHint pairs one with an input.
 */
package com.obnelia.launcher.ui.home.slidelayout.editor

enum class EditorHintAction {
    Select, Move, Add, Remove, Style, ResizeBox, Align,
    ShadowExtent, ShadowEdge, ShadowStrength, Reset, ResetConfirm, Done
}
