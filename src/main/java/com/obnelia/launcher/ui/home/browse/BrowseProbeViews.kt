/*
 * Holds string constants naming browse views, grouped as lowercase Follower names and capitalized
 * Delivery names.
 */
package com.obnelia.launcher.ui.home.browse

object BrowseProbeViews {

    object Follower {
        const val LIST = "list"
        const val WHEEL = "wheel"
        const val CAROUSEL = "carousel"
        const val GRID = "grid"
    }

    object Delivery {
        const val GRID = "Grid"
        const val CAROUSEL = "Carousel"
        const val LIST = "List"
    }
}
