/*
 * Queues games linked to RetroAchievements when they are scheduled or a progress-change event
 * arrives, then forces an achievement sync for them after the process returns to the foreground.
 * markPending resolves the link through the repository, persists the entry in scraping settings
 * and stores it in an in-memory map keyed by RA game id. On each process start, onStart waits out
 * a debounce delay and calls flushPending, which syncs only the entries whose session has lasted
 * long enough. start must run first to restore persisted entries, subscribe to events and register
 * the lifecycle observer, because no flush is triggered until that observer is registered.
 */
package com.obnelia.launcher.domain.usecase.retroachievements

import android.util.Log
import androidx.lifecycle.DefaultLifecycleObserver
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.ProcessLifecycleOwner
import com.obnelia.launcher.data.entities.LinkedVia
import com.obnelia.launcher.data.repositories.RetroAchievementsRepository
import com.obnelia.launcher.data.repositories.ScrapingSettingsRepository
import com.obnelia.launcher.events.AppEventBus
import com.obnelia.launcher.events.DataEvent
import java.util.concurrent.ConcurrentHashMap
import javax.inject.Inject
import javax.inject.Singleton
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * Tracks which RA-linked games were launched and refreshes their achievement
 * progress once the app returns to the foreground.
 *
 * On each `ON_START` of the process lifecycle, after [foregroundDebounceMillis],
 * every pending RA-linked game whose session lasted at least [minSessionMillis]
 * is synced from RA. Pending entries are persisted in the scraping settings so
 * they can be restored by [start].
 *
 * Games are marked pending via [schedule] or when a
 * [DataEvent.RaProgressMaybeChanged] event is received.
 */
