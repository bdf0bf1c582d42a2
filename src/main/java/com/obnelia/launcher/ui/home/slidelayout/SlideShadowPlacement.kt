package com.obnelia.launcher.ui.home.slidelayout

/** Which layer paints a shadow. */
enum class SlideShadowPlacement {
    /** No shadow on this layout. */
    None,

    /** Painted inside the card, which paints artwork. */
    InsideCard,

    /** Painted over the whole window. */
    WholeWindow,
}
