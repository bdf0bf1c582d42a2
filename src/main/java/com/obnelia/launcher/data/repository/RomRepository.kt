package com.obnelia.launcher.data.repository

import android.content.ContentResolver
import android.net.Uri
import android.provider.DocumentsContract
import android.util.Log
import androidx.room.withTransaction
import androidx.sqlite.db.SimpleSQLiteQuery
import com.obnelia.launcher.data.PlatformDatabase
import com.obnelia.launcher.data.dao.CollectionMembershipSnapshot
import com.obnelia.launcher.data.dao.GameMediaDao
import com.obnelia.launcher.data.dao.RawGenreCount
import com.obnelia.launcher.data.dao.RomDao
import com.obnelia.launcher.data.dao.ThemeDao
import com.obnelia.launcher.data.dao.UserCollectionDao
import com.obnelia.launcher.data.entities.CollectionGame
import com.obnelia.launcher.data.entities.RomEntry
import com.obnelia.launcher.data.models.AndroidLaunchUri
import com.obnelia.launcher.data.models.DisplayPreference
import com.obnelia.launcher.data.roms.CrcCalculator
import com.obnelia.launcher.data.roms.CueFileReader
import com.obnelia.launcher.data.roms.CueParser
import com.obnelia.launcher.data.roms.M3uFileReader
import com.obnelia.launcher.data.roms.M3uParser
import com.obnelia.launcher.data.scanning.ScanActivityTracker
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.yield

