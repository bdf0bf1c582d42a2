package com.obnelia.launcher.ui.home.slidelayout

/** How a cover's foreground content is sized inside its slot. */
enum class SlideImageForegroundSizing {
    MaxBounds,

    FillFraction,
}
