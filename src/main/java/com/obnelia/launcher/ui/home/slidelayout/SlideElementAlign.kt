package com.obnelia.launcher.ui.home.slidelayout

/**
 * How an element sits inside the rectangle its cells give it.
 */
enum class SlideElementAlign {
    /**
     * Declaration order is the cycle for next: Start, Center, End, then Start again.
     */
    Start,
    Center,
    End,
    ;

    /**
     * The next position, cycling back to the first after the last.
     */
    val next: SlideElementAlign
        get() = entries[(ordinal + 1) % entries.size]
}
