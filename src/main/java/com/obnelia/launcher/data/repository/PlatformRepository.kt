/*
 * Keeps the launcher's platform catalogue in the Room database, along with each platform's
 * emulator profiles and ROM folder roots, by wrapping the platform, emulator, folder and ROM DAOs
 * that it takes from one PlatformDatabase. Writes that touch several tables run inside
 * database.withTransaction, so the rows land together or not at all. These include creating a
 * platform with its primary emulator and folders, deleting a platform with its dependent rows,
 * switching the primary emulator and removing a ROM root. ROM folders are compared through
 * RomFolderDetector's normalized keys, so one root spelled different ways is not stored twice.
 * Four synthetic platforms with fixed ids and negative orders are created on first request.
 */
package com.obnelia.launcher.data.repository

import androidx.room.withTransaction
import com.obnelia.launcher.data.PlatformDatabase
import com.obnelia.launcher.data.entities.Platform
import com.obnelia.launcher.data.entities.PlatformEmulator
import com.obnelia.launcher.data.entities.RomFolder
import com.obnelia.launcher.data.models.DisplayPreference
import com.obnelia.launcher.data.models.PlatformWithDetails
import com.obnelia.launcher.utils.RomFolderDetector
import kotlinx.coroutines.flow.Flow
import java.util.UUID

class PlatformRepository(private val database: PlatformDatabase) {
    
    /**
     * The DAOs are fetched once here. deletePlatform instead asks database for its DAOs on each
     * call, including override and theme DAOs that have no field.
     */
    private val platformDao = database.platformDao()
    private val emulatorDao = database.platformEmulatorDao()
    private val folderDao = database.romFolderDao()
    private val romDao = database.romDao()

    // Platform operations
    fun getAllPlatforms(): Flow<List<Platform>> = platformDao.getAllPlatforms()
    
    suspend fun getAllPlatformsList(): List<Platform> = platformDao.getAllPlatformsList()
    
    fun getAllPlatformsWithDetails(): Flow<List<PlatformWithDetails>> = 
        platformDao.getAllPlatformsWithDetails()
    
    suspend fun getPlatformById(id: String): Platform? = platformDao.getPlatformById(id)
    
    suspend fun getPlatformWithDetails(id: String): PlatformWithDetails? = 
        platformDao.getPlatformWithDetailsById(id)
    
    suspend fun addPlatform(
        internalName: String, displayName: String, colorHex: String, 
        iconIdentifier: String? = null, primaryEmulatorPackage: String?,
        coreName: String? = null, primaryPlayerUniqueId: String? = null, romFolders: List<String> = emptyList(),
        aspectRatio: Float? = null, isNativeAndroid: Boolean = false
    ): String {
        // Plain folder strings become locations with a null subfolderDocId, and the work is passed
        // to addPlatformWithFolderLocations, so both entry points create platforms the same way.
        val folders = romFolders.map { RomFolderData(parentTreeUri = it, subfolderDocId = null) }
        return addPlatformWithFolderLocations(
            internalName = internalName,
            displayName = displayName,
            colorHex = colorHex,
            iconIdentifier = iconIdentifier,
            primaryEmulatorPackage = primaryEmulatorPackage,
            coreName = coreName,
            primaryPlayerUniqueId = primaryPlayerUniqueId,
            romFolderLocations = folders,
            aspectRatio = aspectRatio,
            isNativeAndroid = isNativeAndroid
        )
    }

