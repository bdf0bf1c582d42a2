package com.obnelia.launcher.ui.home.slidelayout

/**
 * The kind-specific framing an element gets in a slide layout.
 *
 * Each [SlideElementKind] lists which styles it takes; [SlideEnvelopes.style]
 * resolves a style the kind does not take to [Default].
 */
enum class SlideElementStyle {
    Plain,

    Cover,

    Transparent,
    /**
     * Declaration order drives next (Plain to Cover to Transparent to Plain), so adding or
     * reordering entries changes the cycle.
     */
    ;

    /** The next framing, wrapping around to the first. */
    val next: SlideElementStyle
        get() = entries[(ordinal + 1) % entries.size]

    companion object {
        /** The base style used when a kind does not take the requested one. */
        val Default: SlideElementStyle = Plain
    }
}
