/*
 * Copies media found in a user-granted document tree into the game media table for one stored
 * external source. syncSource loads the source and its frontend adapter and checks that the tree
 * is readable. It then sends a ROOT source through syncRootSource, which walks platform folders
 * under the media root, and a PLATFORM_OVERRIDE source through syncOverrideSource, which treats
 * the tree itself as one platform's folder. Both paths end in syncPlatform, which indexes the
 * folder, replaces this source's earlier rows, and matches files to each ROM by type. The stored
 * scan state is the shared state: progress text overwrites it during the scan, and syncSource's
 * try block sets the final status.
 */
package com.obnelia.launcher.domain.usecase

import android.content.Context
import android.net.Uri
import androidx.documentfile.provider.DocumentFile
import com.obnelia.launcher.data.dao.GameMediaDao
import com.obnelia.launcher.data.dao.PlatformDao
import com.obnelia.launcher.data.dao.RomDao
import com.obnelia.launcher.data.entities.ExternalMediaSource
import com.obnelia.launcher.data.entities.ExternalScanStatus
import com.obnelia.launcher.data.entities.ExternalSourceType
import com.obnelia.launcher.data.entities.GameMedia
import com.obnelia.launcher.data.entities.MediaSource
import com.obnelia.launcher.data.entities.MediaType
import com.obnelia.launcher.data.entities.Platform
import com.obnelia.launcher.data.externalmedia.ExternalFrontendRegistry
import com.obnelia.launcher.data.externalmedia.ExternalMediaFolderMapping
import com.obnelia.launcher.data.externalmedia.ExternalMediaIndexBuilder
import com.obnelia.launcher.data.externalmedia.ExternalMediaMatcher
import com.obnelia.launcher.data.models.PlatformEmulatorCompatibility
import com.obnelia.launcher.data.repositories.ExternalMediaSourceRepository
import com.obnelia.launcher.data.repository.PlatformJsonRepository
import dagger.hilt.android.qualifiers.ApplicationContext
import java.util.UUID
import java.util.concurrent.CancellationException
import javax.inject.Inject
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.NonCancellable
import kotlinx.coroutines.currentCoroutineContext
import kotlinx.coroutines.ensureActive
import kotlinx.coroutines.withContext

/**
 * Stateless apart from injected dependencies, so repeated calls for the same source id rebuild
 * that source's rows from scratch.
 */
