package com.obnelia.launcher.ui.home.viewmodels

import android.content.Context
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.obnelia.launcher.audio.BackgroundMusicManager
import com.obnelia.launcher.data.entities.Platform
import com.obnelia.launcher.data.entities.UserCollection
import com.obnelia.launcher.data.repositories.AppSettingsRepository
import com.obnelia.launcher.data.themes.ThemeRepository
import com.obnelia.launcher.domain.theme.AppearanceSource
import com.obnelia.launcher.domain.theme.EffectivePlatformAppearance
import com.obnelia.launcher.domain.theme.withDisplayAppearance
import com.obnelia.launcher.managers.DualScreenManager
import com.obnelia.launcher.managers.HomeSessionStore
import com.obnelia.launcher.ui.home.BrightnessState
import com.obnelia.launcher.ui.home.BrowsingLevel
import com.obnelia.launcher.ui.home.GameTile
import com.obnelia.launcher.ui.home.VolumeState
import com.obnelia.launcher.ui.home.browse.ExternalIndexChannel
import com.obnelia.launcher.ui.home.toDualScreenPlatformInfo
import dagger.hilt.android.lifecycle.HiltViewModel
import dagger.hilt.android.qualifiers.ApplicationContext
import java.util.concurrent.ConcurrentHashMap
import javax.inject.Inject
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

