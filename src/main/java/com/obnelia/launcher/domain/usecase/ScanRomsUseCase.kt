/*
 * Scans a platform's configured ROM folders, turns the files it finds into database entries
 * alongside the platform's Android launch targets, and attaches scraped and user-supplied media to
 * them. invoke loads the platform, resolves the allowed and excluded extensions and, for the
 * windows platform, per-file launch-player overrides. It then runs the scanner, maps each file to
 * a RomEntry and syncs the combined list through the ROM repository. Afterwards it compares the
 * resulting IDs with those stored before the scan to find new ROMs, matches media against indexes
 * built once per scan, and writes the matches in two batches. resolveArtForPlatform is a separate,
 * later pass that only fills in missing covers.
 */
package com.obnelia.launcher.domain.usecase

import android.content.Context
import android.os.SystemClock
import com.obnelia.launcher.data.entities.GameMedia
import com.obnelia.launcher.data.entities.MediaSource
import com.obnelia.launcher.data.entities.MediaType
import com.obnelia.launcher.data.entities.RomEntry
import com.obnelia.launcher.data.entities.RomFolder
import com.obnelia.launcher.data.models.PlatformEmulatorCompatibility
import com.obnelia.launcher.data.repositories.GameMediaRepository
import com.obnelia.launcher.data.repositories.ScrapingRepository
import com.obnelia.launcher.data.repository.PlatformJsonRepository
import com.obnelia.launcher.data.repository.PlatformRepository
import com.obnelia.launcher.data.repository.ObneLiaConfigRepository
import com.obnelia.launcher.data.repository.RomRepository
import com.obnelia.launcher.data.roms.ArcadeShortNameResolver
import com.obnelia.launcher.data.roms.PlatformExtensionResolver
import com.obnelia.launcher.data.roms.RomNameCleaner
import com.obnelia.launcher.data.roms.RomScanner
import com.obnelia.launcher.data.scanning.ScanActivityTracker
import com.obnelia.launcher.diagnostics.AppDiagnostics
import com.obnelia.launcher.utils.PackageUtils
import com.obnelia.launcher.utils.RomFolderDetector
import com.obnelia.launcher.utils.WindowsLaunchPlayerSelector
import dagger.hilt.android.qualifiers.ApplicationContext
import javax.inject.Inject
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.withContext

/**
 * Every dependency is constructor-injected and held in a val, so the use case keeps no mutable
 * state between calls; each invoke builds its own indexes, key sets and media lists.
 */
