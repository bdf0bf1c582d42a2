/*
 * Syncs one platform's Android launch targets into the ROM library and attaches scraped cover art
 * to those that lack a cover. On the IO dispatcher, invoke builds sync data through the
 * launch-target use case and builds a cover index for the platform's internal name. It then stores
 * the entries as ROMs and fills in missing covers from that index. Finally it passes the same sync
 * data back to the launch-target use case for icon covers and for cleanup of unavailable
 * selections.
 */
package com.obnelia.launcher.domain.usecase

import com.obnelia.launcher.data.dao.GameMediaDao
import com.obnelia.launcher.data.entities.GameMedia
import com.obnelia.launcher.data.entities.MediaSource
import com.obnelia.launcher.data.entities.MediaType
import com.obnelia.launcher.data.repositories.ScrapingRepository
import com.obnelia.launcher.data.repository.PlatformRepository
import com.obnelia.launcher.data.repository.RomRepository
import com.obnelia.launcher.data.scraping.index.CoverIndex
import javax.inject.Inject
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * Use case for syncing Android applications as games.
 * Stores the Android launch targets of a platform as games and matches them with scraped cover art.
 */
class SyncAndroidGamesUseCase @Inject constructor(
    private val romRepository: RomRepository,
    private val scrapingRepository: ScrapingRepository,
    private val platformRepository: PlatformRepository,
    private val syncPlatformAndroidLaunchTargetsUseCase: SyncPlatformAndroidLaunchTargetsUseCase,
    private val gameMediaDao: GameMediaDao,
) {
    suspend operator fun invoke(platformId: String) = withContext(Dispatchers.IO) {
        val platform = platformRepository.getPlatformById(platformId)
        // Falls back to "android" when the platform is not found or has no internal name. This
        // name keys both the cover index and each cover lookup.
        val internalName = platform?.internalName ?: "android"

        val syncData = syncPlatformAndroidLaunchTargetsUseCase.buildSyncData(
            platformId,
            internalName,
            PlatformAndroidLaunchTargetMode.AndroidPlatform
        )

        logDebug("Building cover index for platform: $internalName (${syncData.entries.size} targets)")
        // Built once before the loop so that every entry's lookup reuses the same index instead of
        // rebuilding it per target.
        val coverIndex: CoverIndex = scrapingRepository.buildCoverIndex(internalName)
        logDebug("Built cover index with ${coverIndex.size} entries")

        romRepository.syncPlatformRoms(platformId, syncData.entries)

        for (entry in syncData.entries) {
            // Entries that already have a cover are skipped, so existing cover media is never
            // replaced here.
            val hasCover = gameMediaDao.hasCover(entry.id, platformId)
            if (!hasCover) {
                val artPath = scrapingRepository.findCoverArt(internalName, entry.displayName, coverIndex)
                if (artPath != null) {
                    // The id is derived from the entry id, so entry "abc" gets
                    // "abc_cover_scraped", giving each entry a single scraped-cover id.
                    gameMediaDao.insert(
                        GameMedia(
                            id = "${entry.id}_cover_scraped",
                            romId = entry.id,
                            platformId = platformId,
                            mediaType = MediaType.COVER,
                            uri = artPath,
                            source = MediaSource.SCRAPED,
                            isActive = true,
                            sortOrder = 0,
                        )
                    )
                }
            }
        }

        syncPlatformAndroidLaunchTargetsUseCase.syncIconCovers(platformId, syncData)
        syncPlatformAndroidLaunchTargetsUseCase.cleanupUnavailableSelections(platformId, syncData)

        logDebug("Sync complete: ${syncData.entries.size} Android launch targets for $platformId")
    }

    private fun logDebug(message: String) {
    }

    companion object {
        private const val TAG = "SyncAndroidGamesUseCase"
    }
}