@Singleton
class RefreshRaProgressUseCase @Inject constructor(
    private val repo: RetroAchievementsRepository,
    private val eventBus: AppEventBus,
    private val syncGame: SyncRaGameAchievementsUseCase,
    private val settings: ScrapingSettingsRepository,
    private val appScope: CoroutineScope,
) : DefaultLifecycleObserver {

    /** Overrides the clock and the timing thresholds. */
    constructor(
        repo: RetroAchievementsRepository,
        eventBus: AppEventBus,
        syncGame: SyncRaGameAchievementsUseCase,
        settings: ScrapingSettingsRepository,
        appScope: CoroutineScope,
        clock: () -> Long,
        foregroundDebounceMillis: Long = DEFAULT_FOREGROUND_DEBOUNCE_MILLIS,
        minSessionMillis: Long = DEFAULT_MIN_SESSION_MILLIS,
    ) : this(repo, eventBus, syncGame, settings, appScope) {
        // These assignments run after the field initializers have run during the delegation to the
        // primary constructor, so they replace the defaults.
        this.clock = clock
        this.foregroundDebounceMillis = foregroundDebounceMillis
        this.minSessionMillis = minSessionMillis
    }

    companion object {
        private const val TAG = "RefreshRaProgress"
        const val DEFAULT_FOREGROUND_DEBOUNCE_MILLIS = 5_000L
        /** Sessions shorter than this are skipped on flush. */
        const val DEFAULT_MIN_SESSION_MILLIS = 30_000L
    }

    /**
     * Keyed by RA game id, so launching the same game again replaces the earlier entry and its
     * launchedAt. The map is concurrent because the markPending coroutines and flushPending can
     * touch it from different threads.
     */
    private val pending = ConcurrentHashMap<Int, PendingEntry>()
    /**
     * Kept so that a later onStart or cancelAll can cancel a flush that is still waiting out its
     * delay.
     */
    private var flushJob: Job? = null
    private var foregroundDebounceMillis: Long = DEFAULT_FOREGROUND_DEBOUNCE_MILLIS
    private var minSessionMillis: Long = DEFAULT_MIN_SESSION_MILLIS
    private var clock: () -> Long = System::currentTimeMillis

    @Volatile
    private var started = false

    fun start() {
        // This unsynchronized check relies on @Volatile, and the check is repeated under the lock
        // so that only one caller performs the setup below.
        if (started) return
        synchronized(this) {
            if (started) return
            started = true
        }
        // Restore pending entries persisted by earlier sessions.
        restorePersistedPendingEntries()
        // This collector lives as long as appScope, and each RaProgressMaybeChanged event marks
        // its ROM as pending.
        appScope.launch {
            eventBus.dataEvents.collect { event ->
                if (event is DataEvent.RaProgressMaybeChanged) {
                    markPending(event.romId, event.platformId)
                }
            }
        }
        // Register the lifecycle observer on the main thread — ProcessLifecycleOwner
        // requires it.
        appScope.launch {
            withContext(Dispatchers.Main) {
                ProcessLifecycleOwner.get().lifecycle.addObserver(this@RefreshRaProgressUseCase)
            }
        }
    }

    fun schedule(romId: String, platformId: String) {
        markPending(romId, platformId)
    }

    fun cancelAll() {
        flushJob?.cancel()
        flushJob = null
        pending.clear()
        // Clears the persisted copy as well, so restorePersistedPendingEntries finds nothing on
        // the next start.
        settings.clearRetroAchievementsPendingRefreshes()
    }

    override fun onStart(owner: LifecycleOwner) {
        // If the app comes back to the foreground twice within 5000 ms, the first job is cancelled
        // and the delay restarts, so only one flush runs.
        flushJob?.cancel()
        flushJob = appScope.launch {
            delay(foregroundDebounceMillis)
            flushPending()
        }
    }

    private fun markPending(romId: String, platformId: String) {
        appScope.launch {
            // The game is not marked if there is no link, no RA game id, or a link with linkedVia
            // NONE.
            val link = repo.getLink(romId, platformId) ?: return@launch
            val gameId = link.raGameId ?: return@launch
            if (link.linkedVia == LinkedVia.NONE) return@launch
            // The launch time is taken when the game is marked, and flushPending uses it as the
            // start of the session.
            val entry = PendingEntry(romId, platformId, clock())
            // The entry is written to settings before the map, so it survives a process restart.
            settings.upsertRetroAchievementsPendingRefresh(
                ScrapingSettingsRepository.RaPendingRefresh(
                    raGameId = gameId,
                    romId = romId,
                    platformId = platformId,
                    launchedAt = entry.launchedAt,
                ),
            )
            pending[gameId] = entry
            Log.d(TAG, "Marked RA game $gameId (rom=$romId) for post-session refresh.")
        }
    }

    private fun restorePersistedPendingEntries() {
        // If two persisted rows share a raGameId, the later one overwrites the earlier one.
        for (raw in settings.getRetroAchievementsPendingRefreshes()) {
            pending[raw.raGameId] = PendingEntry(
                romId = raw.romId,
                platformId = raw.platformId,
                launchedAt = raw.launchedAt,
            )
        }
    }

    private suspend fun flushPending() {
        val nowMillis = clock()
        // With the default 30000 ms, an entry launched at 100000 qualifies when now is 130000 but
        // not when now is 129999. Entries that do not qualify stay pending for a later flush.
        val eligible = pending.entries.filter { entry ->
            // Skip sessions shorter than minSessionMillis.
            nowMillis - entry.value.launchedAt >= minSessionMillis
        }.map { it.key to it.value }
        if (eligible.isEmpty()) {
            Log.d(TAG, "Foreground flush: no eligible games (pending=${pending.size}).")
            return
        }
        Log.d(TAG, "Foreground flush: refreshing ${eligible.size} RA game(s).")
        for ((gameId, entry) in eligible) {
            // Removes the entry only if it still equals the filtered snapshot. If markPending has
            // since stored a newer launchedAt, the data-class equality fails and the newer entry
            // waits for a later flush.
            if (!pending.remove(gameId, entry)) continue
            settings.removeRetroAchievementsPendingRefresh(gameId)
            val result = syncGame(
                raGameId = gameId,
                force = true,
                emitEvents = true,
            )
            // A failed sync is only logged, and the game is not added back to pending.
            result.onFailure { err ->
                Log.d(TAG, "Post-foreground RA refresh for game $gameId failed: ${err.message}")
            }.onSuccess {
                Log.d(
                    TAG,
                    "Post-foreground RA refresh complete for game $gameId (rom=${entry.romId}, platform=${entry.platformId}).",
                )
            }
        }
    }

    /**
     * Its data-class equality is what the two-argument remove in flushPending compares against.
     */
    private data class PendingEntry(
        val romId: String,
        val platformId: String,
        val launchedAt: Long,
    )
}