class ScanRomsUseCase @Inject constructor(
    @ApplicationContext private val context: Context,
    private val platformRepository: PlatformRepository,
    private val romRepository: RomRepository,
    private val romScanner: RomScanner,
    private val arcadeShortNameResolver: ArcadeShortNameResolver,
    private val scrapingRepository: ScrapingRepository,
    private val gameMediaRepository: GameMediaRepository,
    private val platformJsonRepository: PlatformJsonRepository,
    private val obneLiaConfigRepository: ObneLiaConfigRepository,
    private val syncPlatformAndroidLaunchTargetsUseCase: SyncPlatformAndroidLaunchTargetsUseCase,
    private val appDiagnostics: AppDiagnostics,
    private val scanActivityTracker: ScanActivityTracker
) {
    /**
     * Delegates to RomFolderDetector, passing accessors for each folder's path and its subfolder
     * document ID, so overlapping folder entries do not feed the same files to the scanner more
     * than once.
     */
    private fun dedupeFolders(folders: List<RomFolder>): List<RomFolder> =
        RomFolderDetector.deduplicateFolders(
            folders = folders,
            getPath = { folder -> folder.folderPath },
            getSubfolderDocId = { folder -> folder.subfolderDocId }
        )

    /**
     * Runs on the IO dispatcher and returns the scanner's raw file list on success. Android
     * launch-target entries are synced but never appear in the returned list. Any Exception thrown
     * inside the inner try becomes Result.failure.
     */
    suspend operator fun invoke(platformId: String): Result<List<com.obnelia.launcher.data.models.RomFile>> = withContext(Dispatchers.IO) {
        // Called before the outer try, so the finally block's scanFinished pairs with this call on
        // every exit path, including the early returns below.
        scanActivityTracker.scanStarted()
        try {
        // Start of the total timing reported as totalMs in the phase summary.
        val startMs = SystemClock.elapsedRealtime()
        try {
            // A missing platform returns a failure right away. The return still passes through the
            // outer finally, so the tracker is told the scan finished.
            val platform = platformRepository.getPlatformWithDetails(platformId)
                ?: return@withContext Result.failure(Exception("Platform not found"))
            // Logged before any work so a scan that later fails still leaves a start event in the
            // diagnostics.
            appDiagnostics.recordEvent("scan", "Started ROM scan platformId=$platformId internalName=${platform.platform.internalName} folders=${platform.romFolders.size}")

            // Handle case where no folders are configured
            if (platform.romFolders.isEmpty()) {
                // With no folders there is nothing to scan, but the platform's Android launch
                // targets are still built and synced. The entry list handed to syncPlatformRoms
                // therefore holds only those targets.
                val androidTargetSyncData = syncPlatformAndroidLaunchTargetsUseCase.buildSyncData(
                    platformId = platformId,
                    platformInternalName = platform.platform.internalName,
                    mode = androidLaunchTargetMode(platform.platform)
                )
                romRepository.syncPlatformRoms(platformId, androidTargetSyncData.entries)
                // In this path icon covers are synced before stale selections are cleaned up. The
                // full scan path below does the cleanup first and syncs icon covers only after
                // media matching.
                syncPlatformAndroidLaunchTargetsUseCase.syncIconCovers(platformId, androidTargetSyncData)
                syncPlatformAndroidLaunchTargetsUseCase.cleanupUnavailableSelections(platformId, androidTargetSyncData)
                // roms=0 is fixed here because no file was scanned; only the launch-target count
                // varies.
                appDiagnostics.recordEvent("scan", "Completed ROM scan platformId=$platformId roms=0 androidTargets=${androidTargetSyncData.entries.size}")
                return@withContext Result.success(emptyList())
            }

            // Used as the key for extension lists, excluded patterns, media indexes and all of the
            // windows and pico8 checks below.
            val platformInternalName = platform.platform.internalName
            val placeholders = platformJsonRepository.getSupportedExtensions(platformInternalName)
            // Splits the user's comma-separated list, trims, lowercases and drops blanks. For
            // example "ZIP, 7z,," gives {"zip", "7z"}. A null field gives an empty set.
            val customExts = platform.platform.customExtensions
                ?.split(",")
                ?.map { it.trim().lowercase() }
                ?.filter { it.isNotEmpty() }
                ?.toSet()
                ?: emptySet()

            // The known-extension and legacy lists are passed as lambdas, so the resolver only
            // evaluates them if it needs them.
            val extensions = PlatformExtensionResolver.resolve(
                jsonExtensions = placeholders,
                customExtensions = customExts,
                isCustomPlatform = platform.platform.isCustom,
                allKnownExtensions = { platformJsonRepository.allKnownExtensions },
                legacyExtensions = {
                    PlatformEmulatorCompatibility.getPlatformByInternalName(platformInternalName)?.supportedExtensions.orEmpty()
                }
            )
            // The same customExtensions field is also parsed here as userIncluded, letting the
            // resolver weigh the user's exclusions against the user's inclusions.
            val excludedExtensions = PlatformExtensionResolver.effectiveExcludedExtensions(
                userExcluded = PlatformExtensionResolver.parseExtensionCsv(platform.platform.excludedExtensions),
                userIncluded = PlatformExtensionResolver.parseExtensionCsv(platform.platform.customExtensions)
            )

            val scanRomFolders = dedupeFolders(platform.romFolders)

            // Per-platform file-name patterns that the scanner skips, alongside
            // excludedExtensions.
            val excludedFilePatterns = obneLiaConfigRepository.getExcludedFilePatterns(platformInternalName)
            val windowsLaunchRules = obneLiaConfigRepository.getWindowsLaunchRules()
            // The three windows-only values are computed once per scan and reused for every
            // scanned file. For any other platform they stay empty or null and are never read.
            val windowsInstalledPackages = if (platformInternalName.equals("windows", ignoreCase = true)) {
                PackageUtils.getInstalledPackageNames(context)
            } else {
                emptySet()
            }
            val windowsPlayers = if (platformInternalName.equals("windows", ignoreCase = true)) {
                platformJsonRepository.getPlayersForPlatform("windows")
            } else {
                emptyList()
            }
            // The platform-wide default player, chosen from the primary emulator, the windows
            // players and the installed packages. Each file's override below is picked relative to
            // this default.
            val platformDefaultWindowsPlayerUniqueId = if (platformInternalName.equals("windows", ignoreCase = true)) {
                WindowsLaunchPlayerSelector.findDefaultPlayerUniqueId(
                    primaryEmulator = platform.primaryEmulator,
                    platformPlayers = windowsPlayers,
                    installedPackages = windowsInstalledPackages
                )
            } else {
                null
            }

            // Scan for ROMs
            val scanStartMs = SystemClock.elapsedRealtime()
            // Scans the deduplicated folders with the resolved filters. The subfolder flag comes
            // from the platform settings.
            val foundRoms = romScanner.scan(
                platformId = platformId,
                folders = scanRomFolders,
                extensions = extensions,
                excludedFilePatterns = excludedFilePatterns,
                excludedExtensions = excludedExtensions,
                includeSubfolders = platform.platform.includeSubfolders
            )
            // Time spent enumerating files, reported as enumerateMs.
            val enumerateMs = SystemClock.elapsedRealtime() - scanStartMs
            android.util.Log.d("ScanRomsUseCase", "Found ${foundRoms.size} ROMs total")

            // Get existing ROM IDs for this platform
            val existingRomIds = romRepository.getRomIdsForPlatform(platformId).toSet()
            android.util.Log.d("ScanRomsUseCase", "Found ${existingRomIds.size} existing ROMs")

            // Each scanned file becomes a RomEntry. The cleaned name is passed to the arcade
            // resolver, which may replace it with a different display name, while fileName keeps
            // the raw name.
            val foundRomEntries = foundRoms.map { scanned ->
                val formalName = RomNameCleaner.cleanRomName(scanned.displayName)
                val displayName = arcadeShortNameResolver.resolveDisplayName(
                    platformInternalName = platformInternalName,
                    romFileName = scanned.displayName,
                    cleanedDisplayName = formalName
                )

                RomEntry(
                    id = "${platformId}-${scanned.id}",
                    platformId = platformId,
                    uri = scanned.uri,
                    fileName = scanned.displayName,
                    displayName = displayName,
                    sizeBytes = scanned.sizeBytes,
                    lastModified = scanned.lastModified,
                    crc32 = scanned.crc32,
                    customPlayerUniqueId = if (platformInternalName.equals("windows", ignoreCase = true)) {
                        // Only windows entries get a per-file player pick from the launch rules,
                        // and the platform default is passed in for reference. All other platforms
                        // store null.
                        WindowsLaunchPlayerSelector.pickOverridePlayer(
                            fileName = scanned.displayName,
                            rules = windowsLaunchRules,
                            platformPlayers = windowsPlayers,
                            installedPackages = windowsInstalledPackages,
                            defaultPlayerUniqueId = platformDefaultWindowsPlayerUniqueId
                        )
                    } else {
                        null
                    }
                )
            }
            // Built after the file entries so both lists can be synced in one call.
            val androidTargetSyncData = syncPlatformAndroidLaunchTargetsUseCase.buildSyncData(
                platformId = platformId,
                platformInternalName = platformInternalName,
                mode = androidLaunchTargetMode(platform.platform)
            )
            // The merged list drives both persistence and media matching, so launch-target entries
            // are also checked for media below.
            val romEntries = foundRomEntries + androidTargetSyncData.entries

            val persistStartMs = SystemClock.elapsedRealtime()
            // The result reports which IDs were recovered. Those are excluded from the new set
            // below.
            val syncResult = romRepository.syncPlatformRoms(platformId, romEntries)

            // Remove any persisted selections that no longer correspond to current Android launch targets.
            syncPlatformAndroidLaunchTargetsUseCase.cleanupUnavailableSelections(
                platformId = platformId,
                syncData = androidTargetSyncData
            )

            // Link multi-disc child files
            romRepository.linkMultiDiscChildFiles(platformId, context.contentResolver)
            // persistMs covers the sync, the selection cleanup and the multi-disc linking.
            val persistMs = SystemClock.elapsedRealtime() - persistStartMs
            val mediaStartMs = SystemClock.elapsedRealtime()

            val recoveredRomIds = syncResult.recoveredRomIds

            // Identify truly new ROMs (not in DB, not recovered)
            val newRomIds = (romEntries.map { it.id }.toSet() - existingRomIds) - recoveredRomIds.toSet()

            // Discover scraped media using pre-built indexes
            val indexStartMs = SystemClock.elapsedRealtime()
            // Built once per scan and shared by every ROM in the loop, instead of being searched
            // per ROM.
            val mediaIndex = scrapingRepository.buildMediaIndex(platformInternalName)
            // The cover index is only built when there is at least one new ROM that might need art.
            val coverIndex = if (newRomIds.isNotEmpty()) {
                scrapingRepository.buildCoverIndex(platformInternalName)
            } else {
                null
            }
            // indexMs covers building both indexes.
            val indexMs = SystemClock.elapsedRealtime() - indexStartMs
            android.util.Log.d("ScanRomsUseCase", "Media discovery: ${newRomIds.size} new ROMs, media index has ${mediaIndex.screenshots.size} screenshots, ${mediaIndex.fanart.size} fanart, ${mediaIndex.videos.size} videos")

            // Bulk-load existing media keys to avoid per-ROM DB queries
            val existingMediaKeys = scrapingRepository.getExistingMediaKeys(platformId)
                .map { it.romId to it.mediaType }.toSet()
            val existingUserMediaKeys = scrapingRepository.getUserMediaKeys(platformId)
                .map { it.romId to it.mediaType }.toSet()

            // Accumulate discovered media for batch insertion using pre-built indexes
            val discoveredMedia = mutableListOf<GameMedia>()
            // Scraped and user-file media are kept in separate lists because each goes to a
            // different batch insert.
            val discoveredUserMedia = mutableListOf<GameMedia>()
            val matchStartMs = SystemClock.elapsedRealtime()

            // Matching uses the file name without its last extension. For example "Sonic
            // (USA).zip" gives "Sonic (USA)", "game.p8.png" gives "game.p8", and a name with no
            // dot stays unchanged.
            romEntries.forEach { rom ->
                val romFileName = rom.fileName.substringBeforeLast(".")
                val isNewRom = rom.id in newRomIds
                // Computed before the Pico-8 seeding step, so a cover seeded in this pass does not
                // appear here.
                val hasExistingUserCover = (rom.id to MediaType.COVER) in existingUserMediaKeys

                // Cover is handled separately from other types
                if (isNewRom && coverIndex != null) {
                    val coverPath = scrapingRepository.findCoverArt(platformInternalName, romFileName, coverIndex)
                    if (coverPath != null) {
                        scrapingRepository.updateRomCoverArt(rom.id, platformId, coverPath)
                    }
                }

                // Screenshots: skipped for existing ROMs that already have one
                if (!isNewRom && (rom.id to MediaType.SCREENSHOT) in existingMediaKeys) {
                    // Skip - already have screenshot
                } else {
                    // Reached when the ROM is new or has no scraped screenshot yet. The first
                    // match becomes active, and sortOrder follows the index order.
                    scrapingRepository.findScreenshots(romFileName, mediaIndex).forEachIndexed { index, path ->
                        discoveredMedia.add(
                            GameMedia(
                                id = java.util.UUID.randomUUID().toString(),
                                romId = rom.id,
                                platformId = platformId,
                                mediaType = MediaType.SCREENSHOT,
                                uri = path,
                                source = MediaSource.SCRAPED,
                                isActive = index == 0,
                                sortOrder = index
                            )
                        )
                    }
                }

                // Same rule as screenshots: new ROMs always get a lookup, and existing ones only
                // when they lack scraped fanart.
                if (isNewRom || (rom.id to MediaType.FANART) !in existingMediaKeys) {
                    scrapingRepository.findFanart(romFileName, mediaIndex).forEachIndexed { index, path ->
                        discoveredMedia.add(
                            GameMedia(
                                id = java.util.UUID.randomUUID().toString(),
                                romId = rom.id,
                                platformId = platformId,
                                mediaType = MediaType.FANART,
                                uri = path,
                                source = MediaSource.SCRAPED,
                                isActive = index == 0,
                                sortOrder = index
                            )
                        )
                    }
                }

                // A logo lookup returns at most one path, so the match is always active with
                // sortOrder 0.
                if (isNewRom || (rom.id to MediaType.LOGO) !in existingMediaKeys) {
                    scrapingRepository.findLogo(romFileName, mediaIndex)?.let { path ->
                        discoveredMedia.add(
                            GameMedia(
                                id = java.util.UUID.randomUUID().toString(),
                                romId = rom.id,
                                platformId = platformId,
                                mediaType = MediaType.LOGO,
                                uri = path,
                                source = MediaSource.SCRAPED,
                                isActive = true,
                                sortOrder = 0
                            )
                        )
                    }
                }

                // Videos follow the screenshot pattern: the first match is active and the rest are
                // ordered by index.
                if (isNewRom || (rom.id to MediaType.VIDEO) !in existingMediaKeys) {
                    scrapingRepository.findVideos(romFileName, mediaIndex).forEachIndexed { index, path ->
                        discoveredMedia.add(
                            GameMedia(
                                id = java.util.UUID.randomUUID().toString(),
                                romId = rom.id,
                                platformId = platformId,
                                mediaType = MediaType.VIDEO,
                                uri = path,
                                source = MediaSource.SCRAPED,
                                isActive = index == 0,
                                sortOrder = index
                            )
                        )
                    }
                }

                // For new pico8 PNG cartridges without a user cover, the cartridge file itself is
                // saved as the cover. It returns true only when that save succeeded.
                val seededPico8PngCover = seedPico8PngCoverIfNeeded(
                    platformInternalName = platformInternalName,
                    rom = rom,
                    isNewRom = isNewRom,
                    hasExistingUserCover = hasExistingUserCover
                )

                // A successful seed or an existing user cover skips the gallery cover lookup. This
                // stops the same pass from adding a second cover next to the seeded one, and a
                // failed seed falls back to the gallery cover.
                if (!seededPico8PngCover && !hasExistingUserCover) {
                    scrapingRepository.findUserCover(romFileName, mediaIndex)?.let { path ->
                        discoveredUserMedia.add(
                            GameMedia(
                                id = java.util.UUID.randomUUID().toString(),
                                romId = rom.id,
                                platformId = platformId,
                                mediaType = MediaType.COVER,
                                uri = path,
                                source = MediaSource.USER_FILE,
                                isActive = true,
                                sortOrder = 0,
                                providerName = "Gallery",
                                createdAt = System.currentTimeMillis()
                            )
                        )
                    }
                }

                // User-file media ignores whether the ROM is new. Each type is looked up whenever
                // no user-file entry of that type exists for the ROM.
                if ((rom.id to MediaType.SCREENSHOT) !in existingUserMediaKeys) {
                    scrapingRepository.findUserScreenshots(romFileName, mediaIndex).forEachIndexed { index, path ->
                        discoveredUserMedia.add(
                            GameMedia(
                                id = java.util.UUID.randomUUID().toString(),
                                romId = rom.id,
                                platformId = platformId,
                                mediaType = MediaType.SCREENSHOT,
                                uri = path,
                                source = MediaSource.USER_FILE,
                                isActive = index == 0,
                                sortOrder = index,
                                providerName = "Gallery",
                                createdAt = System.currentTimeMillis()
                            )
                        )
                    }
                }

                // User fanart follows the same pattern: the first match is active and sortOrder is
                // the index.
                if ((rom.id to MediaType.FANART) !in existingUserMediaKeys) {
                    scrapingRepository.findUserFanart(romFileName, mediaIndex).forEachIndexed { index, path ->
                        discoveredUserMedia.add(
                            GameMedia(
                                id = java.util.UUID.randomUUID().toString(),
                                romId = rom.id,
                                platformId = platformId,
                                mediaType = MediaType.FANART,
                                uri = path,
                                source = MediaSource.USER_FILE,
                                isActive = index == 0,
                                sortOrder = index,
                                providerName = "Gallery",
                                createdAt = System.currentTimeMillis()
                            )
                        )
                    }
                }

                // User videos follow the same pattern, with createdAt taken per item at build
                // time.
                if ((rom.id to MediaType.VIDEO) !in existingUserMediaKeys) {
                    scrapingRepository.findUserVideos(romFileName, mediaIndex).forEachIndexed { index, path ->
                        discoveredUserMedia.add(
                            GameMedia(
                                id = java.util.UUID.randomUUID().toString(),
                                romId = rom.id,
                                platformId = platformId,
                                mediaType = MediaType.VIDEO,
                                uri = path,
                                source = MediaSource.USER_FILE,
                                isActive = index == 0,
                                sortOrder = index,
                                providerName = "Gallery",
                                createdAt = System.currentTimeMillis()
                            )
                        )
                    }
                }

                // A single optional user logo is added as active with sortOrder 0.
                if ((rom.id to MediaType.LOGO) !in existingUserMediaKeys) {
                    scrapingRepository.findUserLogo(romFileName, mediaIndex)?.let { path ->
                        discoveredUserMedia.add(
                            GameMedia(
                                id = java.util.UUID.randomUUID().toString(),
                                romId = rom.id,
                                platformId = platformId,
                                mediaType = MediaType.LOGO,
                                uri = path,
                                source = MediaSource.USER_FILE,
                                isActive = true,
                                sortOrder = 0,
                                providerName = "Gallery",
                                createdAt = System.currentTimeMillis()
                            )
                        )
                    }
                }
            }
            // matchMs covers only the per-ROM matching loop, not the batch inserts.
            val matchMs = SystemClock.elapsedRealtime() - matchStartMs

            // Batch insert all discovered media
            if (discoveredMedia.isNotEmpty()) {
                // Empty lists are skipped, so no insert call is made when nothing was found.
                scrapingRepository.batchInsertDiscoveredMedia(discoveredMedia)
            }
            if (discoveredUserMedia.isNotEmpty()) {
                scrapingRepository.batchInsertDiscoveredUserMedia(discoveredUserMedia)
            }

            // Runs after the media batches, and still inside the mediaMs timing, so icon-cover
            // syncing for launch targets comes after file-based media is written.
            syncPlatformAndroidLaunchTargetsUseCase.syncIconCovers(
                platformId = platformId,
                syncData = androidTargetSyncData
            )
            val mediaMs = SystemClock.elapsedRealtime() - mediaStartMs
            val totalMs = SystemClock.elapsedRealtime() - startMs
            // Combined timing line. mediaMs spans from after persistence through the icon-cover
            // sync and includes indexMs and matchMs.
            val phases = "phases platformId=$platformId roms=${foundRoms.size} enumerateMs=$enumerateMs persistMs=$persistMs mediaMs=$mediaMs (indexMs=$indexMs matchMs=$matchMs) totalMs=$totalMs"
            android.util.Log.i("ScanPerf", phases)
            // roms counts scanned files only, while entries also counts launch targets, so entries
            // can be greater than roms.
            appDiagnostics.recordEvent("scan", "Completed ROM scan platformId=$platformId roms=${foundRoms.size} entries=${romEntries.size} new=${newRomIds.size} discoveredMedia=${discoveredMedia.size} discoveredUserMedia=${discoveredUserMedia.size}")
            // Also persist the phase summary in the diagnostics
            appDiagnostics.recordEvent("scan", phases)
            // Returns the scanner output, not romEntries, so callers never see the launch-target
            // entries.
            return@withContext Result.success(foundRoms)
        } catch (e: Exception) {
            // Errors from any step after scanStarted end up here. The outer finally still calls
            // scanFinished.
            android.util.Log.e("ScanRomsUseCase", "Failed to scan ROMs for platform $platformId", e)
            appDiagnostics.recordError("scan", "Failed ROM scan platformId=$platformId", e)
            Result.failure(e)
        }
        } finally {
            scanActivityTracker.scanFinished()
        }
    }

    /**
     * Post-scan art pass: each ROM of the platform that has no cover yet gets the matching cover
     * from the assets folder's cover index, if there is one.
     */
    suspend fun resolveArtForPlatform(platformId: String) = withContext(Dispatchers.IO) {
        // A missing platform simply ends the pass with no error or result.
        val platform = platformRepository.getPlatformWithDetails(platformId) ?: return@withContext
        val platformInternalName = platform.platform.internalName
        // A ROM counts as covered if it has a COVER key from either scraped or user-file media.
        val covered = (scrapingRepository.getExistingMediaKeys(platformId) + scrapingRepository.getUserMediaKeys(platformId))
            .filter { it.mediaType == MediaType.COVER }
            .map { it.romId }
            .toSet()
        // first() takes the current snapshot of the ROM flow instead of collecting updates.
        val roms = romRepository.getRomsForPlatform(platformId).first().filter { it.id !in covered }
        // Returning here avoids building the cover index when every ROM already has a cover.
        if (roms.isEmpty()) return@withContext
        val coverIndex = scrapingRepository.buildCoverIndex(platformInternalName)
        // Each uncovered ROM is matched by its file name without the last extension, and a found
        // cover is written right away.
        roms.forEach { rom ->
            scrapingRepository.findCoverArt(platformInternalName, rom.fileName.substringBeforeLast("."), coverIndex)
                ?.let { coverPath -> scrapingRepository.updateRomCoverArt(rom.id, platformId, coverPath) }
        }
    }

    /**
     * Native Android platforms use the AndroidPlatform mode and all others use Manual. Both invoke
     * paths call this so the same mode is used either way.
     */
    private fun androidLaunchTargetMode(platform: com.obnelia.launcher.data.entities.Platform): PlatformAndroidLaunchTargetMode =
        if (platform.isNativeAndroid) {
            PlatformAndroidLaunchTargetMode.AndroidPlatform
        } else {
            PlatformAndroidLaunchTargetMode.Manual
        }
    /**
     * The ROM's own file URI is used as the cover source, which is why only PNG files qualify. On
     * failure it logs a warning and returns false, letting the caller fall back to a gallery
     * cover.
     */
    private suspend fun seedPico8PngCoverIfNeeded(
        platformInternalName: String,
        rom: RomEntry,
        isNewRom: Boolean,
        hasExistingUserCover: Boolean
    ): Boolean {
        if (!shouldSeedPico8PngCover(
                platformInternalName = platformInternalName,
                fileName = rom.fileName,
                isNewRom = isNewRom,
                hasExistingUserCover = hasExistingUserCover
            )
        ) {
            return false
        }

        return gameMediaRepository.saveMediaFromUri(
            sourceUri = android.net.Uri.parse(rom.uri),
            platformId = rom.platformId,
            romId = rom.id,
            mediaType = MediaType.COVER
        ).onFailure { throwable ->
            android.util.Log.w(
                "ScanRomsUseCase",
                "Failed seeding initial Pico-8 PNG cover for romId=${rom.id}",
                throwable
            )
        }.isSuccess
    }

    companion object {
        /**
         * Internal and free of side effects, so the rule can be checked without a repository. For
         * example, a new ROM "game.p8.png" on "PICO8" with no user cover gives true, while
         * "cart.p8" or a name with no dot gives false.
         */
        internal fun shouldSeedPico8PngCover(
            platformInternalName: String,
            fileName: String,
            isNewRom: Boolean,
            hasExistingUserCover: Boolean
        ): Boolean {
            // Existing ROMs and ROMs that already have a user cover are never seeded again.
            if (!isNewRom || hasExistingUserCover) return false
            if (!platformInternalName.equals("pico8", ignoreCase = true)) return false

            // The extension is whatever follows the last dot, compared without regard to case. The
            // "" default means a name with no dot never matches.
            return fileName.substringAfterLast('.', "").equals("png", ignoreCase = true)
        }
    }
}
