package com.obnelia.launcher.ui.home.viewmodels

import android.content.Context
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.obnelia.launcher.data.entities.Platform
import com.obnelia.launcher.data.repository.PlatformRepository
import com.obnelia.launcher.data.repository.RomRepository
import com.obnelia.launcher.managers.DualScreenManager
import com.obnelia.launcher.ui.home.FocusedGameAchievements
import com.obnelia.launcher.ui.home.GameTile
import com.obnelia.launcher.ui.home.HomeUiState
import com.obnelia.launcher.ui.home.RaPreviewState
import com.obnelia.launcher.ui.home.browse.ExternalIndexChannel
import com.obnelia.launcher.ui.home.toDualScreenGameInfo
import com.obnelia.launcher.utils.DebugDataSeeder
import dagger.hilt.android.lifecycle.HiltViewModel
import dagger.hilt.android.qualifiers.ApplicationContext
import java.util.concurrent.ConcurrentHashMap
import javax.inject.Inject
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

@HiltViewModel
class HomeViewModel @Inject constructor(
    @ApplicationContext private val context: Context,
    private val romRepository: RomRepository,
    private val platformRepository: PlatformRepository,
    private val dualScreenManager: DualScreenManager,
    private val wallPreviewController: WallAchievementsPreviewController,
) : ViewModel() {

    internal val _homeUiState = MutableStateFlow(HomeUiState())
    internal val _activePlatformId = MutableStateFlow<String?>(null)
    internal val platformInfoCache = ConcurrentHashMap<String, Platform>()
    internal var lastDualScreenSyncRequest: DualScreenSyncRequest? = null

    private val indexChannel = ExternalIndexChannel()
    private val activeGameIndex: StateFlow<Int> = indexChannel.index

    private val _focusedAchievements =
        MutableStateFlow(FocusedGameAchievements())

    /**
     * Every state the controller publishes re-pushes the active game identity to the secondary
     * display.
     */
    private val collectionController = CollectionController(
        context = context,
        romRepository = romRepository,
        platformRepository = platformRepository,
        homeUiState = _homeUiState,
        onStatePublished = { _ -> publishActiveGameIdentity() },
        onActivateSecondaryController = { _ -> releasePrimaryControllerSubscriptions() },
        onLoadPlatform = { platformId, initialGameIndex ->
            loadPlatform(platformId, initialGameIndex)
        },
    )

    fun seedDebugData() {
        viewModelScope.launch(Dispatchers.IO) {
            DebugDataSeeder.seedDebugData(platformRepository, romRepository)
        }
    }

    private fun refreshFocusedAchievements(index: Int) {
        if (!canPublishActiveGameSurfaces()) {
            _focusedAchievements.value = FocusedGameAchievements()
            return
        }
        // The active platform id takes priority over the current platform in the UI state. With
        // neither set, the focused achievements are reset.
        val platformId = _activePlatformId.value ?: _homeUiState.value.currentPlatformId
        if (platformId == null) {
            _focusedAchievements.value = FocusedGameAchievements()
            return
        }
        val ctx = resolveDualScreenGameContext(
            _activePlatformId.value,
            collectionController.selectedCollectionId.value,
            _homeUiState.value.games,
            collectionController.selectedCollectionGames.value,
        )
        // For an empty list lastIndex is -1. getOrNull returns null for any index outside the
        // list, so focused can be null here.
        val safeIndex = coerceActiveGameIndex(index, ctx.games.lastIndex)
        val focused = ctx.games.getOrNull(safeIndex)
        _focusedAchievements.value = FocusedGameAchievements(
            romId = focused?.id,
            state = resolveFocusedAchievementsState(focused, platformId),
        )
    }

    private fun resolveFocusedAchievementsState(
        game: GameTile?,
        activeListPlatformId: String,
    ): RaPreviewState {
        return wallPreviewController.stateFor(
            WallAchievementsPreviewController.resolveTarget(
                game = game,
                activeListPlatformId = activeListPlatformId,
                selectedCollectionId = collectionController.selectedCollectionId.value,
            )
        )
    }

    private fun publishActiveGameIdentity() {
        if (!canPublishActiveGameSurfaces()) return
        // With no platform id this returns without touching the secondary display, unlike the
        // reset done when publishing is not allowed.
        val platformId = _activePlatformId.value ?: _homeUiState.value.currentPlatformId ?: return
        val ctx = resolveDualScreenGameContext(
            _activePlatformId.value,
            collectionController.selectedCollectionId.value,
            _homeUiState.value.games,
            collectionController.selectedCollectionGames.value,
        )
        val safeIndex = coerceActiveGameIndex(
            indexChannel.index.value,
            ctx.games.lastIndex,
        )
        val focused = ctx.games.getOrNull(safeIndex)

        // Forget the last sync request when the focused game changed, so the
        // next sync is not skipped as a duplicate.
        if (dualScreenManager.activeGame.value?.romId != focused?.id) {
            lastDualScreenSyncRequest = null
        }

        val platformName = resolveDualScreenPlatformName(
            primaryPlatformId = platformId,
            primaryPlatformName = platformInfoCache[platformId]?.displayName,
            focusedPlatformName = focused?.platformId?.let { id ->
                platformInfoCache[id]?.displayName
            },
        )
        if (ctx.shouldClearPlatformInfo && focused != null) {
            clearActivePlatformInfo()
        }
        dualScreenManager.setActiveGame(
            focused?.let {
                val achievements = _focusedAchievements.value
                // Achievements computed for a different rom are not reused; the game shows Hidden
                // until its own state has been resolved.
                val achievementsState = if (achievements.romId == it.id) {
                    achievements.state ?: RaPreviewState.Hidden
                } else {
                    RaPreviewState.Hidden
                }
                it.toDualScreenGameInfo(
                    platformName = platformName ?: it.subtitle,
                    achievementsState = achievementsState,
                )
            }
        )
    }

    /**
     * Push the active platform, game index and focused game to the
     * DualScreenManager so the secondary display can render the focused game.
     *
     * Uses cached platform info when it is available; otherwise the platform
     * info is loaded asynchronously and the result is dropped if a newer sync
     * request has replaced this one in the meantime.
     */
    fun updateActiveGameInDualScreenManager() {
        // Clearing lastDualScreenSyncRequest here means the first call after publishing is allowed
        // again is never skipped as a duplicate.
        if (!canPublishActiveGameSurfaces()) {
            dualScreenManager.setActiveGame(null, focusedAchievementsPayload = null)
            lastDualScreenSyncRequest = null
            _focusedAchievements.value = FocusedGameAchievements()
            return
        }
        val primaryPlatformId = _activePlatformId.value ?: _homeUiState.value.currentPlatformId ?: return
        val displayCtx = resolveDualScreenGameContext(
            _activePlatformId.value,
            collectionController.selectedCollectionId.value,
            _homeUiState.value.games,
            collectionController.selectedCollectionGames.value,
        )
        val games = displayCtx.games
        val safeIndex = coerceActiveGameIndex(activeGameIndex.value, games.lastIndex)
        val focused = games.getOrNull(safeIndex)
        val focusedPlatformIdForLookup = focused?.platformId
        val focusedAchievementsState = resolveFocusedAchievementsState(focused, primaryPlatformId)
        _focusedAchievements.value = FocusedGameAchievements(
            romId = focused?.id,
            state = focusedAchievementsState,
        )

        val nextSyncRequest = DualScreenSyncRequest(
            platformId = primaryPlatformId,
            activeGameIndex = safeIndex,
            focusedRomId = focused?.id,
            focusedGameTitle = focused?.title,
            focusedLogoSignature = focused?.logoUri,
            achievementsState = focusedAchievementsState,
        )

        // With no focused game in this context, the secondary display gets the platform, index and
        // an empty game. This branch returns before the duplicate check, so it republishes on
        // every call.
        if (displayCtx.shouldClearPlatformInfo && focused == null) {
            val cacheContext = currentSelectedCollectionDisplayContext()
            publishCollectionDisplayContext(cacheContext)
            dualScreenManager.setActivePlatformId(primaryPlatformId)
            dualScreenManager.setActiveGameIndex(safeIndex)
            dualScreenManager.setActiveGame(null, focusedAchievementsPayload = null)
            lastDualScreenSyncRequest = nextSyncRequest
            return
        }
        if (displayCtx.shouldClearPlatformInfo) {
            clearActivePlatformInfo()
        }
        // An identical request was already pushed or is in flight, so nothing is sent again. Any
        // change in index, rom, title, logo or achievements state produces a different request.
        if (lastDualScreenSyncRequest == nextSyncRequest) return
        // Recorded before the coroutine starts, so that coroutine can tell whether a later call
        // has replaced its request by the time the load finishes.
        lastDualScreenSyncRequest = nextSyncRequest

        // Fast path: the platform info is already cached, so push synchronously
        // and return.
        val cachedPrimaryPlatform = if (primaryPlatformId == "all_collection") {
            null
        } else {
            platformInfoCache[primaryPlatformId]
        }
        // A focused game from another platform uses that platform's cached entry and falls back to
        // the primary platform when that entry is missing.
        val cachedFocusedPlatform = if (focusedPlatformIdForLookup != null && focusedPlatformIdForLookup != primaryPlatformId) {
            platformInfoCache[focusedPlatformIdForLookup] ?: cachedPrimaryPlatform
        } else {
            cachedPrimaryPlatform
        }
        val cachedPlatformName = resolveDualScreenPlatformName(
            primaryPlatformId = primaryPlatformId,
            primaryPlatformName = cachedPrimaryPlatform?.displayName,
            focusedPlatformName = cachedFocusedPlatform?.displayName,
        )
        if (shouldUseFastDualScreenPath(
                primaryPlatformInfoAvailable = cachedPrimaryPlatform != null,
                platformId = primaryPlatformId,
            )
        ) {
            val platformName = cachedPlatformName ?: cachedPrimaryPlatform?.displayName ?: cachedFocusedPlatform?.displayName
            dualScreenManager.setActivePlatformId(primaryPlatformId)
            dualScreenManager.setActiveGameIndex(safeIndex)
            dualScreenManager.setActiveGame(
                focused?.let {
                    it.toDualScreenGameInfo(
                        platformName = platformName ?: it.subtitle,
                        achievementsState = focusedAchievementsState,
                    )
                }
            )
            return
        }

        // Platform info is not cached yet: load it, then publish only if this
        // request is still the latest one.
        viewModelScope.launch {
            val primaryPlatform = warmPlatformInfoCache(primaryPlatformId)
            // Resolution order: the cached focused platform, then a load when the focused platform
            // differs from the primary, then the primary platform.
            val focusedPlatform = cachedFocusedPlatform
                ?: (
                    if (
                        focusedPlatformIdForLookup != null &&
                        focusedPlatformIdForLookup != primaryPlatformId
                    ) {
                        warmPlatformInfoCache(focusedPlatformIdForLookup)
                    } else {
                        null
                    }
                    )
                ?: primaryPlatform

            // A newer call may have replaced lastDualScreenSyncRequest while the platform info was
            // loading; this result is then dropped so an older focus never overwrites a newer one
            // on the secondary display.
            if (lastDualScreenSyncRequest != nextSyncRequest) {
                return@launch
            }

            // A name resolved from the cache before the load takes priority over names from the
            // freshly loaded platforms.
            val platformName = cachedPlatformName
                ?: primaryPlatform?.displayName
                ?: focusedPlatform?.displayName
            dualScreenManager.setActivePlatformId(primaryPlatformId)
            dualScreenManager.setActiveGameIndex(safeIndex)
            dualScreenManager.setActiveGame(
                focused?.let {
                    it.toDualScreenGameInfo(
                        platformName = platformName ?: it.subtitle,
                        achievementsState = focusedAchievementsState,
                    )
                }
            )
        }
    }

    /**
     * Returns the cached entry if present. A null lookup is not cached, so a later call queries
     * the repository again. Concurrent misses for the same id may each load, and the last write
     * stays in the cache.
     */
    private suspend fun warmPlatformInfoCache(platformId: String): Platform? {
        platformInfoCache[platformId]?.let { return it }

        val loaded = withContext(Dispatchers.IO) {
            platformRepository.getPlatformById(platformId)
        } ?: return null

        platformInfoCache[platformId] = loaded
        return loaded
    }
}
