package com.obnelia.launcher.ui.home.browse

/**
 * Bench-only override of the screenshot warm step count.
 *
 * Cleared via [clearBenchOverride].
 */
object PaneScreenshotWarmTuning {

    /** Null = no override; nonnegative = the overriding step count. */
    @Volatile
    var stepsOverride: Int? = null
        /**
         * Writes go only through the two functions below, so a negative override can never be
         * stored.
         */
        private set

    /** Bench lever. Steps must be `>= 0`. */
    fun overrideStepsForBench(steps: Int) {
        // A negative count throws IllegalArgumentException and leaves the current override
        // unchanged.
        require(steps >= 0) { "screenshot warm steps cannot be negative, got $steps" }
        stepsOverride = steps
    }

    fun clearBenchOverride() {
        stepsOverride = null
    }
}
