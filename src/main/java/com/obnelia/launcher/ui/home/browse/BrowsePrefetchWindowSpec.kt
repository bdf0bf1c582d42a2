package com.obnelia.launcher.ui.home.browse

/**
 * How far each browse layout reads ahead of where the user has been, in cover
 * indices. The ring fields are a smaller hot set that must sit inside the
 * cover window.
 */
data class BrowsePrefetchWindowSpec(
    val behind: Int,
    val ahead: Int,
    val rearmDistance: Int,
    val ringWarmBehind: Int,
    val ringWarmAhead: Int,
    val ringRearmDistance: Int = rearmDistance,
    /** Forward navigation deltas the pane warms. */
    val paneStrides: List<Int> = listOf(1),
    /** How many stride-sized hops ahead the pane warms. */
    val paneSteps: Int = 2,
    /**
     * How many of those reached cards also carry the screenshot, counted as
     * hops ahead.
     */
    val paneScreenshotSteps: Int = 1,
    /** Selection lead at which the pane reissues. */
    val paneRearmDistance: Int = paneSteps * (paneStrides.minOrNull() ?: 1),
    /**
     * How far the home reads ahead along a sustained walk; must sit between
     * [ringWarmAhead] and [ahead].
     */
    val travelAhead: Int = ringWarmAhead,
) {
    /** Items the recent-warm ring keeps hot. */
    val ringWarmSpan: Int get() = ringWarmBehind + ringWarmAhead + 1

    /**
     * Every window is checked when it is built, so a bad layout spec fails at once.
     */
    init {
        require(behind >= 0 && ahead >= 0) { "prefetch window cannot be negative" }
        require(rearmDistance >= 1) { "a rearm distance below 1 would announce on every frame" }
        require(ringRearmDistance >= 1) { "a ring rearm below 1 would announce on every frame" }
        require(ringWarmBehind >= 0 && ringWarmBehind <= behind) { "ring warms must sit inside the cover window" }
        require(ringWarmAhead >= 0 && ringWarmAhead <= ahead) { "ring warms must sit inside the cover window" }
        // The ring must reissue before the selection passes its lead. Otherwise covers between the
        // lead and the rearm point would go unwarmed.
        require(ringRearmDistance <= ringWarmAhead) {
            "ring rearm $ringRearmDistance outruns ring lead $ringWarmAhead"
        }
        require(paneSteps >= 1) { "a pane must warm at least the next press" }
        require(paneStrides.isNotEmpty() && paneStrides.all { it >= 1 }) {
            "pane strides must be real navigation deltas"
        }
        require(paneRearmDistance >= 1) { "a pane rearm below 1 would announce on every frame" }
        // The smallest stride gives the shortest reach. For example, 2 steps with strides [1, 4]
        // reach 2 covers ahead.
        val paneReach = paneSteps * paneStrides.min()
        require(paneReach >= paneRearmDistance) {
            "pane reach $paneReach is shorter than its rearm $paneRearmDistance, " +
                "so the presses in between land on unwarmed games"
        }
        require(paneScreenshotSteps in 1..paneSteps) {
            "screenshot reach $paneScreenshotSteps must sit inside the pane's own reach 1..$paneSteps"
        }
        // Travel reads at least as far as the ring does and never past the cover window.
        require(travelAhead in ringWarmAhead..ahead) {
            "travel lead $travelAhead must sit in the ring lead $ringWarmAhead..$ahead"
        }
        // Follows from the checks above; restated against travel so the message names the travel
        // lead.
        require(ringRearmDistance <= travelAhead) {
            "ring rearm $ringRearmDistance outruns travel lead $travelAhead"
        }
    }
}
