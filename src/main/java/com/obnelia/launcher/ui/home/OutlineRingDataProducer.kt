package com.obnelia.launcher.ui.home

import android.graphics.Bitmap

/**
 * Produces [OutlineRingData] for [source], dilated by [safeDilateRadius] on both axes.
 */
private class OutlineRingDataProducer(
    private val source: Bitmap,
    private val safeDilateRadius: Int,
) {
    /**
     * The same radius goes to both axes, so dilation is uniform.
     */
    suspend operator fun invoke(): OutlineRingData = computeOutlineRing(source, safeDilateRadius)
}
