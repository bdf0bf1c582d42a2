package com.obnelia.launcher.domain.usecase.retroachievements

import com.obnelia.launcher.data.entities.RaSetDisplayMode
import com.obnelia.launcher.data.repositories.RetroAchievementsRepository
import com.obnelia.launcher.events.AppEventBus
import com.obnelia.launcher.events.DataEvent
import javax.inject.Inject
import javax.inject.Singleton

/**
 * Persists one game's RetroAchievements set-display preference: the selected RA game
 * id and the display mode, then notifies listeners of the change.
 */
@Singleton
class SetRaSetDisplayPreferenceUseCase @Inject constructor(
    private val repo: RetroAchievementsRepository,
    private val appEventBus: AppEventBus
) {
    suspend operator fun invoke(
        romId: String,
        platformId: String,
        raGameId: Int?,
        mode: RaSetDisplayMode
    ) {
        // The event is emitted only after this update returns. If the update throws, no event is
        // sent.
        repo.updateLinkSetPreference(romId, platformId, raGameId, mode)
        // Best-effort notification; tryEmit never suspends.
        appEventBus.tryEmitData(DataEvent.RaDisplayModeChanged(romId, platformId, raGameId))
    }
}
