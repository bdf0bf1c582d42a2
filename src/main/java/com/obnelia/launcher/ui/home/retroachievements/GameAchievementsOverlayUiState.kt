/*
 * Holds what the per-game achievements overlay shows for one game; by default achievements are
 * loading, the view mode is icons, nothing is selected, and the overlay counts as opened from the
 * standard surface.
 */
package com.obnelia.launcher.ui.home.retroachievements

import com.obnelia.launcher.data.preferences.GameAchievementsViewMode

/**
 * UI state for the per-game achievements overlay.
 */
internal data class GameAchievementsOverlayUiState(
    val romId: String,
    val platformId: String,
    val platformInternalName: String,
    val gameTitle: String,
    val achievements: RetroAchievementsUiState = RetroAchievementsUiState.Loading,
    val viewMode: GameAchievementsViewMode = GameAchievementsViewMode.ICONS,
    val selectedAchievementId: Int? = null,
    val selectedRaGameId: Int? = null,
    val fanartUri: String? = null,
    val logoUri: String? = null,
    /** Indicates which surface opened this overlay. Defaults to [GameAchievementsOverlaySource.STANDARD]. */
    val source: GameAchievementsOverlaySource = GameAchievementsOverlaySource.STANDARD,
) {
    /**
     * True only when both romId and platformId are equal; the title and other fields are ignored,
     * so the same romId on another platform is a different game.
     */
    fun isForGame(romId: String, platformId: String): Boolean =
        this.romId == romId && this.platformId == platformId
}