    suspend fun addPlatformWithFolderLocations(
        internalName: String,
        displayName: String,
        colorHex: String,
        iconIdentifier: String? = null,
        primaryEmulatorPackage: String?,
        coreName: String? = null,
        primaryPlayerUniqueId: String? = null,
        romFolderLocations: List<RomFolderData> = emptyList(),
        aspectRatio: Float? = null,
        isNativeAndroid: Boolean = false,
        isCustom: Boolean = false,
        customExtensions: String? = null
    ): String {
        // One transaction keeps platform + emulator + root locations from
        // being observed partially written.
        return database.withTransaction {
            // Duplicates are removed before any insert, so two spellings of the same root in the
            // input end up as one RomFolder row.
            val locations = dedupeFolderLocations(romFolderLocations)
            
            // Get the next order index
            val maxOrder = platformDao.getMaxOrder() ?: -1
            
            // The id is generated here rather than by the DAO, so the emulator and folder rows
            // below can reference it before the transaction commits, and it is the value the
            // method returns.
            val platformId = UUID.randomUUID().toString()
            // The order is one past the current maximum. An empty table gives null, and the -1
            // fallback makes the first platform 0. If only the synthetic collections exist (max
            // -1), the new platform also gets 0.
            val platform = Platform(
                id = platformId,
                internalName = internalName,
                displayName = displayName,
                colorHex = colorHex,
                iconIdentifier = iconIdentifier,
                order = maxOrder + 1,
                aspectRatio = aspectRatio,
                isNativeAndroid = isNativeAndroid,
                isVisible = true,
                includeSubfolders = Platform.defaultIncludeSubfolders(internalName),
                isCustom = isCustom,
                customExtensions = customExtensions
            )
            
            platformDao.insert(platform)
            
            // A primary emulator row is written only when a package is given. coreName and
            // primaryPlayerUniqueId are ignored when primaryEmulatorPackage is null.
            primaryEmulatorPackage?.let { emulatorPackage ->
                val emulator = PlatformEmulator(
                    platformId = platformId,
                    emulatorPackage = emulatorPackage,
                    coreName = coreName,
                    playerUniqueId = primaryPlayerUniqueId,
                    isPrimary = true
                )
                emulatorDao.insert(emulator)
            }

            // insertAll is skipped for an empty list, so a platform can be created with no ROM
            // folders.
            if (locations.isNotEmpty()) {
                val folders = locations.map {
                    RomFolder(
                        platformId = platformId,
                        folderPath = it.parentTreeUri,
                        subfolderDocId = it.subfolderDocId
                    )
                }
                folderDao.insertAll(folders)
            }
            
            platformId
        }
    }
    
    suspend fun updatePlatform(platform: Platform) {
        platformDao.update(platform)
    }
    
    suspend fun updatePlatformBackground(platformId: String, backgroundUri: String?) {
        // Read, copy, write: if no platform has this id, the let block is skipped and nothing is
        // written. Passing null stores null, which removes the background. The logo, icon and
        // music setters below work the same way.
        val platform = platformDao.getPlatformById(platformId)
        platform?.let { 
            platformDao.update(it.copy(backgroundImageUri = backgroundUri))
        }
    }
    
    suspend fun updatePlatformLogo(platformId: String, logoUri: String?) {
        val platform = platformDao.getPlatformById(platformId)
        platform?.let { 
            platformDao.update(it.copy(logoUri = logoUri))
        }
    }
    
    suspend fun updatePlatformIcon(platformId: String, iconUri: String?) {
        val platform = platformDao.getPlatformById(platformId)
        platform?.let { 
            platformDao.update(it.copy(iconUri = iconUri))
        }
    }
    
    suspend fun updatePlatformBackgroundMusic(platformId: String, musicUri: String?) {
        val platform = platformDao.getPlatformById(platformId)
        platform?.let { 
            platformDao.update(it.copy(backgroundMusicUri = musicUri))
        }
    }

    /**
     * Update the per-platform visibility flag.
     */
    suspend fun setPlatformVisibility(platformId: String, isVisible: Boolean) {
        platformDao.updatePlatformVisibility(platformId, isVisible)
    }

    /**
     * Persist the user's default launch destination for a platform.
     * Passing null clears the preference.
     */
    suspend fun setPlatformDisplayPreference(
        platformId: String,
        preference: DisplayPreference?
    ) {
        // The enum is stored by its name, and null clears the column. getDisplayPreference turns
        // the stored text back into an enum through DisplayPreference.fromDbValue.
        platformDao.setDisplayPreference(platformId, preference?.name)
    }

    suspend fun getDisplayPreference(platformId: String): DisplayPreference? =
        DisplayPreference.fromDbValue(platformDao.getDisplayPreference(platformId))

    suspend fun deletePlatform(platform: Platform) {
        // Dependent rows are deleted before the platform row, inside one transaction. A failure in
        // any step rolls back the whole delete, so the platform never remains without its games or
        // the reverse.
        database.withTransaction {
            // Cascade delete games, overrides, and theme data
            database.romDao().deleteByPlatform(platform.id)
            database.androidAppOverrideDao().deleteOverridesForPlatform(platform.id)
            database.themeDao().deleteOverridesForPlatform(platform.id)
            database.themeDao().deleteOverlaySource(platform.id)
            
            // Then delete the platform itself
            platformDao.delete(platform)
        }
    }
    
