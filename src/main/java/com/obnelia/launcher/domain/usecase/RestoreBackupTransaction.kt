/*
 * Restores a backup into the local database in a fixed order: platform settings, emulator
 * bindings, player definitions, Android app overrides, collections, per-ROM metadata and
 * collection memberships. Each backup record is tied to a platform already on the device through
 * the key map built at the start. The restore mode settles conflicts: Merge keeps existing rows,
 * while Overwrite deletes or replaces them. ROM metadata and memberships are matched against ROM
 * indexes built once before step 5. Match outcomes are counted, and the counts are handed to
 * buildSummary.
 */
package com.obnelia.launcher.domain.usecase

import com.obnelia.launcher.data.backup.BackupFile
import com.obnelia.launcher.data.backup.RestoreMode
import com.obnelia.launcher.data.entities.AndroidAppOverride
import com.obnelia.launcher.data.entities.CollectionGame
import com.obnelia.launcher.data.entities.PlatformEmulator
import com.obnelia.launcher.data.entities.UserCollection
import com.obnelia.launcher.data.entities.UserPlayer
import com.obnelia.launcher.domain.usecase.RestoreBackupUseCase.RomIndex
import com.obnelia.launcher.domain.usecase.RestoreBackupUseCase.RomMatchResult
import java.util.UUID

/**
 * Applies [backup] to the database according to [mode] and returns a summary
 * of what could be matched and restored.
 */
