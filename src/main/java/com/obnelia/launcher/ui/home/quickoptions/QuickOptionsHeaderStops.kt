package com.obnelia.launcher.ui.home.quickoptions

/**
 * Which of the two header stops exist.
 *
 * An absent stop is left out of header navigation entirely rather than skipped.
 */
data class QuickOptionsHeaderStops(
    val identity: Boolean = false,
    val reset: Boolean = false,
) {
    /** The first existing stop, or null when neither stop exists. */
    val leading: QuickOptionsHeaderStop?
        get() =
            when {
                // Identity is tested first, so with both stops present the up press from the first
                // row lands on identity.
                identity -> QuickOptionsHeaderStop.Identity
                reset -> QuickOptionsHeaderStop.Reset
                else -> null
            }

    companion object {
        val None = QuickOptionsHeaderStops()
    }
}
