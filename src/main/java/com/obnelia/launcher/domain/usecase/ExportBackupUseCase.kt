/*
 * Writes the launcher's configuration and library state into one timestamped JSON backup file in
 * the assets folder. The invoke method resolves the folder, creates the file through
 * BackupStorage, and reads platforms, emulators, players, Android app overrides, collections,
 * memberships and ROM metadata from the database. Each record is mapped to a backup type that
 * refers to its platform by lowercased internal name instead of by database id. Preference
 * snapshots and device-specific paths are added, and the whole BackupFile is serialized with Gson.
 * Older backups are then pruned. A missing folder, a file that can't be created or a stream that
 * won't open returns an Error result instead of a Success.
 */
package com.obnelia.launcher.domain.usecase

import android.content.Context
import com.obnelia.launcher.data.PlatformDatabase
import com.obnelia.launcher.data.backup.BackupAndroidAppOverride
import com.obnelia.launcher.data.backup.BackupCollection
import com.obnelia.launcher.data.backup.BackupCollectionMembership
import com.obnelia.launcher.data.backup.BackupFile
import com.obnelia.launcher.data.backup.BackupFileInfo
import com.obnelia.launcher.data.backup.BackupJson
import com.obnelia.launcher.data.backup.BackupMeta
import com.obnelia.launcher.data.backup.BackupNonPortableHints
import com.obnelia.launcher.data.backup.BackupPlatform
import com.obnelia.launcher.data.backup.BackupPlatformEmulator
import com.obnelia.launcher.data.backup.BackupPreferences
import com.obnelia.launcher.data.backup.BackupRomMetadata
import com.obnelia.launcher.data.backup.BackupSettings
import com.obnelia.launcher.data.backup.BackupStorage
import com.obnelia.launcher.data.backup.BackupUserPlayer
import com.obnelia.launcher.data.backup.PreferencesSnapshot
import com.obnelia.launcher.data.dao.RomDao
import com.obnelia.launcher.data.repositories.RomRootsRepository
import com.obnelia.launcher.data.repositories.ScrapingSettingsRepository
import dagger.hilt.android.qualifiers.ApplicationContext
import java.io.OutputStreamWriter
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import javax.inject.Inject
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * The use case is built by Hilt injection; the application context is used only to take preference
 * snapshots.
 */
