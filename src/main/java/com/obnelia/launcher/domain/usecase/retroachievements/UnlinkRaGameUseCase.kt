/*
 * Deletes the stored link for a ROM on a platform and then emits RaLinkChanged on the app event
 * bus. The emit comes after deleteLink returns, so listeners that react to the event run after the
 * link row is gone.
 */
package com.obnelia.launcher.domain.usecase.retroachievements

import android.util.Log
import com.obnelia.launcher.data.repositories.RetroAchievementsRepository
import com.obnelia.launcher.events.AppEventBus
import com.obnelia.launcher.events.DataEvent
import javax.inject.Inject
import javax.inject.Singleton

@Singleton
class UnlinkRaGameUseCase @Inject constructor(
    private val repo: RetroAchievementsRepository,
    // Emits DataEvent.RaLinkChanged once the link has been deleted.
    private val appEventBus: AppEventBus
) {

    suspend operator fun invoke(romId: String, platformId: String) {
        Log.d("UnlinkRaGame", "Unlinking rom=$romId platform=$platformId")
        repo.deleteLink(romId, platformId)
        appEventBus.tryEmitData(DataEvent.RaLinkChanged(romId, platformId))
    }
}
