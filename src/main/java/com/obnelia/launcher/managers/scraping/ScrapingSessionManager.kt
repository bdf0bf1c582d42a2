/*
 * Runs one scraping session at a time over a list of platforms in the application scope and
 * publishes its progress through a StateFlow. startScraping launches a job that handles each
 * platform in turn: it optionally clears cover art, then collects the scrape use case's event flow
 * and turns the events into phase updates, counters and throttled PlatformGamesUpdated events. The
 * job starts the foreground service once, on the first platform that reports any games. The shared
 * isScrapingActive flag on MediaValidationManager is set at start and cleared either by cancel or
 * by the job's finally block. resetToIdle returns the state to its default once no session is
 * active.
 */
package com.obnelia.launcher.managers.scraping

import android.content.Context
import android.content.Intent
import android.util.Log
import com.obnelia.launcher.data.dao.PlatformDao
import com.obnelia.launcher.diagnostics.AppDiagnostics
import com.obnelia.launcher.domain.usecase.ClearCoverArtUseCase
import com.obnelia.launcher.domain.usecase.ScrapeCollectionUseCase
import com.obnelia.launcher.domain.usecase.ScrapeCollectionUseCase.ScrapingEvent
import com.obnelia.launcher.events.AppEventBus
import com.obnelia.launcher.events.DataEvent
import com.obnelia.launcher.managers.MediaValidationManager
import com.obnelia.launcher.services.ScrapingForegroundService
import dagger.hilt.android.qualifiers.ApplicationContext
import java.util.concurrent.CancellationException
import javax.inject.Inject
import javax.inject.Singleton
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.ensureActive
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.launch