class ExportBackupUseCase @Inject constructor(
    @ApplicationContext private val context: Context,
    private val database: PlatformDatabase,
    private val romRootsRepository: RomRootsRepository,
    private val scrapingSettingsRepository: ScrapingSettingsRepository,
    private val backupStorage: BackupStorage
) {

    /**
     * An explicit assetsBasePath takes precedence over the stored setting, and
     * includeScrapedMetadata = false blanks every scraped field in the ROM records. All work runs
     * on Dispatchers.IO because the DAO calls and stream writes here are blocking.
     */
    suspend operator fun invoke(
        assetsBasePath: String?,
        includeScrapedMetadata: Boolean = true
    ): ExportBackupResult = withContext(Dispatchers.IO) {
        // The repository is consulted only when the argument is null, so passing "" or "  " does
        // not fall back to the stored path. It is turned into null by takeIf and ends in the "not
        // configured" error.
        val basePath = (assetsBasePath ?: scrapingSettingsRepository.getAssetsBasePath())?.takeIf { it.isNotBlank() }
            ?: return@withContext ExportBackupResult.Error("Assets folder not configured")

        val fileName = buildFileName()
        // The file is created before any data is read, so its name is fixed by the time this line
        // finishes.
        val backupUri = backupStorage.createBackupFile(basePath, fileName)
            ?: return@withContext ExportBackupResult.Error("Unable to create backup file")

        val platformDao = database.platformDao()
        val emulatorDao = database.platformEmulatorDao()
        val userPlayerDao = database.userPlayerDao()
        val androidOverrideDao = database.androidAppOverrideDao()
        val romDao = database.romDao()
        val collectionDao = database.userCollectionDao()

        val platforms = platformDao.getAllPlatformsList()
        // This id-to-key map translates every foreign platformId below into a portable key, so
        // that a rule such as platform "SNES" is exported as "snes". Records whose platformId is
        // absent from the map are dropped.
        val platformIdToInternal = platforms.associate { it.id to it.internalName.lowercase(Locale.ROOT) }

        // internalName is copied with its original case, while the child records built below use
        // the lowercased form as their platformKey.
        val backupPlatforms = platforms.map { platform ->
            BackupPlatform(
                internalName = platform.internalName,
                displayName = platform.displayName,
                colorHex = platform.colorHex,
                iconIdentifier = platform.iconIdentifier,
                order = platform.order,
                aspectRatio = platform.aspectRatio,
                isNativeAndroid = platform.isNativeAndroid,
                isVisible = platform.isVisible,
                includeSubfolders = platform.includeSubfolders,
                isCustom = platform.isCustom,
                customExtensions = platform.customExtensions,
                excludedExtensions = platform.excludedExtensions,
                screenScraperSystemId = platform.screenScraperSystemId
            )
        }

        // One DAO query is issued per platform, so export cost grows with the platform count.
        val platformEmulators = platforms.flatMap { platform ->
            val platformInternal = platform.internalName.lowercase(Locale.ROOT)
            emulatorDao.getEmulatorsForPlatformList(platform.id).map { emulator ->
                BackupPlatformEmulator(
                    platformKey = platformInternal,
                    emulatorPackage = emulator.emulatorPackage,
                    coreName = emulator.coreName,
                    playerUniqueId = emulator.playerUniqueId,
                    isPrimary = emulator.isPrimary
                )
            }
        }

        // Players are gathered per platform the same way as emulators, with the same lowercased
        // key.
        val userPlayers = platforms.flatMap { platform ->
            val platformInternal = platform.internalName.lowercase(Locale.ROOT)
            userPlayerDao.getPlayersByPlatformId(platform.id).map { player ->
                BackupUserPlayer(
                    platformKey = platformInternal,
                    uniqueId = player.uniqueId,
                    name = player.name,
                    emulatorPackage = player.emulatorPackage,
                    amStartArguments = player.amStartArguments,
                    acceptedFilenameRegex = player.acceptedFilenameRegex
                )
            }
        }

        // An override that points at a platform missing from platformIdToInternal is skipped
        // rather than exported with a dangling key.
        val androidOverrides = androidOverrideDao.getAllOverridesList().mapNotNull { override ->
            val platformInternal = platformIdToInternal[override.platformId] ?: return@mapNotNull null
            BackupAndroidAppOverride(
                platformKey = platformInternal,
                packageName = override.packageName,
                isEnabled = override.isEnabled,
                overriddenAt = override.overriddenAt
            )
        }

        // Collections keep their database id because memberships refer to them through
        // collectionId instead of through a portable key.
        val collections = collectionDao.getAllCollectionsSync().map { collection ->
            BackupCollection(
                id = collection.id,
                name = collection.name,
                description = collection.description,
                coverUri = collection.coverUri,
                backgroundUri = collection.backgroundUri,
                logoUri = collection.logoUri,
                displayOrder = collection.displayOrder,
                isVisible = collection.isVisible,
                createdAt = collection.createdAt
            )
        }

        val collectionIds = collections.map { it.id }
        // With no collections, the membership query is never called with an empty id list.
        val collectionMemberships = if (collectionIds.isEmpty()) {
            emptyList()
        } else {
            // Memberships identify a ROM by crc32, size and file name under the platform key, not
            // by ROM row id.
            collectionDao.getCollectionMembershipExports(collectionIds).mapNotNull { membership ->
                val platformInternal = platformIdToInternal[membership.platformId] ?: return@mapNotNull null
                BackupCollectionMembership(
                    collectionId = membership.collectionId,
                    platformKey = platformInternal,
                    crc32 = membership.crc32,
                    sizeBytes = membership.sizeBytes,
                    fileName = membership.fileName,
                    addedAt = membership.addedAt,
                    customOrder = membership.customOrder
                )
            }
        }

        // ROM rows are read in pages, and hidden ROMs are included.
        val romMetadata = buildRomMetadata(romDao, platformIdToInternal, includeScrapedMetadata)

        // This snapshot of every section is complete before the output stream is opened, so a
        // failure to open leaves the new file without content.
        val backupFile = BackupFile(
            meta = BackupMeta(
                schemaVersion = SCHEMA_VERSION,
                appVersion = "0.6.0-alpha06",
                createdAt = System.currentTimeMillis(),
                includeScrapedMetadata = includeScrapedMetadata
            ),
            settings = BackupSettings(
                preferences = buildPreferencesSnapshots()
            ),
            platforms = backupPlatforms,
            platformEmulators = platformEmulators,
            userPlayers = userPlayers,
            androidAppOverrides = androidOverrides,
            collections = collections,
            romMetadata = romMetadata,
            collectionMemberships = collectionMemberships,
            nonPortableHints = BackupNonPortableHints(
                assetsBasePath = basePath,
                romRoots = romRootsRepository.userRoots.value.toList(),
                ignoredRomRoots = romRootsRepository.ignoredAutoRoots.value.toList()
            )
        )

        // A null stream becomes an Error result, and the return comes before cleanup, so no old
        // backups are pruned.
        val outputStream = backupStorage.openOutputStream(backupUri.uri)
            ?: return@withContext ExportBackupResult.Error("Unable to write backup file")

        // The nested use blocks close the writer first, which flushes the Gson output, and then
        // the stream, even if serialization throws. UTF-8 is fixed so the encoding does not depend
        // on the platform default.
        outputStream.use { stream ->
            OutputStreamWriter(stream, Charsets.UTF_8).use { writer ->
                BackupJson.gson.toJson(backupFile, writer)
            }
        }

        // Pruning runs only after the write completes, and MAX_BACKUP_COUNT (5) is passed as the
        // limit.
        backupStorage.cleanupOldBackups(basePath, MAX_BACKUP_COUNT)

        // A missing name is reported as an empty string, and a zero length or timestamp is
        // reported as null rather than 0.
        val info = BackupFileInfo(
            name = backupUri.name ?: "",
            uri = backupUri.uri.toString(),
            lastModified = backupUri.lastModified().takeIf { it > 0L },
            sizeBytes = backupUri.length().takeIf { it > 0L }
        )
        ExportBackupResult.Success(info)
    }

    /**
     * The method pages through ROMs until a page comes back empty. With 1200 rows and CHUNK_SIZE
     * 500, the offsets are 0, 500 and 1000 (pages of 500, 500 and 200), then 1200 returns nothing
     * and the loop ends.
     */
    private suspend fun buildRomMetadata(
        romDao: RomDao,
        platformIdToInternal: Map<String, String>,
        includeScrapedMetadata: Boolean
    ): List<BackupRomMetadata> {
        val output = mutableListOf<BackupRomMetadata>()
        var offset = 0

        while (true) {
            val roms = romDao.getAllRomsIncludingHiddenChunk(CHUNK_SIZE, offset)
            if (roms.isEmpty()) break

            roms.forEach { rom ->
                val platformInternal = platformIdToInternal[rom.platformId] ?: return@forEach
                // User fields are always kept, while the six scraped fields become null when
                // includeScrapedMetadata is false.
                output.add(
                    BackupRomMetadata(
                        platformKey = platformInternal,
                        crc32 = rom.crc32,
                        sizeBytes = rom.sizeBytes,
                        fileName = rom.fileName,
                        displayName = rom.displayName,
                        customName = rom.customName,
                        isFavorite = rom.isFavorite,
                        lastLaunched = rom.lastLaunched,
                        isHidden = rom.isHidden,
                        customPlayerUniqueId = rom.customPlayerUniqueId,
                        scrapedTitle = if (includeScrapedMetadata) rom.scrapedTitle else null,
                        scrapedGenre = if (includeScrapedMetadata) rom.scrapedGenre else null,
                        scrapedReleaseDate = if (includeScrapedMetadata) rom.scrapedReleaseDate else null,
                        scrapedPublisher = if (includeScrapedMetadata) rom.scrapedPublisher else null,
                        scrapedDeveloper = if (includeScrapedMetadata) rom.scrapedDeveloper else null,
                        scrapedDescription = if (includeScrapedMetadata) rom.scrapedDescription else null
                    )
                )
            }

            // The offset advances by the rows actually returned, not by CHUNK_SIZE.
            offset += roms.size
        }

        return output
    }

    /**
     * Five preference groups are captured. For the scraping group, the filter drops the assets
     * path key because that path is already stored in nonPortableHints.
     */
    private fun buildPreferencesSnapshots(): List<PreferencesSnapshot> {
        return listOf(
            BackupPreferences.snapshot(context, PREFS_APP_SETTINGS),
            BackupPreferences.snapshot(context, PREFS_AUDIO_SETTINGS),
            BackupPreferences.snapshot(context, PREFS_SECONDARY_SCREEN),
            BackupPreferences.snapshot(context, PREFS_SCRAPING_SETTINGS) { key ->
                key != PREFS_SCRAPING_ASSETS_PATH
            },
            BackupPreferences.snapshot(context, PREFS_SETUP)
        )
    }

    private fun buildFileName(): String {
        // Locale.US keeps the digits ASCII whatever the device locale. The pattern gives an
        // eight-digit date and a six-digit time, so two exports in the same second get the same
        // name.
        val timestamp = SimpleDateFormat("yyyyMMdd_HHmmss", Locale.US).format(Date())
        return "retrobackup_$timestamp.retrobackup"
    }

    companion object {
        /**
         * This is the number of ROM rows fetched per page in buildRomMetadata.
         */
        private const val CHUNK_SIZE = 500
        /**
         * This limit is passed to cleanupOldBackups after each successful write.
         */
        private const val MAX_BACKUP_COUNT = 5
        private const val PREFS_APP_SETTINGS = "app_settings"
        private const val PREFS_AUDIO_SETTINGS = "audio_settings"
        private const val PREFS_SETUP = "setup_prefs"
        private const val PREFS_SECONDARY_SCREEN = "secondary_screen_prefs"
        private const val PREFS_SCRAPING_SETTINGS = "scraping_settings"
        /**
         * This preference key is excluded from the scraping settings snapshot.
         */
        private const val PREFS_SCRAPING_ASSETS_PATH = "assets_base_path"
        /**
         * This value is written into BackupMeta.schemaVersion in every exported file.
         */
        private const val SCHEMA_VERSION = 1
    }
}
