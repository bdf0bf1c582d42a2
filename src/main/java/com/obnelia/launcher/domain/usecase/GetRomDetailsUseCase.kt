package com.obnelia.launcher.domain.usecase

import android.content.Context
import android.net.Uri
import android.util.Log
import com.obnelia.launcher.data.dao.GameMediaDao
import com.obnelia.launcher.data.models.DisplayPreference
import com.obnelia.launcher.data.models.RomDetail
import com.obnelia.launcher.data.repository.PlatformRepository
import com.obnelia.launcher.data.repository.RomRepository
import com.obnelia.launcher.data.roms.CueFileReader
import com.obnelia.launcher.data.roms.CueParser
import com.obnelia.launcher.data.roms.M3uFileReader
import com.obnelia.launcher.data.roms.M3uParser
import dagger.hilt.android.qualifiers.ApplicationContext
import javax.inject.Inject
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * Use case for getting ROM detail information.
 *
 * Fetches ROM, platform, and media data from repositories and combines
 * them into a RomDetail domain model.
 *
 * Cover and logo URIs get a "?ts=" query parameter for cache busting.
 */
class GetRomDetailsUseCase @Inject constructor(
    private val romRepository: RomRepository,
    private val platformRepository: PlatformRepository,
    private val gameMediaDao: GameMediaDao,
    @ApplicationContext private val context: Context,
) {
    /**
     * Runs on the IO dispatcher because it does database queries and content-resolver reads. Only
     * a missing ROM returns a failure directly.
     */
    suspend operator fun invoke(romId: String, platformId: String): Result<RomDetail> = withContext(Dispatchers.IO) {
        try {
            // Fetch ROM data
            val rom = romRepository.getRomById(romId, platformId)
                ?: return@withContext Result.failure(IllegalArgumentException("ROM not found"))

            // Fetch platform data
            val platform = platformRepository.getPlatformById(platformId)
            // A missing platform does not fail the call: the name falls back to "Unknown" and the
            // internal name to the raw platformId.
            val platformName = platform?.displayName ?: "Unknown"
            val platformInternalName = platform?.internalName ?: platformId
            val platformAspectRatio = platform?.aspectRatio
            val displayName = rom.displayName

            // Fetch media data
            val allCovers = gameMediaDao.getAllCovers(romId, platformId)
            
            // Add timestamp to cover URIs for cache busting
            val coversWithTimestamp = allCovers.map { cover ->
                cover.copy(uri = "${cover.uri}?ts=${cover.createdAt}")
            }
            
            Log.d("GetRomDetailsUseCase", "ROM $romId covers: count=${coversWithTimestamp.size}")
            coversWithTimestamp.forEach { cover ->
                Log.d("GetRomDetailsUseCase", "  - ${cover.source}: ${cover.uri.takeLast(50)} (active=${cover.isActive})")
            }
            
            val activeCover = gameMediaDao.getEffectiveCoverUri(romId, platformId)
            
            // Look up createdAt in allCovers, not coversWithTimestamp, because those URIs already
            // end in "?ts=" and would never equal the raw URI. If nothing matches, the current
            // time is used, so the URL changes on every call.
            val cover = activeCover?.let { uri ->
                // Find the media item by URI to get its createdAt
                val mediaItem = allCovers.find { it.uri == uri }
                "$uri?ts=${mediaItem?.createdAt ?: System.currentTimeMillis()}"
            }
            // First get the effective/active logo
            val activeLogo = gameMediaDao.getEffectiveLogoUri(romId, platformId)
            
            // Get all logo URIs (for carousel), with timestamps for cache busting
            val allLogos = gameMediaDao.getAllLogos(romId, platformId)
            
            // Add timestamp for cache busting
            val logo = activeLogo?.let { uri ->
                val mediaItem = allLogos.find { it.uri == uri }
                "$uri?ts=${mediaItem?.createdAt ?: System.currentTimeMillis()}"
            }
            
            // Carousel entries use createdAt, so their URLs stay stable until the media item is
            // replaced; the active logo above uses the same createdAt when it matches an entry.
            val allLogosWithTimestamp = allLogos.map { "${it.uri}?ts=${it.createdAt}" }

            // Read memberRomPaths from M3U or CUE playlists.
            val memberRomPaths = when {
                // Playlist type is decided by file name only; any other file yields an empty
                // member list.
                M3uParser.isM3uFile(rom.fileName) -> M3uFileReader.readM3uReferences(context.contentResolver, Uri.parse(rom.uri), rom.sizeBytes)
                CueParser.isCueFile(rom.fileName) -> CueFileReader.readCueReferences(context.contentResolver, Uri.parse(rom.uri), rom.sizeBytes)
                else -> emptyList()
            }

            // The edit name prefers customName, while the active name is always the plain
            // displayName.
            val romDetail = RomDetail(
                id = rom.id,
                platformId = rom.platformId,
                platformName = platformName,
                platformInternalName = platformInternalName,
                aspectRatio = platformAspectRatio,
                romUri = rom.uri,
                romFileName = rom.fileName,
                romFileSize = rom.sizeBytes,
                romCrc32 = rom.crc32,
                displayName = rom.displayName,
                customName = rom.customName,
                scrapedTitle = rom.scrapedTitle,
                scrapedGenre = rom.scrapedGenre,
                scrapedReleaseDate = rom.scrapedReleaseDate,
                scrapedPublisher = rom.scrapedPublisher,
                scrapedDeveloper = rom.scrapedDeveloper,
                scrapedDescription = rom.scrapedDescription,
                effectiveCoverUri = cover,
                allCovers = coversWithTimestamp,
                logoUri = logo,
                allLogos = allLogosWithTimestamp,
                discFiles = memberRomPaths,
                defaultTitle = displayName,
                effectiveTitle = rom.customName ?: displayName,
                customPlayerUniqueId = rom.customPlayerUniqueId,
                backgroundMusicUri = rom.backgroundMusicUri,
                isFavorite = rom.isFavorite,
                displayPreference = DisplayPreference.fromDbValue(rom.displayPreference),
            )

            Result.success(romDetail)
        } catch (e: Exception) {
            // Any exception, including one from reading a playlist, is returned as a failure
            // instead of propagating.
            Result.failure(e)
        }
    }
}
