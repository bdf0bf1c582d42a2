/*
 * Callbacks for the per-game achievements overlay and its info and link dialogs, including
 * filtering and picking link candidates. Every member is abstract.
 */
package com.obnelia.launcher.ui.home.actions

import com.obnelia.launcher.data.preferences.GameAchievementsViewMode
import com.obnelia.launcher.ui.home.GameTile

interface RetroAchievementsOverlayActions {
    fun onDismissGameAchievements()
    fun onRetryOverlayGameAchievements()
    fun onOpenRaInfoDialog()
    fun onDismissRaInfoDialog()
    fun onOpenRaLinkDialog()
    fun onDismissRaLinkDialog()
    fun onRaLinkDialogUnlink()
    fun onRaLinkDialogConfirm()
    fun onRaLinkDialogRetry()
    fun onRaLinkDialogFilterChanged(text: String)
    /**
     * Candidates and sets are identified by an Int game id, unlike the String ids used by the
     * other action interfaces.
     */
    fun onRaLinkDialogCandidateSelected(raGameId: Int)
    fun onOpenGameAchievements(game: GameTile)
    fun onSetGameAchievementsViewMode(mode: GameAchievementsViewMode)
    fun onSetGameAchievementsSelectedAchievement(achievementId: Int)
    fun onSetGameAchievementsRaSet(raGameId: Int)
}
