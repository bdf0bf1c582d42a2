/*
 * Links a ROM to a RetroAchievements game and stores the result as one link row plus a list of
 * compatible sets. invoke loads the existing link, the ROM and its platform, and maps the platform
 * to a console id. It then either reuses a cached link or syncs the console's hash index, hashes
 * the file and falls back to a normalized-title lookup. Link rows are written only by writeLink,
 * writeNone and writeTerminalNone, and each then calls emitLinkChangedIfNeeded. Compatible sets
 * are replaced before writeLink runs, because writeLink reads them to decide whether the user's
 * selected set survives.
 */
package com.obnelia.launcher.domain.usecase.retroachievements

import android.content.Context
import android.net.Uri
import android.util.Log
import com.obnelia.launcher.data.entities.LinkedVia
import com.obnelia.launcher.data.entities.RaCompatibleSetEntry
import com.obnelia.launcher.data.entities.RaHashIndexEntry
import com.obnelia.launcher.data.entities.RaLinkEntry
import com.obnelia.launcher.data.entities.RaSetDisplayMode
import com.obnelia.launcher.data.entities.RaSetType
import com.obnelia.launcher.data.repositories.RetroAchievementsRepository
import com.obnelia.launcher.data.repository.PlatformRepository
import com.obnelia.launcher.data.repository.RomRepository
import com.obnelia.launcher.data.retroachievements.RetroAchievementsConsoleIds
import com.obnelia.launcher.data.retroachievements.RetroAchievementsHasher
import com.obnelia.launcher.data.retroachievements.RetroTitleNormalizer
import com.obnelia.launcher.data.roms.RomNameCleaner
import com.obnelia.launcher.events.AppEventBus
import com.obnelia.launcher.events.DataEvent
import dagger.hilt.android.qualifiers.ApplicationContext
import javax.inject.Inject
import javax.inject.Singleton

/**
 * Resolves the RetroAchievements game that matches a given ROM entry.
 *
 * Resolution order:
 *  1. MANUAL links are always kept as they are.
 *  2. Cached `HASH` / `NAME` links for the same console are returned unless a
 *     refresh is forced (their compatible sets are back-filled first); `NONE`
 *     links are returned until their retry window has passed.
 *  3. Content-hash lookup in the per-console hash index.
 *  4. Normalized-title fallback when the hash misses.
 *
 * Edge cases:
 *  - Platforms without an RA console mapping record a terminal NONE link.
 *  - Other misses record a NONE link that may be retried after
 *    [RETRY_WINDOW_MILLIS].
 */
