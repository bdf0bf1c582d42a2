/*
 * Matches a backup's ROM records and collection memberships against the ROMs already in the
 * database and merges the backed-up metadata onto them. `invoke` moves the work onto the IO
 * dispatcher and hands off to `restoreBackup`. `restoreInTransaction` hands off to
 * `restoreBackupTransaction`, passing this instance so that code can call the internal helpers
 * here. Those helpers hold the rules: `buildPlatformKeyMap` turns backup platform keys into
 * `Platform` rows, `RomIndex` turns CRC, size and file name into a `RomMatchResult`,
 * `mergeRomMetadata` chooses field values by mode, and `buildSummary` totals the counts.
 * `applyPreferences` writes stored preferences, and `reloadPreferenceBackedRepositories` is the
 * step that asks the four settings holders to reload.
 */
package com.obnelia.launcher.domain.usecase

import android.content.Context
import com.obnelia.launcher.data.PlatformAliases
import com.obnelia.launcher.data.PlatformDatabase
import com.obnelia.launcher.data.backup.BackupCollectionMembership
import com.obnelia.launcher.data.backup.BackupFile
import com.obnelia.launcher.data.backup.BackupPreferences
import com.obnelia.launcher.data.backup.RestoreMode
import com.obnelia.launcher.data.entities.Platform
import com.obnelia.launcher.data.preferences.SecondaryScreenPreferences
import com.obnelia.launcher.data.repositories.AppSettingsRepository
import com.obnelia.launcher.data.repositories.ScrapingSettingsRepository
import com.obnelia.launcher.data.repositories.SoundSettingsRepository
import dagger.hilt.android.qualifiers.ApplicationContext
import java.util.LinkedHashMap
import java.util.Locale
import javax.inject.Inject
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * Restore flow:
 *  1. Apply preferences (only when [applySettings] = true), honoring [mode].
 *  2. For each platform in the backup, look up the matching [Platform] row by
 *     internal name (or one of its aliases). Build a CRC32 and file-name index
 *     of the platform's current ROMs.
 *  3. For each backed-up ROM: match by CRC32 first, falling back to the
 *     lower-cased file name; when the backup has a size, candidates must match
 *     it too. Misses and ambiguous matches are counted per platform in the
 *     summary.
 *  4. Apply ROM metadata (custom name, favorites, last-launched, hidden).
 */
