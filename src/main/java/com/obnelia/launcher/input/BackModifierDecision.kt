package com.obnelia.launcher.input

/**
 * nextDownConsumed is false unless the caller sets it.
 */
data class BackModifierDecision(
    val consumeEvent: Boolean,
    val deliverTrailingBack: Boolean,
    val nextDownConsumed: Boolean = false
)
