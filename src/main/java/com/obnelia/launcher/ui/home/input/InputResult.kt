package com.obnelia.launcher.ui.home.input

/**
 * The outcome of handling one input event. Because the class is sealed, a `when` over it can be
 * exhaustive, so every such `when` must handle any case added here. Platform navigation plays a
 * sound by default and leaves the L1/R1 visual alone unless asked.
 */
sealed class InputResult {
    /** Event was consumed by the input handler */
    data object Consumed : InputResult()

    /** Event was not consumed and should be passed through */
    data object NotConsumed : InputResult()

    /** L1 released */
    data object L1Released : InputResult()

    /** R1 released */
    data object R1Released : InputResult()

    /** Navigate to previous platform */
    data class NavigatePlatformPrevious(
        val playSound: Boolean = true,
        val updateL1Visual: Boolean = false
    ) : InputResult()

    /** Navigate to next platform */
    data class NavigatePlatformNext(
        val playSound: Boolean = true,
        val updateR1Visual: Boolean = false
    ) : InputResult()

    /** Enter platform */
    data object EnterPlatform : InputResult()

    /** Open game options */
    data object OpenGameOptions : InputResult()

    /** Open platform options/submenu */
    data object OpenPlatformOptions : InputResult()

    /** Open app drawer */
    data object OpenAppDrawer : InputResult()

    /** Close app drawer */
    data object CloseAppDrawer : InputResult()

    /** Open search overlay */
    data object OpenSearch : InputResult()

    /** Exit to platform browser */
    data object ExitToPlatformBrowser : InputResult()

    /** Dismiss game options overlay */
    data object DismissGameOptions : InputResult()

    /** Toggle virtual secondary display */
    data object ToggleVirtualSecondary : InputResult()

    /** Swap screens */
    data object SwapScreens : InputResult()

    /** Open settings */
    data object OpenSettings : InputResult()

    /** Launch the last-played game */
    data object LaunchLastPlayed : InputResult()

    /** Trigger a random game */
    data object TriggerRandomGame : InputResult()
}
