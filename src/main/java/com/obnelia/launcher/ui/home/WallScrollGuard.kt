/*
 * Turns successive wall view targets into a counter that grows when pane changes come in quick
 * succession. Callers pass each new target to observe in order, because the previous target and
 * the last crossing time carry over between calls.
 */
package com.obnelia.launcher.ui.home

class WallScrollGuard(initial: WallViewTarget) {
    private var previous = initial
    private var lastCrossingMs: Long? = null
    private var epoch = 0

    fun observe(target: WallViewTarget, nowMs: Long, durationMs: Int): Int {
        val samePane = wallPaneIdentity(previous.display) == wallPaneIdentity(target.display)
        val sameView = previous.level == target.level && when (target.level) {
            WallViewLevel.PlatformBrowser -> previous.display is WallViewDisplay.Platform && target.display is WallViewDisplay.Platform
            WallViewLevel.Game -> previous.display is WallViewDisplay.Game && target.display is WallViewDisplay.Game
            WallViewLevel.GameList -> false
        }
        val gameInfo = (target.display as? WallViewDisplay.Game)?.game
        // Rapid only when the navigation targets the game currently shown.
        val rapidGameMove = gameInfo != null &&
            gameInfo.navigation?.takeIf { it.toGameId == gameInfo.romId }?.isRapid == true
        // A different view kind, or any GameList target, clears the crossing timer, so the next
        // pane change cannot count as quick.
        if (!sameView) {
            lastCrossingMs = null
        } else if (!samePane) {
            if (rapidGameMove) {
                epoch += 1
            } else {
                val crossingMs = lastCrossingMs
                // Example: durationMs 300, previous crossing at 1000, now 1200 gives 200 < 300, so
                // epoch increments.
                if (crossingMs != null && nowMs - crossingMs < durationMs) epoch += 1
            }
            lastCrossingMs = nowMs
        }
        previous = target
        return epoch
    }
}