class SyncExternalMediaSourceUseCase @Inject constructor(
    @ApplicationContext private val context: Context,
    private val externalMediaSourceRepository: ExternalMediaSourceRepository,
    private val platformDao: PlatformDao,
    private val romDao: RomDao,
    private val gameMediaDao: GameMediaDao,
    private val platformJsonRepository: PlatformJsonRepository,
    private val frontendRegistry: ExternalFrontendRegistry,
    private val externalMediaIndexBuilder: ExternalMediaIndexBuilder
) {
    /**
     * Expected failures come back as a failed Result instead of a thrown exception. The work runs
     * on the IO dispatcher because DocumentFile and DAO calls block. An unknown source id or an
     * unsupported frontend returns before any scan state is written, so the stored status keeps
     * its previous value.
     */
    suspend fun syncSource(sourceId: String): Result<ExternalMediaSyncResult> = withContext(Dispatchers.IO) {
        val source = externalMediaSourceRepository.getById(sourceId)
            ?: return@withContext Result.failure(IllegalStateException("External source not found"))

        val adapter = frontendRegistry.getById(source.frontendId)
            ?: return@withContext Result.failure(IllegalStateException("Unsupported external frontend"))

        if (!adapter.isSupported) {
            return@withContext Result.failure(IllegalStateException("Frontend not supported"))
        }

        val treeUri = Uri.parse(source.treeUri)
        // fromTreeUri can return null, and canRead is false when the tree grant no longer works.
        // Both cases are recorded as MISSING rather than ERROR.
        val rootFolder = DocumentFile.fromTreeUri(context, treeUri)
        if (rootFolder == null || !rootFolder.canRead()) {
            externalMediaSourceRepository.updateScanState(
                id = source.id,
                lastScanAt = System.currentTimeMillis(),
                status = ExternalScanStatus.MISSING,
                summaryJson = null
            )
            return@withContext Result.failure(IllegalStateException("External folder not accessible"))
        }

        // IN_PROGRESS is written before any folder listing starts. The SUCCESS, MISSING and ERROR
        // writes below replace it.
        externalMediaSourceRepository.updateScanState(
            id = source.id,
            lastScanAt = System.currentTimeMillis(),
            status = ExternalScanStatus.IN_PROGRESS,
            summaryJson = null
        )

        return@withContext try {
            val mapping = adapter.folderMapping
            val enabledTypes = enabledTypesFor(source)
            val platformResults = when (source.type) {
                ExternalSourceType.ROOT -> syncRootSource(source, rootFolder, mapping, enabledTypes)
                ExternalSourceType.PLATFORM_OVERRIDE -> syncOverrideSource(source, rootFolder, mapping, enabledTypes)
            }
            val totalItems = platformResults.sumOf { it.totalItems }
            // The platform count includes platforms that matched nothing. For example, three
            // synced platforms holding 40 items in total give {"platforms":3,"items":40}.
            val summary = """{"platforms":${platformResults.size},"items":$totalItems}"""

            externalMediaSourceRepository.updateScanState(
                id = source.id,
                lastScanAt = System.currentTimeMillis(),
                status = ExternalScanStatus.SUCCESS,
                summaryJson = summary
            )
            Result.success(ExternalMediaSyncResult(source.id, platformResults, totalItems))
        } catch (e: CancellationException) {
            // Rethrown before the generic catch so that coroutine cancellation propagates. The
            // scan state is set to ERROR first so an interrupted scan does not stay IN_PROGRESS.
            withContext(NonCancellable) {
                externalMediaSourceRepository.updateScanState(
                    id = source.id,
                    lastScanAt = System.currentTimeMillis(),
                    status = ExternalScanStatus.ERROR,
                    summaryJson = null
                )
            }
            throw e
        } catch (e: SecurityException) {
            externalMediaSourceRepository.updateScanState(
                id = source.id,
                lastScanAt = System.currentTimeMillis(),
                status = ExternalScanStatus.MISSING,
                summaryJson = null
            )
            Result.failure(e)
        } catch (e: Exception) {
            externalMediaSourceRepository.updateScanState(
                id = source.id,
                lastScanAt = System.currentTimeMillis(),
                status = ExternalScanStatus.ERROR,
                summaryJson = null
            )
            Result.failure(e)
        }
    }

    /**
     * Builds the list of platform folders first, then syncs them one at a time. A missing media
     * root subfolder (matched by name, ignoring case) aborts the whole source with an ERROR
     * status.
     */
    private suspend fun syncRootSource(
        source: ExternalMediaSource,
        rootFolder: DocumentFile,
        mapping: ExternalMediaFolderMapping,
        enabledTypes: Set<MediaType>
    ): List<ExternalPlatformSyncResult> {
        val mediaRoot = findSubfolderByName(rootFolder, mapping.mediaRootFolderName)
            ?: throw IllegalStateException("Media root folder not found")

        val overrides = externalMediaSourceRepository.getPlatformOverrides()
        // Platforms that have their own override source are skipped here, so the root scan and the
        // override scan do not both insert rows for the same platform.
        val overriddenPlatformIds = overrides.mapNotNull { it.platformId }.toSet()

        val knownPlatforms = PlatformEmulatorCompatibility
            .getAllKnownPlatformNamesAndAliases(platformJsonRepository)

        // A folder is kept only if it has a name, its lowercased name is in the known set, the
        // mapped internal name exists in the database, and the platform is not overridden. All
        // other folders are silently dropped.
        val platformFolders = listDirectories(mediaRoot)
            .mapNotNull { folder ->
                val folderKey = folder.name?.lowercase()
                if (folderKey != null && knownPlatforms.contains(folderKey)) {
                    val platformName = mapFolderNameToPlatform(folderKey)
                    val platform = platformDao.getPlatformByInternalName(platformName)
                    if (platform != null && !overriddenPlatformIds.contains(platform.id)) {
                        platform to folder
                    } else null
                } else null
            }

        val totalPlatforms = platformFolders.size.coerceAtLeast(1)
        // Each step reports its position as index + 1 of the total. For example, the second of
        // five folders is reported as (2/5).
        return platformFolders.mapIndexed { index, (platform, platformFolder) ->
            currentCoroutineContext().ensureActive()
            updateScanProgress(source.id, platform.displayName, index + 1, totalPlatforms)
            syncPlatform(source, platform, platformFolder, mapping, enabledTypes)
        }
    }

    /**
     * Here the granted tree is the platform folder itself, with no media root lookup. The source
     * must carry a platformId that exists in the database, or the scan ends as ERROR.
     */
    private suspend fun syncOverrideSource(
        source: ExternalMediaSource,
        platformFolder: DocumentFile,
        mapping: ExternalMediaFolderMapping,
        enabledTypes: Set<MediaType>
    ): List<ExternalPlatformSyncResult> {
        val platformId = source.platformId
            ?: throw IllegalStateException("Platform override missing platformId")
        val platform = platformDao.getPlatformById(platformId)
            ?: throw IllegalStateException("Platform not found")

        // Progress is always reported as (1/1), because an override covers exactly one platform.
        updateScanProgress(source.id, platform.displayName, 1, 1)
        return listOf(syncPlatform(source, platform, platformFolder, mapping, enabledTypes))
    }

    /**
     * Replaces this source's media for one platform and returns per-type counts of inserted rows.
     * The counts are rows, not ROMs: one ROM with three matched screenshots adds 3 to the
     * screenshot count.
     */
    private suspend fun syncPlatform(
        source: ExternalMediaSource,
        platform: Platform,
        platformFolder: DocumentFile,
        mapping: ExternalMediaFolderMapping,
        enabledTypes: Set<MediaType>
    ): ExternalPlatformSyncResult {
        if (enabledTypes.isEmpty()) {
            // This early return happens before the delete below, so the rows from this source's
            // earlier sync stay in place when every type is disabled.
            return ExternalPlatformSyncResult(platform.id, 0, 0, 0, 0, 0)
        }

        val mediaIndex = externalMediaIndexBuilder.buildIndex(platformFolder, mapping, enabledTypes)
        val roms = romDao.getAllRomsForPlatformSync(platform.id)
        // One timestamp is shared by every row inserted in this platform pass.
        val now = System.currentTimeMillis()

        // The (ROM, type) pairs whose active media came from this source's earlier rows.
        val activeExternalKeys = MediaType.values()
            .flatMap { gameMediaDao.getMediaByTypeForPlatform(platform.id, it) }
            .filter { it.externalSourceId == source.id && it.isActive }
            .map { it.romId to it.mediaType }

        // Rows this source inserted earlier for the platform are removed first so a repeat sync
        // does not duplicate them, nor takes them for user-chosen media below. Rows from other
        // sources and user-chosen media are outside this delete.
        gameMediaDao.deleteByExternalSourceIdForPlatform(source.id, platform.id)

        // Read after the delete, so only rows outside this source's earlier inserts are counted as
        // user choices.
        val userMediaKeys = gameMediaDao.getUserMediaKeysForPlatform(platform.id)
            .map { it.romId to it.mediaType }
            .toSet()

        var totalCoversInserted = 0
        var totalScreenshots = 0
        var totalFanart = 0
        var totalLogos = 0
        var totalVideos = 0

        roms.forEach { rom ->
            currentCoroutineContext().ensureActive()
            // The same candidate names are used to match every media type for this ROM.
            val searchNames = ExternalMediaMatcher.buildNamesToTry(rom)

            // External media only becomes active when the user has not chosen media of that type
            if (enabledTypes.contains(MediaType.COVER)) {
                // The cover has its own path instead of going through insertMediaList. With no
                // user cover, every cover of the ROM is deactivated and the new one becomes
                // active. With a user cover, the new row is stored inactive and the user's choice
                // stays active.
                val coverUri = ExternalMediaMatcher.matchSingle(mediaIndex.covers, searchNames)
                if (coverUri != null) {
                    val hasUserOverride = userMediaKeys.contains(rom.id to MediaType.COVER)
                    val shouldPrefer = !hasUserOverride
                    if (shouldPrefer) {
                        gameMediaDao.deactivateAllOfType(rom.id, platform.id, MediaType.COVER)
                    }
                    gameMediaDao.insert(
                        GameMedia(
                            id = UUID.randomUUID().toString(),
                            romId = rom.id,
                            platformId = platform.id,
                            mediaType = MediaType.COVER,
                            uri = coverUri,
                            source = MediaSource.EXTERNAL_FOLDER,
                            externalSourceId = source.id,
                            isActive = shouldPrefer,
                            sortOrder = 0,
                            createdAt = now
                        )
                    )
                    totalCoversInserted++
                }
            }

            if (enabledTypes.contains(MediaType.SCREENSHOT)) {
                // Uses the list form of the matcher. With three matches and no user screenshot,
                // the first is inserted active at sortOrder 0 and the other two inactive at 1 and
                // 2.
                val screenshots = ExternalMediaMatcher.matchList(mediaIndex.screenshots, searchNames)
                val hasUserOverride = userMediaKeys.contains(rom.id to MediaType.SCREENSHOT)
                totalScreenshots += insertMediaList(
                    romId = rom.id,
                    platformId = platform.id,
                    mediaType = MediaType.SCREENSHOT,
                    uris = screenshots,
                    sourceId = source.id,
                    createdAt = now,
                    preferExternal = !hasUserOverride
                )
            }

            if (enabledTypes.contains(MediaType.FANART)) {
                val fanart = ExternalMediaMatcher.matchList(mediaIndex.fanart, searchNames)
                val hasUserOverride = userMediaKeys.contains(rom.id to MediaType.FANART)
                totalFanart += insertMediaList(
                    romId = rom.id,
                    platformId = platform.id,
                    mediaType = MediaType.FANART,
                    uris = fanart,
                    sourceId = source.id,
                    createdAt = now,
                    preferExternal = !hasUserOverride
                )
            }

            if (enabledTypes.contains(MediaType.LOGO)) {
                val logo = ExternalMediaMatcher.matchSingle(mediaIndex.logos, searchNames)
                if (logo != null) {
                    val hasUserOverride = userMediaKeys.contains(rom.id to MediaType.LOGO)
                    // The single logo match is wrapped in a one-item list so it follows the same
                    // activation rules as the list types. It adds exactly 1 to the logo count.
                    totalLogos += insertMediaList(
                        romId = rom.id,
                        platformId = platform.id,
                        mediaType = MediaType.LOGO,
                        uris = listOf(logo),
                        sourceId = source.id,
                        createdAt = now,
                        preferExternal = !hasUserOverride
                    )
                }
            }

            if (enabledTypes.contains(MediaType.VIDEO)) {
                // With no matching videos, insertMediaList returns 0 and leaves the ROM's existing
                // video rows and active state as they were.
                val videos = ExternalMediaMatcher.matchList(mediaIndex.videos, searchNames)
                val hasUserOverride = userMediaKeys.contains(rom.id to MediaType.VIDEO)
                totalVideos += insertMediaList(
                    romId = rom.id,
                    platformId = platform.id,
                    mediaType = MediaType.VIDEO,
                    uris = videos,
                    sourceId = source.id,
                    createdAt = now,
                    preferExternal = !hasUserOverride
                )
            }
        }

        // A type whose active row was deleted above and got no new one gets its best remaining
        // media back, since the earlier sync deactivated it.
        activeExternalKeys.forEach { (romId, mediaType) ->
            if (gameMediaDao.getActiveMedia(romId, platform.id, mediaType) == null) {
                // Falls back to the first row the DAO returns for that ROM and type. If no rows
                // are left, the type stays without active media.
                gameMediaDao.getMediaByType(romId, platform.id, mediaType).firstOrNull()?.let { gameMediaDao.activateMedia(it.id) }
            }
        }

        return ExternalPlatformSyncResult(
            platformId = platform.id,
            coverCount = totalCoversInserted,
            screenshotCount = totalScreenshots,
            fanartCount = totalFanart,
            logoCount = totalLogos,
            videoCount = totalVideos
        )
    }

    /**
     * Inserts the matched URIs in order and returns how many were inserted. Existing media is
     * deactivated only when at least one URI is present and preferExternal is true. In that case
     * only index 0 becomes active; every other row, and every row when preferExternal is false, is
     * stored inactive with sortOrder equal to its index.
     */
    private suspend fun insertMediaList(
        romId: String,
        platformId: String,
        mediaType: MediaType,
        uris: List<String>,
        sourceId: String,
        createdAt: Long,
        preferExternal: Boolean
    ): Int {
        if (uris.isEmpty()) return 0
        if (preferExternal) {
            gameMediaDao.deactivateAllOfType(romId, platformId, mediaType)
        }
        uris.forEachIndexed { index, uri ->
            gameMediaDao.insert(
                GameMedia(
                    id = UUID.randomUUID().toString(),
                    romId = romId,
                    platformId = platformId,
                    mediaType = mediaType,
                    uri = uri,
                    source = MediaSource.EXTERNAL_FOLDER,
                    externalSourceId = sourceId,
                    isActive = preferExternal && index == 0,
                    sortOrder = index,
                    createdAt = createdAt
                )
            )
        }
        return uris.size
    }

    /**
     * Asks the JSON repository first, but only once it is initialized. Otherwise it searches the
     * built-in templates for a name or alias equal to the folder name, ignoring case. It returns
     * the template's lowercased internal name, or the folder name unchanged when nothing matches.
     */
    private fun mapFolderNameToPlatform(folderName: String): String {
        if (platformJsonRepository.isInitialized()) {
            platformJsonRepository.mapFolderNameToPlatform(folderName)?.let { return it }
        }
        val platformsJsonNames = PlatformEmulatorCompatibility.getAllPlatformTemplates(null)
        val matchingTemplate = platformsJsonNames.find { template ->
            template.internalName.equals(folderName, ignoreCase = true) ||
            template.aliases.any { alias -> alias.equals(folderName, ignoreCase = true) }
        }
        return matchingTemplate?.internalName?.lowercase() ?: folderName
    }

    private fun findSubfolderByName(folder: DocumentFile, name: String): DocumentFile? {
        // When several subfolders differ only in case, the first one listed wins.
        return listDirectories(folder).firstOrNull { it.name.equals(name, ignoreCase = true) }
    }

    /**
     * SecurityException is rethrown so that lost access reaches syncSource and is recorded as
     * MISSING. Any other listing failure yields an empty list, so an unreadable folder is treated
     * as having no subfolders.
     */
    private fun listDirectories(folder: DocumentFile): List<DocumentFile> {
        return try {
            folder.listFiles().filter { it.isDirectory }
        } catch (e: SecurityException) {
            throw e
        } catch (_: Exception) {
            emptyList()
        }
    }

    private suspend fun updateScanProgress(
        sourceId: String,
        platformName: String,
        current: Int,
        total: Int
    ) {
        // This plain-text progress line is stored in the summaryJson column while the status is
        // IN_PROGRESS. It is replaced by the JSON summary on success or cleared on failure. An
        // example is "Scanning <displayName> (2/5)".
        val progress = "Scanning $platformName ($current/$total)"
        externalMediaSourceRepository.updateScanState(
            id = sourceId,
            lastScanAt = System.currentTimeMillis(),
            status = ExternalScanStatus.IN_PROGRESS,
            summaryJson = progress
        )
    }

    companion object {
        /**
         * Turns the source's five enable flags into a set of media types. When every flag is off
         * the set is empty, and syncPlatform then returns zero counts without touching stored
         * rows. The function lives in the companion object, so it can be called without an
         * instance of the use case.
         */
        internal fun enabledTypesFor(source: ExternalMediaSource): Set<MediaType> {
            val types = mutableSetOf<MediaType>()
            if (source.enableCovers) types.add(MediaType.COVER)
            if (source.enableScreenshots) types.add(MediaType.SCREENSHOT)
            if (source.enableFanart) types.add(MediaType.FANART)
            if (source.enableLogos) types.add(MediaType.LOGO)
            if (source.enableVideos) types.add(MediaType.VIDEO)
            return types
        }
    }
}
