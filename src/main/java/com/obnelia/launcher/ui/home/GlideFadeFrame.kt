package com.obnelia.launcher.ui.home

/** One deterministic frame of the slide/fade composite. */
internal data class GlideFadeFrame(
    val incomingAlpha: Float,
    val incomingOffsetFraction: Float,
    val outgoingAlpha: Float,
    val outgoingOffsetFraction: Float,
)
