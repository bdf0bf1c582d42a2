package com.obnelia.launcher.ui

import android.content.Context
import androidx.compose.runtime.State
import com.obnelia.launcher.managers.PlatformCreatedEvent
import com.obnelia.launcher.managers.SetupCoordinator
import com.obnelia.launcher.ui.home.SettingsUiState
import com.obnelia.launcher.ui.home.viewmodels.HomeViewModel
import com.obnelia.launcher.ui.home.viewmodels.ScrapingViewModel
import com.obnelia.launcher.ui.home.viewmodels.SettingsViewModel
import kotlinx.coroutines.CompletableDeferred
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.channels.Channel
import kotlinx.coroutines.launch
import kotlinx.coroutines.suspendCancellableCoroutine
import kotlin.coroutines.resume

/**
 * Wires up the in-app setup/post-setup flow from within MainContent's LaunchedEffect.
 *
 * Launches six concurrent jobs:
 *  1. setupStarter: reacts to the setup starting.
 *  2. setupCompleter: feeds created platforms into the scan queue and completes the
 *     ready signal.
 *  3. Scan queue consumer: for each created platform, syncs Android games or
 *     refreshes that platform's ROMs, suspending until each refresh has finished.
 *  4. Rescans the external root whenever setupRomScansCompleted emits.
 *  5. Refreshes all platforms (and ROM counts) whenever platformFoldersUpdatedEvents emits.
 *  6. Triggers a full scrape whenever scrapeAfterSetupRequested emits.
 *
 * Afterwards it awaits the ready signal and calls startSetupFlow().
 *
 * This is a plain helper with no @Composable annotation — it contains no composable calls,
 * only coroutine launches and suspension. The scope is passed at the call site.
 */
internal class MainContentSetup(
    private val setupCoordinator: SetupCoordinator,
    private val context: Context,
    private val homeViewModel: HomeViewModel,
    private val settingsViewModel: SettingsViewModel,
    private val scrapingViewModel: ScrapingViewModel,
    private val settingsState: androidx.compose.runtime.State<SettingsUiState>,
) {
    suspend operator fun invoke(scope: CoroutineScope) {
        // Listen for setup starting.
        scope.launch { collectSetupToasts(setupCoordinator, context) }

        // Queue of created platforms, consumed one at a time below.
        val setupScanQueue = Channel<com.obnelia.launcher.managers.PlatformCreatedEvent>(Channel.UNLIMITED)
        // Completed by the completer job; the setup flow starts only after it.
        val scrapeReadyReceivers = kotlinx.coroutines.CompletableDeferred<Unit>()

        scope.launch { collectPlatformCreatedEvents(setupCoordinator, scrapeReadyReceivers, setupScanQueue) }

        // Process created platforms sequentially; a ROM refresh suspends until its callback fires.
        scope.launch {
            // The channel is unlimited, so senders never suspend. This loop runs until the channel
            // is closed or the scope is cancelled. Duplicate events are processed again.
            for (event in setupScanQueue) {
                if (event.isAndroid) {
                    // This call is not awaited, so the next queued platform starts at once.
                    homeViewModel.syncAndroidGames()
                } else {
                    // Only this branch waits for a callback, so the next platform is not taken
                    // from the queue until this refresh finishes. If the callback never fires, the
                    // whole queue stalls. Cancelling the scope ends the wait.
                    suspendCancellableCoroutine<Unit> { continuation ->
                        homeViewModel.refreshPlatformRoms(event.platformId) {
                            settingsViewModel.refreshRomCounts()
                            setupCoordinator.onSetupRomScanCompleted()
                            // Resume last, after counts and the coordinator are updated, so the
                            // next platform starts with current state. A second resume would
                            // throw.
                            continuation.resume(Unit)
                        }
                    }
                }
            }
        }

        // Rescan the external root once setup ROM scans complete
        scope.launch {
            setupCoordinator.setupRomScansCompleted.collect {
                scrapingViewModel.rescanExternalRoot()
            }
        }

        // Refresh all platforms and ROM counts when platform folders change
        scope.launch {
            setupCoordinator.platformFoldersUpdatedEvents.collect {
                homeViewModel.refreshAllPlatforms {
                    settingsViewModel.refreshRomCounts()
                }
            }
        }

        // Subscribe to post-setup gate events — scrape all platforms when requested
        scope.launch {
            setupCoordinator.scrapeAfterSetupRequested.collect {
                // The platform list is read at the moment of each request, not at setup time.
                scrapingViewModel.scrapeAllPlatforms(settingsState.value.platforms)
            }
        }

        // Wait for the ready signal before starting the setup flow.
        scrapeReadyReceivers.await()

        // invoke suspends its caller until the ready signal completes. If it never completes, the
        // setup flow never starts.
        setupCoordinator.startSetupFlow()
    }
}
