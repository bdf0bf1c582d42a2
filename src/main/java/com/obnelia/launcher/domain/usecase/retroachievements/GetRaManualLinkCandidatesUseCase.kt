/*
 * Lists RetroAchievements manual-link candidates for one platform. It resolves the platform to a
 * console id and fills that console's hash index through SyncRaHashIndexUseCase when it holds no
 * rows. It then maps the repository's candidate rows into RaManualLinkCandidate values. A missing
 * platform, an uncovered console or a failed sync is returned as Result.failure rather than
 * thrown.
 */
package com.obnelia.launcher.domain.usecase.retroachievements

import android.util.Log
import com.obnelia.launcher.data.entities.RaSetType
import com.obnelia.launcher.data.repositories.RetroAchievementsRepository
import com.obnelia.launcher.data.repository.PlatformRepository
import com.obnelia.launcher.data.retroachievements.RetroAchievementsConsoleIds
import javax.inject.Inject
import javax.inject.Singleton

@Singleton
class GetRaManualLinkCandidatesUseCase @Inject constructor(
    private val repo: RetroAchievementsRepository,
    private val platformRepository: PlatformRepository,
    private val syncHashIndex: SyncRaHashIndexUseCase,
) {
    /**
     * Returns the manual-link candidates for the platform's console.
     *
     * Auto-bootstraps the RA hash index cache if it's empty for the platform's console.
     * If the bootstrap fetch fails the underlying [Result.failure] is propagated.
     */
    suspend operator fun invoke(platformId: String): Result<List<RaManualLinkCandidate>> {
        val platform = platformRepository.getPlatformById(platformId)
            ?: return Result.failure(IllegalStateException("Platform $platformId not found"))
        // A null console id fails the call with UnsupportedConsoleException instead of returning
        // an empty list.
        val consoleId = RetroAchievementsConsoleIds.getConsoleId(platform.internalName)
            ?: return Result.failure(
                UnsupportedConsoleException(
                    "RetroAchievements does not cover platform ${platform.internalName}",
                ),
            )

        // A sync happens only when the console has zero indexed rows; an index that already has
        // rows is read as it is.
        if (repo.getHashIndexRowCount(consoleId) == 0) {
            val sync = syncHashIndex(consoleId)
            if (sync.isFailure) {
                Log.w(TAG, "Hash-index sync failed for console $consoleId: ${sync.exceptionOrNull()?.message}")
                // exceptionOrNull is non-null whenever isFailure is true, so the sync's own
                // exception is passed to the caller.
                return Result.failure(requireNotNull(sync.exceptionOrNull()))
            }
        }

        // If the sync succeeded but stored nothing, the result is a success holding an empty list.
        val rows = repo.getManualLinkCandidates(consoleId)
        return Result.success(
            rows.map {
                RaManualLinkCandidate(
                    raGameId = it.raGameId,
                    title = it.titleHint,
                    normalizedTitle = it.titleHintNormalized,
                    parentGameId = it.parentGameId,
                    setType = it.setType?.let { value ->
                        runCatching { RaSetType.valueOf(value) }
                            .getOrDefault(RaSetType.UNKNOWN)
                    } ?: RaSetType.UNKNOWN,
                )
            },
        )
    }

    companion object {
        private const val TAG = "GetRaManualLinkCandidates"
    }
}
