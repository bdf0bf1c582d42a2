package com.obnelia.launcher.ui.home

/**
 * Lookups hit only when every field matches; bucketing lets nearby corner fractions share entries.
 */
internal data class RenderedOutlineRingCacheKey(
    val kind: RingSourceKind,
    val sourceUri: String,
    /** Cover mask URI, if any. */
    val coverMaskUri: String?,
    val width: Int,
    val height: Int,
    /** Corner radius fraction, bucketed. */
    val cornerFractionBucket: Int,
    /** Outline width tier. */
    val widthTier: Int,
)
