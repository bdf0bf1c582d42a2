package com.obnelia.launcher.ui.home.slidelayout.editor

/** One input the hint bar explains: [keys] are the chips shown for it, in order. */
enum class EditorHintKey(val keys: List<EditorKey>) {
    Shoulders(listOf(EditorKey.L1, EditorKey.R1)),
    DpadAll(listOf(EditorKey.DirectionUp, EditorKey.DirectionDown, EditorKey.DirectionLeft, EditorKey.DirectionRight)),
    /**
     * R2 plus all four directions, so this hint shows five chips.
     */
    ResizeBox(listOf(EditorKey.R2, EditorKey.DirectionUp, EditorKey.DirectionDown, EditorKey.DirectionLeft, EditorKey.DirectionRight)),
    /**
     * Single-key entries; tapKey falls through to their only key.
     */
    A(listOf(EditorKey.A)),
    B(listOf(EditorKey.B)),
    X(listOf(EditorKey.X)),
    Y(listOf(EditorKey.Y)),
    Select(listOf(EditorKey.Select)),
    Start(listOf(EditorKey.Start)),
    ;

    /**
     * The key a tap on this hint stands for: R1 for Shoulders, rightward for
     * DpadAll, none for ResizeBox, otherwise the first of [keys].
     */
    val tapKey: EditorKey? get() = when (this) {
        // R1, not L1, even though L1 is the first of keys.
        Shoulders -> EditorKey.R1
        DpadAll -> EditorKey.DirectionRight
        // No single key stands for this multi-key hint, so a tap sends none.
        ResizeBox -> null
        else -> keys.first()
    }
}
