/*
 * Delegates a RetroAchievements hash index sync to the view model, passing force and returning its
 * Result.
 */
package com.obnelia.launcher.ui.home.viewmodels

internal class RetroAchievementsSyncAction(
    private val viewModel: SettingsViewModel,
    private val force: Boolean
) {
    suspend operator fun invoke(): Result<Unit> {
        return viewModel.syncRaLibraryHashIndexes(force = force)
    }
}