@Singleton
class ResolveRaGameUseCase
    /**
     * Hilt builds the singleton through this constructor, so the one shared instance keeps the
     * default wall-clock supplier.
     */
    @Inject
    constructor(
        @param:ApplicationContext private val context: Context,
        private val repo: RetroAchievementsRepository,
        private val romRepository: RomRepository,
        private val platformRepository: PlatformRepository,
        private val hasher: RetroAchievementsHasher,
        private val syncRaHashIndex: SyncRaHashIndexUseCase,
        private val appEventBus: AppEventBus,
    ) {
        // A var so that the secondary constructor can overwrite it after the primary constructor
        // has set the default; invoke reads it once per call.
        private var clock: () -> Long = { System.currentTimeMillis() }

        // Secondary constructor for tests that inject a deterministic clock.
        constructor(
            context: Context,
            repo: RetroAchievementsRepository,
            romRepository: RomRepository,
            platformRepository: PlatformRepository,
            hasher: RetroAchievementsHasher,
            syncRaHashIndex: SyncRaHashIndexUseCase,
            appEventBus: AppEventBus,
            clock: () -> Long,
        ) : this(context, repo, romRepository, platformRepository, hasher, syncRaHashIndex, appEventBus) {
            // Runs after the primary constructor's initializers, so the injected clock replaces
            // the default.
            this.clock = clock
        }

        // Returns a failure only when the hash-index sync fails and the console has no index rows.
        // Every other path returns success, including NONE outcomes. force bypasses the
        // cached-link shortcut and is also passed to the sync; emitLinkChangedEvent set to false
        // suppresses the RaLinkChanged event for any write.
        suspend operator fun invoke(
            romId: String,
            platformId: String,
            force: Boolean = false,
            emitLinkChangedEvent: Boolean = true,
        ): Result<RaLinkEntry> {
            // A single timestamp is taken so that linkedAt, retryAfter and every discoveredAt
            // written in this call agree.
            val now = clock()
            val existing = repo.getLink(romId, platformId)

            // Rule 1: never auto-resolve over a manual override.
            if (existing?.linkedVia == LinkedVia.MANUAL) {
                Log.d(
                    TAG,
                    "Preserving MANUAL link for rom=$romId platform=$platformId " +
                        "raGameId=${existing.raGameId} (force=$force).",
                )
                // Returned as stored: compatible sets are not touched and no event is emitted.
                return Result.success(existing)
            }

            // Pull the ROM + platform metadata we need for hashing + console routing.
            val rom =
                romRepository.getRomById(romId, platformId)
                    ?: return Result.success(writeNone(existing, romId, platformId, raConsoleId = null, now, emitLinkChangedEvent))
            // A missing ROM (above) or platform records a retryable NONE link with no console id.
            // That differs from the unmapped-console case below, which writes no retry time.
            val platform =
                platformRepository.getPlatformById(platformId)
                    ?: return Result.success(writeNone(existing, romId, platformId, raConsoleId = null, now, emitLinkChangedEvent))

            // Rule 2: unmapped platform → terminal NONE link without a retry window.
            val raConsoleId = RetroAchievementsConsoleIds.getConsoleId(platform.internalName)
            if (raConsoleId == null) {
                return Result.success(
                    writeTerminalNone(existing, romId, platformId, raConsoleId = null, now, emitLinkChangedEvent),
                )
            }

            // If the platform now maps to a different console than the one stored on the link, the
            // cached link is ignored and full resolution runs.
            val consoleChanged = existing != null && existing.raConsoleId != raConsoleId

            // If the last link is already `HASH`/`NAME` for the same console and the
            // caller isn't forcing a refresh, only back-fill its compatible sets and
            // return it — no hashing and no new link is written.
            if (!force && !consoleChanged && existing != null) {
                // The when covers every LinkedVia value, so adding a new one fails compilation
                // here.
                when (existing.linkedVia) {
                    LinkedVia.HASH, LinkedVia.NAME -> {
                        // Uses the custom name unless it is blank; otherwise the cleaned display
                        // name, or the cleaned file name when the display name is blank. For
                        // example, a custom name of "  " falls through to the display name.
                        val romTitle =
                            rom.customName?.takeIf { it.isNotBlank() }
                                ?: RomNameCleaner.cleanRomName(
                                    rom.displayName.ifBlank { rom.fileName },
                                )
                        // Only compatible sets may be rewritten here; the link row stays
                        // unchanged, so no event is emitted.
                        backfillCompatibleSetsForCachedLink(
                            cached = existing,
                            romTitle = romTitle,
                            raConsoleId = raConsoleId,
                            now = now,
                        )
                        return Result.success(existing)
                    }
                    LinkedVia.NONE -> {
                        val retryAfter = existing.retryAfter
                        // A NONE link with a null retryAfter, or one whose time has passed, falls
                        // through to a full resolution. With retryAfter = linkedAt + 604,800,000,
                        // a call 1 ms before that instant returns the cached link.
                        if (retryAfter != null && now < retryAfter) {
                            return Result.success(existing)
                        }
                    }
                    LinkedVia.MANUAL -> Unit // handled above
                }
            }

            // Hash pipeline — needs the per-console hash index populated first.
            val freshSync = syncRaHashIndex(raConsoleId, force = force)
            // Without a successful sync and with zero cached rows, no hash or title lookup could
            // match. The sync's exception is therefore returned instead of writing a NONE link.
            // requireNotNull holds because isFailure guarantees an exception.
            if (freshSync.isFailure && repo.getHashIndexRowCount(raConsoleId) == 0) {
                return Result.failure(requireNotNull(freshSync.exceptionOrNull()))
            }
            // When the sync failed but rows exist, resolution continues against the older index
            // and only a warning is logged.
            if (freshSync.isFailure) {
                Log.w(
                    TAG,
                    "Continuing RA resolution for rom=$romId platform=$platformId " +
                        "with stale hash index: ${freshSync.exceptionOrNull()?.message}",
                )
            }

            // Confidence chain — hash hit first, then normalized title.
            val contentResolver = context.contentResolver
            // rom.uri is stored as a string and parsed here for the content resolver.
            val uri = Uri.parse(rom.uri)
            val hash =
                hasher.hash(
                    contentResolver = contentResolver,
                    uri = uri,
                    platformInternalName = platform.internalName,
                    fileName = rom.fileName,
                    fileSize = rom.sizeBytes,
                )
            // A null hash skips straight to the title fallback.
            if (hash != null) {
                // The hash is lowercased both for the lookup and when stored on the link, so index
                // lookups never depend on hex case.
                val hashMatches = repo.findAllHashIndexByHash(raConsoleId, hash.lowercase())
                // Several index rows can share one hash; choosePrimaryMatch picks the game that
                // becomes raGameId.
                val hashMatch = choosePrimaryMatch(hashMatches)
                if (hashMatch != null) {
                    val romTitle =
                        rom.customName?.takeIf { it.isNotBlank() }
                            ?: RomNameCleaner.cleanRomName(
                                rom.displayName.ifBlank { rom.fileName },
                            )
                    val expandedMatches = expandCompatibleMatches(raConsoleId, hashMatches, romTitle)
                    // Compatible sets must be persisted before writeLink, which reads them to
                    // decide whether to keep selectedRaGameId.
                    persistCompatibleSets(romId, platformId, expandedMatches, LinkedVia.HASH, now)
                    return Result.success(
                        writeLink(
                            existing = existing,
                            romId = romId,
                            platformId = platformId,
                            raGameId = hashMatch.raGameId,
                            raConsoleId = raConsoleId,
                            raHash = hash.lowercase(),
                            via = LinkedVia.HASH,
                            now = now,
                            emitLinkChangedEvent = emitLinkChangedEvent,
                        ),
                    )
                }
            }

            val romTitle =
                rom.customName?.takeIf { it.isNotBlank() }
                    ?: RomNameCleaner.cleanRomName(rom.displayName.ifBlank { rom.fileName })
            // A title that normalizes to blank is never used as a lookup key.
            val normalized = RetroTitleNormalizer.normalize(romTitle)
            if (normalized.isNotBlank()) {
                val nameMatches = repo.findHashIndexByNormalizedTitle(raConsoleId, normalized)
                // An ambiguous title yields null, and the call ends in a retryable NONE link
                // instead of guessing a game.
                val nameMatch = chooseNameMatch(nameMatches)
                if (nameMatch != null) {
                    val expandedMatches = expandCompatibleMatches(raConsoleId, nameMatches, romTitle)
                    persistCompatibleSets(romId, platformId, expandedMatches, LinkedVia.NAME, now)
                    return Result.success(
                        writeLink(
                            existing = existing,
                            romId = romId,
                            platformId = platformId,
                            raGameId = nameMatch.raGameId,
                            raConsoleId = raConsoleId,
                            raHash = null,
                            via = LinkedVia.NAME,
                            now = now,
                            emitLinkChangedEvent = emitLinkChangedEvent,
                        ),
                    )
                }
            }

            // Never matched — record NONE with a retry window.
            Log.d(
                TAG,
                "No RA match for rom=$romId platform=$platformId " +
                    "ra_console=$raConsoleId hash=${hash ?: "<none>"} " +
                    "normalized=\"$normalized\"",
            )
            // Reached after both the hash and title paths fail. The NONE write also clears any
            // compatible sets from an earlier match.
            return Result.success(writeNone(existing, romId, platformId, raConsoleId, now, emitLinkChangedEvent))
        }

        // Builds and upserts a HASH or NAME link, clearing any retry time and keeping the previous
        // displayMode (BASE_ONLY when there was no link).
        private suspend fun writeLink(
            existing: RaLinkEntry?,
            romId: String,
            platformId: String,
            raGameId: Int,
            raConsoleId: Int,
            raHash: String?,
            via: LinkedVia,
            now: Long,
            emitLinkChangedEvent: Boolean,
        ): RaLinkEntry {
            // Reads the sets that persistCompatibleSets has just written for this ROM.
            val compatibleSets = repo.getCompatibleSetsForRom(romId, platformId)
            val compatibleIds = compatibleSets.map { it.raGameId }.toSet()
            val clearedSelectedId =
                existing?.selectedRaGameId?.takeIf {
                    // A prior selection survives only if it is the new primary game or one of the
                    // compatible sets. For example, selected 1234 with compatible ids {100, 1234}
                    // is kept, while with {100} it becomes null.
                    it == raGameId || it in compatibleIds
                }
            val entry =
                RaLinkEntry(
                    romId = romId,
                    platformId = platformId,
                    raGameId = raGameId,
                    selectedRaGameId = clearedSelectedId,
                    displayMode = existing?.displayMode ?: RaSetDisplayMode.BASE_ONLY,
                    raConsoleId = raConsoleId,
                    raHash = raHash,
                    linkedVia = via,
                    linkedAt = now,
                    retryAfter = null,
                )
            repo.upsertLink(entry)
            emitLinkChangedIfNeeded(existing, entry, emitLinkChangedEvent)
            return entry
        }

        /** Record a NONE link with the 7-day retry window for normal failures. */
        private suspend fun writeNone(
            existing: RaLinkEntry?,
            romId: String,
            platformId: String,
            raConsoleId: Int?,
            now: Long,
            emitLinkChangedEvent: Boolean,
        ): RaLinkEntry {
            // retryAfter is now plus 604,800,000 ms. The selection and display mode are reset, so
            // a later match starts without a selected set.
            val entry =
                RaLinkEntry(
                    romId = romId,
                    platformId = platformId,
                    raGameId = null,
                    selectedRaGameId = null,
                    displayMode = RaSetDisplayMode.BASE_ONLY,
                    raConsoleId = raConsoleId,
                    raHash = null,
                    linkedVia = LinkedVia.NONE,
                    linkedAt = now,
                    retryAfter = now + RETRY_WINDOW_MILLIS,
                )
            repo.upsertLink(entry)
            // Clears compatible sets so that none from a previous match remain attached to a NONE
            // link.
            repo.replaceCompatibleSetsForRom(romId, platformId, emptyList())
            emitLinkChangedIfNeeded(existing, entry, emitLinkChangedEvent)
            return entry
        }

        /**
         * Record a NONE link WITHOUT a retry window — used when re-checking it can
         * never succeed (the platform has no RA console id).
         */
        private suspend fun writeTerminalNone(
            existing: RaLinkEntry?,
            romId: String,
            platformId: String,
            raConsoleId: Int?,
            now: Long,
            emitLinkChangedEvent: Boolean,
        ): RaLinkEntry {
            // Identical to writeNone except that retryAfter is null.
            val entry =
                RaLinkEntry(
                    romId = romId,
                    platformId = platformId,
                    raGameId = null,
                    selectedRaGameId = null,
                    displayMode = RaSetDisplayMode.BASE_ONLY,
                    raConsoleId = raConsoleId,
                    raHash = null,
                    linkedVia = LinkedVia.NONE,
                    linkedAt = now,
                    retryAfter = null,
                )
            repo.upsertLink(entry)
            repo.replaceCompatibleSetsForRom(romId, platformId, emptyList())
            emitLinkChangedIfNeeded(existing, entry, emitLinkChangedEvent)
            return entry
        }

        // Orders BASE-classified entries first, then by ascending raGameId. For example, [50
        // non-BASE, 70 BASE, 60 BASE] gives 60. An empty list gives null.
        private fun choosePrimaryMatch(matches: List<RaHashIndexEntry>): RaHashIndexEntry? =
            matches.minWithOrNull(
                compareBy<RaHashIndexEntry> { entry ->
                    if (RaSetClassifier.classify(entry.titleHint, null).type == RaSetType.BASE) 0 else 1
                }.thenBy { it.raGameId },
            )

        // Returns a match only when the choice is unambiguous. Either a single distinct game id is
        // present, or exactly one of the distinct ids is classified BASE. For example, 10 BASE and
        // 11 non-BASE give 10; 10 BASE and 12 BASE give null.
        private fun chooseNameMatch(matches: List<RaHashIndexEntry>): RaHashIndexEntry? {
            val distinctMatches = matches.distinctBy { it.raGameId }
            if (distinctMatches.size == 1) return distinctMatches.first()
            return distinctMatches
                .filter { RaSetClassifier.classify(it.titleHint, null).type == RaSetType.BASE }
                .singleOrNull()
        }

        // Replaces the ROM's whole compatible-set list. An empty input returns early and leaves
        // the previous list in place.
        private suspend fun persistCompatibleSets(
            romId: String,
            platformId: String,
            matches: List<RaHashIndexEntry>,
            via: LinkedVia,
            now: Long,
        ) {
            val distinctMatches = matches.distinctBy { it.raGameId }
            if (distinctMatches.isEmpty()) return

            // Fetches every game cache in one call. The parent id is then used along with the
            // title to classify each set, and it is stored on the set as well.
            val gameCaches = repo.getGameCachesForIds(distinctMatches.map { it.raGameId })
                .associateBy { it.raGameId }
            val entries =
                distinctMatches.map { match ->
                    val parentId = gameCaches[match.raGameId]?.parentGameId
                    val classification =
                        RaSetClassifier.classify(
                            title = match.titleHint,
                            parentGameId = parentId,
                        )
                    RaCompatibleSetEntry(
                        romId = romId,
                        platformId = platformId,
                        raGameId = match.raGameId,
                        parentGameId = parentId,
                        setType = classification.type,
                        setTypeConfidence = classification.confidence,
                        title = match.titleHint,
                        discoveredVia = via,
                        discoveredAt = now,
                    )
                }
            repo.replaceCompatibleSetsForRom(romId, platformId, entries)
        }

        // Fills in compatible sets for a cached HASH or NAME link without re-hashing the ROM or
        // rewriting the link.
        private suspend fun backfillCompatibleSetsForCachedLink(
            cached: RaLinkEntry,
            romTitle: String,
            raConsoleId: Int,
            now: Long,
        ) {
            val existingCompatibleSets = repo.getCompatibleSetsForRom(cached.romId, cached.platformId)
            // The sets count as already expanded when a non-BASE set other than the linked game is
            // present. In that case nothing is queried or written.
            val hasExpandedSnapshot =
                existingCompatibleSets.any { set ->
                    set.raGameId != cached.raGameId &&
                        RaSetClassifier.classify(set.title, set.parentGameId).type != RaSetType.BASE
                }
            if (hasExpandedSnapshot) return

            val expandedMatches =
                when (cached.linkedVia) {
                    // Repeats the lookup using the hash stored on the link; when the link has no
                    // stored hash, this branch yields an empty list.
                    LinkedVia.HASH ->
                        cached.raHash
                            ?.let { repo.findAllHashIndexByHash(raConsoleId, it.lowercase()) }
                            ?.let { expandCompatibleMatches(raConsoleId, it, romTitle) }
                            .orEmpty()
                    LinkedVia.NAME -> {
                        val normalized = RetroTitleNormalizer.normalize(romTitle)
                        if (normalized.isBlank()) {
                            emptyList()
                        } else {
                            repo.findHashIndexByNormalizedTitle(raConsoleId, normalized)
                                .let { expandCompatibleMatches(raConsoleId, it, romTitle) }
                        }
                    }
                    // invoke only passes HASH or NAME links, so these branches yield nothing.
                    LinkedVia.MANUAL,
                    LinkedVia.NONE,
                    -> emptyList()
                }
            val matches =
                when {
                    expandedMatches.isNotEmpty() -> expandedMatches
                    // When no lookup matches, a single entry for the linked game is built, titled
                    // from its game cache or else from the ROM title. This way at least that game
                    // is stored as a compatible set.
                    cached.raGameId != null -> {
                        val gameCache = repo.getGameCache(cached.raGameId)
                        listOf(
                            RaHashIndexEntry(
                                raConsoleId = raConsoleId,
                                hash = cached.raHash.orEmpty(),
                                raGameId = cached.raGameId,
                                titleHint = gameCache?.title ?: romTitle,
                                titleHintNormalized = RetroTitleNormalizer.normalize(gameCache?.title ?: romTitle),
                                syncedAt = now,
                            ),
                        )
                    }
                    else -> emptyList()
                }
            // The discoveredVia value copies the cached link's method, so backfilled sets look the
            // same as those written during resolution.
            persistCompatibleSets(cached.romId, cached.platformId, matches, cached.linkedVia, now)
        }

        /**
         * Expands the primary RA matches with the non-BASE sets that share the
         * primary entry's title, keeping one entry per game id.
         */
        private suspend fun expandCompatibleMatches(
            raConsoleId: Int,
            primaryMatches: List<RaHashIndexEntry>,
            romTitle: String,
        ): List<RaHashIndexEntry> {
            // An empty primary list means there is nothing to expand, so no compatible-title query
            // is made.
            if (primaryMatches.isEmpty()) return emptyList()
            // minByOrNull keeps the first entry with the lowest key, so the first BASE-classified
            // entry is chosen, or the first entry when none is BASE.
            val primary =
                primaryMatches.minByOrNull {
                    if (RaSetClassifier.classify(it.titleHint, null).type == RaSetType.BASE) 0 else 1
                } ?: primaryMatches.first()
            val title = primary.titleHint
            // Uses the index's stored normalized title, or normalizes the ROM title when that is
            // blank. The query is skipped only when both the key and the raw title are blank.
            val normalized =
                primary.titleHintNormalized.ifBlank { RetroTitleNormalizer.normalize(romTitle) }
            val compatible =
                if (normalized.isBlank() && title.isBlank()) {
                    emptyList()
                } else {
                    repo.findHashIndexByCompatibleTitle(
                        consoleId = raConsoleId,
                        normalizedBaseTitle = normalized,
                        baseTitle = title,
                    )
                }
            val primaryIds = primaryMatches.map { it.raGameId }.toSet()
            // Primary rows come first, so distinctBy keeps them over duplicates from the
            // compatible query. Of the other rows, only non-BASE ones are added. For example,
            // primaries [10], compatible [10, 11 non-BASE, 12 BASE] give [10, 11].
            val withSiblings =
                (
                    primaryMatches +
                        compatible.filter {
                            it.raGameId in primaryIds ||
                                RaSetClassifier.classify(it.titleHint, null).type != RaSetType.BASE
                        }
                ).distinctBy { it.raGameId }
            return withSiblings
        }

        private fun emitLinkChangedIfNeeded(
            existing: RaLinkEntry?,
            entry: RaLinkEntry,
            emitLinkChangedEvent: Boolean,
        ) {
            // Uses equality between the previous and new link, so a write that leaves the link
            // equal to the old one emits nothing.
            if (!emitLinkChangedEvent || existing == entry) return
            appEventBus.tryEmitData(DataEvent.RaLinkChanged(entry.romId, entry.platformId))
        }

        // RETRY_WINDOW_MILLIS works out to 604,800,000 ms and is added to now only in writeNone.
        companion object {
            private const val TAG = "ResolveRaGame"

            /** 7 days. Failed resolutions become eligible for retry after this. */
            const val RETRY_WINDOW_MILLIS: Long = 7L * 24L * 60L * 60L * 1000L
        }
    }
