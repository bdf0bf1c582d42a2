/*
 * The three wall transition kinds: deeper entry, shallower exit, or crossfade.
 */
package com.obnelia.launcher.ui.home

enum class WallTransitionKind {
    EnterDeeper,
    ExitShallower,
    Crossfade,
}
