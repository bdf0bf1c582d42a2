package com.obnelia.launcher.domain.usecase.retroachievements

import android.util.Log
import com.obnelia.launcher.data.entities.RaHashIndexEntry
import com.obnelia.launcher.data.repositories.RetroAchievementsRepository
import com.obnelia.launcher.data.retroachievements.RetroTitleNormalizer
import javax.inject.Inject
import javax.inject.Singleton

/**
 * Sync of the RetroAchievements hash index for one console.
 *
 * Fetches the console's game list from RA, expands multi-hash games into one row per hash,
 * normalizes titles locally, and replaces the persisted index for the console.
 *
 * Freshness: if the store already holds rows for the console checked within the freshness window,
 * the network fetch is skipped — but only when the store is non-empty. An empty index never blocks
 * a fetch, so a first-run sync (or a previously failed one) retries immediately.
 */
@Singleton
class SyncRaHashIndexUseCase @Inject constructor(
    private val repo: RetroAchievementsRepository,
) {

    /**
     * @param raConsoleId RA console ID.
     * @param force Bypass the freshness window and re-fetch from the network.
     * @param maxAgeMillis Freshness window; rows checked within this window count as fresh.
     * @return [Result.success] on success (including fresh-hit skips), [Result.failure] when
     *   fetching the game list fails. A failure leaves any previously cached rows untouched.
     */
    suspend operator fun invoke(
        raConsoleId: Int,
        force: Boolean = false,
        maxAgeMillis: Long = DEFAULT_MAX_AGE_MILLIS,
    ): Result<Unit> {
        // Read the clock once so the freshness cutoff and every row's lastCheckedAt share the same
        // instant.
        val now = clock()
        if (!force) {
            // The cutoff is now minus the window; with the default, 604,800,000 ms (7 × 24 × 60 ×
            // 60 × 1000) before now.
            val freshCount = repo.hashIndexFreshness(raConsoleId, now - maxAgeMillis)
            // A zero count, whether from an empty store or only stale rows, falls through to the
            // network fetch.
            if (freshCount > 0) {
                Log.d(TAG, "Hash index for console $raConsoleId is still fresh ($freshCount rows); skipping sync.")
                return Result.success(Unit)
            }
        }

        val listResult = repo.fetchGameListWithHashes(raConsoleId)
        listResult.onFailure { error ->
            Log.w(TAG, "Hash-index sync failed for console $raConsoleId: ${error.message}")
            // This returns from invoke, not just the lambda, so a failed fetch never reaches the
            // replace below.
            return Result.failure(error)
        }
        // Cannot throw here because the failure case has already returned.
        val remote = listResult.getOrThrow()
        // Capacity is the game count, a lower bound, since multi-hash games add several rows.
        val entries = buildList(remote.size) {
            remote.forEach { dto ->
                val normalized = RetroTitleNormalizer.normalize(dto.title)
                // Hashless games still get one row, carrying NO_HASH_SENTINEL as its hash.
                val hashes = dto.hashes.ifEmpty { listOf(NO_HASH_SENTINEL) }
                // Every hash of a game gets its own row with the same game fields, and lowercasing
                // gives stored hashes one letter case.
                hashes.forEach { hash ->
                    add(
                        RaHashIndexEntry(
                            raConsoleId = dto.consoleId,
                            hash = hash.lowercase(),
                            raGameId = dto.id,
                            titleHint = dto.title,
                            titleHintNormalized = normalized,
                            syncedAt = now,
                        )
                    )
                }
            }
        }
        // The replace runs only once the full list is built, so a mid-build exception leaves the
        // old rows in place.
        repo.replaceHashIndexForConsole(raConsoleId, entries)
        Log.d(TAG, "Synced ${entries.size} hash-index rows (${remote.size} games) for console $raConsoleId.")
        return Result.success(Unit)
    }

    /** Source of the current time. */
    private var clock: () -> Long = System::currentTimeMillis

    /** Secondary constructor with a custom clock; the injected constructor uses the system clock. */
    internal constructor(repo: RetroAchievementsRepository, clock: () -> Long) : this(repo) {
        // This runs after the property initializer, so the supplied clock replaces
        // System::currentTimeMillis.
        this.clock = clock
    }

    companion object {
        private const val TAG = "SyncRaHashIndex"

        /** Default freshness window — one week. Re-exposed via [invoke]'s [maxAgeMillis] param. */
        const val DEFAULT_MAX_AGE_MILLIS: Long = 7L * 24L * 60L * 60L * 1000L

        /** Sentinel `hash` stored on the row inserted for each hashless RA game. */
        const val NO_HASH_SENTINEL: String = ""
    }
}
