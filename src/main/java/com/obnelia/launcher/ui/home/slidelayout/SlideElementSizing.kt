package com.obnelia.launcher.ui.home.slidelayout

/** How an element derives its outer size. */
enum class SlideElementSizing {
    /** The composable sizes itself to its content. */
    Boxed,

    /** The composable fills its slot. */
    Content,
}
