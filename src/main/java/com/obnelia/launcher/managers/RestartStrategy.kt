package com.obnelia.launcher.managers

/**
 * Which relaunch path [RestartManager] takes.
 */
internal sealed interface RestartStrategy {
    /** Default Home: relaunch, then tear down even if the launch failed. */
    object SystemRebirth : RestartStrategy

    /** Not default Home: relaunch, and tear down only if the launch succeeded. */
    object TrampolineRelaunch : RestartStrategy
}
