/*
 * Forwards each retro-achievements overlay and dialog event from the UI to one matching method on
 * RetroAchievementsOverlayViewModel, keeping no state and launching no coroutines. The game
 * achievements overlay, the info dialog and the link dialog all share that one view model, so
 * their state lives there.
 */
package com.obnelia.launcher.ui.home

import com.obnelia.launcher.data.preferences.GameAchievementsViewMode
import com.obnelia.launcher.ui.home.actions.RetroAchievementsOverlayActions
import com.obnelia.launcher.ui.home.viewmodels.RetroAchievementsOverlayViewModel

/**
 * Every call runs synchronously on the caller's thread; any threading or async work is left to the
 * view model.
 */
class RetroAchievementsOverlayActionsImpl(
    private val viewModel: RetroAchievementsOverlayViewModel
) : RetroAchievementsOverlayActions {

    override fun onOpenGameAchievements(game: GameTile) {
        viewModel.openGameAchievementsOverlay(game)
    }

    override fun onDismissGameAchievements() {
        viewModel.dismissGameAchievementsOverlay()
    }

    override fun onRetryOverlayGameAchievements() {
        viewModel.retryGameAchievementsOverlay()
    }

    override fun onSetGameAchievementsViewMode(mode: GameAchievementsViewMode) {
        viewModel.setGameAchievementsOverlayViewMode(mode)
    }

    override fun onSetGameAchievementsSelectedAchievement(achievementId: Int) {
        viewModel.setGameAchievementsOverlaySelectedAchievement(achievementId)
    }

    override fun onSetGameAchievementsRaSet(raGameId: Int) {
        viewModel.setGameAchievementsOverlayRaSet(raGameId)
    }

    override fun onOpenRaInfoDialog() {
        viewModel.openRaInfoDialog()
    }

    override fun onDismissRaInfoDialog() {
        viewModel.dismissRaInfoDialog()
    }

    override fun onOpenRaLinkDialog() {
        viewModel.openRaLinkDialog()
    }

    override fun onDismissRaLinkDialog() {
        viewModel.dismissRaLinkDialog()
    }

    override fun onRaLinkDialogFilterChanged(text: String) {
        viewModel.setRaLinkDialogFilter(text)
    }

    override fun onRaLinkDialogCandidateSelected(raGameId: Int) {
        viewModel.selectRaLinkDialogCandidate(raGameId)
    }

    /**
     * Choosing a candidate and confirming it are separate events, and confirm takes no id, so the
     * game that gets linked comes from what the view model holds rather than from an argument.
     */
    override fun onRaLinkDialogConfirm() {
        viewModel.confirmRaLinkDialogSelection()
    }

    override fun onRaLinkDialogUnlink() {
        viewModel.unlinkRaGame()
    }

    override fun onRaLinkDialogRetry() {
        viewModel.retryRaLinkDialogCandidates()
    }
}