    suspend fun reorderPlatforms(platformIds: List<String>) {
        platformDao.reorderPlatforms(platformIds)
    }
    
    // Emulator configuration operations
    fun getEmulatorsForPlatform(platformId: String): Flow<List<PlatformEmulator>> =
        emulatorDao.getEmulatorsForPlatform(platformId)
    
    suspend fun getEmulatorsForPlatformList(platformId: String): List<PlatformEmulator> =
        emulatorDao.getEmulatorsForPlatformList(platformId)
    
    suspend fun addEmulator(
        platformId: String, emulatorPackage: String, 
        coreName: String? = null, setAsPrimary: Boolean = false
    ): String {
        // The emulator's id is not passed in, so the value returned below is whatever id the
        // PlatformEmulator carries from construction.
        val emulator = PlatformEmulator(
            platformId = platformId,
            emulatorPackage = emulatorPackage,
            coreName = coreName,
            isPrimary = setAsPrimary
        )
        // The old primary is cleared before the insert, so the new row is the only one flagged
        // primary. With setAsPrimary false, existing primaries are left alone.
        if (setAsPrimary) {
            emulatorDao.clearPrimaryEmulator(platformId)
        }
        emulatorDao.insert(emulator)
        return emulator.id
    }
    
    suspend fun setPrimaryEmulator(platformId: String, emulatorId: String) {
        emulatorDao.setPrimaryEmulator(platformId, emulatorId)
    }

    /**
     * Replace the platform's launch target with exactly one primary row.
     *
     * Clearing the old primary and setting the new one happen in one
     * transaction, so observers never see the platform without a primary
     * emulator in between.
     */
    suspend fun updatePrimaryEmulator(
        platformId: String,
        emulatorPackage: String,
        coreName: String?,
        playerUniqueId: String? = null
    ) {
        database.withTransaction {
            // The list is read once, before any row changes, and both the demotion and the match
            // search below use this snapshot.
            val emulators = emulatorDao.getEmulatorsForPlatformList(platformId)
            // Every primary row is demoted, not just the first, so a platform that somehow had
            // several primaries ends with exactly one.
            emulators.filter { it.isPrimary }.forEach { primary ->
                emulatorDao.update(primary.copy(isPrimary = false))
            }

            // Profiles match on package and core together, so a null core only matches a null
            // core. For example, package P with core "a" does not reuse an existing row for P with
            // core "b". A new row is inserted instead.
            val matchingProfile = emulators.firstOrNull {
                it.emulatorPackage == emulatorPackage && it.coreName == coreName
            }
            if (matchingProfile == null) {
                emulatorDao.insert(
                    PlatformEmulator(
                        platformId = platformId,
                        emulatorPackage = emulatorPackage,
                        coreName = coreName,
                        playerUniqueId = playerUniqueId,
                        isPrimary = true
                    )
                )
            } else {
                // When the match was itself the old primary, it was demoted above and is updated
                // again here from the snapshot copy. The final write sets isPrimary back to true
                // and replaces playerUniqueId, even with null.
                emulatorDao.update(
                    matchingProfile.copy(
                        playerUniqueId = playerUniqueId,
                        isPrimary = true
                    )
                )
            }
        }
    }
    
    suspend fun removeEmulator(emulator: PlatformEmulator) {
        emulatorDao.delete(emulator)
    }
    
    suspend fun clearPrimaryEmulator(platformId: String) {
        emulatorDao.clearPrimaryEmulator(platformId)
    }
    
    suspend fun getPrimaryEmulator(platformId: String): PlatformEmulator? =
        emulatorDao.getPrimaryEmulator(platformId)
    
    // ROM folder operations
    fun getRomFoldersForPlatform(platformId: String): Flow<List<RomFolder>> =
        folderDao.getFoldersForPlatform(platformId)
    
    /**
     * Returns the new folder's id, or null if an equivalent root already exists.
     */
    suspend fun addRomFolder(platformId: String, folderData: RomFolderData): String? = database.withTransaction {
        // Every folder of the platform is compared by normalized key rather than by raw URI, so
        // roots that differ only in spelling count as duplicates.
        val existing = folderDao.getFoldersForPlatformList(platformId)
        val targetKey = RomFolderDetector.normalizedFolderKey(
            folderData.parentTreeUri,
            folderData.subfolderDocId
        )
        val alreadyExists = existing.any {
            RomFolderDetector.normalizedFolderKey(it.folderPath, it.subfolderDocId) == targetKey
        }
        // Returning null from inside the transaction block ends addRomFolder with null and inserts
        // nothing.
        if (alreadyExists) return@withTransaction null

        val folder = RomFolder(
            platformId = platformId,
            folderPath = folderData.parentTreeUri,
            subfolderDocId = folderData.subfolderDocId
        )
        folderDao.insert(folder)
        // The id comes from the RomFolder object built here, not from the DAO insert.
        folder.id
    }
    