class RestoreBackupUseCase @Inject constructor(
    @ApplicationContext private val context: Context,
    internal val database: PlatformDatabase,
    private val appSettingsRepository: AppSettingsRepository,
    private val scrapingSettingsRepository: ScrapingSettingsRepository,
    private val soundSettingsRepository: SoundSettingsRepository,
    private val secondaryScreenPreferences: SecondaryScreenPreferences,
) {
    /**
     * Entry point; `applySettings` defaults to true, so callers that only pass backup and mode
     * also get preferences applied.
     */
    suspend operator fun invoke(
        backup: BackupFile,
        mode: RestoreMode,
        applySettings: Boolean = true,
    ): RestoreBackupResult = withContext(Dispatchers.IO) {
        // The delegate takes `applySettings` first, unlike this function's own parameter order.
        restoreBackup(applySettings, backup, mode)
    }

    /** The library part of a restore; runs inside the database transaction. */
    internal suspend fun restoreInTransaction(file: BackupFile, mode: RestoreMode): RestoreSummary =
        restoreBackupTransaction(this, file, mode)

    /**
     * Resolves one membership to a ROM. The platform key is trimmed and lower-cased, so " SNES "
     * looks up "snes". A blank key, or one missing from the map, searches the global index across
     * all platforms instead.
     */
    internal fun matchCollectionMembership(
        membership: BackupCollectionMembership,
        platformKeyMap: Map<String, Platform>,
        romIndexes: Map<String, RomIndex>,
        globalRomIndex: RomIndex,
    ): RomMatchResult {
        val platform = membership.platformKey.trim().lowercase().takeIf { it.isNotEmpty() }
            ?.let { platformKeyMap[it] }

        return if (platform != null) {
            // A known platform with no index entry gives NotFound straight away, without trying
            // the global index.
            val index = romIndexes[platform.id] ?: return RomMatchResult.NotFound
            index.match(
                crc32 = membership.crc32,
                sizeBytes = membership.sizeBytes,
                fileName = membership.fileName,
            )
        } else {
            globalRomIndex.match(
                crc32 = membership.crc32,
                sizeBytes = membership.sizeBytes,
                fileName = membership.fileName,
            )
        }
    }

    /**
     * Keys are lower-cased internal names plus lower-cased aliases, all pointing at the owning
     * platform. On a collision, the platform that comes later in the list wins, because each write
     * replaces the earlier value.
     */
    internal fun buildPlatformKeyMap(
        platforms: List<com.obnelia.launcher.data.entities.Platform>,
    ): Map<String, com.obnelia.launcher.data.entities.Platform> {
        val out = LinkedHashMap<String, com.obnelia.launcher.data.entities.Platform>()
        for (platform in platforms) {
            out[platform.internalName.lowercase()] = platform
            for (alias in PlatformAliases.aliasesFor(platform.internalName)) {
                // An alias that equals another platform's internal name or alias overwrites that
                // key if this platform is processed later.
                out[alias.lowercase()] = platform
            }
        }
        return out
    }

    /**
     * Applies every snapshot with the given mode. For the snapshot named `scraping_settings`, the
     * filter returns false for the `assets_base_path` key, so the snapshot's filter is asked to
     * skip that one key; all other snapshots use a filter that accepts every key.
     */
    internal fun applyPreferences(backup: BackupFile, mode: RestoreMode) {
        for (snapshot in backup.settings.preferences) {
            val filter: (String) -> Boolean = if (snapshot.name == PREFS_SCRAPING_SETTINGS) {
                { key -> key != PREFS_SCRAPING_ASSETS_PATH }
            } else {
                { _ -> true }
            }
            BackupPreferences.applySnapshot(context, snapshot, mode, filter)
        }
    }

    /**
     * Reloads the four preference-backed holders in turn, after preferences have been written by
     * `applyPreferences`.
     */
    internal fun reloadPreferenceBackedRepositories() {
        appSettingsRepository.reload()
        scrapingSettingsRepository.reload()
        soundSettingsRepository.reload()
        secondaryScreenPreferences.reload()
    }

    /**
     * Apply a single ROM's backed-up metadata onto a copy of a current entity.
     * Honors [mode]:
     *  - Overwrite: replace with the backup's values (scraped fields only when
     *               [includeScrapedMetadata] is set).
     *  - Merge:     fill blanks from the backup but never overwrite a current
     *               value that's already set.
     */
    internal fun mergeRomMetadata(
        current: com.obnelia.launcher.data.entities.RomEntry,
        backup: com.obnelia.launcher.data.backup.BackupRomMetadata,
        mode: RestoreMode,
        includeScrapedMetadata: Boolean,
    ): com.obnelia.launcher.data.entities.RomEntry = when (mode) {
        // Overwrite copies backup values even when they are null, so a null `customName`,
        // `lastLaunched` or `customPlayerUniqueId` in the backup clears the current one; scraped
        // fields change only when `includeScrapedMetadata` is set. Every other mode takes the else
        // branch: nullable fields keep the current value and fall back to the backup, and the two
        // flags are OR-ed. For example, current favorite false and backup true gives true, but
        // current true and backup false stays true.
        RestoreMode.Overwrite -> current.copy(
            customName = backup.customName,
            scrapedTitle = if (includeScrapedMetadata) backup.scrapedTitle else current.scrapedTitle,
            scrapedGenre = if (includeScrapedMetadata) backup.scrapedGenre else current.scrapedGenre,
            scrapedReleaseDate = if (includeScrapedMetadata) backup.scrapedReleaseDate else current.scrapedReleaseDate,
            scrapedPublisher = if (includeScrapedMetadata) backup.scrapedPublisher else current.scrapedPublisher,
            scrapedDeveloper = if (includeScrapedMetadata) backup.scrapedDeveloper else current.scrapedDeveloper,
            scrapedDescription = if (includeScrapedMetadata) backup.scrapedDescription else current.scrapedDescription,
            isFavorite = backup.isFavorite,
            lastLaunched = backup.lastLaunched,
            isHidden = backup.isHidden,
            customPlayerUniqueId = backup.customPlayerUniqueId,
        )
        else -> current.copy(
            customName = current.customName ?: backup.customName,
            isFavorite = current.isFavorite || backup.isFavorite,
            lastLaunched = current.lastLaunched ?: backup.lastLaunched,
            isHidden = current.isHidden || backup.isHidden,
            customPlayerUniqueId = current.customPlayerUniqueId
                ?: backup.customPlayerUniqueId,
            scrapedTitle = current.scrapedTitle
                ?: if (includeScrapedMetadata) backup.scrapedTitle else null,
            scrapedGenre = current.scrapedGenre
                ?: if (includeScrapedMetadata) backup.scrapedGenre else null,
            scrapedReleaseDate = current.scrapedReleaseDate
                ?: if (includeScrapedMetadata) backup.scrapedReleaseDate else null,
            scrapedPublisher = current.scrapedPublisher
                ?: if (includeScrapedMetadata) backup.scrapedPublisher else null,
            scrapedDeveloper = current.scrapedDeveloper
                ?: if (includeScrapedMetadata) backup.scrapedDeveloper else null,
            scrapedDescription = current.scrapedDescription
                ?: if (includeScrapedMetadata) backup.scrapedDescription else null,
        )
    }

    /**
     * Builds the per-platform breakdown from the union of both maps' keys. For example, unmatched
     * {snes: 3} and ambiguous {snes: 1, gba: 2} give snes with 3 and 1 listed first (total 4),
     * then gba with 0 and 2.
     */
    internal fun buildSummary(
        matchedCount: Int,
        unmatchedByPlatform: Map<String, Int>,
        ambiguousByPlatform: Map<String, Int>,
        platformIdToPlatform: Map<String, com.obnelia.launcher.data.entities.Platform>,
        collectionMembershipMatchedCount: Int,
        collectionMembershipUnmatchedCount: Int,
        collectionMembershipAmbiguousCount: Int,
    ): RestoreSummary {
        // Union the two maps so a platform with only "ambiguous" rows still
        // shows up in the summary.
        val allKeys = unmatchedByPlatform.keys + ambiguousByPlatform.keys
        val breakdown = allKeys.map { key ->
            val platform = platformIdToPlatform.values.firstOrNull {
                // The display name is found by a case-insensitive compare against internal names,
                // not by map key; with no hit, the raw key is shown as the name.
                it.internalName.equals(key, ignoreCase = true)
            }
            PlatformRestoreSummary(
                platformKey = key,
                displayName = platform?.displayName ?: key,
                unmatchedCount = unmatchedByPlatform[key] ?: 0,
                ambiguousCount = ambiguousByPlatform[key] ?: 0,
            )
        }.sortedByDescending { it.unmatchedCount + it.ambiguousCount }
        // Totals are sums of the map values, so they match the breakdown rows exactly.
        return RestoreSummary(
            matchedCount = matchedCount,
            unmatchedCount = unmatchedByPlatform.values.sum(),
            ambiguousCount = ambiguousByPlatform.values.sum(),
            platforms = breakdown,
            collectionMembershipMatchedCount = collectionMembershipMatchedCount,
            collectionMembershipUnmatchedCount = collectionMembershipUnmatchedCount,
            collectionMembershipAmbiguousCount = collectionMembershipAmbiguousCount,
        )
    }

    /**
     * Lookup tables over one set of ROMs; each list holds every ROM sharing that key, so a list
     * longer than one signals a possible ambiguity.
     */
    internal data class RomIndex(
        val byCrc: Map<String, List<com.obnelia.launcher.data.entities.RomEntry>>,
        val byFileName: Map<String, List<com.obnelia.launcher.data.entities.RomEntry>>,
    ) {
        /**
         * Looks up candidates by CRC first. The CRC is used as given, without case or whitespace
         * normalization, and the file name is lower-cased.
         */
        fun match(
            crc32: String?,
            sizeBytes: Long?,
            fileName: String?,
        ): RomMatchResult {
            // Falls back to the file name only when the CRC is null or finds no ROMs. A CRC hit
            // that later fails the size check gives NotFound without trying the file name.
            val candidates = when {
                crc32 != null -> byCrc[crc32].orEmpty()
                else -> emptyList()
            }.ifEmpty {
                val normalized = fileName?.lowercase()
                // A null or blank file name with no CRC hit gives no candidates, hence NotFound.
                if (normalized.isNullOrBlank()) {
                    emptyList()
                } else {
                    byFileName[normalized].orEmpty()
                }
            }

            if (candidates.isEmpty()) return RomMatchResult.NotFound

            // A null size keeps all candidates. For example, candidates of 100 and 200 bytes with
            // a backup size of 200 give Matched; the same candidates with a null size give
            // Ambiguous.
            val ranked = if (sizeBytes != null) {
                candidates.filter { it.sizeBytes == sizeBytes }
            } else {
                candidates
            }

            // Three possible outcomes after filtering:
            //  - 0 survivors: we had candidates but none aligned with size → NotFound
            //  - exactly 1 survivor: clean Matched
            //  - 2+ survivors: several ROMs share the lookup keys → Ambiguous
            return when (ranked.size) {
                0 -> RomMatchResult.NotFound
                1 -> RomMatchResult.Matched(ranked.first())
                else -> RomMatchResult.Ambiguous
            }
        }

        companion object {
            /**
             * ROMs with a null or blank CRC are left out of `byCrc` but still indexed by
             * lower-cased file name, so they can only be matched by name.
             */
            fun fromRoms(roms: List<com.obnelia.launcher.data.entities.RomEntry>): RomIndex {
                val byCrc = roms
                    .filter { !it.crc32.isNullOrBlank() }
                    .groupBy { it.crc32!! }
                val byFileName = roms.groupBy { it.fileName.lowercase() }
                return RomIndex(byCrc, byFileName)
            }
        }
    }

    /**
     * Outcome of one lookup; only Matched carries a ROM, while NotFound and Ambiguous are counted
     * by callers.
     */
    internal sealed class RomMatchResult {
        data class Matched(val rom: com.obnelia.launcher.data.entities.RomEntry) : RomMatchResult()
        data object NotFound : RomMatchResult()
        /** Multiple ROMs shared the lookup keys and the tie-breakers couldn't disambiguate. */
        data object Ambiguous : RomMatchResult()
    }

    /**
     * Names used by `applyPreferences`: the scraping preferences snapshot and the one key in it
     * that is skipped.
     */
    companion object {
        private const val PREFS_SCRAPING_SETTINGS = "scraping_settings"
        private const val PREFS_SCRAPING_ASSETS_PATH = "assets_base_path"
    }
}
