package com.obnelia.launcher.ui.home.slidelayout.editor

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

/**
 * Repeats an action while a key is held, starting after a short delay and then
 * firing at a fixed interval until stopped.
 */
class HoldToRepeat(
    private val scope: CoroutineScope,
    private val onRepeat: (EditorKey) -> Unit,
) {
    private var job: Job? = null
    private var key: EditorKey? = null

    /** Starts repeating for [pressed]. Ignored if that key is already repeating. */
    fun start(pressed: EditorKey) {
        // Pressing the same key again keeps the running job, so the initial delay does not
        // restart.
        if (key == pressed) return
        // Only one key repeats at a time; a different key cancels the previous one.
        stop()
        key = pressed
        job = scope.launch {
            // The first repeat fires 350 ms after the press, then every 80 ms.
            delay(350)
            while (true) {
                onRepeat(pressed)
                delay(80)
            }
        }
    }

    /** Stops repeating. */
    fun stop() {
        job?.cancel()
        job = null
        key = null
    }

    val isRepeating: Boolean
        get() = key != null
}
