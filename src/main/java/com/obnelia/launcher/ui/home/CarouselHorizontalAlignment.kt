package com.obnelia.launcher.ui.home

/** Horizontal alignment of the carousel. */
enum class CarouselHorizontalAlignment {
    Left,
    Center,
    /**
     * Right is the only value for which reversedOrderForAlignment reverses the carousel order.
     */
    Right,
}