internal suspend fun restoreBackupTransaction(
    useCase: RestoreBackupUseCase,
    backup: BackupFile,
    mode: RestoreMode,
): RestoreSummary {
    val platformDao = useCase.database.platformDao()
    val platformEmulatorDao = useCase.database.platformEmulatorDao()
    val romDao = useCase.database.romDao()
    val userCollectionDao = useCase.database.userCollectionDao()
    val androidAppOverrideDao = useCase.database.androidAppOverrideDao()

    // Platforms are read once, and these maps are reused by every step. Lookups below lowercase
    // the backup's key before querying platformsByKey. platformsById is only passed on to
    // buildSummary.
    val platformsList = platformDao.getAllPlatformsList()
    val platformsByKey = useCase.buildPlatformKeyMap(platformsList)
    val platformsById = platformsList.associateBy { it.id }

    // --- 1. Import platforms ---
    for (bp in backup.platforms) {
        // A backup platform that has no counterpart on this device is dropped, so a restore can
        // never create platforms.
        val platform = platformsByKey[bp.internalName.lowercase()] ?: continue
        // Merge skips a platform only when both displayName and colorHex are non-blank. If either
        // is blank, every listed field is taken from the backup.
        if (mode == RestoreMode.Merge &&
            platform.displayName.isNotBlank() &&
            platform.colorHex.isNotBlank()
        ) {
            continue
        }
        // A backup record with a null includeSubfolders falls back to true.
        platformDao.update(platform.copy(
            displayName = bp.displayName,
            colorHex = bp.colorHex,
            iconIdentifier = bp.iconIdentifier,
            order = bp.order,
            aspectRatio = bp.aspectRatio,
            isNativeAndroid = bp.isNativeAndroid,
            isVisible = bp.isVisible,
            includeSubfolders = bp.includeSubfolders ?: true,
            isCustom = bp.isCustom,
            customExtensions = bp.customExtensions,
            excludedExtensions = bp.excludedExtensions,
            screenScraperSystemId = bp.screenScraperSystemId,
        ))
    }

    // --- 2. Import platform emulators ---
    for ((key, bpEmulators) in backup.platformEmulators.groupBy { it.platformKey.lowercase() }) {
        val platform = platformsByKey[key] ?: continue
        // In Overwrite the emulators are deleted before the read below, so that list comes back
        // empty and no backup emulator is skipped.
        if (mode == RestoreMode.Overwrite) {
            platformEmulatorDao.deleteEmulatorsForPlatform(platform.id)
        }
        val existing = platformEmulatorDao.getEmulatorsForPlatformList(platform.id)
        for (bpe in bpEmulators) {
            // An emulator's identity is the pair of package and coreName. The existing list is
            // read once before the loop, so two identical entries in the backup are both inserted,
            // even in Merge.
            val exists = existing.any {
                it.emulatorPackage == bpe.emulatorPackage && it.coreName == bpe.coreName
            }
            if (mode == RestoreMode.Merge && exists) continue
            platformEmulatorDao.insert(
                PlatformEmulator(
                    platformId = platform.id,
                    emulatorPackage = bpe.emulatorPackage,
                    coreName = bpe.coreName,
                    playerUniqueId = bpe.playerUniqueId,
                    isPrimary = bpe.isPrimary,
                )
            )
        }
    }

    // --- 2b. Import user player definitions ---
    val userPlayerDao = useCase.database.userPlayerDao()
    for ((key, bpPlayers) in backup.userPlayers.groupBy { it.platformKey.lowercase() }) {
        val platform = platformsByKey[key] ?: continue
        if (mode == RestoreMode.Overwrite) {
            userPlayerDao.deletePlayersForPlatform(platform.id)
        }
        // Players are written in both modes. Merge does not skip existing players; it only keeps
        // their stored row id.
        val existing = userPlayerDao.getPlayersByPlatformId(platform.id)
        for (bp in bpPlayers) {
            val existingPlayer = existing.find { it.uniqueId == bp.uniqueId }
            // A player whose uniqueId is already stored reuses that row's id. Otherwise a new
            // random UUID is generated, which always happens in Overwrite because the players were
            // just deleted.
            userPlayerDao.insert(
                UserPlayer(
                    id = existingPlayer?.id ?: UUID.randomUUID().toString(),
                    platformId = platform.id,
                    uniqueId = bp.uniqueId,
                    name = bp.name,
                    emulatorPackage = bp.emulatorPackage,
                    amStartArguments = bp.amStartArguments,
                    acceptedFilenameRegex = bp.acceptedFilenameRegex,
                )
            )
        }
    }

    // --- 3. Import Android app overrides ---
    for (bao in backup.androidAppOverrides) {
        val platform = platformsByKey[bao.platformKey.lowercase()] ?: continue
        // In Merge, an override already stored for the same platform id and package name wins. In
        // Overwrite the backup value is upserted.
        if (mode == RestoreMode.Merge) {
            val existing = androidAppOverrideDao.getOverride(platform.id, bao.packageName)
            if (existing != null) continue
        }
        androidAppOverrideDao.upsert(
            AndroidAppOverride(
                platformId = platform.id,
                packageName = bao.packageName,
                isEnabled = bao.isEnabled,
                overriddenAt = bao.overriddenAt,
            )
        )
    }

    // --- 4. Import collections ---
    for (bc in backup.collections) {
        // Collections are matched by id, not by name. In Merge an existing collection is left
        // untouched, and an update in Overwrite keeps its original createdAt.
        val existing = userCollectionDao.getCollectionById(bc.id)
        if (existing == null) {
            userCollectionDao.insertCollection(
                UserCollection(
                    id = bc.id,
                    name = bc.name,
                    description = bc.description,
                    coverUri = bc.coverUri,
                    backgroundUri = bc.backgroundUri,
                    logoUri = bc.logoUri,
                    displayOrder = bc.displayOrder,
                    isVisible = bc.isVisible,
                    createdAt = bc.createdAt,
                )
            )
        } else if (mode == RestoreMode.Overwrite) {
            userCollectionDao.updateCollection(
                existing.copy(
                    name = bc.name,
                    description = bc.description,
                    coverUri = bc.coverUri,
                    backgroundUri = bc.backgroundUri,
                    logoUri = bc.logoUri,
                    displayOrder = bc.displayOrder,
                    isVisible = bc.isVisible,
                )
            )
        }
    }

    // --- 5. Import ROM metadata ---
    val romsByPlatform: Map<String, List<com.obnelia.launcher.data.entities.RomEntry>> =
        platformsList.associate { p ->
            p.id to romDao.getAllRomsForPlatformIncludingHidden(p.id)
        }
    // Hidden ROMs are included, so their metadata can be restored too. allRomIndex spans every
    // platform and is only used for membership matching in step 6.
    val romIndexByPlatform: Map<String, RomIndex> =
        romsByPlatform.mapValues { (_, roms) -> RomIndex.fromRoms(roms) }
    val allRomIndex = RomIndex.fromRoms(romsByPlatform.values.flatten())

    val unmatchedByPlatform = linkedMapOf<String, Int>()
    val ambiguousByPlatform = linkedMapOf<String, Int>()
    var matched = 0
    var matchedCollCount = 0
    var unmatchedCollCount = 0
    var ambiguousCollCount = 0

    for (meta in backup.romMetadata) {
        // A metadata record whose platform is unknown is counted under the raw backup key, not a
        // lowercased one. For example, two records keyed "SNES" with no such platform give
        // unmatchedByPlatform["SNES"] = 2.
        val platform = platformsByKey[meta.platformKey.lowercase()] ?: run {
            unmatchedByPlatform[meta.platformKey] = (unmatchedByPlatform[meta.platformKey] ?: 0) + 1
            continue
        }
        val idx = romIndexByPlatform[platform.id] ?: continue
        // RomIndex.match gets the backup's crc32, size and file name. The outcome decides whether
        // metadata is written or only counted.
        when (val match = idx.match(meta.crc32, meta.sizeBytes, meta.fileName)) {
            is RomMatchResult.Matched -> {
                matched++
                val rom = match.rom
                // mergeRomMetadata decides the new value of each field from the stored ROM, the
                // backup record and the mode. The backup's own includeScrapedMetadata flag is
                // passed along with them.
                val newMeta = useCase.mergeRomMetadata(rom, meta, mode, backup.meta.includeScrapedMetadata)
                romDao.updateUserMetadata(
                    romId = rom.id,
                    platformId = rom.platformId,
                    customName = newMeta.customName,
                    isFavorite = newMeta.isFavorite,
                    lastLaunched = newMeta.lastLaunched,
                    isHidden = newMeta.isHidden,
                    customPlayerUniqueId = newMeta.customPlayerUniqueId,
                    scrapedTitle = newMeta.scrapedTitle,
                    scrapedGenre = newMeta.scrapedGenre,
                    scrapedReleaseDate = newMeta.scrapedReleaseDate,
                    scrapedPublisher = newMeta.scrapedPublisher,
                    scrapedDeveloper = newMeta.scrapedDeveloper,
                    scrapedDescription = newMeta.scrapedDescription,
                )
            }
            // Ambiguous matches write nothing and are counted per platform internal name.
            RomMatchResult.Ambiguous -> {
                ambiguousByPlatform[platform.internalName] =
                    (ambiguousByPlatform[platform.internalName] ?: 0) + 1
            }
            RomMatchResult.NotFound -> {
                unmatchedByPlatform[platform.internalName] =
                    (unmatchedByPlatform[platform.internalName] ?: 0) + 1
            }
        }
    }

    // --- 6. Import collection memberships ---
    for ((colId, games) in backup.collectionMemberships.groupBy { it.collectionId }) {
        // In Overwrite mode, clear existing memberships for collections being restored
        if (mode == RestoreMode.Overwrite) {
            // Only collections that have memberships in the backup are cleared. A restored
            // collection with no memberships keeps its current games.
            userCollectionDao.removeAllGamesFromCollection(colId)
        }
        for (g in games) {
            // The per-platform indexes and the cross-platform index are both handed to
            // matchCollectionMembership, which picks the result.
            when (val match = useCase.matchCollectionMembership(
                g, platformsByKey, romIndexByPlatform, allRomIndex
            )) {
                is RomMatchResult.Matched -> {
                    matchedCollCount++
                    val rom = match.rom
                    // addedAt falls back to the current time when the backup has none.
                    userCollectionDao.addGameToCollection(
                        CollectionGame(
                            collectionId = colId,
                            romId = rom.id,
                            platformId = rom.platformId,
                            addedAt = g.addedAt ?: System.currentTimeMillis(),
                            customOrder = g.customOrder,
                        )
                    )
                }
                RomMatchResult.Ambiguous -> { ambiguousCollCount++ }
                RomMatchResult.NotFound -> { unmatchedCollCount++ }
            }
        }
    }

    // Metadata counts are broken down by platform, while membership counts are plain totals.
    return useCase.buildSummary(
        matched,
        unmatchedByPlatform,
        ambiguousByPlatform,
        platformsById,
        matchedCollCount,
        unmatchedCollCount,
        ambiguousCollCount,
    )
}
