/*
 * Backs the game options sheet with one nullable state flow that holds everything shown for a
 * single ROM; null means the sheet is closed. openGameOptions fills that flow from ROM details,
 * emulators, media rows, collections and the resolved overlay slot. Later actions usually work the
 * same way: they read the current state, launch in viewModelScope, persist through a repository or
 * use case, update the state only if it still belongs to the same game, and emit a GameUpdated
 * event on the app event bus. Media work goes to a lazily built media controller and a lazily
 * built scrape controller, and the media controller is given this same flow. Collection membership
 * edits stay in memory until dismissGameOptions commits them, and the sheet closes only when that
 * commit succeeds.
 */
package com.obnelia.launcher.ui.home.viewmodels

import androidx.lifecycle.ViewModel
import com.obnelia.launcher.data.repository.PlatformRepository
import com.obnelia.launcher.data.themes.ThemeRepository
import com.obnelia.launcher.ui.home.gameoptions.GameOptionsUiState
import kotlinx.coroutines.flow.MutableStateFlow
import android.content.Context
import android.net.Uri
import androidx.lifecycle.viewModelScope
import com.obnelia.launcher.audio.BackgroundAudioStore
import com.obnelia.launcher.data.dao.GameMediaDao
import com.obnelia.launcher.data.models.RomDetail
import com.obnelia.launcher.data.repositories.AppSettingsRepository
import com.obnelia.launcher.data.repositories.GameMediaRepository
import com.obnelia.launcher.data.repositories.OverlayRepository
import com.obnelia.launcher.data.repositories.ScrapingRepository
import com.obnelia.launcher.data.repositories.ScrapingSettingsRepository
import com.obnelia.launcher.data.repository.PlatformJsonRepository
import com.obnelia.launcher.data.repository.ObneLiaConfigRepository
import com.obnelia.launcher.data.repository.RomRepository
import com.obnelia.launcher.data.repository.UserCollectionRepository
import com.obnelia.launcher.data.repository.UserPlayerRepository
import com.obnelia.launcher.data.scraping.provider.ScreenScraperProvider
import com.obnelia.launcher.data.themes.GetOverlayPickerOptionsUseCase
import com.obnelia.launcher.domain.usecase.DeleteCoverArtUseCase
import com.obnelia.launcher.domain.usecase.GetRomDetailsUseCase
import com.obnelia.launcher.domain.usecase.ResolvePlatformCoverWindowUseCase
import com.obnelia.launcher.domain.usecase.ScrapeGameUseCase
import com.obnelia.launcher.domain.usecase.UpdateGameEmulatorUseCase
import com.obnelia.launcher.domain.usecase.UpdateRomDisplayNameUseCase
import com.obnelia.launcher.events.AppEventBus
import com.obnelia.launcher.managers.DualScreenManager
import com.obnelia.launcher.managers.InputEventBroadcaster
import com.obnelia.launcher.ui.home.gameoptions.MediaPickerType
import com.obnelia.launcher.ui.home.gameoptions.mediascrape.GameMediaScrapeController
import com.obnelia.launcher.ui.home.gameoptions.mediascrape.GameMediaScrapeControllerFactory
import com.obnelia.launcher.ui.home.gameoptions.mediascrape.GameMediaScrapePickerState
import com.obnelia.launcher.ui.home.gameoptions.mediascrape.GameMediaScrapeRequest
import dagger.hilt.android.qualifiers.ApplicationContext
import javax.inject.Inject
import kotlinx.coroutines.flow.SharedFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.sync.Mutex
import com.obnelia.launcher.data.entities.MediaType
import com.obnelia.launcher.ui.home.gameoptions.MediaItem
import java.util.concurrent.CancellationException
import kotlinx.coroutines.launch
import com.obnelia.launcher.data.entities.UserOverlay
import com.obnelia.launcher.data.models.OverlayPreset
import com.obnelia.launcher.data.models.OverlaySaveRequest
import com.obnelia.launcher.data.models.UserOverlaySaveRequest
import com.obnelia.launcher.data.themes.libraryOverlayEntryFor
import com.obnelia.launcher.domain.theme.GameOverlaySlotLabel
import com.obnelia.launcher.domain.theme.OverlayLibraryOption
import com.obnelia.launcher.domain.theme.OverlayPickerOption
import com.obnelia.launcher.domain.theme.OverlaySelection
import com.obnelia.launcher.events.DataEvent
import com.obnelia.launcher.events.GameUpdateType
import com.obnelia.launcher.ui.home.gameoptions.GameOverlaySlotView
import com.obnelia.launcher.ui.home.libraryUserRequest
import com.obnelia.launcher.R
import com.obnelia.launcher.data.entities.PlatformEmulator
import com.obnelia.launcher.data.models.DisplayPreference
import com.obnelia.launcher.ui.home.EmulatorOption
import com.obnelia.launcher.utils.EmulatorOptionsLoader
import com.obnelia.launcher.utils.PackageUtils
import com.obnelia.launcher.utils.WindowsLaunchPlayerSelector
import dagger.hilt.android.lifecycle.HiltViewModel
import kotlinx.coroutines.flow.update
import com.obnelia.launcher.audio.BackgroundAudioFile
import com.obnelia.launcher.audio.BackgroundAudioSaveResult
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import com.obnelia.launcher.ui.home.gameoptions.MetadataField
import kotlinx.coroutines.sync.withLock
import android.app.Application
import com.obnelia.launcher.data.entities.GameMedia
import com.obnelia.launcher.audio.BackgroundAudioError
import com.obnelia.launcher.data.scraping.errors.FileAccessError
import com.obnelia.launcher.data.scraping.errors.MediaSaveError
import com.obnelia.launcher.data.scraping.errors.ScrapeException

/**
 * Holds the game-options sheet state as one nullable flow and passes media-scrape picker work to a
 * controller that is built on first use. Both controllers below read and write that same flow.
 * Builds the options state for one game from its details, media, collections and dual-screen
 * status.
 * Holds the options sheet state for one game and saves emulator and display choices, then notifies
 * other screens through the event bus.
 */
