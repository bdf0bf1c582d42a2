/*
 * Records a manual RA game link for a ROM and rebuilds that ROM's compatible-set rows right away.
 * invoke resolves the RA console id from the platform's internal name, upserts a BASE_ONLY link
 * and builds compatible sets from title-matched hash-index rows plus the chosen game. It then
 * replaces the stored sets, reads the link back only for logging and emits a change event. The
 * shared clock stamps both the link and every set row.
 */
package com.obnelia.launcher.domain.usecase.retroachievements

import android.util.Log
import com.obnelia.launcher.data.entities.LinkedVia
import com.obnelia.launcher.data.entities.RaCompatibleSetEntry
import com.obnelia.launcher.data.entities.RaHashIndexEntry
import com.obnelia.launcher.data.entities.RaLinkEntry
import com.obnelia.launcher.data.entities.RaSetDisplayMode
import com.obnelia.launcher.data.repositories.RetroAchievementsRepository
import com.obnelia.launcher.data.repository.PlatformRepository
import com.obnelia.launcher.data.retroachievements.RetroAchievementsConsoleIds
import com.obnelia.launcher.data.retroachievements.RetroTitleNormalizer
import com.obnelia.launcher.events.AppEventBus
import com.obnelia.launcher.events.DataEvent
import javax.inject.Inject
import javax.inject.Singleton

/**
 * Manually links the given ROM to an RA game. The navigation slot stays BASE_ONLY.
 * After writing the link row, compatible-set facts are built immediately.
 */
private const val MANUAL_LINK_TAG = "ManualLinkRaGame"
private const val UNLINK_TAG = "UnlinkRaGame"

