/*
 * Resets RetroAchievements user state: it stops progress refreshes, clears stored user data
 * through the repository and then tells observers through the app event bus.
 */
package com.obnelia.launcher.domain.usecase.retroachievements

import com.obnelia.launcher.data.repositories.RetroAchievementsRepository
import com.obnelia.launcher.events.AppEventBus
import com.obnelia.launcher.events.DataEvent
import javax.inject.Inject
import javax.inject.Singleton

@Singleton
class ClearRaUserDataUseCase @Inject constructor(
    private val repo: RetroAchievementsRepository,
    private val refreshRaProgress: RefreshRaProgressUseCase,
    private val appEventBus: AppEventBus,
) {
    /**
     * Cancels pending progress refreshes, wipes RA user data and notifies observers.
     */
    suspend operator fun invoke() {
        // This runs first, so refreshes still pending are cancelled before user data is removed.
        refreshRaProgress.cancelAll()
        repo.clearAllUserData()
        // Both events are sent only after clearAllUserData returns.
        appEventBus.tryEmitData(DataEvent.RaUserDataCleared)
        appEventBus.tryEmitData(DataEvent.RaProfileUpdated)
    }
}
