package com.obnelia.launcher.ui.home.slidelayout

/** The edge a [SlideScrim] fades in from. */
enum class SlideScrimEdge {
    Start,
    End,
    Top,
    Bottom;

    /**
     * This cycle is not declaration order, so reordering the entries leaves next unchanged.
     */
    val next: SlideScrimEdge
        get() =
            when (this) {
                Start -> Top
                Top -> End
                End -> Bottom
                Bottom -> Start
            }
}
