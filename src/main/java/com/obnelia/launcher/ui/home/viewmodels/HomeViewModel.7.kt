package com.obnelia.launcher.ui.home.viewmodels

import android.content.Context
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.obnelia.launcher.data.models.InstalledApp
import com.obnelia.launcher.data.models.LauncherShortcutItem
import com.obnelia.launcher.data.models.ShortcutPlatformSelectionOption
import com.obnelia.launcher.events.AppEventBus
import com.obnelia.launcher.events.DataEvent
import com.obnelia.launcher.managers.DualScreenManager
import com.obnelia.launcher.managers.HomeSessionStore
import com.obnelia.launcher.ui.home.AppBrightnessController
import com.obnelia.launcher.ui.home.AppVolumeController
import com.obnelia.launcher.ui.home.GameTile
import com.obnelia.launcher.ui.home.HomeUiState
import com.obnelia.launcher.ui.home.browse.ExternalIndexChannel
import com.obnelia.launcher.ui.home.browse.ExternalIndexReason
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import kotlinx.coroutines.flow.MutableStateFlow

class HomeViewModel(
    private val appEventBus: AppEventBus,
    private val dualScreenManager: DualScreenManager,
    private val homeSessionStore: HomeSessionStore
) : ViewModel() {
    private val context: Context
    private val volumeController: AppVolumeController
    private val brightnessController: AppBrightnessController
    private val _homeUiState: MutableStateFlow<HomeUiState>
    private var backgroundMediaUpdateJob: Job? = null
    private var dualScreenUpdateJob: Job? = null

    private val indexChannel: ExternalIndexChannel
    private val _settledActiveGameIndex = MutableStateFlow(0)
    private val activeIndexFanOut: ActiveIndexFanOut
    private val platformLoadingController: PlatformLoadingController
    private val collectionController: CollectionController
    private val platformBrowserPreviewController: PlatformBrowserPreviewController
    private val appDrawerController: AppDrawerController
    private val shortcutTargetingController: ShortcutTargetingController

    /**
     * Returns null when the platform has fewer than two games, so zero or one game never yields a
     * tile. Recently played loads all of its tiles and picks one; other kinds fetch one tile at a
     * random offset in 0 until count, e.g. count 5 gives an offset from 0 to 4.
     */
    suspend fun fetchRandomGameTile(platformId: String): GameTile? {
        return withContext(Dispatchers.IO) {
            val collectionIds = collectionController.getUserCollectionIds()
            val loader = platformLoadingController.platformGamesLoader
            val context = loader.context(platformId, collectionIds)
            val count = loader.getTotalCount(context)
            when {
                count < 2 -> null
                context.kind == PlatformGamesLoader.PlatformKind.RecentlyPlayed -> {
                    loader.getTiles(context, count, 0).randomOrNull()
                }
                else -> {
                    val offset = (0 until count).random()
                    loader.getTiles(context, 1, offset).firstOrNull()
                }
            }
        }
    }

    suspend fun fetchRandomGameNames(platformId: String, count: Int): List<String> {
        return withContext(Dispatchers.IO) {
            loadRandomGameNames(count, platformId)
        }
    }

    fun preloadPlatformForBrowser(platformId: String, immediate: Boolean = false) {
        platformLoadingController.preloadPlatformForBrowser(platformId, immediate)
        platformLoadingController.warmBrowserSlideMedia(
            platformId = platformId,
            previewGames = platformBrowserPreviewController.platformPreviewGames.value,
            lastPlayedGames = platformBrowserPreviewController.platformLastPlayedGames.value,
            immediateMedia = immediate
        )
    }

    fun cancelBrowserPreload() {
        platformLoadingController.cancelBrowserPreload()
    }

    /**
     * The games-updated event is emitted before onComplete runs.
     */
    fun refreshPlatformRoms(platformId: String, onComplete: (() -> Unit)? = null) {
        platformLoadingController.refreshPlatformRoms(platformId) {
            appEventBus.tryEmitData(DataEvent.PlatformGamesUpdated(platformId))
            onComplete?.invoke()
        }
    }

    /**
     * onComplete runs without waiting for the launched onAllPlatformsRefreshed, so it may run
     * before that finishes.
     */
    fun refreshAllPlatforms(onComplete: (() -> Unit)? = null) {
        platformLoadingController.refreshAllPlatforms {
            viewModelScope.launch {
                onAllPlatformsRefreshed()
            }
            onComplete?.invoke()
        }
    }

    fun invalidateAllGamesCache() {
        platformLoadingController.invalidateAllGamesCache()
    }

    fun invalidatePlatformGamesCache(platformId: String) {
        platformLoadingController.invalidatePlatformGamesCache(platformId)
    }

    // App drawer functionality
    private fun loadInstalledApps() {
        appDrawerController.observeInstalledApps()
    }

    /**
     * Installed apps are only observed when the drawer is about to open, judged by the state
     * before the toggle.
     */
    fun toggleAppDrawer() {
        if (!_homeUiState.value.showAppDrawer) loadInstalledApps()
        appDrawerController.toggleAppDrawer()
    }
    fun openAppDrawer() { loadInstalledApps(); appDrawerController.openAppDrawer() }
    fun closeAppDrawer() { appDrawerController.closeAppDrawer() }
    fun setAppDrawerPinnedSectionExpanded(expanded: Boolean) = appDrawerController.setPinnedSectionExpanded(expanded)
    fun setAppDrawerEmulatorsSectionExpanded(expanded: Boolean) = appDrawerController.setEmulatorsSectionExpanded(expanded)
    fun setAppDrawerGamesSectionExpanded(expanded: Boolean) = appDrawerController.setGamesSectionExpanded(expanded)
    fun setAppDrawerShortcutsSectionExpanded(expanded: Boolean) = appDrawerController.setShortcutsSectionExpanded(expanded)
    fun setAppDrawerAllAppsSectionExpanded(expanded: Boolean) = appDrawerController.setAllAppsSectionExpanded(expanded)
    fun launchApp(app: InstalledApp, targetDisplayId: Int? = null) = appDrawerController.launchApp(app, targetDisplayId)
    fun launchShortcut(shortcut: LauncherShortcutItem, targetDisplayId: Int? = null) =
        appDrawerController.launchShortcut(shortcut, targetDisplayId)

    suspend fun getShortcutUsagePlatformNames(shortcut: LauncherShortcutItem): List<String> =
        shortcutTargetingController.getShortcutUsagePlatformNames(shortcut)

    suspend fun getShortcutPlatformSelectionOptions(
        shortcut: LauncherShortcutItem
    ): List<ShortcutPlatformSelectionOption> =
        shortcutTargetingController.getShortcutPlatformSelectionOptions(shortcut)

    fun applyShortcutPlatformSelections(
        shortcut: LauncherShortcutItem,
        selectedPlatformIds: Set<String>
    ) = shortcutTargetingController.applyShortcutPlatformSelections(shortcut, selectedPlatformIds)

    fun deleteShortcut(shortcut: LauncherShortcutItem) =
        shortcutTargetingController.deleteShortcut(shortcut)

    /**
     * The index is echoed and stored before the publish check, so session and dual screen state
     * always follow focus. When publishing is blocked, pending dual screen work is cancelled,
     * surfaces are cleared and no fan-out is requested.
     */
    fun setActiveGameIndex(index: Int) {
        indexChannel.echo(index)
        homeSessionStore.setActiveGameIndex(index)
        dualScreenManager.setActiveGameIndex(index)
        refreshFocusedAchievements(index)
        if (!canPublishActiveGameSurfaces()) {
            dualScreenUpdateJob?.cancel()
            clearActiveGameSurfaces()
            return
        }
        activeIndexFanOut.request()
    }
    /**
     * This runs after the fan-out delay, so the publish check is repeated and the index is read
     * from the channel's current value rather than the one that was requested. Dual screen and
     * music follow every publish; background and adjacent prefetch wait until settled, so
     * positions passed while scrolling skip media work.
     */
    private suspend fun publishDeferredActiveGameSurfaces(settled: Boolean) {
        if (!canPublishActiveGameSurfaces()) {
            clearActiveGameSurfaces()
            return
        }
        _settledActiveGameIndex.value = indexChannel.index.value
        syncFocusedGameForMusic()
        dualScreenUpdateJob?.cancel()
        updateActiveGameInDualScreenManager()
        if (!settled) return
        backgroundMediaUpdateJob?.cancel()
        updateActiveGameBackgroundUri()
        prefetchAdjacentBackgroundMedia()
    }

    /**
     * Game navigation is reset before the index changes. The command carries the reason after the
     * local update, and flush publishes now instead of waiting for the fan-out delay.
     */
    fun setActiveGameIndexExternally(index: Int, reason: ExternalIndexReason) {
        dualScreenManager.setGameNavigation(null, 0)
        setActiveGameIndex(index)
        indexChannel.command(index, reason)
        activeIndexFanOut.flush()
    }

    /**
     * Cancels the pending fan-out first so a later deferred publish cannot overwrite this one. The
     * background job is kept so the next call can cancel it.
     */
    private fun syncActiveGameSurfacesImmediately() {
        activeIndexFanOut.cancel()
        if (!canPublishActiveGameSurfaces()) {
            dualScreenUpdateJob?.cancel()
            clearActiveGameSurfaces()
            return
        }
        _settledActiveGameIndex.value = indexChannel.index.value
        dualScreenUpdateJob?.cancel()
        updateActiveGameInDualScreenManager()
        syncFocusedGameForMusic()
        backgroundMediaUpdateJob?.cancel()
        backgroundMediaUpdateJob = viewModelScope.launch {
            updateActiveGameBackgroundUri()
            prefetchAdjacentBackgroundMedia()
        }
    }

    // Volume and brightness adjustment
    fun startVolumeAdjust(delta: Int) {
        brightnessController.clear()
        volumeController.startAdjusting(delta)
    }

    fun stopVolumeAdjust() = volumeController.stopAdjusting()

    /**
     * Volume is cleared first so only one adjustment runs at a time.
     */
    fun startBrightnessAdjust(delta: Int) {
        volumeController.clear()
        brightnessController.startAdjusting(delta)
    }

    fun stopBrightnessAdjust() = brightnessController.stopAdjusting()

    /**
     * Callbacks are keyed by ownerId; unregister with the same id.
     */
    fun registerBrightnessWindowCallback(ownerId: String, callback: (Float) -> Unit) {
        brightnessController.registerWindowBrightnessCallback(ownerId, callback)
    }

    fun unregisterBrightnessWindowCallback(ownerId: String) {
        brightnessController.unregisterWindowBrightnessCallback(ownerId)
    }

}
