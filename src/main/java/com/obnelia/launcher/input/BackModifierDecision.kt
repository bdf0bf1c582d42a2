package com.obnelia.launcher.input

/**
 * backDownConsumed is false unless the caller sets it.
 */
data class BackModifierDecision(
    val consume: Boolean,
    val performGlobalBack: Boolean,
    val backDownConsumed: Boolean = false
)
