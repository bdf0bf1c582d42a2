/*
 * Holds the achievement preview for one rom id. forGame returns it only when that id matches and
 * the state is Ready.
 */
package com.obnelia.launcher.ui.home

data class FocusedGameAchievements(
    val romId: String? = null,
    val state: RaPreviewState = RaPreviewState.Hidden
) {
    fun forGame(gameId: String): RaPreviewState =
        if (romId == gameId && state is RaPreviewState.Ready) state else RaPreviewState.Hidden
}
