/*
 * Creates a remembered IdleAnimationState and keeps it registered while it stays in composition.
 * Every five seconds it checks the state and marks it suspended once two minutes pass without
 * input.
 */
package com.obnelia.launcher.ui.home

import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.remember
import kotlinx.coroutines.delay

private const val IDLE_ANIMATION_TIMEOUT_MS = 2 * 60 * 1000L
private const val IDLE_CHECK_INTERVAL_MS = 5_000L

@Composable
fun rememberIdleAnimationState(): IdleAnimationState {
    val idleState = remember { IdleAnimationState() }

    DisposableEffect(idleState) {
        IdleAnimationState.register(idleState)
        onDispose { IdleAnimationState.unregister(idleState) }
    }

    LaunchedEffect(Unit) {
        while (true) {
            delay(IDLE_CHECK_INTERVAL_MS)
            // Converts the nanosecond gap to milliseconds. For example, 125 s without input gives
            // 125000, which reaches the 120000 ms timeout and suspends.
            val elapsedMs = (System.nanoTime() - idleState.lastInputNanos) / 1_000_000L
            idleState.isSuspendedState = elapsedMs >= IDLE_ANIMATION_TIMEOUT_MS
        }
    }

    return idleState
}
