package com.obnelia.launcher.ui.home.input

/**
 * Outcome of [InputResultHandler.handle]: the key event is used up, or it goes on to the game
 * list navigation.
 */
enum class HandleResult {
    Consumed,
    FallThroughToGameNav,
}