    suspend fun removeRomFolder(folder: RomFolder) {
        folderDao.delete(folder)
    }
    suspend fun getRomFoldersList(platformId: String): List<RomFolder> =
        folderDao.getFoldersForPlatformList(platformId)

    /**
     * Get the total count of platforms.
     */
    suspend fun getPlatformCount(): Int = platformDao.getPlatformCount()

    /**
     * Count visible games across all platforms.
     */
    suspend fun countVisibleGames(): Int = romDao.countVisibleAll()

    /**
     * Count visible games for any specific platform (including synthetic ones).
     */
    suspend fun countVisibleGamesForPlatform(platformId: String): Int =
        romDao.countVisibleForPlatform(platformId)

    /**
     * Check if a platform has any configured emulators.
     */
    suspend fun platformHasEmulators(platformId: String): Boolean =
        emulatorDao.hasEmulators(platformId)

    /**
     * Create (or return) the synthetic "all" collection platform.
     */
    suspend fun getOrCreateAllCollection(): Platform {
        // The fixed id "all_collection" makes this a lookup-or-insert. Later calls return the
        // stored row, including any name or image changes made through updateAllCollection.
        val existing = platformDao.getPlatformById("all_collection")
        if (existing != null) return existing

        // Orders -4 to -1 across the four synthetic platforms keep them in the sequence All,
        // Favorites, Recent, Collections relative to each other, and below the 0-or-higher orders
        // that new platforms get when only these exist.
        val platform = Platform(
            id = "all_collection",
            internalName = "all_collection",
            displayName = "All Games",
            colorHex = "#9E9E9E",
            order = -4,
            isVisible = true
        )
        platformDao.insert(platform)
        return platform
    }

    /**
     * Create (or return) the synthetic "favorites" collection platform.
     */
    suspend fun getOrCreateFavoritesCollection(): Platform {
        // Same lookup-or-insert pattern, under the fixed id "favorites_collection" with order -3.
        val existing = platformDao.getPlatformById("favorites_collection")
        if (existing != null) return existing

        val favorites = Platform(
            id = "favorites_collection",
            internalName = "favorites_collection",
            displayName = "Favorites",
            colorHex = "#E91E63",
            order = -3,
            isVisible = true
        )
        platformDao.insert(favorites)
        return favorites
    }

    /**
     * Create (or return) the synthetic "recently played" collection platform.
     * Uses a fixed ID and sort order.
     */
    suspend fun getOrCreateRecentlyPlayedCollection(): Platform {
        // Same pattern, under the fixed id "recent_collection" with order -2.
        val existing = platformDao.getPlatformById("recent_collection")
        if (existing != null) return existing

        val recentlyPlayed = Platform(
            id = "recent_collection",
            internalName = "recent_collection",
            displayName = "Recent",
            colorHex = "#FF9800",
            order = -2,
            isVisible = true
        )
        platformDao.insert(recentlyPlayed)
        return recentlyPlayed
    }

    /**
     * Create (or return) the synthetic "Collections" browse-entry platform,
     * stored under the stable ID "collections_platform".
     */
    suspend fun getOrCreateCollectionsPlatform(): Platform {
        // Same pattern, under the fixed id "collections_platform" with order -1, the last of the
        // synthetic entries.
        val existing = platformDao.getPlatformById("collections_platform")
        if (existing != null) return existing

        val collectionsPlatform = Platform(
            id = "collections_platform",
            internalName = "collections_platform",
            displayName = "Collections",
            colorHex = "#9C27B0",
            order = -1,
            isVisible = true
        )
        platformDao.insert(collectionsPlatform)
        return collectionsPlatform
    }

