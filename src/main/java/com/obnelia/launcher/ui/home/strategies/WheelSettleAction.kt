package com.obnelia.launcher.ui.home.strategies

/**
 * Action taken when the wheel settles.
 */
internal sealed interface WheelSettleAction {
    /** Settle in the given direction. */
    data class Settle(val direction: Int) : WheelSettleAction

    /** Snap into place. */
    data object Snap : WheelSettleAction
}
