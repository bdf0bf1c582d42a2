package com.obnelia.launcher.domain.usecase.retroachievements

import com.obnelia.launcher.data.repository.PlatformRepository
import com.obnelia.launcher.data.repository.RomRepository
import com.obnelia.launcher.data.retroachievements.RetroAchievementsConsoleIds
import javax.inject.Inject
import javax.inject.Singleton

/**
 * Best-effort sync of the RA hash index for every RA console represented in the user's
 * library. Safe to invoke repeatedly (the inner use case short-circuits fresh consoles unless
 * forced).
 *
 * Failures for individual consoles are recorded but don't abort the whole sync.
 */
@Singleton
class SyncRaLibraryHashIndexesUseCase @Inject constructor(
    private val platformRepository: PlatformRepository,
    private val romRepository: RomRepository,
    private val syncRaHashIndex: SyncRaHashIndexUseCase,
) {
    /**
     * @param force Bypass the per-console freshness window. Forwarded to
     *   [SyncRaHashIndexUseCase.invoke].
     * @return [Result.success] if every console synced (or was skipped as fresh), otherwise
     *   [Result.failure] carrying the first error encountered.
     */
    suspend operator fun invoke(force: Boolean = false): Result<Unit> {
        // Only platforms holding at least one ROM count, so an empty library syncs nothing and
        // succeeds.
        val platforms = platformRepository.getAllPlatformsList().filter { platform ->
            romRepository.countForPlatform(platform.id) > 0
        }
        // Platforms without an RA mapping are dropped, and distinct syncs a console once even when
        // several platforms map to it.
        val raIds = platforms
            .mapNotNull { RetroAchievementsConsoleIds.getConsoleId(it.internalName) }
            .distinct()

        var firstError: Throwable? = null
        // Consoles sync one at a time, and a failure does not stop the loop; only the first error
        // is kept.
        raIds.forEach { consoleId ->
            syncRaHashIndex(consoleId, force).onFailure { error ->
                if (firstError == null) firstError = error
            }
        }
        return firstError?.let { Result.failure(it) } ?: Result.success(Unit)
    }
}
