package com.obnelia.launcher.ui.designsystem.style

import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableFloatStateOf
import androidx.compose.runtime.setValue

/**
 * Runtime lever for the blur backdrop input scale, adjustable from benchmarks.
 */
object GlassBlurQuality {
    /** Shipped default: full-resolution input. */
    const val ShippedInputScale: Float = 1f

    /** Current backdrop downscale factor (1.0 = no downscale). */
    var inputScale by mutableFloatStateOf(ShippedInputScale)
        /**
         * Only overrideInputScaleForBench writes this, so the value always stays within 0 < x <=
         * 1.
         */
        private set

    /**
     * Test/bench hook: overrides the backdrop input scale. [ShippedInputScale] restores
     * the shipped state.
     */
    fun overrideInputScaleForBench(scale: Float) {
        // The range check alone would admit 0, so the second test rejects it. NaN fails both
        // tests.
        require(scale in 0f..1f && scale > 0f) { "input scale must be in 0 < x <= 1, got $scale" }
        inputScale = scale
    }
}
