package com.obnelia.launcher.ui.home

/**
 * Which artwork the ring palette is taken from: the [OVERLAY] art or
 * the raw [COVER] bitmap.
 */
internal enum class RingSourceKind { OVERLAY, COVER }
