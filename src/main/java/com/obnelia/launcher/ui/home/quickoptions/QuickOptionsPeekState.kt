/*
 * Immutable peek state built from the set of held peek key codes. Any held key means peeking,
 * which targets QUICK_OPTIONS_PEEK_ALPHA with the 150 ms fade; an empty set targets 1 with the 180
 * ms restore.
 */
package com.obnelia.launcher.ui.home.quickoptions

data class QuickOptionsPeekState(
    val heldKeys: Set<Int> = emptySet(),
) {
    val peeking: Boolean
        get() = heldKeys.isNotEmpty()

    fun targetAlpha(): Float = if (peeking) QUICK_OPTIONS_PEEK_ALPHA else 1f

    fun transitionDurationMs(): Int = if (peeking) QUICK_OPTIONS_PEEK_FADE_MS else QUICK_OPTIONS_PEEK_RESTORE_MS

    /**
     * Holding both keys and releasing one keeps peeking: {a,b} minus a leaves {b}. Repeated
     * presses leave the set unchanged.
     */
    fun reduce(event: QuickOptionsPeekEvent): QuickOptionsPeekState =
        when (event) {
            is QuickOptionsPeekEvent.Pressed -> copy(heldKeys = heldKeys + event.keyCode)
            is QuickOptionsPeekEvent.Released -> copy(heldKeys = heldKeys - event.keyCode)
            // Returns this when nothing is held, so the state stays equal.
            QuickOptionsPeekEvent.AllReleased -> if (peeking) QuickOptionsPeekState() else this
        }
}