@Singleton
class ScrapingSessionManager @Inject constructor(
    @ApplicationContext private val context: Context,
    private val applicationScope: CoroutineScope,
    private val scrapeCollectionUseCase: ScrapeCollectionUseCase,
    private val clearCoverArtUseCase: ClearCoverArtUseCase,
    private val platformDao: PlatformDao,
    private val appEventBus: AppEventBus,
    private val mediaValidationManager: MediaValidationManager,
    private val appDiagnostics: AppDiagnostics,
) {
    /**
     * Written only by this class; collectors read the read-only view below.
     */
    private val _state = MutableStateFlow(ScrapingSessionState())
    val state: StateFlow<ScrapingSessionState> = _state.asStateFlow()

    /**
     * Cleared by cancel and by the running job's own finally block, so a null here does not prove
     * that no coroutine is still running.
     */
    private var scrapingJob: Job? = null

    // Throttle cache invalidation to every N successful scrapes
    private var successfulSinceLastInvalidation = 0

    companion object {
        private const val TAG = "ScrapingSessionManager"
        private const val CACHE_INVALIDATION_THRESHOLD = 10
    }

    fun startScraping(request: ScrapingRequest) {
        // Checks both the state and the job, so a second request is dropped while either one
        // reports activity.
        if (_state.value.isActive || scrapingJob?.isActive == true) {
            appDiagnostics.recordEvent(
                category = "scraping",
                message = "Ignored scrape request because session is active platforms=${request.platformIds.size}",
            )
            return
        }
        appDiagnostics.recordEvent(
            category = "scraping",
            message = "Started scrape session platforms=${request.platformIds.size} rescrapeAll=${request.rescrapeAll}",
        )

        // The counter is a field that outlives sessions, so a leftover count from a cancelled
        // session would otherwise trigger an early invalidation.
        successfulSinceLastInvalidation = 0
        mediaValidationManager.isScrapingActive = true

        scrapingJob = applicationScope.launch {
            var totalProcessed = 0
            var successful = 0
            var noResults = 0
            var errors = 0
            var serviceStarted = false

            try {
                _state.value = ScrapingSessionState(ScrapingPhase.Preparing)

                for ((index, platformId) in request.platformIds.withIndex()) {
                    // Stops before the next platform once cancel() has cancelled this job; the
                    // catch below then keeps the Cancelled state.
                    ensureActive()

                    // Unknown ids are skipped silently, but they still count in
                    // platformsProcessed. For example, three ids with one missing still report 3.
                    val platform = platformDao.getPlatformById(platformId) ?: continue
                    val displayName = platform.displayName ?: platformId
                    var platformProcessed = 0

                    if (request.rescrapeAll) {
                        // Keeps the rest of the current state and changes only the phase until the
                        // platform's Started event replaces it.
                        _state.value = _state.value.copy(phase = ScrapingPhase.Deleting)
                        clearCoverArtUseCase.invoke(platformId)
                    }

                    scrapeCollectionUseCase.scrapeCollection(platformId, request.rescrapeAll).collect { event ->
                        when (event) {
                            is ScrapingEvent.Started -> {
                                Log.d(TAG, "Scraping started for ${event.platformName}: ${event.total} games")
                                appDiagnostics.recordEvent(
                                    category = "scraping",
                                    message = "Platform scrape started platformId=$platformId total=${event.total}",
                                )
                                // At most one start per session, and only once some platform
                                // reports a total above zero. This class never stops the service.
                                if (!serviceStarted && event.total > 0) {
                                    serviceStarted = true
                                    startService()
                                }
                                // Resets current to 0 for the new platform and uses the platform
                                // name from the event. Progress updates below use displayName
                                // instead.
                                _state.value = _state.value.copy(
                                    phase = ScrapingPhase.Scraping(
                                        platformName = event.platformName,
                                        gameName = "",
                                        current = 0,
                                        total = event.total,
                                        platformIndex = index,
                                        totalPlatforms = request.platformIds.size,
                                    ),
                                )
                            }
                            is ScrapingEvent.Progress -> {
                                // Counts progress events for the whole session and for the current
                                // platform, whose event supplies total.
                                totalProcessed++
                                platformProcessed++
                                _state.value = _state.value.copy(
                                    phase = ScrapingPhase.Scraping(
                                        platformName = displayName,
                                        gameName = event.currentGameName,
                                        current = platformProcessed,
                                        total = event.total,
                                        platformIndex = index,
                                        totalPlatforms = request.platformIds.size,
                                    ),
                                )
                                // SCRAPING progress moves the counters shown in the state but does
                                // not touch the summary tallies.
                                when (event.status) {
                                    ScrapingEvent.Progress.Status.SUCCESS -> {
                                        successful++
                                        successfulSinceLastInvalidation++
                                    }
                                    ScrapingEvent.Progress.Status.NO_RESULTS -> noResults++
                                    ScrapingEvent.Progress.Status.ERROR -> errors++
                                    ScrapingEvent.Progress.Status.SCRAPING -> { }
                                }

                                // Throttled cache invalidation
                                if (successfulSinceLastInvalidation >= CACHE_INVALIDATION_THRESHOLD) {
                                    // With 25 successes on one platform, this fires at 10 and at
                                    // 20, and the Summary event flushes the remaining 5.
                                    appEventBus.tryEmitData(DataEvent.PlatformGamesUpdated(platformId))
                                    successfulSinceLastInvalidation = 0
                                }
                            }
                            is ScrapingEvent.Summary -> {
                                // Final cache invalidation for this platform
                                appEventBus.tryEmitData(DataEvent.PlatformGamesUpdated(platformId))
                                // Resetting here makes the throttle count per platform whenever a
                                // Summary arrives.
                                successfulSinceLastInvalidation = 0
                            }
                            is ScrapingEvent.Error -> {
                                appDiagnostics.recordEvent(
                                    category = "scraping",
                                    message = "Platform scrape failed platformId=$platformId message=${event.message}",
                                )
                                // Replaces the whole state, but the loop keeps running. A later
                                // platform's Started event or the final Completed state overwrites
                                // this phase.
                                _state.value = ScrapingSessionState(
                                    ScrapingPhase.Error(event.message),
                                )
                            }
                        }
                    }
                }

                // Reached only if every platform's flow finishes without throwing. totalProcessed
                // counts Progress events of every status.
                _state.value = ScrapingSessionState(
                    ScrapingPhase.Completed(
                        ScrapingSummary(
                            total = totalProcessed,
                            successful = successful,
                            noResults = noResults,
                            errors = errors,
                            platformsProcessed = request.platformIds.size,
                        ),
                    ),
                )
                appDiagnostics.recordEvent(
                    category = "scraping",
                    message = "Completed scrape session total=$totalProcessed successful=$successful noResults=$noResults errors=$errors platforms=${request.platformIds.size}",
                )
            } catch (e: CancellationException) {
                // ensureActive and suspending calls in the flow throw this exception after
                // cancel(). It must be caught before Exception, which would also match it.
                _state.value = ScrapingSessionState(ScrapingPhase.Cancelled)
                appDiagnostics.recordEvent(
                    category = "scraping",
                    message = "Cancelled scrape session platforms=${request.platformIds.size}",
                )
                // Final cache invalidation on cancellation
                if (successfulSinceLastInvalidation > 0) {
                    // Emits for every requested platform, including ones the session never
                    // reached, because it is not tracked which platforms had unflushed successes.
                    for (platformId in request.platformIds) {
                        appEventBus.tryEmitData(DataEvent.PlatformGamesUpdated(platformId))
                    }
                }
            } catch (e: Exception) {
                // Any other failure ends the whole session, and the remaining platforms are not
                // scraped.
                _state.value = ScrapingSessionState(
                    ScrapingPhase.Error(e.message ?: "Unknown error"),
                )
                appDiagnostics.recordError(
                    category = "scraping",
                    message = "Scrape session exception platforms=${request.platformIds.size}",
                    throwable = e,
                )
            } finally {
                val currentJob = scrapingJob
                // Clears the reference and the flag only if no newer session has replaced this
                // job. If cancel() was followed by a new startScraping, an older job finishing
                // late must not reset the new session's flag.
                if (currentJob == null || currentJob === coroutineContext[Job]) {
                    scrapingJob = null
                    mediaValidationManager.isScrapingActive = false
                }
            }
        }
    }

    /**
     * Sets Cancelled and clears the flag at once, without waiting for the job to unwind. It does
     * this even when no session is running.
     */
    fun cancel() {
        appDiagnostics.recordEvent(
            category = "scraping",
            message = "Cancel requested",
        )
        // Cancellation is cooperative: the job stops at its next suspension point or at
        // ensureActive, then runs its catch block, which sets Cancelled again.
        scrapingJob?.cancel()
        scrapingJob = null
        _state.value = ScrapingSessionState(ScrapingPhase.Cancelled)
        mediaValidationManager.isScrapingActive = false
    }

    fun resetToIdle() {
        // Does nothing while a session is active, so a running session's progress is never wiped.
        if (_state.value.isActive) return
        _state.value = ScrapingSessionState()
    }

    private fun startService() {
        try {
            Log.d(TAG, "Starting ScrapingForegroundService")
            val intent = Intent(context, ScrapingForegroundService::class.java)
            // Failures are logged and swallowed, so scraping continues without the service.
            context.startForegroundService(intent)
        } catch (e: Exception) {
            Log.e(TAG, "Failed to start foreground service", e)
        }
    }
}