    /**
     * Update the "All Games" platform display name, background, logo and icon.
     */
    suspend fun updateAllCollection(
        displayName: String? = null,
        backgroundUri: String? = null,
        clearBackground: Boolean = false,
        logoUri: String? = null,
        clearLogo: Boolean = false,
        iconUri: String? = null,
        clearIcon: Boolean = false
    ) {
        // Calling getOrCreateAllCollection means this update works even before the All Games row
        // exists. It is created first and then updated.
        val platform = getOrCreateAllCollection()
        // A clear flag beats a new value, and a null value keeps the stored one. For example,
        // clearBackground false with backgroundUri null keeps the current background, while
        // clearBackground true with any URI stores null.
        val newBgUri = if (clearBackground) null else backgroundUri ?: platform.backgroundImageUri
        val newLogoUri = if (clearLogo) null else logoUri ?: platform.logoUri
        val newIconUri = if (clearIcon) null else iconUri ?: platform.iconUri

        platformDao.update(
            platform.copy(
                displayName = displayName ?: platform.displayName,
                backgroundImageUri = newBgUri,
                logoUri = newLogoUri,
                iconUri = newIconUri
            )
        )
    }

    /**
     * Remove all data (platforms, emulator configs, ROM folders)
     */
    suspend fun clearAllData() {
        // Platforms, emulator profiles and folders are deleted as three separate calls, in this
        // order. ROM rows are not deleted by this method.
        platformDao.deleteAll()
        emulatorDao.deleteAll()
        folderDao.deleteAll()
    }

    /**
     * RomFolderDetector is given accessors for the tree URI and subfolder id, so it can dedupe
     * RomFolderData without depending on the type.
     */
    private fun dedupeFolderLocations(locations: List<RomFolderData>): List<RomFolderData> {
        return RomFolderDetector.deduplicateFolders(
            folders = locations,
            getPath = { it.parentTreeUri },
            getSubfolderDocId = { it.subfolderDocId }
        )
    }

    suspend fun getAllRomRootFolderPaths(): List<String> = folderDao.getAllDistinctFolderPaths()

    suspend fun getRomFoldersForRoot(rootPath: String): List<RomFolder> =
        folderDao.getFoldersByRootPath(rootPath)

    /**
     * The normalized key is first resolved to every stored root path that produces it. An empty
     * result returns early rather than querying with an empty list.
     */
    suspend fun getRomFoldersForRootKey(normalizedKey: String): List<RomFolder> {
        val rootPaths = getRomRootPathsByKey(normalizedKey)
        if (rootPaths.isEmpty()) return emptyList()
        return folderDao.getFoldersByRootPaths(rootPaths)
    }

    suspend fun removeRomRoot(rootPath: String): List<String> = database.withTransaction {
        // The folders are read before the delete, so the ids of the platforms that lost a folder
        // can still be returned.
        val folders = folderDao.getFoldersByRootPath(rootPath)
        folderDao.deleteFoldersByRootPath(rootPath)
        // distinct() returns each affected platform once, even when it had several folders under
        // this root.
        folders.map { it.platformId }.distinct()
    }

    /**
     * Unlike removeRomRoot, this also deletes the ROM rows under the matched folders, and it
     * matches every raw path whose normalized key equals the given one.
     */
    suspend fun removeRomRootByKey(normalizedKey: String): List<String> = database.withTransaction {
        val rootPaths = getRomRootPathsByKey(normalizedKey)
        if (rootPaths.isEmpty()) return@withTransaction emptyList()

        val folders = folderDao.getFoldersByRootPaths(rootPaths)
        // The affected platform ids are taken from the folder rows before those rows are deleted.
        val impactedPlatformIds = folders.map { it.platformId }.distinct()

        // ROM URIs start with their folder's tree URI, so delete them by
        // prefix together with the folder rows.
        folders.map { it.folderPath }
            .distinct()
            .forEach { folderPath -> romDao.deleteRomsByUriPrefix("$folderPath*") }
        
        // The folder rows are removed last. By then the ROM deletions have already used the folder
        // paths collected above.
        folderDao.deleteFoldersByRootPaths(rootPaths)

        impactedPlatformIds
    }

    private suspend fun getRomRootPathsByKey(normalizedKey: String): List<String> {
        // This loads every distinct folder path and filters it in memory. Each path is normalized
        // with a null subfolder id, so only the tree URI part takes part in the match.
        return folderDao.getAllDistinctFolderPaths()
            .filter { RomFolderDetector.normalizedFolderKey(it, null) == normalizedKey }
    }

    /**
     * Describes a ROM location before it is stored: the granted tree URI plus an optional document
     * id inside it. addPlatform always uses null for the document id.
     */
    data class RomFolderData(
        val parentTreeUri: String,
        val subfolderDocId: String?
    )
}