@Singleton
class ManualLinkRaGameUseCase @Inject constructor(
    private val repo: RetroAchievementsRepository,
    private val platformRepository: PlatformRepository,
    private val appEventBus: AppEventBus
) {
    /**
     * Defaults to wall-clock millis; only the secondary constructor replaces it, so the injected
     * instance always uses system time.
     */
    private var clock: () -> Long = System::currentTimeMillis

    /**
     * Delegates to the injected constructor first and then swaps the clock, which lets a caller
     * fix every timestamp this class writes.
     */
    constructor(
        repo: RetroAchievementsRepository,
        platformRepository: PlatformRepository,
        appEventBus: AppEventBus,
        clock: () -> Long
    ) : this(repo, platformRepository, appEventBus) {
        this.clock = clock
    }

    suspend operator fun invoke(
        romId: String,
        platformId: String,
        raGameId: Int
    ): RaLinkEntry {
        val platform = platformRepository.getPlatformById(platformId)
        // Null when no platform exists for platformId; a null console id also skips the hash-index
        // title search later.
        val raConsoleId = platform?.internalName?.let { RetroAchievementsConsoleIds.getConsoleId(it) }
        val link = RaLinkEntry(
            romId,
            platformId,
            raGameId,
            null,
            RaSetDisplayMode.BASE_ONLY,
            raConsoleId,
            null,
            LinkedVia.MANUAL,
            clock(),
            null
        )
        Log.d(MANUAL_LINK_TAG, "Writing MANUAL link rom=$romId platform=$platformId raGameId=$raGameId raConsoleId=$raConsoleId")
        // The link row is written before the compatible sets are replaced, and the sets are always
        // rebuilt from scratch for this rom and platform pair.
        repo.upsertLink(link)
        // Build compatible sets immediately from the chosen RA game.
        val compatibleSets = buildManualCompatibleSets(
            romId = romId, platformId = platformId, raGameId = raGameId, raConsoleId = raConsoleId
        )
        repo.replaceCompatibleSetsForRom(romId, platformId, compatibleSets)
        // The re-read row is used only for the log line; the method returns the locally built
        // link, not this stored value.
        val stored = repo.getLink(romId, platformId)
        Log.d(MANUAL_LINK_TAG, "Post-write verification: stored.linkedVia=${stored?.linkedVia} stored.raGameId=${stored?.raGameId}")
        appEventBus.tryEmitData(DataEvent.RaLinkChanged(romId, platformId, raGameId))
        return link
    }

    /**
     * Builds the compatible-set list for a manual link from the chosen RA game.
     *
     * Looks up hash-index entries with a compatible title, adds a self entry for the
     * chosen game so it is always included, and classifies each set from its game
     * cache, falling back to the title-based classification result.
     */
    private suspend fun buildManualCompatibleSets(
        romId: String,
        platformId: String,
        raGameId: Int,
        raConsoleId: Int?
    ): List<RaCompatibleSetEntry> {
        // The title prefers the cached game title, then the hint row, then the id as text. For
        // example, game 1234 with neither gives "1234".
        val existitoGameCache = repo.getGameCache(raGameId)
        val titleHintRow = repo.getTitleHintsForRaGameIds(listOf(raGameId)).firstOrNull()
        val titleHint = existitoGameCache?.title ?: titleHintRow?.titleHint ?: raGameId.toString()
        // For example, "Game [Subset - Bonus]" becomes "Game  " after the marker is replaced and
        // then "Game" after whitespace is collapsed and trimmed.
        val strippedTitleHint = stripSubsetMarker(titleHint)
        val normalizedTitleHint = RetroTitleNormalizer.normalize(strippedTitleHint)
        // Variants are found by compatible title in the hash index of the console.
        val variants = if (
            raConsoleId != null &&
            (strippedTitleHint.isNotBlank() || normalizedTitleHint.isNotBlank())
        ) {
            // Runs only when the console id is known and at least one title form is non-blank;
            // otherwise only the self entry is classified.
            repo.findHashIndexByCompatibleTitle(
                consoleId = raConsoleId,
                normalizedBaseTitle = normalizedTitleHint,
                baseTitle = strippedTitleHint
            )
        } else {
            emptyList()
        }
        // The self entry has a blank hash and takes its console id from the platform, then the
        // hint row, then the cache, then 0.
        val selfEntry = RaHashIndexEntry(
            raConsoleId = raConsoleId ?: titleHintRow?.raConsoleId ?: existitoGameCache?.raConsoleId ?: 0,
            hash = "",
            raGameId = raGameId,
            titleHint = titleHint,
            titleHintNormalized = RetroTitleNormalizer.normalize(titleHint),
            syncedAt = clock()
        )
        // Combine variants (from title search) plus self so we always include the chosen game.
        val combined = (variants + selfEntry).distinctBy { it.raGameId }
        // Because variants come before selfEntry, distinctBy keeps a hash-index row over the self
        // entry when both carry the same game id. Caches are then fetched in one batch.
        val cachesById = repo.getGameCachesForIds(combined.map { it.raGameId }).associateBy { it.raGameId }
        return combined.map { entry ->
            val cache = cachesById[entry.raGameId]
            // The classifier's type and confidence are used only where the cache lacks them.
            val classification = RaSetClassifier.classify(entry.titleHint, cache?.parentGameId)
            RaCompatibleSetEntry(
                romId = romId,
                platformId = platformId,
                raGameId = entry.raGameId,
                parentGameId = cache?.parentGameId,
                setType = cache?.setType ?: classification.type,
                setTypeConfidence = cache?.setTypeConfidence
                    ?: classification.confidence,
                title = cache?.title ?: entry.titleHint,
                discoveredVia = LinkedVia.MANUAL,
                discoveredAt = clock()
            )
        }
    }

    private fun stripSubsetMarker(title: String): String =
        SubsetMarkerPattern.replace(title, " ").replace(WhitespacePattern, " ").trim()

    private companion object {
        // Matches one bracket or parenthesis group that contains "subset" in any case. The opening
        // and closing marks need not pair, so "(Subset]" also matches.
        val SubsetMarkerPattern = Regex("[\\[(][^\\])]*(?i:subset)[^\\])]*[\\])]")
        val WhitespacePattern = Regex("\\s+")
    }
}
