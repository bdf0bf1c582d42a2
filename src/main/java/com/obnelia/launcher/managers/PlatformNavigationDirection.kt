package com.obnelia.launcher.managers

/**
 * The direction a selection moved in, as a unit step: [x] is -1 left / +1 right and [y] is
 * -1 up / +1 down. [None] is no move.
 */
enum class PlatformNavigationDirection(val x: Int, val y: Int) {
    None(0, 0),
    Left(-1, 0),
    Right(1, 0),
    Up(0, -1),
    Down(0, 1),
}