@HiltViewModel
class GameOptionsViewModel @Inject constructor(
    private val getRomDetailsUseCase: GetRomDetailsUseCase,
    private val updateRomDisplayNameUseCase: UpdateRomDisplayNameUseCase,
    private val deleteCoverArtUseCase: DeleteCoverArtUseCase,
    internal val scrapeGameUseCase: ScrapeGameUseCase,
    private val scrapingRepository: ScrapingRepository,
    private val gameMediaRepository: GameMediaRepository,
    internal val romRepository: RomRepository,
    private val appSettingsRepository: AppSettingsRepository,
    internal val backgroundAudioStore: BackgroundAudioStore,
    internal val appEventBus: AppEventBus,
    internal val scrapingSettingsRepository: ScrapingSettingsRepository,
    private val screenScraperProvider: ScreenScraperProvider,
    private val updateGameEmulatorUseCase: UpdateGameEmulatorUseCase,
    internal val platformRepository: PlatformRepository,
    private val platformJsonRepository: PlatformJsonRepository,
    private val userPlayerRepository: UserPlayerRepository,
    private val obneLiaConfigRepository: ObneLiaConfigRepository,
    private val gameMediaDao: GameMediaDao,
    @ApplicationContext private val context: Context,
    private val inputEventBroadcaster: InputEventBroadcaster,
    private val userCollectionRepository: UserCollectionRepository,
    private val dualScreenManager: DualScreenManager,
    internal val resolvePlatformCoverWindow: ResolvePlatformCoverWindowUseCase,
    private val gameMediaScrapeControllerFactory: GameMediaScrapeControllerFactory,
    internal val themeRepository: ThemeRepository,
    internal val getOverlayPickerOptionsUseCase: GetOverlayPickerOptionsUseCase,
    internal val overlayRepository: OverlayRepository
) : ViewModel() {
    // Right-stick vertical scroll events for dual-screen panel scrolling
    val rightStickScroll: SharedFlow<Float> = inputEventBroadcaster.rightStickVertical

    // Null means no game is loaded. Nearly every public action reads this value first and returns
    // early when it is null. It is internal because the media controller receives it as its state
    // and the overlay picker extension writes overlayPickerRequest into it.
    internal val _gameOptionsState = MutableStateFlow<GameOptionsUiState?>(null)
    val gameOptionsState: StateFlow<GameOptionsUiState?> = _gameOptionsState.asStateFlow()

    // Serialises dismissals, so two quick dismiss calls cannot both commit the same pending
    // collection changes or both tear down the controllers.
    private val dismissGameOptionsMutex = Mutex()

    /**
     * Media collection, picker, cropper, and switcher operations. Lazy so that the controller is
     * only built on first use; game overrides are applied through [applyGameOverride].
     */
    internal val mediaController: GameOptionsMediaController by lazy {
        // resolveScrapeErrorMessage is passed as a function reference, so media failures show the
        // same localised texts as the rest of the sheet.
        GameOptionsMediaController(
            scope = viewModelScope,
            state = _gameOptionsState,
            appEventBus = appEventBus,
            scrapingRepository = scrapingRepository,
            gameMediaRepository = gameMediaRepository,
            gameMediaDao = gameMediaDao,
            screenScraperProvider = screenScraperProvider,
            deleteCoverArtUseCase = deleteCoverArtUseCase,
            context = context,
            resolveScrapeErrorMessage = ::resolveScrapeErrorMessage,
        )
    }

    // The mediaController property already compiles to a JVM getter named getMediaController.
    // @JvmName gives this function a different JVM name so the two signatures do not clash.
    @JvmName("mediaControllerOf")
    internal fun getMediaController(): GameOptionsMediaController = mediaController

    /**
     * Game-specific media scrape picker. The controller is deferred until first use; the
     * [GameMediaScrapeControllerFactory] supplies its dependencies, so the lambda only forwards
     * the per-ViewModel [GameMediaScrapeController.Host] callbacks.
     */
    private val gameMediaScrapeControllerLazy = lazy {
        // GameMediaScrapeHostImpl wraps this view model so the controller can call back into it.
        // The controller is created only once, on the first read of gameMediaScrapeController.
        gameMediaScrapeControllerFactory.create(
            viewModelScope,
            GameMediaScrapeHostImpl(this@GameOptionsViewModel),
        )
    }

    // Reading this getter builds the controller. dismissGameOptions checks isInitialized on the
    // lazy instead, so closing the sheet never builds a controller just to dismiss it.
    private val gameMediaScrapeController: GameMediaScrapeController
        get() = gameMediaScrapeControllerLazy.value

    // Reading this flow builds the scrape controller if it does not exist yet.
    internal val gameMediaScrapeState: StateFlow<GameMediaScrapePickerState>
        get() = gameMediaScrapeController.pickerState

    fun openGameMediaScrape(mediaType: MediaPickerType) {
        // Returns without doing anything when no game is loaded, so the scrape picker never opens
        // without a ROM to describe.
        val state = _gameOptionsState.value ?: return
        val game = state.game
        // Fall back to the last segment of the ROM URI when no file name is stored
        val romFileName = game.romFileName.ifBlank {
            // Any parsing exception, or a URI with no path, gives an empty name. For example, a
            // romUri ending in /roms/Game.zip gives Game.zip.
            runCatching { Uri.parse(game.romUri).lastPathSegment }.getOrNull() ?: ""
        }
        // The arguments are positional, so their order must match the GameMediaScrapeRequest
        // constructor: ids, platform internal name, names, file name, URI, size, then CRC32.
        gameMediaScrapeController.open(
            GameMediaScrapeRequest(
                game.id,
                game.platformId,
                game.platformInternalName,
                game.displayName,
                game.customName,
                romFileName,
                game.romUri,
                game.romFileSize,
                game.romCrc32,
            ),
            mediaType,
        )
    }

    // This method and the next few forward straight to the scrape controller, and each one builds
    // the controller if it has not been used yet.
    fun dismissGameMediaScrape() {
        gameMediaScrapeController.dismiss()
    }

    fun applyGameMediaScrape(url: String, mediaType: MediaPickerType) {
        gameMediaScrapeController.apply(url, mediaType)
    }

    fun openGameMediaScrapeSearchEditor() {
        gameMediaScrapeController.openSearchEditor()
    }

    fun dismissGameMediaScrapeSearchEditor() {
        gameMediaScrapeController.dismissSearchEditor()
    }

    fun submitGameMediaScrapeSearchQuery(query: String) {
        gameMediaScrapeController.submitSearchQuery(query)
    }

    fun onGameMediaScrapeCandidateMeasured(url: String, width: Int, height: Int) {
        gameMediaScrapeController.onCandidateMeasured(url, width, height)
    }

    /**
     * Loads a ROM's details, emulators, media, collections and overlay slot,
     * then publishes the combined options state. Failures other than
     * cancellation are ignored.
     */
    fun openGameOptions(
        romId: String,
        platformId: String,
        sourcePlatformId: String?,
        sourceCollectionId: String?
    ) {
        // The work runs in viewModelScope, so loading stops if the view model is cleared. The
        // state is replaced in a single assignment after every load has finished, so observers
        // never see a half-built sheet. gameCollectionIds and initialGameCollectionIds start
        // equal, so the sheet opens with no pending membership change.
        viewModelScope.launch {
            // Details come first because their customPlayerUniqueId and ROM fields feed emulator
            // loading and the Windows player resolution.
            getRomDetailsUseCase(romId, platformId).fold(
                onSuccess = { details ->
                    val availablePlayers = loadAvailableEmulators(platformId, details.customPlayerUniqueId)
                    val effectiveWindowsPlayer = resolveEffectiveWindowsPlayer(details, availablePlayers)
                    
                    val screenshotsEntities = gameMediaDao.getScreenshots(romId, platformId)
                    val activeScreenshots = screenshotsEntities.map { 
                        // Each of the four media lists maps DAO rows to MediaItem with id, uri,
                        // active flag and source, keeping DAO order. Every row is kept, active or
                        // not, and its flag goes with it.
                        MediaItem(it.id, it.uri, it.isActive, it.source) 
                    }
                    val fanartEntities = gameMediaDao.getMediaByType(romId, platformId, MediaType.FANART)
                    val activeFanart = fanartEntities.map { 
                        MediaItem(it.id, it.uri, it.isActive, it.source) 
                    }
                    val logoEntities = gameMediaDao.getMediaByType(romId, platformId, MediaType.LOGO)
                    val activeLogos = logoEntities.map { 
                        MediaItem(it.id, it.uri, it.isActive, it.source) 
                    }
                    val videoEntities = gameMediaDao.getMediaByType(romId, platformId, MediaType.VIDEO)
                    val activeVideos = videoEntities.map { 
                        MediaItem(it.id, it.uri, it.isActive, it.source) 
                    }
                    
                    // Load all collections and the ids of those containing this game
                    val allCollections = userCollectionRepository.getAllCollectionsSync()
                    val gameCollectionIds = userCollectionRepository.getCollectionsForGame(romId, platformId)
                        .map { it.id }
                        .toSet()
                    
                    // Check if dual-screen display is available
                    val dualScreenConnected = dualScreenManager.isSecondScreenConnected.value
                    val hasDualScreenDisplay = dualScreenConnected && dualScreenManager.isDualScreenEnabled.value

                    _gameOptionsState.value = GameOptionsUiState(
                        game = details,
                        availableEmulators = availablePlayers,
                        selectedPlayerUniqueId = effectiveWindowsPlayer,
                        screenshots = activeScreenshots,
                        fanart = activeFanart,
                        logos = activeLogos,
                        videos = activeVideos,
                        userCollections = allCollections,
                        gameCollectionIds = gameCollectionIds,
                        initialGameCollectionIds = gameCollectionIds,
                        sourcePlatformId = sourcePlatformId,
                        sourceCollectionId = sourceCollectionId,
                        displayPreference = details.displayPreference,
                        isDualScreenAvailable = hasDualScreenDisplay,
                        overlaySlot = computeOverlaySlot(romId, platformId)
                    )
                },
                onFailure = { error ->
                    if (error is CancellationException) {
                        // Cancellation is rethrown so the coroutine ends as cancelled. Any other
                        // failure leaves the state as it was, so the sheet does not open.
                        throw error
                    }
                }
            )
        }
    }

        /**
         * Resolves the Overlay slot for a game: its label (derived from the stored per-game override
         * and the platform's active selection), the resolved selection's display name, and the
         * preview image. A stored override only counts while it still resolves against the current
         * pack options, custom platform overlay and library entries.
         */
        internal suspend fun computeOverlaySlot(
            romId: String,
            platformId: String,
        ): GameOverlaySlotView {
            val platform = platformRepository.getPlatformById(platformId)
            // A missing platform or a blank overlayUri both give false. For example, an overlayUri
            // of "" means there is no custom slot, so a stored Custom override is dropped below
            // and the platform selection is shown instead.
            val hasCustomPlatformOverlay = !platform?.overlayUri.isNullOrBlank()
            // This is the platform's effective selection, worked out from its stored choice and
            // whether a custom overlay exists. It is shown whenever the game has no valid
            // override.
            val globalSelection =
                OverlaySelection.activeFor(
                    themeRepository.overlaySelectionFor(platformId),
                    hasCustomPlatformOverlay,
                )
            // Pack options are loaded per platform, and a stored Pack override must still appear
            // in this list to count.
            val packOptions = getOverlayPickerOptionsUseCase(platformId)
            val libraryEntries = themeRepository.userOverlays()
            // The same library list feeds both maps. Their key set is what the resolve check uses
            // for Library overrides; the uris feed the preview and the names feed the display
            // name. With duplicate ids, associate keeps the last entry.
            val libraryUriById = libraryEntries.associate { it.id to it.imageUri }
            val libraryNameById = libraryEntries.associate { it.id to it.name }
            val stored =
                themeRepository.gameOverlayOverrideFor(romId, platformId)?.takeIf {
                    // An override that no longer resolves, such as a pack entry gone from
                    // packOptions or a deleted library entry, becomes null here. The slot then
                    // falls back to the platform selection, and storage is left untouched.
                    it.resolves(
                        packOptions,
                        hasCustomPlatformOverlay,
                        libraryUriById.keys,
                    )
                }
            val label = GameOverlaySlotLabel.derive(stored, globalSelection)
            // Only a GameOverride label shows the stored selection; any other scope shows the
            // platform's. That keeps the preview and the name describing the same selection the
            // label reports.
            val resolved = if (label.scope == GameOverlaySlotLabel.Scope.GameOverride) stored else globalSelection
            // The first element of the pair is an image uri and the second a drawable resource; at
            // most one of them is non-null.
            val preview = overlayPreviewImage(resolved, platform?.overlayUri, packOptions, libraryUriById)
            return GameOverlaySlotView(
                label = label,
                displayName = overlayDisplayName(resolved, packOptions, libraryNameById),
                previewImageUri = preview.first,
                previewPresetDrawableRes = preview.second,
            )
        }

        /**
         * The image uri or drawable the resolved [selection] should preview in the slot, by arm
         * (a pack maps to its option's image; a default preset to its drawable; None resolves to no
         * preview; a custom selection previews via [overlayUri]; a library entry previews via its
         * [libraryUriById] uri).
         */
        private fun overlayPreviewImage(
            selection: OverlaySelection?,
            overlayUri: String?,
            packOptions: List<OverlayPickerOption>,
            libraryUriById: Map<String, String>,
        ): Pair<String?, Int?> =
            when (selection) {
                is OverlaySelection.Pack -> {
                    // Pack entries must match on both packId and entryId. If the option is no
                    // longer listed, the preview is empty.
                    val option = packOptions.firstOrNull { it.packId == selection.packId && it.entryId == selection.entryId }
                    option?.imageUri to null
                }

                is OverlaySelection.Default -> {
                    // Presets preview from a bundled drawable, so the uri half is null. An unknown
                    // preset id gives null on both sides.
                    null to
                        OverlayPreset
                            .findById(selection.presetId)
                            ?.drawableRes
                }

                // Custom previews the platform's own overlay uri, which is null when the platform
                // was not found.
                OverlaySelection.Custom -> overlayUri to null

                is OverlaySelection.Library -> (libraryUriById[selection.entryId]) to null

                // None and a missing selection both produce no preview.
                OverlaySelection.None, null -> null to null
            }

        /**
         * True when [this] selection still resolves: None always does, a default preset does iff it
         * is still a known preset, a library entry does iff it is in [libraryEntryIds], a pack does
         * iff it is still in [packOptions], and a custom selection does iff a custom slot exists
         * ([hasCustomSlot]).
         */
        private fun OverlaySelection.resolves(
            packOptions: List<OverlayPickerOption>,
            hasCustomSlot: Boolean,
            libraryEntryIds: Set<String>,
        ): Boolean =
            when (this) {
                OverlaySelection.None -> true
                OverlaySelection.Custom -> hasCustomSlot
                is OverlaySelection.Library -> entryId in libraryEntryIds
                is OverlaySelection.Default -> OverlayPreset.findById(presetId) != null
                is OverlaySelection.Pack ->
                    packOptions.any { it.packId == packId && it.entryId == entryId }
            }

        // The human display name for the resolved [selection]; null when it doesn't resolve to a
        // currently-listed pack option, a known preset or a library entry.
        private fun overlayDisplayName(
            selection: OverlaySelection?,
            packOptions: List<OverlayPickerOption>,
            libraryNameById: Map<String, String>,
        ): String? =
            when (selection) {
                is OverlaySelection.Pack ->
                    packOptions
                        .firstOrNull { it.packId == selection.packId && it.entryId == selection.entryId }
                        ?.displayName

                is OverlaySelection.Default ->
                    OverlayPreset.findById(selection.presetId)?.displayName

                is OverlaySelection.Library -> libraryNameById[selection.entryId]
                else -> null
            }

        // Builds the library save request for [req] under [name].
        internal fun libraryRequestFrom(
            req: OverlaySaveRequest,
            name: String,
        ): UserOverlaySaveRequest = libraryUserRequest(req, null, name)

        // A stored library entry -> picker row, carrying the config of its library overlay entry.
        internal fun libraryOptionFrom(entry: UserOverlay): OverlayLibraryOption =
            OverlayLibraryOption(
                entryId = entry.id,
                displayName = entry.name,
                imageUri = entry.imageUri,
                maskUri = entry.maskUri,
                config = libraryOverlayEntryFor(entry).config,
            )

        // Opens the overlay picker from the current page state. No-op when no state is loaded.
        fun openOverlayPicker() {
            // The current state is captured here, and the picker builds from this snapshot of the
            // game and its covers.
            val value = _gameOptionsState.value ?: return
            // openOverlayPicker(value) resolves to the extension that takes a state, not to this
            // no-argument method, so this is not recursion.
            viewModelScope.launch { openOverlayPicker(value) }
        }

        fun dismissOverlayPicker() {
            // Clears only the picker request and keeps the rest of the sheet; a null state stays
            // null.
            _gameOptionsState.value = _gameOptionsState.value?.copy(overlayPickerRequest = null)
        }

        // Launches a per-game override change for the loaded game. No-op when no game is loaded;
        // always reports success.
        internal fun applyGameOverride(mutate: suspend () -> Unit): Result<Unit> {
            // The loaded game is read once here and passed along with mutate, so the change stays
            // tied to the game that was open when it was requested.
            val game = _gameOptionsState.value?.game ?: return Result.success(Unit)
            // The mutation runs later in its own coroutine, so the Result returned below reflects
            // only that it was launched, not the outcome of the write.
            viewModelScope.launch { applyGameOverrideLambda(mutate, game) }
            return Result.success(Unit)
        }

        // Broadcasts an overlay change for the loaded game.
        internal fun broadcastOverlayChanged() {
            // Returns without emitting when no game is loaded.
            val game = _gameOptionsState.value?.game ?: return
            // tryEmitData is called from a non-suspending function, so callbacks can use this
            // without a coroutine.
            appEventBus.tryEmitData(
                DataEvent.GameUpdated(game.id, game.platformId, GameUpdateType.OVERLAY_CHANGED),
            )
        }

    private suspend fun loadAvailableEmulators(
        platformId: String,
        currentPlayerUniqueId: String?
    ): List<EmulatorOption> {
        // The primary emulator is fetched before the platform check. A missing platform still
        // yields an empty list, whatever the primary emulator is.
        val primaryEmulator: PlatformEmulator? = platformRepository.getPrimaryEmulator(platformId)
        val platform = platformRepository.getPlatformById(platformId) ?: return emptyList()
        val packageManager = context.packageManager
        val userPlayers = userPlayerRepository.getPlayersForPlatform(platformId)
        // The loader combines the platform's internal name, the primary emulator, the JSON
        // platform data, the package manager and the user-added players into the selectable
        // options.
        return EmulatorOptionsLoader.loadAvailableEmulators(
            platformInternalName = platform.internalName,
            primaryEmulator = primaryEmulator,
            platformJsonRepository = platformJsonRepository,
            packageManager = packageManager,
            userPlayers = userPlayers
        )
    }

    /**
     * Joueur réellement utilisé au lancement : override manuel du jeu, sinon règles de lancement Windows
     * si la plateforme est Windows, sinon aucun.
     */
    private suspend fun resolveEffectiveWindowsPlayer(
        details: RomDetail,
        emulators: List<EmulatorOption>
    ): String? {
        // Blank ids count as no manual choice, so "" or "  " fall through to the checks below.
        val manual = details.customPlayerUniqueId?.takeIf { it.isNotBlank() }
        if (manual != null) return details.customPlayerUniqueId
        // The platform name is compared without regard to case, so both WINDOWS and windows take
        // the rules path. Other platforms return the stored id unchanged.
        if (!details.platformInternalName.equals("windows", ignoreCase = true)) return details.customPlayerUniqueId
        // With no options at all there is nothing to pick from, so the stored id is returned as
        // is.
        if (emulators.isEmpty()) return details.customPlayerUniqueId // aucun joueur disponible
        val installedPackages = PackageUtils.getInstalledPackageNames(context)
        val windowsOptions = platformJsonRepository.getPlayersForPlatform("windows")
        val primary = platformRepository.getPrimaryEmulator(details.platformId)
        // The default player is the platform's primary emulator matched against the Windows player
        // list and the installed packages. The launch rules below may still pick another player
        // based on this ROM's file name.
        val primaryDefaultId = WindowsLaunchPlayerSelector.findDefaultPlayerUniqueId(
            primary, windowsOptions, installedPackages
        )
        val rules = obneLiaConfigRepository.getWindowsLaunchRules()
        // customPlayerUniqueId is passed as null because a non-blank manual choice has already
        // returned above; the selector decides from the file name, the rules and the default.
        return WindowsLaunchPlayerSelector.pickEffectivePlayerUniqueId(
            fileName = details.romFileName,
            rules = rules,
            platformPlayers = windowsOptions,
            installedPackages = installedPackages,
            defaultPlayerUniqueId = primaryDefaultId,
            customPlayerUniqueId = null
        )
    }
    
    fun selectEmulator(emulatorOption: EmulatorOption?) {
        // The game is captured before launching, so the write and the event target the game open
        // now.
        val currentState = _gameOptionsState.value ?: return
        
        viewModelScope.launch {
            // isSaving stays true while the write runs, and dismissGameOptions refuses to close in
            // the meantime.
            _gameOptionsState.update { it?.copy(isSaving = true) }
            
            // A null emulator and the option flagged isDefault both clear the per-game choice. For
            // example, picking the default option stores null rather than that option's player id.
            val emulatorUniqueId = if (emulatorOption != null && !emulatorOption.isDefault) {
                emulatorOption.playerUniqueId
            } else {
                null
            }
            
            val result = updateGameEmulatorUseCase(
                romId = currentState.game.id,
                platformId = currentState.game.platformId,
                playerUniqueId = emulatorUniqueId
            )
            
            result
                .onSuccess {
                    // Mettre à jour l'état local
                    _gameOptionsState.update { state ->
                        state?.copy(
                            game = state.game.copy(customPlayerUniqueId = emulatorUniqueId),
                            isSaving = false,
                            selectedPlayerUniqueId = emulatorUniqueId
                        )
                    }
                    // Other screens learn of the change through this event, which uses the ids
                    // captured before the launch.
                    appEventBus.tryEmitData(
                        DataEvent.GameUpdated(
                            currentState.game.id,
                            currentState.game.platformId,
                            GameUpdateType.EMULATOR_CHANGED
                        )
                    )
                }
                .onFailure { exception ->
                    if (exception is CancellationException) {
                        throw exception
                    }
                    // A failure clears isSaving and shows an error. A ScrapeException gets its
                    // specific text; anything else gets the update-emulator message.
                    _gameOptionsState.update { state ->
                        state?.copy(
                            isSaving = false,
                            errorMessage = resolveScrapeErrorMessage(
                                exception,
                                R.string.game_options_error_update_emulator_failed
                            )
                        )
                    }
                }
        }
    }
    
    fun setDisplayPreference(preference: DisplayPreference) {
        val currentState = _gameOptionsState.value ?: return
        viewModelScope.launch {
            // The state and the event come after this write, so they change only once
            // setGameDisplayPreference returns normally.
            romRepository.setGameDisplayPreference(
                currentState.game.id,
                currentState.game.platformId,
                preference
            )
            
            // Both the game copy and the top-level displayPreference are set, so the two stay
            // equal.
            _gameOptionsState.update { state ->
                state?.copy(
                    game = state.game.copy(displayPreference = preference),
                    displayPreference = preference
                )
            }
            appEventBus.tryEmitData(
                DataEvent.GameUpdated(
                    currentState.game.id,
                    currentState.game.platformId,
                    GameUpdateType.DISPLAY_PREFERENCE_CHANGED
                )
            )
        }
    }
    
    // The listing runs on the IO dispatcher, and callers suspend until it returns.
    suspend fun loadBackgroundMusicLibrary(): List<BackgroundAudioFile> = withContext(Dispatchers.IO) {
        backgroundAudioStore.listBackgroundAudioFiles()
    }

    fun importBackgroundMusic(uri: Uri) {
        // The ids are captured up front. Every state update below applies only while the state
        // still belongs to this game, so a different game opened in the meantime is left alone.
        val currentState = _gameOptionsState.value ?: return
        val gameId = currentState.game.id
        val platformId = currentState.game.platformId

        viewModelScope.launch {
            // takeIf followed by ?: state keeps the current value unchanged, including null, when
            // it belongs to another game.
            _gameOptionsState.update { state ->
                state?.takeIf { it.isForGame(gameId, platformId) }?.copy(
                    isSaving = true,
                    errorMessage = null
                ) ?: state
            }

            // The copy runs on IO. On success, the uri of the saved file, not the picked uri, is
            // what gets stored for the game.
            when (val result = withContext(Dispatchers.IO) { backgroundAudioStore.saveBackgroundAudio(uri) }) {
                is BackgroundAudioSaveResult.Success -> {
                    updateGameBackgroundMusicInternal(gameId, platformId, result.uri)
                }
                is BackgroundAudioSaveResult.Error -> {
                    // Each BackgroundAudioError reason maps to its own localised text, and
                    // isSaving is cleared with it.
                    val errorMessage = resolveBackgroundAudioErrorMessage(result.reason)
                    _gameOptionsState.update { state ->
                        state?.takeIf { it.isForGame(gameId, platformId) }?.copy(
                            isSaving = false,
                            errorMessage = errorMessage
                        ) ?: state
                    }
                }
            }
        }
    }

    fun selectBackgroundMusic(uri: String) {
        val currentState = _gameOptionsState.value ?: return
        // Picking the uri that is already set does nothing: no write and no event.
        if (currentState.game.backgroundMusicUri == uri) return

        viewModelScope.launch {
            val gameId = currentState.game.id
            val platformId = currentState.game.platformId
            updateGameBackgroundMusicInternal(gameId, platformId, uri)
        }
    }

    fun clearBackgroundMusic() {
        val currentState = _gameOptionsState.value ?: return
        // There is nothing to clear when no music is set.
        if (currentState.game.backgroundMusicUri == null) return

        viewModelScope.launch {
            val gameId = currentState.game.id
            val platformId = currentState.game.platformId
            updateGameBackgroundMusicInternal(gameId, platformId, null)
        }
    }

    private suspend fun updateGameBackgroundMusicInternal(
        romId: String,
        platformId: String,
        backgroundMusicUri: String?
    ) {
        // Marks saving and clears any old error before the write, but only for the same game.
        _gameOptionsState.update { state ->
            state?.takeIf { it.isForGame(romId, platformId) }?.copy(
                isSaving = true,
                errorMessage = null
            ) ?: state
        }

        // CancellationException is caught first and rethrown, so a cancellation is not shown as a
        // write error.
        try {
            withContext(Dispatchers.IO) {
                romRepository.updateGameBackgroundMusic(
                    romId = romId,
                    platformId = platformId,
                    backgroundMusicUri = backgroundMusicUri
                )
            }

            // Choosing a track turns background music on for the whole app. Clearing (null) or a
            // blank uri leaves that setting alone.
            if (!backgroundMusicUri.isNullOrBlank()) {
                appSettingsRepository.setBackgroundMusicEnabled(true)
            }

            // The new uri is stored locally only after the write succeeds, so the sheet never
            // shows a value that failed to save.
            _gameOptionsState.update { state ->
                state?.takeIf { it.isForGame(romId, platformId) }?.let {
                    it.copy(
                        game = it.game.copy(backgroundMusicUri = backgroundMusicUri),
                        isSaving = false
                    )
                } ?: state
            }
            appEventBus.tryEmitData(
                DataEvent.GameUpdated(
                    romId = romId,
                    platformId = platformId,
                    updateType = GameUpdateType.BACKGROUND_MUSIC_CHANGED
                )
            )
        } catch (e: CancellationException) {
            throw e
        } catch (e: Exception) {
            // The message depends on what was attempted: null means a clear failed, and any other
            // value means a write failed.
            val errorMessage = if (backgroundMusicUri == null) {
                string(R.string.settings_audio_music_error_clear)
            } else {
                string(R.string.settings_audio_music_error_write)
            }
            _gameOptionsState.update { state ->
                state?.takeIf { it.isForGame(romId, platformId) }?.copy(
                    isSaving = false,
                    errorMessage = errorMessage
                ) ?: state
            }
        }
    }

    fun updateGameOptionsName(input: String) {
        // Editing a field clears any shown error; a null state stays null.
        _gameOptionsState.update { current ->
            current?.copy(
                nameInput = input,
                errorMessage = null
            )
        }
    }

    fun resetGameOptionsName() {
        // Resets the name to defaultTitle, while resetAllMetadataInputs and leaving edit mode use
        // effectiveTitle.
        _gameOptionsState.update { current ->
            current?.copy(
                nameInput = current.game.defaultTitle,
                errorMessage = null
            )
        }
    }

    fun updateMetadataInput(field: MetadataField, value: String) {
        // Only the input matching the MetadataField subtype changes. For example, Genre with "RPG"
        // sets genreInput and leaves the other four inputs as they were.
        _gameOptionsState.update { current ->
            current?.copy(
                genreInput = if (field is MetadataField.Genre) value else current.genreInput,
                releaseDateInput = if (field is MetadataField.ReleaseDate) value else current.releaseDateInput,
                publisherInput = if (field is MetadataField.Publisher) value else current.publisherInput,
                developerInput = if (field is MetadataField.Developer) value else current.developerInput,
                descriptionInput = if (field is MetadataField.Description) value else current.descriptionInput,
                errorMessage = null
            )
        }
    }

    fun resetAllMetadataInputs() {
        // Missing scraped values reset to empty strings, and the name resets to effectiveTitle.
        _gameOptionsState.update { current ->
            current?.copy(
                nameInput = current.game.effectiveTitle,
                genreInput = current.game.scrapedGenre ?: "",
                releaseDateInput = current.game.scrapedReleaseDate ?: "",
                publisherInput = current.game.scrapedPublisher ?: "",
                developerInput = current.game.scrapedDeveloper ?: "",
                descriptionInput = current.game.scrapedDescription ?: "",
                errorMessage = null
            )
        }
    }

    fun dismissGameOptions() {
        // Closing is refused while a save runs. The check is made here to avoid launching, and
        // again under the lock because a save may start in between.
        val initial = _gameOptionsState.value ?: return
        if (initial.isSaving) return

        viewModelScope.launch {
            // A second dismissal waits here until the first one finishes. By then the state is
            // null, or the commit failed and the state is checked again.
            dismissGameOptionsMutex.withLock {
                val state = _gameOptionsState.value ?: return@withLock
                if (state.isSaving) return@withLock
                // Saving is marked before the commit, so updateGameCollections and the other
                // isSaving checks ignore changes while it runs.
                _gameOptionsState.update { current ->
                    if (current?.isForGame(state.game.id, state.game.platformId) == true) {
                        current.copy(
                            isSaving = true,
                            errorMessage = null
                        )
                    } else {
                        current
                    }
                }
                // If the commit fails, the sheet stays open with isSaving cleared and the error
                // set by the commit, so the user can try again.
                if (!commitPendingCollectionMembershipChanges(state.game.id, state.game.platformId)) {
                    _gameOptionsState.update { current ->
                        if (current?.isForGame(state.game.id, state.game.platformId) == true) {
                            current.copy(isSaving = false)
                        } else {
                            current
                        }
                    }
                    return@withLock
                }
                // Media cleanup happens only after a successful commit.
                mediaController.onDismissGameOptions()
                // Only dismiss the scrape controller if it was ever created.
                if (gameMediaScrapeControllerLazy.isInitialized()) {
                    gameMediaScrapeController.dismiss()
                }
                // Setting null closes the sheet and drops all unsaved inputs.
                _gameOptionsState.value = null
            }
        }
    }

    private suspend fun commitPendingCollectionMembershipChanges(romId: String, platformId: String): Boolean {
        // Returns true when there is nothing to commit, including when no state or another game's
        // state is loaded. It returns false only after a failed write.
        val state = _gameOptionsState.value ?: return true
        if (!state.isForGame(romId, platformId)) return true

        val desiredCollectionIds = state.gameCollectionIds
        val initialCollectionIds = state.initialGameCollectionIds
        // These are set differences. For example, initial {A,B} and desired {B,C} give add {C} and
        // remove {A}, while identical sets return true at once with no write and no events.
        val collectionIdsToAdd = desiredCollectionIds - initialCollectionIds
        val collectionIdsToRemove = initialCollectionIds - desiredCollectionIds
        if (collectionIdsToAdd.isEmpty() && collectionIdsToRemove.isEmpty()) return true

        return try {
            withContext(Dispatchers.IO) {
                // A single repository call applies both directions on IO, and events are sent only
                // after it returns.
                userCollectionRepository.applyGameCollectionMembershipDelta(
                    romId = romId,
                    platformId = platformId,
                    addedTo = collectionIdsToAdd,
                    removedFrom = collectionIdsToRemove
                )
            }
            // One CollectionGamesChanged event is sent per collection, removals before additions,
            // followed by a single GameUpdated for the game.
            collectionIdsToRemove.forEach { collectionId ->
                appEventBus.tryEmitData(
                    DataEvent.CollectionGamesChanged(
                        collectionId = collectionId,
                        romId = romId,
                        platformId = platformId,
                        wasAdded = false
                    )
                )
            }
            collectionIdsToAdd.forEach { collectionId ->
                appEventBus.tryEmitData(
                    DataEvent.CollectionGamesChanged(
                        collectionId = collectionId,
                        romId = romId,
                        platformId = platformId,
                        wasAdded = true
                    )
                )
            }
            appEventBus.tryEmitData(
                DataEvent.GameUpdated(
                    romId = romId,
                    platformId = platformId,
                    updateType = GameUpdateType.COLLECTION_MEMBERSHIP_CHANGED
                )
            )
            true
        } catch (error: CancellationException) {
            throw error
        } catch (error: Exception) {
            // The error is stored only while the same game is loaded.
            _gameOptionsState.update {
                if (it?.isForGame(romId, platformId) == true) {
                    it.copy(
                        errorMessage = resolveScrapeErrorMessage(
                            error,
                            R.string.game_options_error_operation_failed
                        )
                    )
                } else {
                    it
                }
            }
            // False keeps the sheet open in dismissGameOptions.
            false
        }
    }

    /** Activa/desactiva modo edición y sincroniza inputs. */
    fun setGameOptionsEditing(isEditing: Boolean) {
        _gameOptionsState.update { state ->
            state ?: return@update null
            // Leaving edit mode discards unsaved inputs by resetting them from the game, while
            // entering keeps the current inputs. For example, a typed genre "Puzzle" is replaced
            // by scrapedGenre, or by empty, when isEditing becomes false.
            state.copy(
                isEditing = isEditing,
                errorMessage = null,
                nameInput = if (isEditing) state.nameInput else state.game.effectiveTitle,
                genreInput = if (isEditing) state.genreInput else state.game.scrapedGenre.orEmpty(),
                releaseDateInput = if (isEditing) state.releaseDateInput else state.game.scrapedReleaseDate.orEmpty(),
                publisherInput = if (isEditing) state.publisherInput else state.game.scrapedPublisher.orEmpty(),
                developerInput = if (isEditing) state.developerInput else state.game.scrapedDeveloper.orEmpty(),
                descriptionInput = if (isEditing) state.descriptionInput else state.game.scrapedDescription.orEmpty()
            )
        }
    }

    /** Ejecuta scraping de metadata. */
    fun scrapeMetadata() {
        val state = _gameOptionsState.value ?: return
        // A second call while a scrape is running does nothing.
        if (state.isScrapingMetadata) return

        viewModelScope.launch {
            // Any previous scrape error is cleared as the new scrape starts.
            _gameOptionsState.update { it?.copy(isScrapingMetadata = true, metadataScrapeError = null) }
            try {
                withContext(Dispatchers.IO) {
                    // Runs on IO with the state captured before launching.
                    scrapeMetadataAndNotify(state)
                }
            } catch (e: Exception) {
                // Cancellation is rethrown; any other failure shows the generic scrape-failed
                // text.
                if (e is CancellationException) throw e
                _gameOptionsState.update { 
                    it?.copy(metadataScrapeError = string(R.string.game_options_error_scrape_failed)) 
                }
            } finally {
                // finally clears the flag whether the scrape succeeds, fails or is cancelled.
                _gameOptionsState.update { it?.copy(isScrapingMetadata = false) }
            }
        }
    }

    internal suspend fun reloadGameDetails() {
        val state = _gameOptionsState.value ?: return
        // A failure leaves the state unchanged; only a success replaces the game.
        getRomDetailsUseCase(state.game.id, state.game.platformId).onSuccess { freshDetail ->
            _gameOptionsState.update { current ->
                current ?: return@update null
                // While editing, only the game is refreshed so that typed inputs survive.
                // Otherwise the inputs follow the fresh details.
                if (current.isEditing) {
                    current.copy(game = freshDetail)
                } else {
                    current.copy(
                        game = freshDetail,
                        nameInput = freshDetail.effectiveTitle,
                        genreInput = freshDetail.scrapedGenre.orEmpty(),
                        releaseDateInput = freshDetail.scrapedReleaseDate.orEmpty(),
                        publisherInput = freshDetail.scrapedPublisher.orEmpty(),
                        developerInput = freshDetail.scrapedDeveloper.orEmpty(),
                        descriptionInput = freshDetail.scrapedDescription.orEmpty()
                    )
                }
            }
        }
    }

    // Handled entirely by the media controller, which is built on the first call.
    fun handleGalleryMediaSelected(
        sourceUris: List<Uri>,
        mediaType: MediaPickerType
    ) = mediaController.handleGalleryMediaSelected(sourceUris, mediaType)

        /**
         * Saves the current game metadata (Name, Genre, Developer, etc).
         * Uses updateRomDisplayNameUseCase for name specific logic and gameMediaRepository for metadata.
         */
        fun saveGameMetadata() {
            // The inputs are read from this snapshot, so anything typed during the save is
            // overwritten by the saved values.
            val currentState = _gameOptionsState.value ?: return

            viewModelScope.launch {
                _gameOptionsState.update {
                    it?.copy(
                        isSaving = true,
                        errorMessage = null,
                    )
                }

                try {
                    // The name is saved first. If that fails, no metadata is written and the name
                    // error is shown.
                    val nameResult =
                        updateRomDisplayNameUseCase(
                            currentState.game.id,
                            currentState.game.platformId,
                            currentState.nameInput,
                        )
                    if (nameResult.isFailure) {
                        val error = nameResult.exceptionOrNull()
                        if (error is CancellationException) throw error
                        _gameOptionsState.update {
                            it?.copy(
                                isSaving = false,
                                errorMessage =
                                    resolveScrapeErrorMessage(
                                        error ?: Exception("Unknown error"),
                                        R.string.game_options_error_update_name_failed,
                                    ),
                            )
                        }
                        return@launch
                    }

                    // Use GameMediaRepository to save extended metadata
                    gameMediaRepository.updateUserMetadata(
                        romId = currentState.game.id,
                        platformId = currentState.game.platformId,
                        genre = currentState.genreInput.trim().takeIf { it.isNotEmpty() },
                        releaseDate = currentState.releaseDateInput.trim().takeIf { it.isNotEmpty() },
                        publisher = currentState.publisherInput.trim().takeIf { it.isNotEmpty() },
                        developer = currentState.developerInput.trim().takeIf { it.isNotEmpty() },
                        description = currentState.descriptionInput.trim().takeIf { it.isNotEmpty() },
                    )

                    // Emit event
                    val updatedName =
                        currentState.nameInput
                            .trim()
                            .takeIf { it.isNotEmpty() } ?: currentState.game.defaultTitle
                    // A single NAME_CHANGED event covers the whole save, metadata included.
                    appEventBus.tryEmitData(
                        DataEvent.GameUpdated(
                            romId = currentState.game.id,
                            platformId = currentState.game.platformId,
                            updateType = GameUpdateType.NAME_CHANGED,
                        ),
                    )

                    // Update local state to reflect saved changes
                    _gameOptionsState.update {
                        // The local state mirrors what was saved: trimmed inputs, with blank ones
                        // stored as null fields. For example, a nameInput of "  " gives a null
                        // customName, and both effectiveTitle and nameInput become defaultTitle.
                        it?.copy(
                            isSaving = false,
                            isEditing = false,
                            game =
                                it.game.copy(
                                    customName =
                                        currentState.nameInput
                                            .trim()
                                            .takeIf { n -> n.isNotEmpty() },
                                    scrapedGenre =
                                        currentState.genreInput
                                            .trim()
                                            .takeIf { g -> g.isNotEmpty() },
                                    scrapedReleaseDate =
                                        currentState.releaseDateInput
                                            .trim()
                                            .takeIf { d -> d.isNotEmpty() },
                                    scrapedPublisher =
                                        currentState.publisherInput
                                            .trim()
                                            .takeIf { p -> p.isNotEmpty() },
                                    scrapedDeveloper =
                                        currentState.developerInput
                                            .trim()
                                            .takeIf { dev -> dev.isNotEmpty() },
                                    scrapedDescription =
                                        currentState.descriptionInput
                                            .trim()
                                            .takeIf { desc -> desc.isNotEmpty() },
                                    effectiveTitle = updatedName,
                                ),
                            nameInput = updatedName,
                            genreInput = currentState.genreInput.trim(),
                            releaseDateInput =
                                currentState.releaseDateInput.trim(),
                            publisherInput = currentState.publisherInput.trim(),
                            developerInput = currentState.developerInput.trim(),
                            descriptionInput =
                                currentState.descriptionInput.trim(),
                        )
                    }
                } catch (e: kotlinx.coroutines.CancellationException) {
                    // The kotlinx CancellationException is rethrown before the Exception catch
                    // below could take it.
                    throw e
                } catch (e: Exception) {
                    _gameOptionsState.update {
                        it?.copy(
                            isSaving = false,
                            errorMessage =
                                resolveScrapeErrorMessage(e, R.string.game_options_error_update_name_failed),
                        )
                    }
                }
            }
        }

        /**
         * Saves the current game name via saveGameMetadata.
         */
        fun saveGameDisplayName() {
            // Shares the full metadata save, so a rename also writes every other metadata input.
            saveGameMetadata()
        }

        /**
         * Deletes the current cover art.
         */
        fun deleteCoverArt() {
            getMediaController().deleteCoverArt()
        }

        /**
         * Hides the current game.
         */
        fun hideGame() {
            val currentState = _gameOptionsState.value ?: return
            // Hiding twice in one session is skipped. wasHiddenInSession is set only after the
            // write succeeds.
            if (currentState.wasHiddenInSession) return

            val romId = currentState.game.id
            val platformId = currentState.game.platformId

            viewModelScope.launch {
                try {
                    // The event and the session flag follow this write, so neither changes if the
                    // repository throws.
                    romRepository.setGameHidden(romId, platformId, true)

                    // Emit event
                    appEventBus.tryEmitData(
                        DataEvent.GameUpdated(
                            romId = romId,
                            platformId = platformId,
                            updateType = GameUpdateType.HIDDEN,
                        ),
                    )

                    _gameOptionsState.update {
                        if (it != null && it.isForGame(romId, platformId)) {
                            it.copy(wasHiddenInSession = true)
                        } else {
                            it
                        }
                    }
                } catch (e: kotlinx.coroutines.CancellationException) {
                    throw e
                } catch (e: Exception) {
                    // The error is shown only while the same game is loaded.
                    _gameOptionsState.update {
                        if (it != null && it.isForGame(romId, platformId)) {
                            it.copy(errorMessage = resolveScrapeErrorMessage(e, R.string.game_options_error_operation_failed))
                        } else {
                            it
                        }
                    }
                }
            }
        }

        /**
         * Sets the active cover.
         */
        fun setActiveCover(media: GameMedia) {
            // This action and the media actions below forward to the media controller, which is
            // built on the first call.
            getMediaController().setActiveCover(media)
        }

        fun toggleMediaEditMode() {
            getMediaController().toggleMediaEditMode()
        }

        fun toggleEditMediaSelection(mediaId: String) {
            getMediaController().toggleEditMediaSelection(mediaId)
        }

        fun selectAllMediaInSection(mediaType: MediaPickerType) {
            getMediaController().selectAllMediaInSection(mediaType)
        }

        fun clearEditMediaSelection() {
            getMediaController().clearEditMediaSelection()
        }

        fun deleteSelectedMedia() {
            getMediaController().deleteSelectedMedia()
        }

        fun requestDeleteMedia(
            mediaId: String,
            mediaType: MediaPickerType,
        ) {
            getMediaController().requestDeleteMedia(mediaId, mediaType)
        }

        fun cancelDeleteMedia() {
            getMediaController().cancelDeleteMedia()
        }

        fun confirmDeleteMedia() {
            getMediaController().confirmDeleteMedia()
        }

        fun setFavoriteMedia(
            mediaId: String,
            mediaType: MediaPickerType,
        ) {
            getMediaController().setFavoriteMedia(mediaId, mediaType)
        }

        // The formatting overload is used only when arguments are given. For example, string(id)
        // returns the raw resource text, while string(id, 3) formats it with 3.
        internal fun string(
            resId: Int,
            vararg args: Any,
        ): String = if (args.isNotEmpty()) context.getString(resId, *args) else context.getString(resId)

        // A state belongs to a game only when both the ROM id and the platform id match; the same
        // ROM id on another platform counts as a different game.
        private fun GameOptionsUiState.isForGame(
            romId: String,
            platformId: String,
        ): Boolean = game.id == romId && game.platformId == platformId



    fun toggleFavorite(romId: String, platformId: String) {
        // Works on whatever ROM is passed in, not only the loaded one. The repository returns the
        // new favorite value, and both the state and the event use it.
        viewModelScope.launch {
            val newFavoriteState = romRepository.toggleFavorite(romId, platformId)
            // The state changes only when the loaded game is this one, but the event is sent
            // either way.
            _gameOptionsState.update { state ->
                if (state?.isForGame(romId, platformId) != true) return@update state
                state.copy(game = state.game.copy(isFavorite = newFavoriteState))
            }
            appEventBus.tryEmitData(
                DataEvent.GameUpdated(
                    romId = romId,
                    platformId = platformId,
                    updateType = GameUpdateType.FAVORITE_CHANGED,
                    favoriteStatus = newFavoriteState
                )
            )
        }
    }

    internal fun resolveScrapeErrorMessage(error: Throwable, fallbackResId: Int): String {
        // Any throwable that is not a ScrapeException, or one whose error is null, gets the
        // caller's fallback text, and so does any error kind not listed below.
        val scrapeError = (error as? ScrapeException)?.error ?: return string(fallbackResId)
        return when (scrapeError) {
            MediaSaveError.PlatformNotFound ->
                string(R.string.game_options_error_platform_not_found)
            MediaSaveError.RomNotFound ->
                string(R.string.game_options_error_game_not_found)
            MediaSaveError.MediaFolderUnavailable ->
                string(R.string.game_options_error_media_folder_unavailable)
            MediaSaveError.NoWritePermission ->
                string(R.string.game_options_error_no_write_permission)
            is MediaSaveError.UnsupportedMediaType ->
                if (scrapeError.mediaType.isNullOrBlank()) {
                    // A null or blank media type uses the generic text instead of formatting an
                    // empty name.
                    string(R.string.game_options_error_unsupported_media_type_generic)
                } else {
                    string(R.string.game_options_error_unsupported_media_type, scrapeError.mediaType)
                }
            is MediaSaveError.DownloadFailed ->
                scrapeError.statusCode?.let {
                    // With an HTTP status code, such as 404, the message includes it; without one,
                    // the plain download text is used.
                    string(R.string.game_options_error_download_failed_http, it)
                } ?: string(R.string.game_options_error_download_failed)
            is MediaSaveError.ImageTooLarge ->
                string(
                    R.string.game_options_error_image_too_large,
                    scrapeError.actualBytes,
                    scrapeError.maxBytes
                )
            MediaSaveError.OperationFailed ->
                string(R.string.game_options_error_operation_failed)
            FileAccessError.InvalidSourceUri ->
                string(R.string.game_options_error_invalid_source_uri)
            FileAccessError.PermissionDenied ->
                string(R.string.game_options_error_permission_denied)
            FileAccessError.FileCreateFailed ->
                string(R.string.game_options_error_file_create_failed)
            FileAccessError.FileCopyFailed ->
                string(R.string.game_options_error_file_copy_failed)
            FileAccessError.OutputStreamFailed ->
                string(R.string.game_options_error_output_stream_failed)
            else -> string(fallbackResId)
        }
    }

    private fun resolveBackgroundAudioErrorMessage(reason: BackgroundAudioError): String {
        // The when has no else branch, so every BackgroundAudioError value must be mapped here for
        // this to compile.
        return when (reason) {
            BackgroundAudioError.AssetsFolderMissing ->
                string(R.string.settings_audio_music_error_assets)
            BackgroundAudioError.FileTooLarge ->
                string(
                    R.string.settings_audio_music_error_too_large,
                    20
                )
            BackgroundAudioError.ReadFailed ->
                string(R.string.settings_audio_music_error_read)
            BackgroundAudioError.WriteFailed ->
                string(R.string.settings_audio_music_error_write)
        }
    }

    /**
     * Loads all available collections and the collections containing this game.
     * Sets isLoadingCollections to true while loading.
     */
    fun loadCollectionsForGame() {
        // The ids are captured before launching, and the result is applied only if the same game
        // is still loaded.
        val currentState = _gameOptionsState.value ?: return
        val romId = currentState.game.id
        val platformId = currentState.game.platformId

        viewModelScope.launch {
            // Mark collections as loading
            _gameOptionsState.update { state ->
                state?.copy(isLoadingCollections = true)
            }

            try {
                // Both lookups must succeed before anything is written to the state.
                val allCollections = userCollectionRepository.getAllCollectionsSync()
                val gameCollections = userCollectionRepository.getCollectionsForGame(
                    romId,
                    platformId
                )
                val gameCollectionIds = gameCollections.map { it.id }.toSet()

                // Keep membership changes the user has already made; otherwise take the loaded ids.
                _gameOptionsState.update { state ->
                    if (state?.game?.id != romId || state.game.platformId != platformId) {
                        return@update state
                    }
                    // When hasPendingCollectionMembershipChanges is true, the local desired and
                    // initial sets are kept, so the user's edits and the commit delta survive.
                    // Otherwise both are reset to the loaded ids, which leaves no delta.
                    state.copy(
                        userCollections = allCollections,
                        gameCollectionIds = if (state.hasPendingCollectionMembershipChanges) {
                            state.gameCollectionIds
                        } else {
                            gameCollectionIds
                        },
                        initialGameCollectionIds = if (state.hasPendingCollectionMembershipChanges) {
                            state.initialGameCollectionIds
                        } else {
                            gameCollectionIds
                        },
                        isLoadingCollections = false
                    )
                }
            } catch (e: Exception) {
                // On failure only the loading flag is cleared, and the existing lists stay.
                if (e is CancellationException) throw e

                // Stop loading
                _gameOptionsState.update { state ->
                    state?.copy(isLoadingCollections = false)
                }
            }
        }
    }

    /**
     * Update the game's collections locally (without saving to the DB).
     * Ignored while a save is in progress.
     */
    fun updateGameCollections(addedTo: Set<String>, removedFrom: Set<String>) {
        // Empty deltas return early without touching the state.
        if (addedTo.isEmpty() && removedFrom.isEmpty()) return

        // Additions are applied before removals, so an id in both sets ends up removed. For
        // example, state {A} with add {B} and remove {B} gives {A}. Changes made while saving are
        // ignored so that the sets being committed stay fixed.
        _gameOptionsState.update { state ->
            if (state == null || state.isSaving) return@update state
            // Apply add/remove deltas to the current in-memory set
            val updatedIds = state.gameCollectionIds + addedTo - removedFrom
            // An unchanged set keeps the same state, so an existing errorMessage is cleared only by a
            // real change.
            if (updatedIds != state.gameCollectionIds) {
                // Clears the error together with the new set.
                state.copy(errorMessage = null, gameCollectionIds = updatedIds)
            } else {
                state
            }
        }
    }

    /**
     * Remove the game from a collection locally (without saving to the DB).
     */
    fun removeGameFromCollection(collectionId: String) {
        // Delegates, so the same saving and no-change rules apply.
        updateGameCollections(emptySet(), setOf(collectionId))
    }
}
