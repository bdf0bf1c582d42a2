package com.obnelia.launcher.ui.home.browse

/** Follow mechanics the pane / wheel layer exposes. */
sealed interface FollowApproach {
    /** Continuous motion toward the target. */
    data object Glide : FollowApproach

    /** Jump directly, landing at [landAtIndex]. */
    data class Teleport(val landAtIndex: Int) : FollowApproach
}
