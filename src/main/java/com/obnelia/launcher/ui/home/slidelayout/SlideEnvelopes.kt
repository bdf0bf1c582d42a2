package com.obnelia.launcher.ui.home.slidelayout

/**
 * Resolves an element's values against what its kind allows, so a disallowed
 * combination resolves to a legal one.
 */
object SlideEnvelopes {
    /** Kinds that are not alignable are pinned to the center. */
    fun alignment(kind: SlideElementKind, align: SlideElementAlign): SlideElementAlign =
        if (kind.isAlignable) align else SlideElementAlign.Center

    /**
     * Keeps [style] when [kind] takes it (see [SlideElementKind.styles]), otherwise
     * falls back to [SlideElementStyle.Default].
     */
    fun style(kind: SlideElementKind, style: SlideElementStyle): SlideElementStyle =
        if (style in kind.styles) style else SlideElementStyle.Default
}
