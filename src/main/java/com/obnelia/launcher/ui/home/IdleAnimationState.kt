/*
 * Holds one input timestamp shared by all instances, plus a per-instance suspended flag kept in
 * Compose state. Only instances added through register are woken by input.
 */
package com.obnelia.launcher.ui.home

import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import java.util.concurrent.CopyOnWriteArraySet

class IdleAnimationState {
    val lastInputNanos: Long
        get() = sharedLastInputNanos

    internal var isSuspendedState by mutableStateOf(false)

    val isSuspended: Boolean
        get() = isSuspendedState

    fun onInput() {
        sharedLastInputNanos = System.nanoTime()
        // Clears the flag on every registered instance, not just this one, because the input
        // timestamp is shared by all of them.
        instances.forEach { state -> if (state.isSuspendedState) state.isSuspendedState = false }
    }

    companion object {
        @Volatile
        private var sharedLastInputNanos: Long = System.nanoTime()
        private val instances = CopyOnWriteArraySet<IdleAnimationState>()

        internal fun register(state: IdleAnimationState) {
            instances += state
        }

        internal fun unregister(state: IdleAnimationState) {
            instances -= state
        }
    }
}
