package com.obnelia.launcher.ui.home

/** Where the carousel row sits vertically within the available stage. */
enum class CarouselVerticalAlignment {
    Top,
    Center,
    Bottom,
}
