package com.obnelia.launcher.domain.usecase.retroachievements

import com.obnelia.launcher.data.repositories.RetroAchievementsRepository
import com.obnelia.launcher.data.retroachievements.NotAuthenticatedException
import com.obnelia.launcher.data.retroachievements.RaUserSummaryDto
import javax.inject.Inject
import javax.inject.Singleton
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock

/**
 * Fetches the authenticated user's RA profile summary.
 *
 * Cache policy
 * ------------
 * - **1-hour TTL** (default [DEFAULT_CACHE_TTL_MILLIS]). Within the window the
 *   cached [RaUserSummaryDto] is returned immediately without hitting the network.
 * - On an error response the cache is **preserved**, but the repo's
 *   [Result.failure] is returned to the caller.
 * - [invalidate] drops the cache so the next call re-fetches.
 *
 * Credentials are read fresh from [RetroAchievementsRepository.getCredentials]
 * on every invocation so a sign-out / sign-in swaps the cache cleanly.
 */
@Singleton
class GetRaUserSummaryUseCase @Inject constructor(
    private val repo: RetroAchievementsRepository,
) {
    @Volatile private var cache: RaUserSummaryDto? = null
    @Volatile private var cachedAt: Long = 0L
    @Volatile private var cachedFor: String? = null
    private val mutex = Mutex()

    // Wall-clock source for the TTL check. Defaults to system time.
    private var clock: () -> Long = { System.currentTimeMillis() }

    /** Constructor that overrides the wall-clock TTL source. */
    internal constructor(
        repo: RetroAchievementsRepository,
        clock: () -> Long,
    ) : this(repo) {
        this.clock = clock
    }

    /**
     * @param force When `true`, bypass the cache and re-hit the network.
     */
    suspend operator fun invoke(
        force: Boolean = false,
        cacheTtlMillis: Long = DEFAULT_CACHE_TTL_MILLIS,
    ): Result<RaUserSummaryDto> {
        // Read outside the lock; when signed out this fails without touching the cache.
        val creds = repo.getCredentials()
            ?: return Result.failure(NotAuthenticatedException())

        // Serialises fetches: a caller waiting here while another fetch succeeds then gets that
        // result from the cache instead of fetching again, unless force is set.
        return mutex.withLock {
            // Taken before the fetch, so cachedAt marks the request start and the entry also ages
            // by the fetch time.
            val now = clock()
            val cached = cache
            // Keyed by username, so another account always misses; a TTL of zero or less never
            // hits.
            if (!force && cached != null && cachedFor == creds.username && now - cachedAt < cacheTtlMillis) {
                return@withLock Result.success(cached)
            }

            val result = repo.fetchUserSummary(creds.username)
            // Failures leave any earlier entry in place.
            result.onSuccess {
                cache = it
                cachedFor = creds.username
                cachedAt = now
            }
            result
        }
    }

    /** Drop the cache so the next call re-fetches. */
    fun invalidate() {
        cache = null
        cachedFor = null
        cachedAt = 0L
    }

    companion object {
        /** 1-hour cache TTL. */
        const val DEFAULT_CACHE_TTL_MILLIS: Long = 60L * 60L * 1_000L
    }
}
