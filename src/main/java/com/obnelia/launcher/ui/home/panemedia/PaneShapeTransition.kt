package com.obnelia.launcher.ui.home.panemedia

/**
 * How a centerpiece-shape change should re-lay-out; chosen by
 * [paneShapeTransition].
 */
internal enum class PaneShapeTransition {
    /** The layout is unchanged — adopt the new shape instantly, no motion. */
    None,

    /** A new scene, or a change that is not animated as a morph. */
    Cut,

    /** Same game, different aspect ratios; animated size change. */
    Morph,
}