@HiltViewModel
class HomeViewModel @Inject constructor(
    @ApplicationContext context: Context,
    private val appSettingsRepository: AppSettingsRepository,
    private val dualScreenManager: DualScreenManager,
    private val backgroundMusicManager: BackgroundMusicManager,
    val homeSessionStore: HomeSessionStore,
    val themeRepository: ThemeRepository,
    private val effectiveAppearance: StateFlow<Map<String, EffectivePlatformAppearance>>,
) : ViewModel() {

    val _activePlatformId = MutableStateFlow<String?>(null)
    private val indexChannel = ExternalIndexChannel()
    private val _settledActiveGameIndex = MutableStateFlow(0)
    private val activeIndexFanOut = ActiveIndexFanOut(
        scope = viewModelScope,
        rawIndex = indexChannel.index,
        settledIndex = _settledActiveGameIndex,
        onSettled = { selectedGameIndex -> publishActiveGameToExternalSurfaces() },
    )
    private val _browsingLevel = MutableStateFlow(homeSessionStore.browsingLevel.value)
    /**
     * At construction _activePlatformId is still null, so this is null unless the session store
     * already holds a browsing platform.
     */
    private val _browsingPlatformId =
        MutableStateFlow(homeSessionStore.browsingPlatformId.value ?: _activePlatformId.value)
    private var dualScreenUpdateJob: Job? = null
    private var backgroundMediaUpdateJob: Job? = null
    private var platformInfoUpdateJob: Job? = null
    private var collectionBackgroundUpdateJob: Job? = null
    private var isPreparingExitToPlatforms: Boolean = false
    private var isPreparingExitFromCollection: Boolean = false
    /**
     * Shared with the loading and preview controllers through the lambdas below, keyed by platform
     * id.
     */
    val platformInfoCache = ConcurrentHashMap<String, Platform>()

    val platformLoadingController: PlatformLoadingController = PlatformLoadingController(
        scope = viewModelScope,
        context = context.applicationContext,
        activePlatformId = { _activePlatformId.value },
        cachedPlatform = { platformId -> platformInfoCache[platformId] },
        rememberDisplayedPlatform = { platformId, platform ->
            rememberPlatformInfo(platformInfoCache, platformId, platform)
        },
        browsingPlatformId = { _browsingPlatformId.value },
        browsingLevel = { _browsingLevel.value },
        primaryBackgroundMediaSettings = { primaryBackgroundMediaSettings() },
        secondaryBackgroundMediaSettings = { secondaryBackgroundMediaSettings() },
        backgroundMediaUpdateJob = backgroundMediaUpdateJob,
        platformInfoUpdateJob = platformInfoUpdateJob,
        clearBackgroundMedia = { clearActiveGameSurfaces() },
        syncPlatformInfo = { platformId -> syncActivePlatformInfo(platformId) },
        prepareExitToPlatforms = { prepareExitToPlatforms() },
        setBrowsingLevel = { level -> setBrowsingLevel(level) },
    )
    val totalGameCount: StateFlow<Int> = platformLoadingController.totalGameCount
    val refreshingPlatformId: StateFlow<String?> = platformLoadingController.refreshingPlatformId
    val isRefreshingAll: StateFlow<Boolean> = platformLoadingController.isRefreshingAll
    val collectionController: CollectionController = CollectionController(
        scope = viewModelScope,
        context = context,
        activePlatformId = { _activePlatformId.value },
        primaryBackgroundMediaSettings = { primaryBackgroundMediaSettings() },
        secondaryBackgroundMediaSettings = { secondaryBackgroundMediaSettings() },
        rememberActiveGames = { games ->
            platformLoadingController.rememberActiveGames(games)
        },
        clearActiveGameBackgroundMedia = { clearActiveGameSurfaces() },
        syncActivePlatformInfo = { syncActivePlatformInfo("collections_platform") },
    )
    val userCollections: StateFlow<List<UserCollection>> = collectionController.userCollections
    val selectedCollectionId: StateFlow<String?> = collectionController.selectedCollectionId
    val collectionGameCounts: StateFlow<Map<String, Int>> = collectionController.collectionGameCounts
    val collectionPreviewGames: StateFlow<Map<String, List<GameTile>>> =
        collectionController.collectionPreviewGames
    val selectedCollectionGames: StateFlow<List<GameTile>> =
        collectionController.selectedCollectionGames
    val platformBrowserPreviewController: PlatformBrowserPreviewController =
        PlatformBrowserPreviewController(
            scope = viewModelScope,
            context = context.applicationContext,
            images = platformLoadingController.ImagePipelineEntryPoint(),
            themeLoader = platformLoadingController.ThemeLoaderPipelineEntryPoint(),
            cachedPlatform = { platformId -> platformInfoCache[platformId] },
            gameCountQueries = platformLoadingController.GameCountQueriesPipelineEntryPoint(),
            previewQueries = platformLoadingController.BrowserPreviewQueriesPipelineEntryPoint(),
            selectedAppearance = { platform -> platform?.let { effectiveAppearance.value[it.id] } },
            useGlobalBackgroundForAll = { appSettingsRepository.useGlobalBackgroundForAll.value },
            globalPlatformBackgroundUri = {
                appSettingsRepository.globalPlatformBackgroundUri.value
            },
        )
    val platformGameCounts: StateFlow<Map<String, Int>> =
        platformBrowserPreviewController.platformGameCounts
    val platformPreviewGames: StateFlow<Map<String, List<GameTile>>> =
        platformBrowserPreviewController.platformPreviewGames
    val platformLastPlayedGames: StateFlow<Map<String, GameTile>> =
        platformBrowserPreviewController.platformLastPlayedGames

    val volumeState: StateFlow<VolumeState> = volumeStateFlow(
        scope = viewModelScope,
        context = context,
        audioWriteSource = audioWriteSourceFlow(context),
        systemSettingObserver = systemSettingObserverPipeline(context),
        systemSettings = volumeBrightnessSystemSettings(),
    )
    val brightnessState: StateFlow<BrightnessState> = brightnessStateFlow(
        scope = viewModelScope,
        context = context,
        systemSettingObserver = systemSettingObserverPipeline(context),
        systemSettings = volumeBrightnessSystemSettings(),
    )



    // Settles the active index and pushes the active game to the dual screen and music
    private fun publishActiveGameToExternalSurfaces() {
        // Stop the pending settle so it cannot fire again after the index has been settled by hand
        // here.
        activeIndexFanOut.cancel()
        // Copy the raw index into the settled index first, so the dual screen and music read the
        // same position as the UI.
        _settledActiveGameIndex.value = indexChannel.index.value
        // Cancel the previous dual-screen update so an older game cannot land after this one.
        dualScreenUpdateJob?.cancel()
        updateActiveGameInDualScreenManager()
        syncFocusedGameForMusic()
    }

    private fun clearActiveGameSurfaces() {
        // Cancel the pending settle first, or it could republish a game right after the surfaces
        // are cleared.
        activeIndexFanOut.cancel()
        backgroundMediaUpdateJob?.cancel()
        collectionBackgroundUpdateJob?.cancel()
        clearActiveGameBackground()
        clearActiveGameForExternalSurfaces()
    }

    private fun applyPlatformExitSideEffects() {
        homeSessionStore.setBrowsingLevel(BrowsingLevel.Platforms)
        dualScreenManager.setBrowsingLevel(BrowsingLevel.Platforms)
        clearActiveGameSurfaces()
        // Restore the collections platform's wall info only when
        // shouldRestoreCollectionsPlatformInfoOnExit allows it for the active platform.
        if (shouldRestoreCollectionsPlatformInfoOnExit(_activePlatformId.value)) {
            syncActivePlatformInfo("collections_platform")
        }
        // Cancel game prefetches before re-prefetching browser images, so both sets of loads do
        // not run at once.
        platformLoadingController.cancelGamePrefetchJobs()
        platformLoadingController.reprefetchPlatformBrowserImages()
    }

    internal fun prepareExitToPlatforms() {
        // Set before the side effects run; setBrowsingLevel is what clears it again.
        isPreparingExitToPlatforms = true
        applyPlatformExitSideEffects()
    }

    fun setBrowsingLevel(level: BrowsingLevel) {
        _browsingLevel.value = level
        isPreparingExitFromCollection = false
        // The Platforms level goes through the shared exit path, which writes the session store
        // and dual screen itself, so this branch returns early.
        if (level == BrowsingLevel.Platforms) {
            isPreparingExitToPlatforms = false
            applyPlatformExitSideEffects()
            return
        }
        isPreparingExitToPlatforms = false
        homeSessionStore.setBrowsingLevel(level)
        dualScreenManager.setBrowsingLevel(level)
        syncFocusedGameForMusic()
    }

    fun setBrowsingPlatformId(platformId: String?) {
        _browsingPlatformId.value = platformId
        homeSessionStore.setBrowsingPlatformId(platformId)
        backgroundMusicManager.setFocusedPlatformId(
            resolveMusicPlatformId(platformId),
        )
        // No game is focused at the Platforms level, so the focused game for music is cleared.
        if (_browsingLevel.value == BrowsingLevel.Platforms) {
            backgroundMusicManager.setFocusedGame(null, null)
        }
        dualScreenManager.setActivePlatformId(platformId)
        syncActivePlatformInfo(platformId)
    }

    // Uses the cached wall info when available, otherwise loads the platform and its appearance off the main thread
    private fun syncActivePlatformInfo(platformId: String?) {
        // Cancel any earlier load, so a slow load for the previous platform cannot overwrite this
        // platform's info.
        platformInfoUpdateJob?.cancel()
        // A null id clears the dual-screen info and starts no load.
        if (platformId == null) {
            dualScreenManager.setActivePlatformInfo(null)
            return
        }
        val cachedInfo = cachedWallPlatformInfo(
            platformInfoCache[platformId],
            effectiveAppearance.value[platformId],
            appSettingsRepository.useGlobalBackgroundForAll.value,
            appSettingsRepository.globalPlatformBackgroundUri.value,
        )
        // A cache hit is applied at once, with no coroutine.
        if (cachedInfo != null) {
            dualScreenManager.setActivePlatformInfo(cachedInfo)
            return
        }

        platformInfoUpdateJob = viewModelScope.launch {
            val platform = withContext(Dispatchers.IO) {
                loadPlatformForSync(platformId)
            }
            // The appearance is loaded only when the platform itself loaded.
            val appearance = if (platform == null) {
                null
            } else {
                withContext(Dispatchers.IO) {
                    loadAppearanceForSync(platform)
                }
            }
            // Only a theme-sourced background is passed on; any other source is given as null to
            // resolveSyncBackgroundUri.
            val backgroundUri = resolveSyncBackgroundUri(
                appearance?.background
                    ?.takeIf { it.source is AppearanceSource.Theme }
                    ?.uri,
                appSettingsRepository.useGlobalBackgroundForAll.value,
                appSettingsRepository.globalPlatformBackgroundUri.value,
                platform?.backgroundImageUri,
            )
            // When the platform failed to load, this sets the info to null.
            dualScreenManager.setActivePlatformInfo(
                platform?.withDisplayAppearance(appearance)?.toDualScreenPlatformInfo(backgroundUri),
            )
        }
    }

    fun updateCollectionBackgroundMedia(collectionIndex: Int) {
        // Only the most recent collection index may apply its backgrounds.
        collectionBackgroundUpdateJob?.cancel()

        val collections = collectionController.userCollections.value
        val gamesByCollection = collectionController.collectionPreviewGames.value
        val displayContext = resolveCollectionGridDisplayContext(collections, collectionIndex)
            ?: run {
                // With no display context, the collections platform info is restored only while no
                // collection is selected.
                if (_activePlatformId.value == "collections_platform" &&
                    collectionController.selectedCollectionId.value == null
                ) {
                    syncActivePlatformInfo("collections_platform")
                }
                clearActiveGameBackground()
                return
            }
        publishCollectionDisplayContext(displayContext)
        val collectionId = displayContext.collectionId
        val games = gamesByCollection[collectionId].orEmpty()
        // A collection with no preview games gets a cleared background rather than a stale one.
        if (games.isEmpty()) {
            clearActiveGameBackground()
            return
        }

        collectionBackgroundUpdateJob = viewModelScope.launch {
            val primarySettings = primaryBackgroundMediaSettings()
            val secondarySettings = secondaryBackgroundMediaSettings()
            // When every option on both screens is disabled, the background is cleared and no IO
            // selection runs.
            if (primarySettings.allDisabled && secondarySettings.allDisabled) {
                clearActiveGameBackground()
                return@launch
            }

            val selections = withContext(Dispatchers.IO) {
                selectPerScreenBackgrounds(
                    games = games,
                    primarySettings = primarySettings,
                    secondarySettings = secondarySettings,
                )
            }
            // The collection list can change while the IO selection runs. If the collection at
            // this index is no longer the same id, the result is dropped.
            if (collectionController.userCollections.value.getOrNull(collectionIndex)?.id != collectionId) {
                return@launch
            }

            setActiveGameBackgrounds(selections)
        }
    }

    private fun observeThemeStateForOverlayInvalidation() {
        launchThemeOverlayInvalidation(
            scope = viewModelScope,
            themeStateFlow = themeRepository.observeThemeState(),
            platformLoadingTask = platformLoadingController::invalidateThemeOverlays,
            reloadActivePlatform = { reloadActivePlatformPreservingPosition() },
            platformBrowserTask = platformBrowserPreviewController::invalidateThemeOverlays,
        )
    }

    /**
     * With no active platform this does nothing.
     */
    private fun reloadActivePlatformPreservingPosition() {
        _activePlatformId.value?.let { platformId ->
            platformLoadingController.refreshGamesPreservingPosition(platformId)
        }
    }

    private fun observeSwapGeneration() {
        // Collects for as long as viewModelScope lives, handling each swap generation in order.
        viewModelScope.launch {
            homeSessionStore.swapGeneration.collect { generation ->
                handleSwapGeneration(generation)
            }
        }
    }

}