/** Repository for ROM/game related data access */
class RomRepository(
  private val database: PlatformDatabase,
  private val contentResolver: ContentResolver,
  private val scanActivityTracker: ScanActivityTracker,
) {
  internal val romDao = database.romDao()
  private val userCollectionDao = database.userCollectionDao()
  private val gameMediaDao = database.gameMediaDao()
  private val themeDao = database.themeDao()

  // ===== ROM Operations =====

  fun getRomsForPlatform(platformId: String): Flow<List<RomEntry>> =
    romDao.getRomsForPlatform(platformId)

  fun getAllRoms(): Flow<List<RomEntry>> = romDao.getAllRoms()

  /**
   * Returns a window of ROM entries (items X to X+Y) for a specific platform.
   *
   * @param platformId The platform to query
   * @param limit Number of items to return (Y)
   * @param offset Starting position (X)
   */
  suspend fun getRomsForPlatformChunk(
    platformId: String,
    limit: Int,
    offset: Int,
  ): List<RomEntry> = romDao.getRomsForPlatformChunk(platformId, limit, offset, false)

  /**
   * Returns the last Y items from a platform's ROM list.
   *
   * @param platformId The platform to query
   * @param limit Number of items to return from the end
   */
  suspend fun getRomsForPlatformLastChunk(platformId: String, limit: Int): List<RomEntry> =
    romDao.getRomsForPlatformLastChunk(platformId, limit, false).reversed()

  /**
   * Returns a window of all ROM entries (items X to X+Y).
   *
   * @param limit Number of items to return (Y)
   * @param offset Starting position (X)
   */
  suspend fun getAllRomsChunk(limit: Int, offset: Int): List<RomEntry> =
    romDao.getAllRomsChunk(limit, offset, false)

  /**
   * Returns the last Y items from the entire ROM library.
   *
   * @param limit Number of items to return from the end
   */
  suspend fun getAllRomsLastChunk(limit: Int): List<RomEntry> =
    romDao.getAllRomsLastChunk(limit, false).reversed()

  suspend fun searchVisibleRoms(query: String, limit: Int = 120): List<RomEntry> {
    val trimmedQuery = query.trim()
    // A blank query returns no results without touching the database.
    if (trimmedQuery.isEmpty()) return emptyList()
    return romDao.searchVisibleRoms(trimmedQuery, limit)
  }

  suspend fun searchRomsFiltered(
    query: String,
    platformIds: Set<String>,
    favoritesOnly: Boolean,
    genres: Set<String>,
    sortKey: String,
    sortDescending: Boolean,
    limit: Int,
  ): List<RomEntry> {
    val built =
      com.obnelia.launcher.data.repository.SearchRomsQueryBuilder.build(
        query = query,
        platformIds = platformIds,
        favoritesOnly = favoritesOnly,
        genres = genres,
        sortKey = sortKey,
        sortDescending = sortDescending,
        limit = limit,
      )
    // The built args bind positionally to the placeholders in built.sql.
    return romDao.searchRomsRaw(
      SimpleSQLiteQuery(built.sql, built.args.toTypedArray())
    )
  }

  suspend fun getDistinctGenres(): List<String> = romDao.getDistinctGenres()

  suspend fun getGenreCounts(): List<RawGenreCount> = romDao.getGenreCounts()

  suspend fun getGenreCountsForPlatforms(platformIds: Set<String>): List<RawGenreCount> =
    romDao.getGenreCountsForPlatforms(platformIds)

  suspend fun countForPlatform(platformId: String): Int = romDao.countForPlatform(platformId)

  /**
   * Uses the same pattern as deleteRomsByUriPrefix, so the count matches what that call removes.
   */
  suspend fun countRomsByUriPrefix(uriPrefix: String): Int =
    romDao.countRomsByUriPrefix("$uriPrefix*")

  suspend fun deleteRomsByUriPrefix(uriPrefix: String) {
    romDao.deleteRomsByUriPrefix("$uriPrefix*")
  }

  suspend fun countAll(): Int = romDao.countAll()

  suspend fun getRomById(romId: String, platformId: String): RomEntry? =
    romDao.getRomById(romId, platformId)

  suspend fun getRomIdsForPlatform(platformId: String): List<String> =
    romDao.getRomIdsForPlatform(platformId)

  suspend fun getAllRomsForPlatformIncludingHidden(platformId: String): List<RomEntry> =
    romDao.getAllRomsForPlatformIncludingHidden(platformId)

  suspend fun updateCustomName(romId: String, platformId: String, customName: String?) {
    romDao.updateCustomName(romId, platformId, customName)
  }

  /**
   * Syncs ROM entries for a platform while preserving user customizations. This is the preferred
   * method for updating ROM lists as it won't lose: - Custom name overrides - Scraped metadata -
   * Hidden status - Favorite status - Emulator assignments
   *
   * Only adds new entries, removes entries that are no longer on disk, and updates existing entries
   * (preserving user customizations).
   */
  suspend fun syncPlatformRoms(
    platformId: String,
    scannedEntries: List<RomEntry>,
  ): RomSyncResult {
    // The whole sync is one transaction, so readers never see the window between deleting stale
    // IDs and inserting replacements.
    return database.withTransaction {
      // Get existing ROMs (including hidden ones)
      val existingRoms = romDao.getAllRomsForPlatformIncludingHidden(platformId)
      val existingIds = existingRoms.map { it.id }.toSet()
      val scannedIds = scannedEntries.map { it.id }.toSet()

      // Find which are new vs which need to be removed
      val newEntries = scannedEntries.filter { it.id !in existingIds }
      val deletedEntries = existingRoms.filter { it.id !in scannedIds }
      // Pairs each vanished ROM with at most one newly appeared ROM whose file identity matches,
      // so a moved or renamed file keeps its user data.
      val stateTransfers = planIdChurnStateTransfers(deletedEntries, newEntries)
      val transferredNewIds = stateTransfers.mapTo(mutableSetOf()) { it.newEntry.id }
      // Transferred entries are inserted in their merged form, and the remaining new entries are
      // inserted exactly as scanned.
      val entriesToInsert =
        stateTransfers.map { it.newEntry } + newEntries.filter { it.id !in transferredNewIds }
      val idsToRemove = existingIds - scannedIds
      // Memberships of the stale IDs are captured before the deletes below so they can be re-added
      // under the replacement IDs. Batches of QueryChunkSize keep each ID list bounded; 1,200 IDs
      // run as 500, 500 and 200.
      val affectedCollectionLinks =
        idsToRemove.chunked(QueryChunkSize).flatMap { batch ->
          userCollectionDao.getCollectionMembershipSnapshotsForRoms(platformId, batch)
        }

      // Insert new entries (and carry scraped/user data for recovered same-file reappearances).
      if (entriesToInsert.isNotEmpty()) {
        romDao.insertAll(entriesToInsert)
      }

      // Move artwork/theme state from the stale ROM IDs to their recovered replacements before the
      // stale IDs are deleted below.
      stateTransfers.forEach { transfer ->
        gameMediaDao.reassignRomId(
          platformId = platformId,
          oldRomId = transfer.oldRomId,
          newRomId = transfer.newEntry.id,
        )
        themeDao.reassignGameOverlayOverrideRomId(
          platformId = platformId,
          oldRomId = transfer.oldRomId,
          newRomId = transfer.newEntry.id,
        )
      }

      // Remove entries that are no longer on disk
      if (idsToRemove.isNotEmpty()) {
        // Runs after the reassignments above, so media and theme state has already moved off these
        // IDs.
        idsToRemove.chunked(QueryChunkSize).forEach { batch ->
          romDao.deleteByIds(platformId, batch)
        }
      }

      // Update file metadata for existing entries (preserve user customizations and player
      // assignments)
      scannedEntries
        .filter { it.id in existingIds }
        .forEach { scannedEntry ->
          romDao.updateFileMetadata(
            romId = scannedEntry.id,
            platformId = platformId,
            uri = scannedEntry.uri,
            displayName = scannedEntry.displayName,
            sizeBytes = scannedEntry.sizeBytes,
            lastModified = scannedEntry.lastModified,
            crc32 = scannedEntry.crc32,
          )
          // Assign the scanned player only if the ROM has none yet.
          scannedEntry.customPlayerUniqueId?.let { uid ->
            romDao.assignPlayerIfUnset(scannedEntry.id, platformId, uid)
          }
        }

      // Runs after the inserts so the recovered links point at rows that exist. It matches against
      // entriesToInsert, which includes the merged transfer entries.
      val collectionRecovery =
        recoverCollectionMembershipsAfterIdChurn(
          affectedLinks = affectedCollectionLinks,
          appearedEntries = entriesToInsert,
        )

      // Logged only when IDs were removed or memberships captured, so routine rescans stay quiet.
      if (idsToRemove.isNotEmpty() || affectedCollectionLinks.isNotEmpty()) {
        Log.w(
          TAG,
          "syncPlatformRoms id-churn recovery: platformId=$platformId " +
            "toDelete=${idsToRemove.size} toInsert=${entriesToInsert.size} " +
            "stateTransfers=${stateTransfers.size} " +
            "capturedMemberships=${affectedCollectionLinks.size} " +
            "remapped=${collectionRecovery.remapped} " +
            "ambiguous=${collectionRecovery.ambiguous} " +
            "unmatched=${collectionRecovery.unmatched}",
        )
      }
      // The counts are membership links, not distinct ROMs or collections.
      RomSyncResult(
        recoveredRomIds = transferredNewIds,
        remappedCollections = collectionRecovery.remapped,
        ambiguousCollections = collectionRecovery.ambiguous,
        unmatchedCollections = collectionRecovery.unmatched,
      )
    }
  }

  /**
   * Uses the same matching tiers as planIdChurnStateTransfers but without its duplicate filter, so
   * several vanished ROMs may remap onto the same appeared entry here.
   */
  private suspend fun recoverCollectionMembershipsAfterIdChurn(
    affectedLinks: List<CollectionMembershipSnapshot>,
    appearedEntries: List<RomEntry>,
  ): MembershipRecoveryStats {
    // Nothing was captured, so all counts are zero.
    if (affectedLinks.isEmpty()) return MembershipRecoveryStats()

    // Without any appeared candidate, every captured membership stays unmatched.
    if (appearedEntries.isEmpty()) {
      return MembershipRecoveryStats(unmatched = affectedLinks.size)
    }

    // Entries without a usable CRC are left out of this index and can only match by name.
    val appearedByCrc =
      appearedEntries
        .mapNotNull { entry -> normalizeCrc(entry.crc32)?.let { it to entry } }
        .groupBy({ it.first }, { it.second })
    // Only entries with both a name and a size are indexed by the pair.
    val appearedByNameAndSize =
      appearedEntries
        .mapNotNull { entry ->
          val fileName = normalizeFileName(entry.fileName) ?: return@mapNotNull null
          val sizeBytes = entry.sizeBytes ?: return@mapNotNull null
          (fileName to sizeBytes) to entry
        }
        .groupBy({ it.first }, { it.second })
    val appearedByName =
      appearedEntries
        .mapNotNull { entry ->
          normalizeFileName(entry.fileName)?.let { fileName -> fileName to entry }
        }
        .groupBy({ it.first }, { it.second })

    var remapped = 0
    var ambiguous = 0
    var unmatched = 0
    val recoveredLinks = mutableListOf<CollectionGame>()

    // A ROM can belong to several collections; recover its entire captured membership together.
    affectedLinks
      .groupBy { it.oldRomId }
      .values
      .forEach { linksForRom ->
        val vanished = linksForRom.first()
        val identity =
          RomIdentitySnapshot(
            fileName = vanished.fileName,
            sizeBytes = vanished.sizeBytes,
            crc32 = vanished.crc32,
          )
        when (
          val replacement =
            findUniqueReplacementEntry(
              vanished = identity,
              appearedByCrc = appearedByCrc,
              appearedByNameAndSize = appearedByNameAndSize,
              appearedByName = appearedByName,
            )
        ) {
          is ReplacementResult.Matched -> {
            // The original addedAt and customOrder are kept so the game keeps its place in each
            // collection.
            linksForRom.forEach { link ->
              recoveredLinks +=
                CollectionGame(
                  collectionId = link.collectionId,
                  romId = replacement.entry.id,
                  platformId = replacement.entry.platformId,
                  addedAt = link.addedAt,
                  customOrder = link.customOrder,
                )
            }
            // Counts are per membership link, not per ROM. A ROM in three collections adds 3.
            remapped += linksForRom.size
          }
          ReplacementResult.Ambiguous -> ambiguous += linksForRom.size
          ReplacementResult.NotFound -> unmatched += linksForRom.size
        }
      }

    if (recoveredLinks.isNotEmpty()) {
      userCollectionDao.addGamesToCollection(recoveredLinks)
    }
    return MembershipRecoveryStats(remapped = remapped, ambiguous = ambiguous, unmatched = unmatched)
  }

  private fun planIdChurnStateTransfers(
    deletedEntries: List<RomEntry>,
    appearedEntries: List<RomEntry>,
  ): List<IdChurnStateTransfer> {
    // With nothing removed or nothing added, no ROM can have changed ID.
    if (deletedEntries.isEmpty() || appearedEntries.isEmpty()) return emptyList()
    val appearedByCrc =
      appearedEntries
        .mapNotNull { entry -> normalizeCrc(entry.crc32)?.let { it to entry } }
        .groupBy({ it.first }, { it.second })
    val appearedByNameAndSize =
      appearedEntries
        .mapNotNull { entry ->
          val fileName = normalizeFileName(entry.fileName) ?: return@mapNotNull null
          val sizeBytes = entry.sizeBytes ?: return@mapNotNull null
          (fileName to sizeBytes) to entry
        }
        .groupBy({ it.first }, { it.second })
    val appearedByName =
      appearedEntries
        .mapNotNull { entry ->
          normalizeFileName(entry.fileName)?.let { fileName -> fileName to entry }
        }
        .groupBy({ it.first }, { it.second })

    val transfers =
      deletedEntries.mapNotNull { deleted ->
        when (
          val replacement =
            findUniqueReplacementEntry(
              vanished = RomIdentitySnapshot(deleted.fileName, deleted.sizeBytes, deleted.crc32),
              appearedByCrc = appearedByCrc,
              appearedByNameAndSize = appearedByNameAndSize,
              appearedByName = appearedByName,
            )
        ) {
          is ReplacementResult.Matched ->
            IdChurnStateTransfer(
              oldRomId = deleted.id,
              newEntry = mergeRecoveredEntry(deleted, replacement.entry),
            )
          ReplacementResult.Ambiguous,
          ReplacementResult.NotFound -> null
        }
      }
    // Drop transfers where several deleted entries map to the same new entry.
    return transfers.groupingBy { it.newEntry.id }.eachCount().filterValues { it > 1 }.keys.let { dups ->
      transfers.filter { it.newEntry.id !in dups }
    }
  }

  private data class RomIdentitySnapshot(
    val fileName: String,
    val sizeBytes: Long?,
    val crc32: String?,
  )

  private sealed class ReplacementResult {
    data class Matched(
      val entry: RomEntry,
    ) : ReplacementResult()

    data object Ambiguous : ReplacementResult()

    data object NotFound : ReplacementResult()
  }

  /**
   * Tries CRC, then lowercased file name plus size, then file name alone. A tier with exactly one
   * match wins, and a tier with several matches returns Ambiguous without trying looser tiers. A
   * tier with no match falls through. For example, a CRC that matches nothing but a name and size
   * that match one entry gives Matched.
   */
  private fun findUniqueReplacementEntry(
    vanished: RomIdentitySnapshot,
    appearedByCrc: Map<String, List<RomEntry>>,
    appearedByNameAndSize: Map<Pair<String, Long>, List<RomEntry>>,
    appearedByName: Map<String, List<RomEntry>>,
  ): ReplacementResult {
    normalizeCrc(vanished.crc32)?.let { crc ->
      appearedByCrc[crc].orEmpty().let { matches ->
        if (matches.size == 1) return ReplacementResult.Matched(matches.single())
        if (matches.size > 1) return ReplacementResult.Ambiguous
      }
    }
    // Without a usable file name, the name tiers cannot run, so a known size alone never yields a
    // match.
    val fileName = normalizeFileName(vanished.fileName) ?: return ReplacementResult.NotFound
    vanished.sizeBytes?.let { size ->
      appearedByNameAndSize[fileName to size].orEmpty().let { matches ->
        if (matches.size == 1) return ReplacementResult.Matched(matches.single())
        if (matches.size > 1) return ReplacementResult.Ambiguous
      }
    }
    appearedByName[fileName].orEmpty().let { matches ->
      if (matches.size == 1) return ReplacementResult.Matched(matches.single())
      if (matches.size > 1) return ReplacementResult.Ambiguous
    }
    return ReplacementResult.NotFound
  }

  /**
   * File facts (URI, name, size) come from the rescanned entry, while user and scraped state comes
   * from the vanished one. The CRC prefers the new value and the player prefers the old one.
   */
  private fun mergeRecoveredEntry(previous: RomEntry, replacement: RomEntry): RomEntry =
    replacement.copy(
      customName = previous.customName,
      crc32 = replacement.crc32 ?: previous.crc32,
      scrapedTitle = previous.scrapedTitle,
      scrapedGenre = previous.scrapedGenre,
      scrapedReleaseDate = previous.scrapedReleaseDate,
      scrapedPublisher = previous.scrapedPublisher,
      scrapedDeveloper = previous.scrapedDeveloper,
      scrapedDescription = previous.scrapedDescription,
      lastScraped = previous.lastScraped,
      isHidden = previous.isHidden,
      customPlayerUniqueId = previous.customPlayerUniqueId ?: replacement.customPlayerUniqueId,
      backgroundMusicUri = previous.backgroundMusicUri,
      isFavorite = previous.isFavorite,
      lastLaunched = previous.lastLaunched,
      displayPreference = previous.displayPreference,
    )

  /**
   * CRCs compare after trimming and uppercasing, and a blank value counts as absent.
   */
  private fun normalizeCrc(value: String?): String? =
    value?.trim()?.uppercase()?.takeIf { it.isNotEmpty() }

  /**
   * File names compare case-insensitively, and a blank name counts as absent.
   */
  private fun normalizeFileName(value: String?): String? =
    value?.trim()?.lowercase()?.takeIf { it.isNotEmpty() }

  /**
   * Updates CRC32 for a specific ROM.
   *
   * @param romId The ROM's ID
   * @param platformId The ROM's platform ID
   * @param uri The ROM's file URI
   * @param fileSize The ROM's file size in bytes (optional)
   * @return The calculated CRC32 string, or null if calculation failed
   */
  suspend fun computeAndCacheCrc32(
    romId: String,
    platformId: String,
    uri: String,
    fileSize: Long?,
  ): String? {
    // A null result stores nothing, so the ROM remains eligible for a later retry.
    val crc = CrcCalculator.calculateCrc32(contentResolver, Uri.parse(uri), fileSize)
    if (crc != null) {
      romDao.updateCrc32(romId, platformId, crc)
    }
    return crc
  }

  /**
   * Computes and caches CRC32 for all ROMs in a platform that don't have one yet. Returns the count
   * of ROMs updated. Pauses while any scan is running.
   */
  suspend fun computeMissingCrcsForPlatform(platformId: String): Int {
    var computed = 0
    // The check runs before the query and again before each file, so a scan that starts mid-loop
    // pauses the CRC work.
    scanActivityTracker.awaitScansIdle()
    romDao.getRomsMissingCrc32(platformId).forEach { rom ->
      scanActivityTracker.awaitScansIdle()
      val crc = CrcCalculator.calculateCrc32(contentResolver, Uri.parse(rom.uri), rom.sizeBytes)
      if (crc != null) {
        romDao.updateCrc32(rom.id, rom.platformId, crc)
        // Only successful calculations are counted; a failed file stays without a CRC and is
        // picked up on a later run.
        computed++
      }
      // Gives other coroutines a turn between files and a point where cancellation can take
      // effect.
      yield()
    }
    return computed
  }

  /**
   * @deprecated Use syncPlatformRoms instead - it preserves user customizations This method deletes
   *   ALL ROMs and reinserts them, which will cause data loss for: custom names, scraped metadata,
   *   hidden status, favorites, and emulator assignments.
   */
  @Deprecated(
    "Use syncPlatformRoms instead - it preserves user customizations",
    ReplaceWith("syncPlatformRoms(platformId, entries)"),
  )
  suspend fun replacePlatformRoms(platformId: String, entries: List<RomEntry>) {
    // Delete and reinsert share one transaction, so the platform is never observed empty.
    database.withTransaction {
      romDao.deleteByPlatform(platformId)
      if (entries.isNotEmpty()) {
        romDao.insertAll(entries)
      }
    }
  }

  suspend fun deleteOrphanedRoms() {
    romDao.deleteOrphanedRoms()
  }

  suspend fun upsertRom(rom: RomEntry) {
    romDao.upsert(rom)
  }

  /**
   * Removes Android app ROM entries whose packages are not in the installed packages list.
   */
  suspend fun removeUninstalledAndroidGames(
    platformId: String,
    installedPackageNames: List<String>,
  ) {
    // An Int.MAX_VALUE limit with offset 0 fetches the whole platform in one call.
    val allRoms = romDao.getRomsForPlatformChunk(platformId, Int.MAX_VALUE, 0, false)
    val androidRoms =
      allRoms.filter { AndroidLaunchUri.parseAppPackage(it.uri) != null }
    for (rom in androidRoms) {
      val packageName = AndroidLaunchUri.parseAppPackage(rom.uri) ?: continue
      if (packageName !in installedPackageNames) {
        romDao.deleteRom(rom.id, platformId)
      }
    }
  }

  suspend fun removeUnavailableAndroidShortcuts(
    platformId: String,
    validShortcutRomIds: List<String>,
  ) {
    val allRoms = romDao.getRomsForPlatformChunk(platformId, Int.MAX_VALUE, 0, false)
    val shortcutRoms =
      allRoms.filter { AndroidLaunchUri.parseShortcut(it.uri) != null }
    // Converted once so each membership check is a set lookup.
    val validShortcutRomIdSet = validShortcutRomIds.toSet()
    for (rom in shortcutRoms) {
      if (rom.id !in validShortcutRomIdSet) {
        romDao.deleteRom(rom.id, platformId)
      }
    }
  }

  /** Hides or shows a game. */
  suspend fun setGameHidden(romId: String, platformId: String, isHidden: Boolean) {
    romDao.updateGameHidden(romId, platformId, isHidden)
  }

  /** Gets all hidden games for a platform. */
  fun getHiddenGamesForPlatform(platformId: String): Flow<List<RomEntry>> {
    return romDao.getHiddenRomsForPlatform(platformId)
  }

  /** Counts hidden games for a platform. */
  suspend fun countHiddenGamesForPlatform(platformId: String): Int {
    return romDao.countHiddenForPlatform(platformId)
  }

  /** Toggles the favorite status of a game atomically and returns the new state. */
  suspend fun toggleFavorite(romId: String, platformId: String): Boolean {
    // The toggle runs in the database, so the resulting state is read back afterwards. A missing
    // row reports false.
    romDao.toggleFavoriteAtomic(romId, platformId)
    // Re-query the new favorite state
    return romDao.getFavoriteStatus(romId, platformId) ?: false
  }

  /** Sets the favorite status of a game. */
  suspend fun setFavorite(romId: String, platformId: String, isFavorite: Boolean) {
    romDao.updateFavoriteStatus(romId, platformId, isFavorite)
  }

  /** Returns a window of favorite ROM entries. */
  suspend fun getFavoriteRomsChunk(limit: Int, offset: Int): List<RomEntry> =
    romDao.getFavoriteRomsChunk(limit, offset)

  /** Returns a window of favorite ROM entries for a specific platform. */
  suspend fun getFavoriteRomsForPlatformChunk(platformId: String, limit: Int): List<RomEntry> =
    romDao.getFavoriteRomsForPlatformChunk(platformId, limit)

  /** Returns the last Y favorite items. */
  suspend fun getFavoriteRomsLastChunk(limit: Int): List<RomEntry> =
    romDao.getFavoriteRomsLastChunk(limit).reversed()

  /** Counts favorites. */
  suspend fun countFavorites(): Int = romDao.countFavorites()

  // ===== Recently Played Operations =====

  /**
   * Records a game launch by updating the lastLaunched timestamp. Call this when a game is launched
   * to track play history.
   */
  suspend fun recordGameLaunch(romId: String, platformId: String) {
    // Wall-clock milliseconds, which the recently-played queries order by.
    romDao.updateLastLaunched(romId, platformId, System.currentTimeMillis())
  }

  /** Gets recently played games. */
  suspend fun getRecentlyPlayedRoms(limit: Int = 20): List<RomEntry> =
    romDao.getRecentlyPlayedRoms(limit)

  /** Gets the last played game for a specific platform. */
  suspend fun getLastPlayedRomForPlatform(platformId: String): RomEntry? =
    romDao.getLastPlayedRomForPlatform(platformId)

  /** Gets the last played game across all platforms. */
  suspend fun getLastPlayedRomGlobal(): RomEntry? = romDao.getLastPlayedRomGlobal()

  /** Gets the last played favorite game. */
  suspend fun getLastPlayedFavoriteRom(): RomEntry? = romDao.getLastPlayedFavoriteRom()

  /** Counts games that have been played at least once. */
  suspend fun countRecentlyPlayed(): Int = romDao.countRecentlyPlayed()

  // ===== Per-Game Emulator Assignment Operations =====

  suspend fun updateGameEmulator(romId: String, platformId: String, playerUniqueId: String?) {
    romDao.updateGameEmulator(romId, platformId, playerUniqueId)
  }

  suspend fun clearGameEmulatorOverrides(playerUniqueId: String) {
    romDao.clearCustomPlayerReferences(playerUniqueId)
  }

  // ===== Per-Game Background Music Operations =====

  suspend fun updateGameBackgroundMusic(
    romId: String,
    platformId: String,
    backgroundMusicUri: String?,
  ) {
    romDao.updateGameBackgroundMusic(romId, platformId, backgroundMusicUri)
  }

  suspend fun getGameBackgroundMusicUri(romId: String, platformId: String): String? =
    romDao.getGameBackgroundMusicUri(romId, platformId)

  // ===== Per-Game Display Preference Operations =====

  suspend fun setGameDisplayPreference(
    romId: String,
    platformId: String,
    preference: DisplayPreference?,
  ) {
    // Stored by enum name, and a null preference clears the stored value.
    romDao.setDisplayPreference(romId, platformId, preference?.name)
  }

  suspend fun getDisplayPreference(
    romId: String,
    platformId: String,
  ): DisplayPreference? {
    val name = romDao.getDisplayPreference(romId, platformId)
    return DisplayPreference.fromDbValue(name)
  }

  // ===== Chunked Query Operations (by hideDiscParts filter) =====

  suspend fun getVisibleRomsForPlatformChunk(
    platformId: String,
    limit: Int,
    offset: Int,
    hideDiscParts: Boolean,
    favoritesFirst: Boolean = false,
  ): List<RomEntry> {
    // hideDiscParts picks the visible-only query. Otherwise every ROM of the platform is paged.
    return if (hideDiscParts) {
      romDao.getVisibleRomsForPlatformChunk(platformId, limit, offset, favoritesFirst)
    } else {
      romDao.getRomsForPlatformChunk(platformId, limit, offset, favoritesFirst)
    }
  }

  suspend fun getVisibleRomsForPlatformLastChunk(
    platformId: String,
    limit: Int,
    hideDiscParts: Boolean,
    favoritesFirst: Boolean = false,
  ): List<RomEntry> {
    return if (hideDiscParts) {
      // The tail window is reversed so it reads in the same direction as the forward chunks.
      romDao.getVisibleRomsForPlatformLastChunk(platformId, limit, favoritesFirst).reversed()
    } else {
      romDao.getRomsForPlatformLastChunk(platformId, limit, favoritesFirst).reversed()
    }
  }

  suspend fun getVisibleRomsChunk(
    limit: Int,
    offset: Int,
    hideDiscParts: Boolean,
    favoritesFirst: Boolean = false,
  ): List<RomEntry> {
    return if (hideDiscParts) {
      romDao.getVisibleRomsChunk(limit, offset, favoritesFirst)
    } else {
      romDao.getAllRomsChunk(limit, offset, favoritesFirst)
    }
  }

  suspend fun getVisibleRomsLastChunk(
    limit: Int,
    hideDiscParts: Boolean,
    favoritesFirst: Boolean = false,
  ): List<RomEntry> {
    return if (hideDiscParts) {
      romDao.getVisibleRomsLastChunk(limit, favoritesFirst).reversed()
    } else {
      romDao.getAllRomsLastChunk(limit, favoritesFirst).reversed()
    }
  }

  suspend fun countVisibleForPlatform(platformId: String, hideDiscParts: Boolean): Int {
    return if (hideDiscParts) {
      romDao.countVisibleForPlatform(platformId)
    } else {
      romDao.countForPlatform(platformId)
    }
  }

  suspend fun countVisibleAll(hideDiscParts: Boolean): Int {
    return if (hideDiscParts) {
      romDao.countVisibleAll()
    } else {
      romDao.countAll()
    }
  }

  // ===== Multi-Disc Operations =====

  /** Delegates to [linkMultiDiscChildFiles], which handles M3U and CUE references. */
  suspend fun linkM3uDiscFiles(platformId: String, contentResolver: ContentResolver) {
    // Kept as an entry point for callers; CUE references are linked here as well.
    linkMultiDiscChildFiles(platformId, contentResolver)
  }

  /**
   * Rebuilds this platform's multi-disc links from M3U and CUE references. The referenced files
   * are read before the transaction is opened.
   */
  suspend fun linkMultiDiscChildFiles(platformId: String, contentResolver: ContentResolver) {
    val allRoms = romDao.getAllRomsForPlatformSync(platformId)
    val parentRoms =
      allRoms.filter { M3uParser.isM3uFile(it.fileName) || CueParser.isCueFile(it.fileName) }
    // Reading M3U and CUE files happens here, outside the transaction, so slow file I/O does not
    // hold the database lock.
    val links =
      if (parentRoms.isEmpty()) emptyList() else buildMultiDiscLinks(parentRoms, allRoms, contentResolver)
    database.withTransaction {
      // Links are rebuilt from scratch, so a child no longer referenced by any M3U or CUE loses
      // its parent.
      romDao.clearMultiDiscParentsForPlatform(platformId)
      links.forEach { link ->
        romDao.setMultiDiscParent(link.childRomId, platformId, link.parentRomId)
      }
    }
  }

  /**
   * The lowercased name is computed once per ROM so lookups match references case-insensitively.
   */
  private data class RomReferenceCandidate(
    val rom: RomEntry,
    val folderKey: String?,
    val normalizedFileName: String = rom.fileName.lowercase(),
  )

  private fun buildMultiDiscLinks(
    parentRoms: List<RomEntry>,
    allRoms: List<RomEntry>,
    contentResolver: ContentResolver,
  ): List<MultiDiscLink> {
    val allCandidates = allRoms.map { rom -> RomReferenceCandidate(rom, documentFolderKey(rom)) }
    val allByName = allCandidates.groupBy { it.normalizedFileName }
    /**
     * Maps folder key to lowercased file name to candidates. ROMs with no folder key appear only
     * in allByName.
     */
    val rootByName =
      allCandidates
        .filter { it.folderKey != null }
        .groupBy { it.folderKey!! }
        .mapValues { (_, roms) -> roms.groupBy { it.normalizedFileName } }

    val planned = mutableSetOf<String>()
    val links = mutableListOf<MultiDiscLink>()
    for (parent in parentRoms) {
      val referencedFiles = readMultiDiscReferences(parent, contentResolver)
      // A parent with no readable references adds no links.
      if (referencedFiles.isEmpty()) continue
      val root = documentFolderKey(parent)
      // The parent itself is in allRoms, so a non-null root always has an entry here.
      val preferredByName = root?.let { rootByName[it] }
      referencedFiles.forEach { referencedFileName ->
        val child = resolveReferencedRom(referencedFileName, parent, preferredByName, allByName)
        // A child already claimed by an earlier parent keeps that first link. Later parents
        // referencing the same file are ignored.
        if (child != null && planned.add(child.id)) {
          links += MultiDiscLink(childRomId = child.id, parentRomId = parent.id)
        }
      }
    }
    return links
  }

  private fun readMultiDiscReferences(entry: RomEntry, contentResolver: ContentResolver): List<String> {
    // An unparseable URI yields no references rather than failing the whole rebuild.
    val parentUri = runCatching { Uri.parse(entry.uri) }.getOrNull() ?: return emptyList()
    return when {
      M3uParser.isM3uFile(entry.fileName) ->
        M3uFileReader.readM3uReferences(contentResolver, parentUri, entry.sizeBytes)
      CueParser.isCueFile(entry.fileName) ->
        CueFileReader.readCueReferences(contentResolver, parentUri, entry.sizeBytes)
      else -> emptyList()
    }
  }

  // Resolve a referenced file name within the parent's folder when that folder is known, otherwise
  // across the whole platform. The parent itself is never returned.
  private fun resolveReferencedRom(
    referencedFileName: String,
    parent: RomEntry,
    preferredByName: Map<String, List<RomReferenceCandidate>>?,
    allByName: Map<String, List<RomReferenceCandidate>>,
  ): RomEntry? {
    val lowerName = referencedFileName.lowercase()
    val candidates =
      (if (preferredByName != null) preferredByName[lowerName] else allByName[lowerName]) ?: return null
    // If several ROMs share the name, the first one in allRoms order other than the parent is
    // chosen.
    return candidates.firstOrNull { it.rom.id != parent.id }?.rom
  }

  /**
   * Gives the document ID's folder part. For example, "primary:Roms/PSX/game.cue" gives
   * "primary:Roms/PSX" and "primary:game.cue" gives "primary:". Non-document URIs give null.
   */
  private fun documentFolderKey(entry: RomEntry): String? {
    val documentId = runCatching { DocumentsContract.getDocumentId(Uri.parse(entry.uri)) }.getOrNull()
      ?: return null
    val slash = documentId.lastIndexOf('/')
    if (slash >= 0) return documentId.substring(0, slash)
    val colon = documentId.lastIndexOf(':')
    return if (colon >= 0) documentId.substring(0, colon + 1) else null
  }

  data class RomSyncResult(
    val recoveredRomIds: Set<String> = emptySet(),
    val remappedCollections: Int = 0,
    val ambiguousCollections: Int = 0,
    val unmatchedCollections: Int = 0,
  )

  internal data class MultiDiscLink(val childRomId: String, val parentRomId: String)

  internal data class IdChurnStateTransfer(val oldRomId: String, val newEntry: RomEntry)

  private data class MembershipRecoveryStats(
    val remapped: Int = 0,
    val ambiguous: Int = 0,
    val unmatched: Int = 0,
  )

  private companion object {
    const val TAG = "RomRepository"
    /**
     * Upper bound on IDs passed to a single DAO call during sync.
     */
    const val QueryChunkSize = 500
  }
}
