package com.obnelia.launcher.ui.home.viewmodels

import android.content.pm.PackageManager
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.obnelia.launcher.data.entities.GameReference
import com.obnelia.launcher.data.entities.RomEntry
import com.obnelia.launcher.data.entities.UserCollection
import com.obnelia.launcher.data.entities.UserPlayer
import com.obnelia.launcher.data.repository.EmulatorRepository
import com.obnelia.launcher.data.repository.PlatformJsonRepository
import com.obnelia.launcher.data.repository.PlatformRepository
import com.obnelia.launcher.data.repository.RomRepository
import com.obnelia.launcher.data.repository.UserCollectionRepository
import com.obnelia.launcher.data.repository.UserPlayerRepository
import com.obnelia.launcher.events.AppEventBus
import com.obnelia.launcher.events.DataEvent
import com.obnelia.launcher.events.GameUpdateType
import com.obnelia.launcher.ui.home.EmulatorApp
import com.obnelia.launcher.ui.home.detectInstalledEmulators
import dagger.hilt.android.lifecycle.HiltViewModel
import javax.inject.Inject
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.launch

@HiltViewModel
class EditPlatformViewModel @Inject constructor(
    private val romRepository: RomRepository,
    private val userCollectionRepository: UserCollectionRepository,
    private val appEventBus: AppEventBus,
    private val emulatorRepository: EmulatorRepository,
    private val platformRepository: PlatformRepository,
    private val platformJsonRepository: PlatformJsonRepository,
    private val userPlayerRepository: UserPlayerRepository,
    private val packageManager: PackageManager
) : ViewModel() {

    /**
     * Identity of a game across platforms, e.g. platform "snes", rom "42" gives "snes:42". The
     * same rom id on two platforms yields two keys.
     */
    private fun key(ref: GameReference): String = "${ref.platformId}:${ref.romId}"

    /**
     * Access to the JSON repository for platform-specific operations
     */
    val jsonRepository: PlatformJsonRepository
        get() = platformJsonRepository

    /**
     * Get the custom AM start arguments for a platform
     * Returns empty string if no custom arguments exist
     */
    suspend fun getCustomAmStartArguments(platformId: String): String {
        // Only the first player's arguments are used. No players, or null arguments, give "".
        return userPlayerRepository.getPlayersForPlatform(platformId)
            .firstOrNull()?.amStartArguments ?: ""
    }

    /**
     * Get UserPlayer entities for a platform
     */
    suspend fun getUserPlayersForPlatform(platformId: String): List<UserPlayer> {
        return userPlayerRepository.getPlayersForPlatform(platformId)
    }

    // Installed emulators from the unified detection function
    private val _installedEmulators = MutableStateFlow<List<EmulatorApp>>(emptyList())
    val installedEmulators: StateFlow<List<EmulatorApp>> = _installedEmulators.asStateFlow()

    // User collections from repository
    private val _userCollections = MutableStateFlow<List<UserCollection>>(emptyList())
    val userCollections: StateFlow<List<UserCollection>> = _userCollections.asStateFlow()

    // Platform ID -> display name mapping
    private val _platformDisplayNames = MutableStateFlow<Map<String, String>>(emptyMap())
    val platformDisplayNames: StateFlow<Map<String, String>> = _platformDisplayNames.asStateFlow()

    // Hidden games of the edited platform, updated live from the repository
    private val _hiddenGames = MutableStateFlow<List<RomEntry>>(emptyList())

    // Local list for optimistic UI updates during editing (with pending unhides filtered out)
    private val _localHiddenGames = MutableStateFlow<List<RomEntry>>(emptyList())
    val hiddenGames: StateFlow<List<RomEntry>> = _localHiddenGames.asStateFlow()

    // Track which games are pending unhide (RomEntry objects)
    private val _gamesToUnhide = mutableListOf<RomEntry>()

    // Current platform being edited
    private var currentPlatformId: String? = null
    private var observeJob: kotlinx.coroutines.Job? = null

    /**
     * Start editing a platform - begins observing that platform's hidden games
     * Safe to call multiple times - will update if platform changes
     */
    fun startEditing(platformId: String) {
        // Skip if already observing this platform
        if (currentPlatformId == platformId) {
            // Re-entering the same platform keeps the running collector and any staged unhides.
            return
        }

        currentPlatformId = platformId
        // Switching platforms drops unpersisted unhides, so games staged for the previous platform
        // are never written under this session.
        _gamesToUnhide.clear()

        // The old collector is cancelled first so late emissions for the previous platform cannot
        // overwrite the new lists.
        observeJob?.cancel()
        observeJob = viewModelScope.launch {
            romRepository.getHiddenGamesForPlatform(platformId).collect { games ->
                _hiddenGames.value = games
                // Filter out any games pending unhide
                val pendingUnhideIds = _gamesToUnhide.map { it.id }.toSet()
                // Each repository emission is filtered again, so a re-emission cannot bring back a
                // game staged for unhide. Matching is by id only, within the one observed
                // platform.
                _localHiddenGames.value = games.filter { it.id !in pendingUnhideIds }
            }
        }
    }

    /**
     * Stop editing the current platform (cleanup)
     */
    fun stopEditing() {
        observeJob?.cancel()
        observeJob = null
        // Resetting the id means a later startEditing with the same platform subscribes again
        // instead of returning early.
        currentPlatformId = null
        _hiddenGames.value = emptyList()
        _localHiddenGames.value = emptyList()
        // Staged unhides are discarded here, not persisted.
        _gamesToUnhide.clear()
    }

    /**
     * Stage a game for unhiding (optimistic removal from UI)
     * Call persistUnhides() to save changes to database
     */
    fun unhideGame(game: RomEntry) {
        // The game leaves the UI at once but stays hidden in the database until persistUnhides
        // runs.
        _gamesToUnhide.add(game)
        // Optimistically remove from UI
        _localHiddenGames.value = _localHiddenGames.value.filter { it.id != game.id }
    }

    /**
     * Persist all pending unhide changes to database
     * Emits an event for each unhidden game
     */
    suspend fun persistUnhides() {
        // A no-op when no platform is being edited. stopEditing has already cleared the staged
        // list in that case.
        if (currentPlatformId == null) return

        for (game in _gamesToUnhide) {
            romRepository.setGameHidden(game.id, game.platformId, false)
            // Emit event so subscribers can react
            appEventBus.tryEmitData(
                DataEvent.GameUpdated(game.id, game.platformId, GameUpdateType.HIDDEN)
            )
        }
        // Cleared only after every write succeeds. If setGameHidden throws, the whole list stays
        // staged, including games already written, and a retry writes them again.
        _gamesToUnhide.clear()
    }

    /**
     * Check if there are pending unhide changes
     */
    fun hasPendingChanges(): Boolean = _gamesToUnhide.isNotEmpty()

    /**
     * Reorder collections by updating sort orders. Call with collection IDs in desired order.
     */
    suspend fun reorderCollections(collectionIds: List<String>) {
        userCollectionRepository.reorderCollections(collectionIds)
    }

    /**
     * Create a collection without games.
     * Use createCollectionWithGames when games are selected at creation time.
     */
    suspend fun createCollection(name: String, description: String): UserCollection {
        val created = userCollectionRepository.createCollection(name, description)
        appEventBus.tryEmitData(DataEvent.CollectionCreated(created.id))
        return created
    }

    /**
     * Create a collection and add the selected games (duplicates removed).
     * Emits a membership event for each distinct game.
     */
    suspend fun createCollectionWithGames(
        name: String,
        description: String,
        games: List<RomEntry>
    ): UserCollection {
        // Duplicates of the same game collapse to one reference, so the repository never receives
        // the same game twice.
        val collectionGames = games
            .map { GameReference(it.id, it.platformId) }
            .distinctBy(::key)
        val created = userCollectionRepository.createCollectionWithGames(name, description, collectionGames)
        appEventBus.tryEmitData(DataEvent.CollectionCreated(created.id))
        // With no games, only CollectionCreated is emitted.
        if (collectionGames.isNotEmpty()) {
            appEventBus.tryEmitData(DataEvent.CollectionGamesChanged(created.id))
            // Deduplicated with the same key shape as collectionGames, so each distinct game gets
            // exactly one GameUpdated.
            games.distinctBy { "${it.platformId}:${it.id}" }.forEach { game ->
                appEventBus.tryEmitData(
                    DataEvent.GameUpdated(
                        game.id,
                        game.platformId,
                        GameUpdateType.COLLECTION_MEMBERSHIP_CHANGED
                    )
                )
            }
        }
        return created
    }

    /**
     * Update an existing collection's name/description.
     */
    suspend fun updateCollection(collection: UserCollection) {
        userCollectionRepository.updateCollection(collection)
        appEventBus.tryEmitData(DataEvent.CollectionUpdated(collection.id))
    }

    /**
     * Delete a collection and emit events for it and for each game it contained
     */
    suspend fun deleteCollection(collectionId: String) {
        // The affected games come from the delete call itself, so no membership lookup is needed
        // after the collection is gone.
        val affectedGames = userCollectionRepository.deleteCollectionAndGetAffectedGames(collectionId)

        // Emit CollectionDeleted first
        // Use emit (suspending) instead of tryEmit to guarantee delivery
        appEventBus.emitData(DataEvent.CollectionDeleted(collectionId))

        // Emit GameUpdated for each affected game to refresh their collection data
        for (reference in affectedGames) {
            appEventBus.emitData(
                DataEvent.GameUpdated(
                    romId = reference.romId,
                    platformId = reference.platformId,
                    updateType = GameUpdateType.COLLECTION_MEMBERSHIP_CHANGED
                )
            )
        }
    }

    /**
     * Get games in a specific collection in user-defined order.
     */
    suspend fun getCollectionGamesForUserOrder(collectionId: String): List<RomEntry> {
        return userCollectionRepository.getGamesInCollectionForUserOrder(collectionId)
    }

    /**
     * Reconcile a collection's games from [originalGames] to [finalGames].
     *
     * Emits CollectionGamesChanged for the collection, and GameUpdated for each
     * game that was added or removed.
     */
    suspend fun reconcileCollectionGames(
        collectionId: String,
        originalGames: List<RomEntry>,
        finalGames: List<RomEntry>
    ) {
        val original = originalGames.map { GameReference(it.id, it.platformId) }
        val final = finalGames.map { GameReference(it.id, it.platformId) }
        userCollectionRepository.reconcileCollectionGames(
            collectionId,
            original,
            final
        )

        val originalKeys = original.map(::key).toSet()
        val finalKeys = final.map(::key).toSet()
        // Symmetric difference: games only in the original were removed and games only in the
        // final were added. Example: original {snes:1, snes:2}, final {snes:2, nes:3} gives
        // {snes:1, nes:3}. Games kept in both get no GameUpdated.
        val affectedKeys = (originalKeys - finalKeys) + (finalKeys - originalKeys)
        // CollectionGamesChanged is emitted even when nothing was added or removed, before the
        // early return.
        appEventBus.tryEmitData(DataEvent.CollectionGamesChanged(collectionId))
        if (affectedKeys.isEmpty()) return
        // These keys must have the same shape as key(), or every lookup below misses and no
        // GameUpdated is emitted. When a game is in both lists, the finalGames entry wins.
        val gamesByKey = (originalGames + finalGames).associateBy { "${it.platformId}:${it.id}" }
        affectedKeys.forEach { affectedKey ->
            val game = gamesByKey[affectedKey] ?: return@forEach
            appEventBus.tryEmitData(
                DataEvent.GameUpdated(
                    game.id,
                    game.platformId,
                    GameUpdateType.COLLECTION_MEMBERSHIP_CHANGED
                )
            )
        }
    }

    /** Search visible games. */
    suspend fun searchGames(query: String, limit: Int = 120): List<RomEntry> =
        romRepository.searchVisibleRoms(query, limit)

    /**
     * Add a game to an existing collection and emit events:
     * - CollectionGamesChanged: targeted event for this collection
     * - GameUpdated: per-game update
     */
    suspend fun addGameToCollection(collectionId: String, game: RomEntry) {
        userCollectionRepository.addGameToCollection(collectionId, game.id, game.platformId)

        // Targeted event for this collection
        appEventBus.tryEmitData(
            DataEvent.CollectionGamesChanged(
                collectionId = collectionId,
                romId = game.id,
                platformId = game.platformId,
                wasAdded = true
            )
        )

        // Per-game update
        appEventBus.tryEmitData(
            DataEvent.GameUpdated(
                romId = game.id,
                platformId = game.platformId,
                updateType = GameUpdateType.COLLECTION_MEMBERSHIP_CHANGED
            )
        )
    }

    /**
     * Add many games to an existing collection.
     * Emits one CollectionGamesChanged event and a GameUpdated event per game.
     */
    suspend fun addGamesToCollection(collectionId: String, games: List<RomEntry>) {
        // An empty list makes no repository call and emits no events.
        if (games.isEmpty()) return

        userCollectionRepository.addGamesToCollection(
            collectionId = collectionId,
            games = games.map { GameReference(it.id, it.platformId) }
        )

        appEventBus.tryEmitData(DataEvent.CollectionGamesChanged(collectionId))
        // The list is not deduplicated here. A game passed twice emits two GameUpdated events.
        games.forEach { game ->
            appEventBus.tryEmitData(
                DataEvent.GameUpdated(
                    romId = game.id,
                    platformId = game.platformId,
                    updateType = GameUpdateType.COLLECTION_MEMBERSHIP_CHANGED
                )
            )
        }
    }

    /**
     * Remove a game from an existing collection and emit events:
     * - CollectionGamesChanged: targeted event for this collection
     * - GameUpdated: per-game update
     */
    suspend fun removeGameFromCollection(collectionId: String, game: RomEntry) {
        userCollectionRepository.removeGameFromCollection(collectionId, game.id, game.platformId)

        // Targeted event for this collection
        appEventBus.tryEmitData(
            DataEvent.CollectionGamesChanged(
                collectionId = collectionId,
                romId = game.id,
                platformId = game.platformId,
                wasAdded = false
            )
        )

        // Per-game update
        appEventBus.tryEmitData(
            DataEvent.GameUpdated(
                romId = game.id,
                platformId = game.platformId,
                updateType = GameUpdateType.COLLECTION_MEMBERSHIP_CHANGED
            )
        )
    }

    /**
     * This block runs after the property initializers above it. Moving it above the
     * MutableStateFlow declarations would have these calls touch uninitialized fields.
     */
    init {
        loadInstalledEmulators()
        observeUserCollections()
        observePlatformDisplayNames()
    }

    private fun loadInstalledEmulators() {
        // Detection runs once, synchronously, when the ViewModel is created. Emulators installed
        // later appear only in a new instance.
        _installedEmulators.value = detectInstalledEmulators(packageManager, platformJsonRepository, emulatorRepository)
    }

    private fun observeUserCollections() {
        viewModelScope.launch {
            userCollectionRepository.getAllCollections().collect { collections ->
                _userCollections.value = collections
            }
        }
    }

    private fun observePlatformDisplayNames() {
        viewModelScope.launch {
            platformRepository.getAllPlatforms().collect { platforms ->
                _platformDisplayNames.value = platforms.associate { it.id to it.displayName }
            }
        }
    }

    override fun onCleared() {
        super.onCleared()
        observeJob?.cancel()
    }
}
