package com.obnelia.launcher.managers

import com.obnelia.launcher.ui.home.BrowsingLevel
import com.obnelia.launcher.ui.home.GameTile
import java.util.concurrent.ConcurrentHashMap
import javax.inject.Inject
import javax.inject.Singleton
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.update

/**
 * Singleton store for the home screen's session state, exposed as read-only [StateFlow]s
 * with typed setters.
 */
@Singleton
class HomeSessionStore @Inject constructor() {

    // --- Browsing level ------------------------------------------------------------------
    private val _browsingLevel = MutableStateFlow(BrowsingLevel.Platforms)
    val browsingLevel: StateFlow<BrowsingLevel> = _browsingLevel.asStateFlow()

    // --- Browsing platform ID ------------------------------------------------------------
    private val _browsingPlatformId = MutableStateFlow<String?>(null)
    val browsingPlatformId: StateFlow<String?> = _browsingPlatformId.asStateFlow()

    // --- Active platform ID --------------------------------------------------------------
    private val _activePlatformId = MutableStateFlow<String?>(null)
    val activePlatformId: StateFlow<String?> = _activePlatformId.asStateFlow()

    // --- Active game index ---------------------------------------------------------------
    private val _activeGameIndex = MutableStateFlow(0)
    val activeGameIndex: StateFlow<Int> = _activeGameIndex.asStateFlow()

    // --- Browsing transition active flag -------------------------------------------------
    private val _isBrowsingTransitionActive = MutableStateFlow(false)
    val isBrowsingTransitionActive: StateFlow<Boolean> = _isBrowsingTransitionActive.asStateFlow()

    // --- Pane video ownership (public derived signal ONLY) -------------------------------
    // The store keeps an internal [paneVideoOwner] field whose only role is to enforce the
    // ownership guard inside [setPaneOwnsGameMediaVideo]; only the derived boolean is public.
    // Callers pass an opaque owner object compared by identity.
    //
    // Guard logic:
    //   - owns=true  -> claim ownership: set paneVideoOwner=owner, emit true.
    //   - owns=false -> only release if owner is the current claimant (or no claimant
    //                  exists); this prevents a second pane from wrongly clearing
    //                  playback that a first pane still owns.
    private var paneVideoOwner: Any? = null // private identity; never directly emitted

    /**
     * Starts false, which matches having no owner.
     */
    private val _paneOwnsGameMediaVideo = MutableStateFlow(false)
    val paneOwnsGameMediaVideo: StateFlow<Boolean> = _paneOwnsGameMediaVideo.asStateFlow()

    // --- Platform scroll positions -------------------------------------------------------
    private val _platformScrollPositions = ConcurrentHashMap<String, Int>()

    // --- Current games tile list ---------------------------------------------------------
    private val _currentGames = MutableStateFlow<List<GameTile>>(emptyList())
    val currentGames: StateFlow<List<GameTile>> = _currentGames.asStateFlow()

    // --- Current platform ID -------------------------------------------------------------
    private val _currentPlatformId = MutableStateFlow<String?>(null)
    val currentPlatformId: StateFlow<String?> = _currentPlatformId.asStateFlow()

    // --- Total game count ----------------------------------------------------------------
    private val _totalGameCount = MutableStateFlow(0)
    val totalGameCount: StateFlow<Int> = _totalGameCount.asStateFlow()

    // --- Selected collection ID ----------------------------------------------------------
    private val _selectedCollectionId = MutableStateFlow<String?>(null)
    val selectedCollectionId: StateFlow<String?> = _selectedCollectionId.asStateFlow()

    // --- Selected collection games -------------------------------------------------------
    private val _selectedCollectionGames = MutableStateFlow<List<GameTile>>(emptyList())
    val selectedCollectionGames: StateFlow<List<GameTile>> = _selectedCollectionGames.asStateFlow()

    // --- Swap generation (observable version counter) ------------------------------------
    private val _swapGeneration = MutableStateFlow(0)
    val swapGeneration: StateFlow<Int> = _swapGeneration.asStateFlow()

    // =========================================================================
    // Helper methods
    // =========================================================================

    fun getPlatformScrollPosition(platformId: String): Int =
        _platformScrollPositions[platformId] ?: 0

    /**
     * Indexes are stored as given, with no range check. Platforms never set read back as 0.
     */
    fun setPlatformScrollPosition(platformId: String, index: Int) {
        _platformScrollPositions[platformId] = index
    }

    /**
     * Returns a copy, so later writes do not change the returned map.
     */
    fun getAllPlatformScrollPositions(): Map<String, Int> =
        _platformScrollPositions.toMap()

    /**
     * `update` retries on contention, so concurrent increments are not lost. A slow collector may
     * still skip intermediate values, since StateFlow conflates them. The counter wraps to
     * negative after Int.MAX_VALUE.
     */
    fun incrementSwapGeneration() {
        _swapGeneration.update { it + 1 }
    }

    // =========================================================================
    // Setter helpers
    // =========================================================================

    fun setBrowsingLevel(level: BrowsingLevel) {
        // Assigning a value equal to the current one emits nothing, because StateFlow skips equal
        // updates.
        _browsingLevel.value = level
    }

    fun setBrowsingPlatformId(platformId: String?) {
        _browsingPlatformId.value = platformId
    }

    fun setBrowsingTransitionActive(active: Boolean) {
        _isBrowsingTransitionActive.value = active
    }

    /**
     * A claim always wins and replaces any earlier owner, even one still playing. That earlier
     * owner's later release is then ignored, because it no longer matches by identity. A second
     * claim while already true emits nothing new.
     */
    fun setPaneOwnsGameMediaVideo(owner: Any, owns: Boolean) {
        if (owns) {
            paneVideoOwner = owner
            _paneOwnsGameMediaVideo.value = true
        } else if (paneVideoOwner == null || paneVideoOwner === owner) {
            paneVideoOwner = null
            _paneOwnsGameMediaVideo.value = false
        }
    }

    fun setActivePlatformId(platformId: String?) {
        _activePlatformId.value = platformId
    }

    /**
     * Not clamped to the size of currentGames.
     */
    fun setActiveGameIndex(index: Int) {
        _activeGameIndex.value = index
    }

    /**
     * The three flows are written one after another, not atomically. A collector can briefly see
     * the new games with the old platform ID or count.
     */
    fun setGamesSnapshot(games: List<GameTile>, platformId: String?, totalCount: Int) {
        _currentGames.value = games
        _currentPlatformId.value = platformId
        _totalGameCount.value = totalCount
    }

    fun setSelectedCollectionId(collectionId: String?) {
        _selectedCollectionId.value = collectionId
    }

    fun setSelectedCollectionGames(games: List<GameTile>) {
        // This does not select a collection. effectiveCurrentGames uses these games only while a
        // collection ID is set.
        _selectedCollectionGames.value = games
    }

    // =========================================================================
    // Derived helpers
    // =========================================================================

    /**
     * Returns the effective current games list: the selected collection's games while a
     * collection is selected, otherwise the current games snapshot.
     */
    fun effectiveCurrentGames(): List<GameTile> {
        // The choice depends on whether a collection ID is set, not on list contents. A selected
        // collection with no games yields an empty list rather than falling back to the snapshot.
        return if (_selectedCollectionId.value != null) {
            _selectedCollectionGames.value
        } else {
            _currentGames.value
        }
    }

}
