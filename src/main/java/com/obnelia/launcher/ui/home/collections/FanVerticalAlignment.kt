package com.obnelia.launcher.ui.home.collections

/**
 * Where a fan's covers are placed vertically within their box:
 *
 *  - [Top]: the fan's drawn top meets the top edge.
 *  - [Center]: the fan is centered.
 *  - [Bottom]: the fan's drawn bottom meets the bottom edge.
 */
enum class FanVerticalAlignment {
    Top,
    /**
     * Centered cards still shift by their arc offset minus half the arc height.
     */
    Center,
    Bottom,
}
