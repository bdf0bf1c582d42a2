/*
 * Describes one move between two games, with its direction and rapid flag.
 */
package com.obnelia.launcher.managers

data class GameNavigation(
    val fromGameId: String,
    val toGameId: String,
    val direction: PlatformNavigationDirection,
    val isRapid: Boolean = false
)
