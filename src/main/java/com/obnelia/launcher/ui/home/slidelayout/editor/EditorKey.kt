/*
 * Models the editor's controller keys as a sealed set of singleton objects, so a when over them
 * can be exhaustive; the companion lists all thirteen in one fixed order.
 */
package com.obnelia.launcher.ui.home.slidelayout.editor

/** The editor's controller keys. */
sealed interface EditorKey {
    data object DirectionUp : EditorKey
    data object DirectionDown : EditorKey
    data object DirectionLeft : EditorKey
    data object DirectionRight : EditorKey
    data object A : EditorKey
    data object B : EditorKey
    data object X : EditorKey
    data object Y : EditorKey
    data object L1 : EditorKey
    data object R1 : EditorKey
    data object R2 : EditorKey
    data object Start : EditorKey
    data object Select : EditorKey

    /**
     * Nothing derives this list from the subtypes, so a new key must be added here by hand.
     */
    companion object {
        /** Every key. */
        val all: List<EditorKey> = listOf(
            DirectionUp, DirectionDown, DirectionLeft, DirectionRight,
            A, B, X, Y, L1, R1, R2, Start, Select,
        )
    }
}
