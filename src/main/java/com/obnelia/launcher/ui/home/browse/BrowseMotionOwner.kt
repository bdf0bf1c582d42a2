package com.obnelia.launcher.ui.home.browse

/**
 * Who currently holds the browse scroll axis.
 */
enum class BrowseMotionOwner {
    /** Nobody is driving. */
    Idle,

    /** Gamepad owns motion. */
    Gamepad,

    /** An in-progress touch drag. */
    TouchDrag,

    /** A touch fling after release. */
    TouchFling,

    /** An external jump. */
    ExternalJump,
}
