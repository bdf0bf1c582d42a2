package com.obnelia.launcher.ui.home.browse

/**
 * Plan for the automatic title marquee: whether it runs, its speed in dp per second, and how many
 * iterations it makes.
 */
data class BrowseTitleMarqueePlan(val running: Boolean, val velocityDpPerSec: Float, val iterations: Int) {
    /**
     * Static clears running and also zeroes velocity and iterations, so no field implies motion.
     */
    companion object {
        /** A plan that keeps the title still. */
        val Static = BrowseTitleMarqueePlan(running = false, velocityDpPerSec = 0f, iterations = 0)
    }
}
