/*
 * Backs the launcher's settings screens with one SettingsUiState flow and a large set of actions
 * that write to the stores behind that state. Most values make a round trip. A setter writes to a
 * repository, preferences store or manager, and a collector started in init copies that store's
 * flow back into the matching state field through _settingsUiState.update. Navigation, tab,
 * backup-dialog and RetroAchievements test fields live only in the state and are changed there
 * directly. Longer work such as ROM root scans, counts, backups, update checks and library syncs
 * runs in viewModelScope, mostly on the IO dispatcher, and reports progress and results as state
 * fields. Properties are initialized in declaration order, so anything the init block or its
 * collectors touch must be declared above it.
 */
package com.obnelia.launcher.ui.home.viewmodels

import android.content.Context
import android.content.pm.PackageManager
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.obnelia.launcher.audio.BackgroundAudioStore
import com.obnelia.launcher.data.backup.BackupFile
import com.obnelia.launcher.data.backup.BackupStorage
import com.obnelia.launcher.data.dao.GameMediaDao
import com.obnelia.launcher.data.entities.UserCollection
import com.obnelia.launcher.data.preferences.MainScreenMirrorPreferences
import com.obnelia.launcher.data.preferences.SecondaryScreenPreferences
import com.obnelia.launcher.data.preferences.WallViewPreferences
import com.obnelia.launcher.data.preferences.WebUploadPreferences
import com.obnelia.launcher.data.repositories.AppSettingsRepository
import com.obnelia.launcher.data.repositories.ExternalMediaSourceRepository
import com.obnelia.launcher.data.repositories.PlatformViewConfigRepository
import com.obnelia.launcher.data.repositories.RomRootsRepository
import com.obnelia.launcher.data.repositories.ScrapingSettingsRepository
import com.obnelia.launcher.data.repositories.UpdateRepository
import com.obnelia.launcher.data.repository.EmulatorRepository
import com.obnelia.launcher.data.repository.PlatformJsonRepository
import com.obnelia.launcher.data.repository.PlatformRepository
import com.obnelia.launcher.data.repository.ObneLiaConfigRepository
import com.obnelia.launcher.data.repository.RomRepository
import com.obnelia.launcher.data.repository.UserCollectionRepository
import com.obnelia.launcher.domain.usecase.AddRomRootUseCase
import com.obnelia.launcher.domain.usecase.DisableSecondaryBackgroundMirroringUseCase
import com.obnelia.launcher.domain.usecase.ExportBackupUseCase
import com.obnelia.launcher.domain.usecase.GetInstalledAppsUseCase
import com.obnelia.launcher.domain.usecase.ImportBackupUseCase
import com.obnelia.launcher.domain.usecase.RestoreBackupUseCase
import com.obnelia.launcher.domain.usecase.retroachievements.ClearRaUserDataUseCase
import com.obnelia.launcher.domain.usecase.retroachievements.GetRaUserSummaryUseCase
import com.obnelia.launcher.domain.usecase.retroachievements.SyncRaLibraryHashIndexesUseCase
import com.obnelia.launcher.events.AppEventBus
import com.obnelia.launcher.managers.DualScreenManager
import com.obnelia.launcher.managers.SetupState
import com.obnelia.launcher.managers.canShowOptionalPrompts
import kotlinx.coroutines.flow.drop
import com.obnelia.launcher.managers.InputEventBroadcaster
import com.obnelia.launcher.managers.MainScreenMirrorManager
import com.obnelia.launcher.managers.WebUploadServerManager
import com.obnelia.launcher.managers.ads.AdManager
import com.obnelia.launcher.managers.ads.AdUserMessage
import com.obnelia.launcher.managers.ads.ConsentManager
import com.obnelia.launcher.ui.home.SettingsUiState
import com.obnelia.launcher.ui.home.settings.navigation.SettingsFocusScope
import com.obnelia.launcher.ui.secondary.ScreenConfig
import com.obnelia.launcher.ui.secondary.widgets.ExternalWidgetBoardConfig
import com.obnelia.launcher.webupload.RomFolderWritability
import dagger.hilt.android.qualifiers.ApplicationContext
import javax.inject.Inject
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.SharedFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.update
import com.obnelia.launcher.data.models.PlatformWithDetails
import com.obnelia.launcher.ui.home.settings.WebUploadFolderAccess
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.flow.first
import android.net.Uri
import com.obnelia.launcher.events.DataEvent
import com.obnelia.launcher.ui.home.settings.RomRootItem
import com.obnelia.launcher.ui.home.settings.RomRootSource
import com.obnelia.launcher.utils.RomFolderDetector
import dagger.hilt.android.lifecycle.HiltViewModel
import kotlinx.coroutines.withContext
import com.obnelia.launcher.events.GameUpdateType
import com.obnelia.launcher.ui.home.detectInstalledEmulators
import kotlinx.coroutines.flow.Flow
import com.obnelia.launcher.audio.BackgroundAudioFile
import com.obnelia.launcher.audio.BackgroundAudioSaveResult
import com.obnelia.launcher.data.entities.PlatformViewConfig
import com.obnelia.launcher.ui.home.CarouselHorizontalAlignment
import com.obnelia.launcher.ui.home.CarouselNameDisplay
import com.obnelia.launcher.ui.home.CarouselTitleAnchor
import com.obnelia.launcher.ui.home.CarouselTitlePosition
import com.obnelia.launcher.ui.home.CarouselTitleStyle
import com.obnelia.launcher.ui.home.CarouselVerticalAlignment
import com.obnelia.launcher.ui.home.GameSortOrder
import com.obnelia.launcher.ui.home.GameViewMode
import com.obnelia.launcher.ui.home.GridDetailPaneMode
import com.obnelia.launcher.ui.home.GridTitleDisplay
import com.obnelia.launcher.ui.home.ListCoverSide
import com.obnelia.launcher.ui.home.ListNameDisplay
import com.obnelia.launcher.ui.home.metadata.GameMetadataField
import com.obnelia.launcher.ui.home.slidelayout.SlideScrimStrength
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.toArgb
import com.obnelia.launcher.data.scraping.CoverFormatPreference
import com.obnelia.launcher.ui.dualscreen.ScreenSwapStyle
import com.obnelia.launcher.ui.home.TitleOverflowMode
import com.obnelia.launcher.ui.home.background.BackgroundStyle
import com.obnelia.launcher.ui.home.background.PlatformBackgroundFallback
import com.obnelia.launcher.ui.secondary.widgets.SecondaryScreenMode
import com.obnelia.launcher.ui.secondary.widgets.SecondaryWidget
import com.obnelia.launcher.ui.theme.AccentStyle
import com.obnelia.launcher.ui.theme.AppAccent
import com.obnelia.launcher.ui.theme.AppFont
import com.obnelia.launcher.ui.theme.AppTheme
import com.obnelia.launcher.ui.theme.ScreenOrientation
import com.obnelia.launcher.ui.theme.TimeFormat
import android.app.Activity
import android.app.Application
import com.obnelia.launcher.data.models.LauncherShortcutItem
import com.obnelia.launcher.input.ActionKey
import com.obnelia.launcher.input.ControllerPromptStyle
import com.obnelia.launcher.input.HotkeyButtonPair
import com.obnelia.launcher.input.LauncherButtonBinding
import com.obnelia.launcher.input.ModifierKey
import com.obnelia.launcher.input.SettingsTabNavigationButtons
import com.obnelia.launcher.support.SupportPopupFrequency
import com.obnelia.launcher.support.SupportPopupGate
import com.obnelia.launcher.support.SupportPopupTrigger
import com.obnelia.launcher.data.repositories.ScreenScraperRegions
import com.obnelia.launcher.ui.home.UpdateUiState
import com.obnelia.launcher.ui.home.settings.sections.openHotkeyAccessibilitySettings
import com.obnelia.launcher.ui.secondary.widgets.ExternalWidgetSlotId
import com.obnelia.launcher.ui.secondary.widgets.MirrorAnchorPreset
import com.obnelia.launcher.ui.secondary.widgets.WidgetBoardSlotAssignment
import com.obnelia.launcher.utils.SemanticVersion
import java.time.ZoneId
import com.obnelia.launcher.ui.home.CollectionEditorEntrySource
import com.obnelia.launcher.ui.home.PlatformBrowserViewMode
import com.obnelia.launcher.ui.home.PlatformCardForeground
import com.obnelia.launcher.ui.home.PlatformGridCardShape
import com.obnelia.launcher.ui.home.PlatformGridOrientation
import com.obnelia.launcher.ui.home.PlatformScreen
import com.obnelia.launcher.ui.home.WallGameAchievementsMode
import com.obnelia.launcher.ui.home.WallGameForeground
import com.obnelia.launcher.ui.home.WallGameSettings
import com.obnelia.launcher.ui.home.WallPlatformForeground
import com.obnelia.launcher.ui.home.WallPlatformPreviewMode
import com.obnelia.launcher.ui.home.WallPlatformSettings
import com.obnelia.launcher.ui.home.settings.CollectionEditorTab
import com.obnelia.launcher.ui.home.settings.PlatformEditorTab
import com.obnelia.launcher.ui.secondary.WallWidgetCallbacks
import kotlin.reflect.KFunction
import com.obnelia.launcher.ui.home.settings.AppearanceTab
import com.obnelia.launcher.ui.home.settings.AudioTab
import com.obnelia.launcher.ui.home.settings.ControlsTab
import com.obnelia.launcher.ui.home.settings.ScrapingTab
import com.obnelia.launcher.ui.home.settings.SettingsSection
import com.obnelia.launcher.ui.home.settings.navigation.SettingsFocusPolicy
import com.obnelia.launcher.ui.home.settings.navigation.SettingsTabSwitchPolicy
import com.obnelia.launcher.domain.usecase.ExportBackupResult
import com.obnelia.launcher.domain.usecase.ImportBackupResult
import com.obnelia.launcher.ui.home.SystemCollections
import com.obnelia.launcher.ui.home.settings.GeneralTab
import com.obnelia.launcher.ui.home.settings.visiblePlatformEditorTabs
import com.obnelia.launcher.data.backup.RestoreMode
import com.obnelia.launcher.domain.usecase.RestoreBackupResult
import com.obnelia.launcher.ui.home.ViewSettingsDraft
import com.obnelia.launcher.ui.home.ViewSettingsSaveResult
import kotlinx.coroutines.Job
import android.util.Log
import com.obnelia.launcher.data.retroachievements.toRaFailureReason
import com.obnelia.launcher.ui.home.RetroAchievementsTestState

/**
 * Thin write-through layer over the settings stores. Only the collection toggles, the custom font
 * and turning mirroring off start coroutines; everything else writes on the caller's thread.
 * Holds settings actions for the home screen. Plain settings go to AppSettingsRepository, wall
 * view settings go to WallViewPreferences, and platform and collection editor navigation goes
 * through the settings UI state.
 */
@HiltViewModel
class SettingsViewModel @Inject constructor(
    @ApplicationContext internal val appContext: Context,
    internal val appSettingsRepository: AppSettingsRepository,
    private val scrapingSettingsRepository: ScrapingSettingsRepository,
    internal val romRootsRepository: RomRootsRepository,
    internal val platformRepository: PlatformRepository,
    internal val romRepository: RomRepository,
    private val updateRepository: UpdateRepository,
    private val dualScreenManager: DualScreenManager,
    internal val addRomRootUseCase: AddRomRootUseCase,
    private val getInstalledAppsUseCase: GetInstalledAppsUseCase,
    private val emulatorRepository: EmulatorRepository,
    internal val platformJsonRepository: PlatformJsonRepository,
    internal val obneLiaConfigRepository: ObneLiaConfigRepository,
    private val packageManager: PackageManager,
    private val secondaryScreenPreferences: SecondaryScreenPreferences,
    private val inputEventBroadcaster: InputEventBroadcaster,
    private val appEventBus: AppEventBus,
    private val userCollectionRepository: UserCollectionRepository,
    private val externalMediaSourceRepository: ExternalMediaSourceRepository,
    internal val gameMediaDao: GameMediaDao,
    private val backgroundAudioStore: BackgroundAudioStore,
    private val exportBackupUseCase: ExportBackupUseCase,
    private val importBackupUseCase: ImportBackupUseCase,
    private val restoreBackupUseCase: RestoreBackupUseCase,
    private val disableSecondaryBackgroundMirroringUseCase: DisableSecondaryBackgroundMirroringUseCase,
    internal val backupStorage: BackupStorage,
    private val mainScreenMirrorPreferences: MainScreenMirrorPreferences,
    private val mainScreenMirrorManager: MainScreenMirrorManager,
    private val platformViewConfigRepository: PlatformViewConfigRepository,
    private val wallViewPreferences: WallViewPreferences,
    private val getRaUserSummary: GetRaUserSummaryUseCase,
    internal val syncRaLibraryHashIndexes: SyncRaLibraryHashIndexesUseCase,
    private val clearRaUserData: com.obnelia.launcher.domain.usecase.retroachievements.ClearRaUserDataUseCase,
    private val adManager: AdManager,
    private val consentManager: ConsentManager,
    private val webUploadServerManager: WebUploadServerManager,
    private val webUploadPreferences: WebUploadPreferences,
    private val romFolderWritability: RomFolderWritability
) : ViewModel() {

    // The parsed backup waiting for the user to confirm a restore. onBackupFileSelected sets it,
    // and confirmRestore reads it. cancelRestoreDialog and a successful restore set it back to
    // null. After a failed safety backup or a failed restore it stays set, so a later
    // confirmRestore restores the same backup without reparsing the file.
    private var pendingBackup: BackupFile? = null

    // Exposes the ad manager's shared flow as it is, without copying anything into the settings
    // state; collectors receive only messages emitted while they are subscribed.
    val adMessages: SharedFlow<AdUserMessage> = adManager.messages

    private val TAG_RA = "SettingsViewModel.RA"

    // Read once when the view model is created; a change in the reported features afterwards is
    // not seen.
    private val hasTouchscreen: Boolean = packageManager.hasSystemFeature(PackageManager.FEATURE_TOUCHSCREEN)

    /**
     * Seeded with the current visual-identity settings (theme, accent, font,
     * background) so the first emitted state already matches the stored values.
     */
    internal val _settingsUiState = run {
        // Read synchronously from the repositories' current values. Every other field takes the
        // SettingsUiState constructor defaults until its own collector in init delivers a first
        // value.
        val seed = Companion.seedVisualIdentity(
            appSettingsRepository.appTheme.value,
            appSettingsRepository.appAccent.value,
            appSettingsRepository.accentStyle.value,
            appSettingsRepository.customAccentColor.value,
            appSettingsRepository.appFont.value,
            appSettingsRepository.fontSizeScale.value,
            appSettingsRepository.backgroundStyle.value,
            appSettingsRepository.adaptChromeToBackground.value
        )
        MutableStateFlow(seed)
    }
    // Read-only view for the UI. All writes go through _settingsUiState, which is internal so that
    // helper classes handed this view model can update it too.
    val settingsUiState: StateFlow<SettingsUiState> = _settingsUiState.asStateFlow()

    // Filled only by observeUserCollections; it is empty until the repository's first emission
    // arrives.
    internal val _userCollections = MutableStateFlow<List<UserCollection>>(emptyList())
    val userCollections: StateFlow<List<UserCollection>> = _userCollections.asStateFlow()

    /** Hot stream of right-stick vertical ticks. */
    val rightStickScroll: SharedFlow<Float> = inputEventBroadcaster.rightStickVertical

    /**
     * Owns the platform view-config drafts and their write-through. It reaches
     * `_settingsUiState` through the [ViewSettingsDraftController.Host] accessors,
     * so it is constructed after `_settingsUiState`.
     */
    private val viewSettingsDraftController = ViewSettingsDraftController(
        viewModelScope,
        platformViewConfigRepository,
        appSettingsRepository,
        object : ViewSettingsDraftController.Host {
            // Returns a snapshot. A caller that reads, transforms and writes back through
            // `state` can lose an update that lands in between, so changes should go through
            // `updateState`.
            override val state: SettingsUiState get() = _settingsUiState.value
            // MutableStateFlow.update retries the transform when another writer changed the value
            // in between, so a transform passed here can run more than once and should have no
            // side effects.
            override fun updateState(transform: (SettingsUiState) -> SettingsUiState) =
                _settingsUiState.update(transform)
        }
    )

    /** Formats the messages shown for hotkey normalization. */
    private val hotkeyMessageFormatter = HotkeyNormalizationMessageFormatter(appContext)

    /** Per-scope Settings focus memory (scope -> stable focus id). */
    private val settingsFocusMemory: MutableMap<SettingsFocusScope, String> = mutableMapOf()

    // Passed straight through from the preferences. The widget toggles below read these same
    // flows' current values before they save a new config.
    val virtualScreenConfig: StateFlow<ScreenConfig> = secondaryScreenPreferences.virtualScreenConfig
    val physicalScreenConfig: StateFlow<ScreenConfig> = secondaryScreenPreferences.physicalScreenConfig
    val externalWidgetBoardConfig: StateFlow<ExternalWidgetBoardConfig> =
        secondaryScreenPreferences.externalWidgetBoardConfig
    // Read once at construction, like hasTouchscreen, and exposed as a plain value rather than a
    // flow.
    val supportsExternalAppWidgets: Boolean = secondaryScreenPreferences.supportsExternalAppWidgets

    // Each observe call launches a collector in viewModelScope that lives until the view model is
    // cleared. The collectors write independently, so nothing orders fields coming from different
    // flows. Properties declared below this block, such as paneMedia and the support-popup fields,
    // are still unset while it runs, so none of these calls may read them.
    init {
        observeAppSettings()
        observeScrapingSettings()
        observeDualScreenState()
        observePlatforms()
        observeRomCounts()
        observeGameHiddenEvents()
        observeUserCollections()
        observeRomRoots()
        observeViewConfigOverrides()
        observeWallViewSettings()
        refreshRomRootFolders()
        observeWebUpload()
        refreshEmulators()
        refreshBackupFiles()
    }

    /** Writes the pane-media settings to [AppSettingsRepository]. */
    internal val paneMedia = PaneMediaSettingsWriter(appSettingsRepository)

    // Public alias of the injected platformJsonRepository, for callers outside the package that
    // cannot see the internal property.
    val jsonRepository: PlatformJsonRepository
        get() = platformJsonRepository
    // Combines the platform list with the folder grants persisted at the moment of the call. A
    // grant change alone does not re-run this, which is why refreshWebUploadFolderAccess exists.
    private fun buildWebUploadFolderAccess(details: List<PlatformWithDetails>): List<WebUploadFolderAccess> =
        com.obnelia.launcher.ui.home.settings.buildWebUploadFolderAccess(details, romFolderWritability.persistedGrants())
    // Four independent collectors. Server state, port and idle timeout are copied as they are.
    // Folder access is rebuilt on every platform-list emission from the platform details and the
    // grants current at that moment.
    private fun observeWebUpload() {
        observe(webUploadServerManager.state) { state, server ->
            state.copy(webUploadServerState = server)
        }
        observe(webUploadPreferences.port) { state, port ->
            state.copy(webUploadPort = port)
        }
        observe(webUploadPreferences.idleTimeoutMinutes) { state, minutes ->
            state.copy(webUploadIdleTimeoutMinutes = minutes)
        }
        observe(platformRepository.getAllPlatformsWithDetails()) { state, details ->
            state.copy(webUploadFolderAccess = buildWebUploadFolderAccess(details))
        }
    }
    // Only requests a start or stop. The resulting running state reaches the UI later through the
    // webUploadServerManager.state collector in observeWebUpload, not from this call.
    fun setWebUploadServerEnabled(enabled: Boolean) {
        if (enabled) {
            webUploadServerManager.requestStart()
        } else {
            webUploadServerManager.requestStop()
        }
    }
    // No range check happens here; the value goes to the preferences as given and comes back
    // through the port collector.
    fun setWebUploadPort(port: Int) {
        webUploadPreferences.setPort(port)
    }
    fun setWebUploadIdleTimeout(minutes: Int) {
        webUploadPreferences.setIdleTimeoutMinutes(minutes)
    }
    // Clears the sessions held by the server manager; the state picks up any effect through the
    // server-state collector.
    fun forgetWebUploadPairedDevices() {
        webUploadServerManager.clearPairedSessions()
    }
    // Takes a single snapshot of the platform list with first() and recomputes only the
    // folder-access field. Use it after a grant changes, when no new platform emission would
    // trigger observeWebUpload.
    fun refreshWebUploadFolderAccess() {
        viewModelScope.launch {
            val details = platformRepository.getAllPlatformsWithDetails().first()
            _settingsUiState.update {
                it.copy(webUploadFolderAccess = buildWebUploadFolderAccess(details))
            }
        }
    }
    // combine emits a pair whenever either set changes, and each pair starts a full rebuild
    // through refreshRomRootFolders. Adding or ignoring a root therefore refreshes the list and
    // its game counts on its own.
    private fun observeRomRoots() {
        viewModelScope.launch {
            combine(
                romRootsRepository.userRoots,
                romRootsRepository.ignoredAutoRoots,
            ) { userRoots, ignoredAutoRoots ->
                userRoots to ignoredAutoRoots
            }.collect { (userRoots, ignoredAutoRoots) ->
                refreshRomRootFolders(userRoots, ignoredAutoRoots)
            }
        }
    }
    // Rebuilds from the repository's current sets. It is for callers whose change is not in those
    // two sets, for example a new grant or new platform folders.
    fun refreshRomRootFolders() {
        refreshRomRootFolders(
            romRootsRepository.userRoots.value,
            romRootsRepository.ignoredAutoRoots.value,
        )
    }
    // Each call launches its own IO job that builds the items and then their game counts. Both
    // fields are written in one update, so the UI never shows a list with counts from a different
    // build. When calls overlap, the job that finishes last decides the shown list.
    internal fun refreshRomRootFolders(userRoots: Set<String>, ignoredAutoRoots: Set<String>) {
        viewModelScope.launch(Dispatchers.IO) {
            val items = buildRomRootItems(userRoots, ignoredAutoRoots)
            val gameCounts = buildRomRootGameCounts(items)
            _settingsUiState.update { it.copy(romRootFolders = items, romRootGameCounts = gameCounts) }
        }
    }


    // For every root, looks up the platform ROM folders stored under its normalized key, drops
    // duplicate folder paths and adds up the ROMs counted under each path prefix. For example, a
    // root whose rows list folders a, a and b counts a once and b once. The map is keyed by the
    // raw treeUri, so UI lookups must use RomRootItem.treeUri.
    private suspend fun buildRomRootGameCounts(folders: List<RomRootItem>): Map<String, Int> {
        return folders.associate { root ->
            val rootKey = normalizedRootKey(root.treeUri)
            val platformFolders = platformRepository.getRomFoldersForRootKey(rootKey)
            val platformIds = platformFolders.map { it.folderPath }.distinct()
            val gameCount = platformIds.sumOf { romRepository.countRomsByUriPrefix(it) }
            root.treeUri to gameCount
        }
    }

    private suspend fun buildRomRootItems(
        userRoots: Set<String>,
        ignoredAutoRoots: Set<String>
    ): List<RomRootItem> {
        // Legacy roots are the root folders already stored on platforms. Auto roots are only
        // detections whose access is already granted, and ones the user chose to ignore are
        // removed by comparing normalized keys, so the string form of an ignored URI does not
        // matter.
        val legacyRoots = platformRepository.getAllRomRootFolderPaths()
        val autoRoots = RomFolderDetector.detectAllRomFolders(appContext)
            .filterIsInstance<RomFolderDetector.DetectionResult.AlreadyGranted>()
            .map { it.uri.toString() }
            .filterNot { detectedRoot ->
                ignoredAutoRoots.any { ignoredRoot ->
                    normalizedRootKey(ignoredRoot) == normalizedRootKey(detectedRoot)
                }
            }

        // When the same root is reported by several sources, the higher rank wins
        val sourcePriority = mapOf(
            RomRootSource.LEGACY to 1,
            RomRootSource.AUTO_DETECTED to 2,
            RomRootSource.USER_ADDED to 3
        )
        // Keyed by normalized root key, so the same folder reported by two sources as different
        // URI strings becomes one entry.
        val mergedRoots = mutableMapOf<String, RomRootItem>()

        // Replaces an entry when the new source ranks equal or higher. For example, a folder found
        // by auto-detection (2) and then as legacy (1) stays auto-detected, because 1 < 2. If the
        // user also added it (3), it becomes USER_ADDED. The stored treeUri is the string of the
        // winning source. A source missing from the map ranks 0, as does a missing entry.
        fun addRoot(treeUri: String, source: RomRootSource) {
            val key = normalizedRootKey(treeUri)
            val existing = mergedRoots[key]
            val sourceRank = sourcePriority[source] ?: 0
            val existingRank = existing?.source?.let { sourcePriority[it] } ?: 0
            if (existing == null || sourceRank >= existingRank) {
                mergedRoots[key] = treeUri.toRomRootItem(source)
            }
        }

        // Call order only matters between equal ranks, where the later string replaces the earlier
        // one.
        autoRoots.forEach { addRoot(it, RomRootSource.AUTO_DETECTED) }
        legacyRoots.forEach { addRoot(it, RomRootSource.LEGACY) }
        userRoots.forEach { addRoot(it, RomRootSource.USER_ADDED) }

        // Display order: user-added roots first, then auto-detected, then legacy
        val displayPriority = mapOf(
            RomRootSource.USER_ADDED to 0,
            RomRootSource.AUTO_DETECTED to 1,
            RomRootSource.LEGACY to 2
        )

        // Sorted by source group first and then by display path ignoring case, so the order does
        // not change with the order in which the sources reported their roots.
        return mergedRoots.values
            .sortedWith(
                compareBy<RomRootItem> { displayPriority[it.source] }
                    .thenBy { it.displayPath.lowercase() }
            )
    }

    // If parsing fails, the display path falls back to the raw string and the root counts as not
    // external.
    private fun String.toRomRootItem(source: RomRootSource): RomRootItem {
        val rootUri = runCatching { Uri.parse(this) }.getOrNull()
        return RomRootItem(
            treeUri = this,
            displayPath = rootUri?.let(RomFolderDetector::getDisplayPath) ?: this,
            isExternal = rootUri?.let(RomFolderDetector::isExternalStorageUri) ?: false,
            source = source
        )
    }

    // Every root comparison in this class goes through this key, so two roots are the same when
    // their keys match, not when their raw strings match.
    internal fun normalizedRootKey(uriString: String): String {
        return RomFolderDetector.normalizedFolderKey(uriString, null)
    }

    // Counts come from the folder rows stored under the normalized root. folderCount counts every
    // row, platformCount counts distinct platform ids, and romCount sums the ROMs of distinct
    // folder paths. For example, rows (p1, /a), (p1, /b) and (p2, /a) give 3 folders, 2 platforms
    // and the ROMs under /a plus those under /b.
    suspend fun getRomRootUsage(rootUri: String): RomRootUsage = withContext(Dispatchers.IO) {
        val normalizedRoot = normalizedRootKey(rootUri)
        val platforms = platformRepository.getRomFoldersForRootKey(normalizedRoot)
        RomRootUsage(
            folderCount = platforms.size,
            platformCount = platforms.map { it.platformId }.distinct().size,
            romCount = platforms
                .map { it.folderPath }
                .distinct()
                .sumOf { romPrefix -> romRepository.countRomsByUriPrefix(romPrefix) }
        )
    }

    // Runs the add action on the IO dispatcher and hands its result back to the suspending caller.
    // The root list itself is refreshed through the root-set collector once the stored roots
    // change.
    internal suspend fun addRomRoot(rootUri: Uri): RomRootAddResult = withContext(Dispatchers.IO) {
        AddRomRootAction(rootUri, this@SettingsViewModel)()
    }

    // Runs on the IO dispatcher and returns the result to the caller. The UI list follows from the
    // root-set collector, not from this return value.
    internal suspend fun removeRomRoot(root: RomRootItem): RomRootRemoveResult = withContext(Dispatchers.IO) {
        removeRomRootOnIo(root)
    }

    private fun observeGameHiddenEvents() {
        viewModelScope.launch {
            // The collector is given this view model so it can update the state. It runs for the
            // lifetime of viewModelScope.
            appEventBus.dataEvents.collect(GameHiddenEventCollector(this@SettingsViewModel))
        }
    }

    // Each emission replaces the whole list, so ordering and visibility shown in the UI always
    // come from the repository.
    private fun observeUserCollections() {
        viewModelScope.launch {
            userCollectionRepository.getAllCollections().collect { collections ->
                _userCollections.value = collections
            }
        }
    }



    // Collection Actions
    fun createCollection(name: String, description: String? = null) {
        // Fire-and-forget. Nothing is returned to the caller, and the new collection appears only
        // when observeUserCollections receives the next emission.
        viewModelScope.launch {
            userCollectionRepository.createCollection(name, description)
        }
    }

    fun updateCollection(collection: UserCollection) {
        viewModelScope.launch {
            userCollectionRepository.updateCollection(collection)
        }
    }

    fun deleteCollection(collection: UserCollection) {
        viewModelScope.launch {
            // The deletion runs first and returns the games whose membership it changed. Events
            // are emitted only afterwards, so listeners never hear about a collection that still
            // exists. If the deletion throws, the coroutine ends and no events are sent.
            val affectedGames = userCollectionRepository.deleteCollectionAndGetAffectedGames(collection.id)
            
            // One CollectionDeleted event always goes out, followed by one GameUpdated event per
            // affected game; an empty collection produces only the first.
            appEventBus.emitData(DataEvent.CollectionDeleted(collection.id))
            
            // Emit events for games that had their collection membership changed
            affectedGames.forEach { game ->
                appEventBus.emitData(
                    DataEvent.GameUpdated(
                        romId = game.romId,
                        platformId = game.platformId,
                        updateType = GameUpdateType.COLLECTION_MEMBERSHIP_CHANGED
                    )
                )
            }
        }
    }

    fun reorderCollections(collectionIds: List<String>) {
        viewModelScope.launch {
            // The list is passed as given. Its order is the new order, and ids are not checked
            // here.
            userCollectionRepository.reorderCollections(collectionIds)
        }
    }

    // Flips the stored visibility of the collection
    fun toggleCollectionVisibility(collection: UserCollection) {
        viewModelScope.launch {
            // The new value is the inverse of the isVisible flag on the passed object; it is not
            // read again from storage.
            userCollectionRepository.updateCollectionVisibility(collection.id, !collection.isVisible)
        }
    }

    fun refreshEmulators() {
        // Detection runs inside the update transform on the calling thread, which is the main
        // thread during init. If another writer changes the state at the same moment, the
        // transform, and with it the detection, runs again.
        _settingsUiState.update { state ->
            state.copy(
                emulators = detectInstalledEmulators(packageManager, platformJsonRepository, emulatorRepository)
            )
        }
    }

    /**
     * Mirrors every app setting that the settings screen shows into its state field of the same
     * name; the accent colour is stored as an ARGB int and shown as a [Color].
     */
    private fun observeAppSettings() {
        // Inside with(appSettingsRepository) the bare names resolve to the repository's flows.
        // Each observe line launches its own collector, so a field changes only when its own flow
        // emits, and state fields must keep the names these lines copy into.
        with(appSettingsRepository) {
            observe(accentStyle) { state, value -> state.copy(accentStyle = value) }
            observe(adaptChromeToBackground) { state, value -> state.copy(adaptChromeToBackground = value) }
            observe(appAccent) { state, value -> state.copy(appAccent = value) }
            observe(appFont) { state, value -> state.copy(appFont = value) }
            observe(appTheme) { state, value -> state.copy(appTheme = value) }
            observe(autoHideActionBar) { state, value -> state.copy(autoHideActionBar = value) }
            observe(autoHidePlatformsList) { state, value -> state.copy(autoHidePlatformsList = value) }
            observe(autoHidePlatformsListTargets) { state, value -> state.copy(autoHidePlatformsListTargets = value) }
            observe(autoHideStatusBar) { state, value -> state.copy(autoHideStatusBar = value) }
            observe(autoUpdateCheckEnabled) { state, value -> state.copy(autoUpdateCheckEnabled = value) }
            observe(backgroundBlurEnabled) { state, value -> state.copy(backgroundBlurEnabled = value) }
            observe(backgroundBlurRadiusDp) { state, value -> state.copy(backgroundBlurRadiusDp = value) }
            observe(backgroundBlurTargets) { state, value -> state.copy(backgroundBlurTargets = value) }
            observe(backgroundDimmingAmount) { state, value -> state.copy(backgroundDimmingAmount = value) }
            observe(backgroundDimmingEnabled) { state, value -> state.copy(backgroundDimmingEnabled = value) }
            observe(backgroundDimmingTargets) { state, value -> state.copy(backgroundDimmingTargets = value) }
            observe(backgroundMediaPriority) { state, value -> state.copy(backgroundMediaPriority = value) }
            observe(backgroundMusicEnabled) { state, value -> state.copy(backgroundMusicEnabled = value) }
            observe(backgroundMusicLooping) { state, value -> state.copy(backgroundMusicLooping = value) }
            observe(backgroundMusicOverrideDelaySeconds) { state, value -> state.copy(backgroundMusicOverrideDelaySeconds = value) }
            observe(backgroundMusicRestartGameOnFocus) { state, value -> state.copy(backgroundMusicRestartGameOnFocus = value) }
            observe(backgroundMusicRestartPlatformOnFocus) { state, value -> state.copy(backgroundMusicRestartPlatformOnFocus = value) }
            observe(backgroundMusicUri) { state, value -> state.copy(backgroundMusicUri = value) }
            observe(backgroundMusicVolume) { state, value -> state.copy(backgroundMusicVolume = value) }
            observe(backgroundStyle) { state, value -> state.copy(backgroundStyle = value) }
            observe(carouselLayoutConfig) { state, value -> state.copy(carouselLayoutConfig = value) }
            observe(controllerPromptStyle) { state, value -> state.copy(controllerPromptStyle = value) }
            observe(customFontName) { state, value -> state.copy(customFontName = value) }
            observe(customFontUri) { state, value -> state.copy(customFontUri = value) }
            observe(customWallpaperUri) { state, value -> state.copy(customWallpaperUri = value) }
            observe(enableAllCollection) { state, value -> state.copy(enableAllCollection = value) }
            observe(enableCollectionsPlatform) { state, value -> state.copy(enableCollectionsPlatform = value) }
            observe(enableFavoritesCollection) { state, value -> state.copy(enableFavoritesCollection = value) }
            observe(enablePlatformBrowser) { state, value -> state.copy(enablePlatformBrowser = value) }
            observe(enableRecentlyPlayedCollection) { state, value -> state.copy(enableRecentlyPlayedCollection = value) }
            observe(fontSizeScale) { state, value -> state.copy(fontSizeScale = value) }
            observe(fullscreenMode) { state, value -> state.copy(fullscreenMode = value) }
            observe(gameSortOrder) { state, value -> state.copy(gameSortOrder = value) }
            observe(gameViewMode) { state, value -> state.copy(gameViewMode = value) }
            observe(globalPlatformBackgroundUri) { state, value -> state.copy(globalPlatformBackgroundUri = value) }
            observe(gridLayoutConfig) { state, value -> state.copy(gridLayoutConfig = value) }
            observe(hideMultiDiscParts) { state, value -> state.copy(hideMultiDiscParts = value) }
            observe(hotkeyConfig) { state, value -> state.copy(hotkeyConfig = value) }
            observe(launchAnimationEnabled) { state, value -> state.copy(launchAnimationEnabled = value) }
            observe(listLayoutConfig) { state, value -> state.copy(listLayoutConfig = value) }
            observe(openAppDrawerBinding) { state, value -> state.copy(openAppDrawerBinding = value) }
            observe(openSearchBinding) { state, value -> state.copy(openSearchBinding = value) }
            observe(openSettingsBinding) { state, value -> state.copy(openSettingsBinding = value) }
            observe(openVirtualScreenBinding) { state, value -> state.copy(openVirtualScreenBinding = value) }
            observe(platformBackgroundFallback) { state, value -> state.copy(platformBackgroundFallback = value) }
            observe(platformBrowserGridConfig) { state, value -> state.copy(platformBrowserGridConfig = value) }
            observe(platformBrowserViewMode) { state, value -> state.copy(platformBrowserViewMode = value) }
            observe(platformCardForeground) { state, value -> state.copy(platformCardForeground = value) }
            observe(platformCardShowBackground) { state, value -> state.copy(platformCardShowBackground = value) }
            observe(platformSlidesForeground) { state, value -> state.copy(platformSlidesForeground = value) }
            observe(reduceBlurEffects) { state, value -> state.copy(reduceBlurEffects = value) }
            observe(retroCrtBarrel) { state, value -> state.copy(retroCrtBarrel = value) }
            observe(screenOrientation) { state, value -> state.copy(screenOrientation = value) }
            observe(screenOrientationLocked) { state, value -> state.copy(screenOrientationLocked = value) }
            observe(searchShoulderChordEnabled) { state, value -> state.copy(searchShoulderChordEnabled = value) }
            observe(secondaryBackgroundMediaPriority) { state, value -> state.copy(secondaryBackgroundMediaPriority = value) }
            observe(secondaryBackgroundStyle) { state, value -> state.copy(secondaryBackgroundStyle = value) }
            observe(secondaryBackgroundUsesPrimary) { state, value -> state.copy(secondaryBackgroundUsesPrimary = value) }
            observe(secondaryCustomWallpaperUri) { state, value -> state.copy(secondaryCustomWallpaperUri = value) }
            observe(secondaryUseFanartAsBackground) { state, value -> state.copy(secondaryUseFanartAsBackground = value) }
            observe(secondaryUseScreenshotAsBackground) { state, value -> state.copy(secondaryUseScreenshotAsBackground = value) }
            observe(secondaryUseVideoAsBackground) { state, value -> state.copy(secondaryUseVideoAsBackground = value) }
            observe(settingsTabNavigationButtons) { state, value -> state.copy(settingsTabNavigationButtons = value) }
            observe(showGameCounter) { state, value -> state.copy(showGameCounter = value) }
            observe(showPlatformBackground) { state, value -> state.copy(showPlatformBackground = value) }
            observe(showPlatformGameCount) { state, value -> state.copy(showPlatformGameCount = value) }
            observe(showPlatformGamePreview) { state, value -> state.copy(showPlatformGamePreview = value) }
            observe(showPlatformLastPlayed) { state, value -> state.copy(showPlatformLastPlayed = value) }
            observe(showPlatformRandomButton) { state, value -> state.copy(showPlatformRandomButton = value) }
            observe(supportPopupFrequency) { state, value -> state.copy(supportPopupFrequency = value) }
            observe(swapFaceButtonPrompts) { state, value -> state.copy(swapFaceButtonPrompts = value) }
            observe(timeFormat) { state, value -> state.copy(timeFormat = value) }
            observe(titleOverflowMode) { state, value -> state.copy(titleOverflowMode = value) }
            observe(uiSoundVolume) { state, value -> state.copy(uiSoundVolume = value) }
            observe(useFanartAsBackground) { state, value -> state.copy(useFanartAsBackground = value) }
            observe(useGlobalBackgroundForAll) { state, value -> state.copy(useGlobalBackgroundForAll = value) }
            observe(useScreenshotAsBackground) { state, value -> state.copy(useScreenshotAsBackground = value) }
            observe(useVideoAsBackground) { state, value -> state.copy(useVideoAsBackground = value) }
            // The repository keeps the colour as an Int, and it is wrapped into a Color here.
            // setCustomAccentColor does the reverse conversion with toArgb.
            observe(customAccentColor) { state, value -> state.copy(customAccentColor = Color(value)) }
        }
    }

    /** Mirrors the wall widget settings of the secondary screen into the state. */
    private fun observeWallViewSettings() {
        // The whole wall settings object is replaced on each emission, so partial updates made by
        // the wall setters below appear only after WallViewPreferences emits the merged value.
        observe(wallViewPreferences.settings) { state, settings -> state.copy(wallViewSettings = settings) }
    }

    // The member observe(flow, update) and the extension Flow<T>.observe(update) compile to the
    // same JVM signature, because an extension receiver becomes the first parameter. The JvmName
    // gives this one a distinct name so both can exist.
    @JvmName("observeFlow")
    private fun <T> observe(flow: Flow<T>, update: (SettingsUiState, T) -> SettingsUiState) = flow.observe(update)

    // Starts one collector per call in viewModelScope. Each value is applied through update, which
    // works on the latest state, so collectors writing different fields do not undo each other.
    private fun <T> Flow<T>.observe(update: (SettingsUiState, T) -> SettingsUiState) {
        viewModelScope.launch {
            collect { value ->
                _settingsUiState.update { state -> update(state, value) }
            }
        }
    }


    // Wires the scraping settings and the external media source flows into the UI state.
    private fun observeScrapingSettings() {
        // Collected directly rather than through observe, with the same effect. The backup export
        // and list refresh read this path from the state, so they see whatever value has arrived
        // so far.
        viewModelScope.launch {
            scrapingSettingsRepository.assetsBasePath.collect { path ->
                _settingsUiState.update { it.copy(scrapingAssetsPath = path) }
            }
        }
        observe(scrapingSettingsRepository.steamGridDbApiKey) { state, value ->
            state.copy(scrapingSteamGridDbApiKey = value)
        }
        observe(scrapingSettingsRepository.screenScraperUsername) { state, value ->
            state.copy(screenScraperUsername = value)
        }
        observe(scrapingSettingsRepository.retroAchievementsUsername) { state, value ->
            state.copy(retroAchievementsUsername = value)
        }
        observe(scrapingSettingsRepository.retroAchievementsApiKey) { state, value ->
            state.copy(retroAchievementsApiKey = value)
        }
        viewModelScope.launch {
            // The active external media root is handled by a separate collector object that
            // receives this view model.
            externalMediaSourceRepository.observeActiveRoot().collect(ScrapingSourceCollector(this@SettingsViewModel))
        }
        viewModelScope.launch {
            // Overrides are keyed by platform id, and a null id becomes the empty string.
            // associateBy keeps the last item for a repeated key, so two overrides without a
            // platform id leave only the second one under the empty key.
            externalMediaSourceRepository.observePlatformOverrides().collect { overrides ->
                _settingsUiState.update { it.copy(externalMediaOverrides = overrides.associateBy { override -> override.platformId.orEmpty() }) }
            }
        }
        // These collectors cover the provider order and switches and the per-asset scrape toggles.
        // Note that serviceEnabled lands in the providerEnabled field.
        observe(scrapingSettingsRepository.providerOrder) { state, value ->
            state.copy(providerOrder = value)
        }
        observe(scrapingSettingsRepository.serviceEnabled) { state, value ->
            state.copy(providerEnabled = value)
        }
        observe(scrapingSettingsRepository.scrapeCover) { state, value ->
            state.copy(scrapeCover = value)
        }
        observe(scrapingSettingsRepository.scrapeScreenshots) { state, value ->
            state.copy(scrapeScreenshots = value)
        }
        observe(scrapingSettingsRepository.scrapeFanart) { state, value ->
            state.copy(scrapeFanart = value)
        }
        observe(scrapingSettingsRepository.scrapeLogos) { state, value ->
            state.copy(scrapeLogos = value)
        }
        observe(scrapingSettingsRepository.scrapeVideos) { state, value ->
            state.copy(scrapeVideos = value)
        }
        observe(scrapingSettingsRepository.scrapeMetadata) { state, value ->
            state.copy(scrapeMetadata = value)
        }
        observe(scrapingSettingsRepository.coverFormat) { state, value ->
            state.copy(coverFormat = value)
        }
        observe(scrapingSettingsRepository.screenScraperRegionPriority) { state, value ->
            state.copy(screenScraperRegionPriority = value)
        }
    }


    // Fire-and-forget on the IO dispatcher; any resulting changes reach the UI through the
    // collectors above.
    fun updateExternalRootPlatforms(sourceId: String) {
        viewModelScope.launch(Dispatchers.IO) {
            updateExternalRootPlatformsWork(sourceId)
        }
    }

    // Seven collectors, one per manager or preference flow. Each copies its value into a single
    // state field, so the dual-screen and mirror settings in the UI always show what the managers
    // report rather than what was last requested.
    private fun observeDualScreenState() {
        viewModelScope.launch {
            dualScreenManager.isSecondScreenConnected.collect { connected ->
                _settingsUiState.update { it.copy(isSecondScreenConnected = connected) }
            }
        }
        viewModelScope.launch {
            dualScreenManager.isDualScreenEnabled.collect { enabled ->
                _settingsUiState.update { it.copy(isDualScreenEnabled = enabled) }
            }
        }
        viewModelScope.launch {
            dualScreenManager.isSwapAvailable.collect { available ->
                _settingsUiState.update { it.copy(isSwapAvailable = available) }
            }
        }
        viewModelScope.launch {
            dualScreenManager.screenSwapAnimationStyle.collect { style ->
                _settingsUiState.update { it.copy(screenSwapAnimationStyle = style) }
            }
        }
        viewModelScope.launch {
            mainScreenMirrorPreferences.config.collect { config ->
                _settingsUiState.update { it.copy(mainScreenMirrorConfig = config) }
            }
        }
        viewModelScope.launch {
            mainScreenMirrorManager.projectionPermissionState.collect { state ->
                _settingsUiState.update { it.copy(mainScreenMirrorProjectionPermissionState = state) }
            }
        }
        viewModelScope.launch {
            mainScreenMirrorManager.isAccessibilityServiceEnabled.collect { enabled ->
                _settingsUiState.update { it.copy(isMainScreenMirrorAccessibilityServiceEnabled = enabled) }
            }
        }
    }

    // Collects the same repository flow as observeRomCounts and observeWebUpload, but separately.
    // The platform list and its counts therefore update independently, and for a moment the counts
    // may belong to the previous list.
    private fun observePlatforms() {
        viewModelScope.launch {
            platformRepository.getAllPlatformsWithDetails().collect { platforms ->
                _settingsUiState.update {
                    // Each platform emission replaces the list shown in settings.
                    it.copy(
                        platforms = platforms,
                    )
                }
            }
        }
    }

    /**
     * Observe platforms and update ROM counts whenever the platform list changes.
     */
    private fun observeRomCounts() {
        viewModelScope.launch {
            // Counts are recomputed on every platform emission. The multi-disc flag is read from
            // the state at that time; it is not observed here.
            platformRepository.getAllPlatformsWithDetails().collect { platforms ->
                refreshRomCountsInternal(platforms)
            }
        }
    }

    /**
     * Refresh ROM counts for the current platforms, then the ROM root game counts.
     */
    @Suppress("unused") // Public API
    fun refreshRomCounts() {
        // Uses the platforms already in the state, which is an empty list before the first
        // emission. The root game counts are refreshed after the platform counts, in sequence,
        // inside the same coroutine.
        viewModelScope.launch {
            val platforms = _settingsUiState.value.platforms
            refreshRomCountsInternal(platforms)
            refreshRomRootGameCounts()
        }
    }



    private suspend fun refreshRomRootGameCounts() {
        withContext(Dispatchers.IO) {
            // Reads the roots from the state, so it counts only what the last root build produced.
            val folders = _settingsUiState.value.romRootFolders
            // With no roots listed it returns early and leaves the current count map as it is.
            if (folders.isEmpty()) {
                return@withContext
            }
            val counts = buildRomRootGameCounts(folders)
            _settingsUiState.update { current ->
                current.copy(romRootGameCounts = counts)
            }
        }
    }

    // The multi-disc flag is read before the switch to IO, so a change made during the count is
    // applied only on the next refresh. All four count fields are written together in one update.
    suspend fun refreshRomCountsInternal(platforms: List<PlatformWithDetails>) {
        val hideMultiDiscParts = _settingsUiState.value.hideMultiDiscParts
        val counts = withContext(Dispatchers.IO) {
            buildRomCounts(
                platforms = platforms,
                hideMultiDiscParts = hideMultiDiscParts,
            )
        }
        _settingsUiState.update { current ->
            current.copy(
                romCounts = counts.romCounts,
                hiddenCounts = counts.hiddenCounts,
                favoritesCount = counts.favoritesCount,
                recentlyPlayedCount = counts.recentlyPlayedCount,
            )
        }
    }

    // The audio setters write to the repository only. The state fields change when
    // observeAppSettings receives the stored value.
    fun setBackgroundMusicEnabled(enabled: Boolean) {
        appSettingsRepository.setBackgroundMusicEnabled(enabled)
    }

    fun setBackgroundMusicVolume(volume: Float) {
        appSettingsRepository.setBackgroundMusicVolume(volume)
    }

    fun setBackgroundMusicLooping(looping: Boolean) {
        appSettingsRepository.setBackgroundMusicLooping(looping)
    }

    fun setBackgroundMusicRestartPlatformOnFocus(enabled: Boolean) {
        appSettingsRepository.setBackgroundMusicRestartPlatformOnFocus(enabled)
    }

    fun setBackgroundMusicRestartGameOnFocus(enabled: Boolean) {
        appSettingsRepository.setBackgroundMusicRestartGameOnFocus(enabled)
    }

    fun setBackgroundMusicOverrideDelaySeconds(delaySeconds: Float) {
        appSettingsRepository.setBackgroundMusicOverrideDelaySeconds(delaySeconds)
    }

    fun setUiSoundVolume(volume: Float) {
        appSettingsRepository.setUiSoundVolume(volume)
    }

    suspend fun saveBackgroundMusic(uri: Uri): BackgroundAudioSaveResult {
        // The picked file is stored through the audio store. On success the URI returned by the
        // store, not the input URI, is saved, and the URI is written before music is switched on.
        // A failure result is returned without changing any setting.
        val result = backgroundAudioStore.saveBackgroundAudio(uri)
        if (result is BackgroundAudioSaveResult.Success) {
            appSettingsRepository.setBackgroundMusicUri(result.uri)
            appSettingsRepository.setBackgroundMusicEnabled(true)
        }
        return result
    }

    suspend fun importBackgroundMusic(uri: Uri): BackgroundAudioSaveResult {
        // Adds the file to the library only; neither the selected track nor the music switch
        // changes.
        return backgroundAudioStore.saveBackgroundAudio(uri)
    }

    // Listing reads storage, so it runs on the IO dispatcher.
    suspend fun loadBackgroundMusicLibrary(): List<BackgroundAudioFile> {
        return withContext(Dispatchers.IO) {
            backgroundAudioStore.listBackgroundAudioFiles()
        }
    }

    // Selecting any track also switches background music on.
    fun selectBackgroundMusic(uri: String) {
        appSettingsRepository.setBackgroundMusicUri(uri)
        appSettingsRepository.setBackgroundMusicEnabled(true)
    }

    suspend fun savePlatformBackgroundMusic(platformId: String, uri: Uri): BackgroundAudioSaveResult {
        // Same storage step as saveBackgroundMusic, but the stored URI goes to the platform's
        // record. The global music switch is also turned on, and on failure nothing is changed.
        val result = backgroundAudioStore.saveBackgroundAudio(uri)
        if (result !is BackgroundAudioSaveResult.Success) {
            return result
        }
        platformRepository.updatePlatformBackgroundMusic(platformId, result.uri)
        appSettingsRepository.setBackgroundMusicEnabled(true)
        return result
    }

    // A null uri is passed to the platform record as it is; the global switch is turned on either
    // way.
    suspend fun selectPlatformBackgroundMusic(platformId: String, uri: String?) {
        withContext(Dispatchers.IO) {
            platformRepository.updatePlatformBackgroundMusic(platformId, uri)
        }
        appSettingsRepository.setBackgroundMusicEnabled(true)
    }



    /**
     * Clear the background music of a platform.
     */
    suspend fun clearPlatformBackgroundMusic(platformId: String): Result<Unit> {
        return withContext(Dispatchers.IO) {
            // Any exception from the update comes back as a failed Result instead of being thrown
            // to the caller.
            try {
                // Clear music URI
                platformRepository.updatePlatformBackgroundMusic(platformId, null)
                Result.success(Unit)
            } catch (e: Throwable) {
                Result.failure(e)
            }
        }
    }

    // Clears only the global URI. The music switch keeps its value, and the result is always
    // success.
    suspend fun clearBackgroundMusic(): Result<Unit> {
        // For global background music, just clear the URI
        appSettingsRepository.setBackgroundMusicUri(null)
        return Result.success(Unit)
    }

    // ======== Common Helpers ========

    fun updateSettingsState(update: (SettingsUiState) -> SettingsUiState) {
        // Public entry for arbitrary state changes; the platform and tab navigation methods below
        // go through it. The transform may run more than once, as with any update call.
        _settingsUiState.update(update)
    }

    fun setGameViewMode(mode: GameViewMode) {
        // Write through immediately
        appSettingsRepository.setGameViewMode(mode)
    }

    fun setGameSortOrder(order: GameSortOrder) {
        // Write through immediately
        appSettingsRepository.setGameSortOrder(order)
    }

    /**
     * Atomically update the view mode for a platform scope and clear the preview selection.
     * If [platformId] is set: updates the in-memory override for that platform immediately
     * and persists it asynchronously.
     * If [platformId] is null: updates [SettingsUiState.gameViewMode] and persists it.
     */
    fun scopedViewModeChanged(platformId: String?, mode: GameViewMode) {
        // Both branches clear previewGameViewMode in the same update that sets the mode, so the
        // preview never outlives the choice it previewed.
        if (platformId != null) {
            // Per-platform scope: update the platformViewOverrides map.
            // Update state synchronously so observers see the change immediately.
            _settingsUiState.update { state ->
                val config = state.platformViewOverrides[platformId]
                    ?: PlatformViewConfig(platformId)
                // The mode is kept as its enum name, so renaming a GameViewMode constant changes
                // the stored string.
                val updated = config.copy(viewMode = mode.name)
                state.copy(
                    previewGameViewMode = null,
                    platformViewOverrides = state.platformViewOverrides + (platformId to updated),
                )
            }
            // Persist asynchronously.
            viewModelScope.launch(Dispatchers.IO) {
                // Written to the repository after the in-memory change, on the IO dispatcher. The
                // state is not rolled back if this write fails.
                platformViewConfigRepository.setViewMode(platformId, mode.name)
            }
        } else {
            // All-games scope: update SettingsUiState.gameViewMode.
            _settingsUiState.update { state ->
                state.copy(gameViewMode = mode, previewGameViewMode = null)
            }
            // The state already holds the mode, and the repository collector writes the same value
            // again when the store emits.
            appSettingsRepository.setGameViewMode(mode)
        }
    }

    /**
     * Store preview selection locally WITHOUT persisting to repository.
     * This provides live preview in the settings dialog.
     */
    fun setPreviewGameViewMode(mode: GameViewMode?) {
        _settingsUiState.update { currentState -> currentState.copy(previewGameViewMode = mode) }
    }

    // Settings Helpers
    fun setCarouselVerticalAlignment(alignment: CarouselVerticalAlignment) { appSettingsRepository.setCarouselVerticalAlignment(alignment) }
    fun setCarouselHorizontalAlignment(alignment: CarouselHorizontalAlignment) { appSettingsRepository.setCarouselHorizontalAlignment(alignment) }
    fun setReverseOrderWhenRightAligned(enabled: Boolean) { appSettingsRepository.setReverseOrderWhenRightAligned(enabled) }
    // Unlike its neighbours, this one updates a platform record rather than a setting, inside a
    // coroutine, and returns before the rename is stored.
    fun updateAllCollectionName(name: String) { viewModelScope.launch { platformRepository.updateAllCollection(name) } }

    // Carousel Settings Helpers
    fun setCarouselTitlePosition(position: CarouselTitlePosition) { appSettingsRepository.setCarouselTitlePosition(position) }
    fun setCarouselNameDisplay(display: CarouselNameDisplay) { appSettingsRepository.setCarouselNameDisplay(display) }
    fun setCarouselTitleStyle(style: CarouselTitleStyle) { appSettingsRepository.setCarouselTitleStyle(style) }
    fun setCarouselHeightRatio(ratio: Float) { appSettingsRepository.setCarouselHeightRatio(ratio) }
    fun setCarouselTitleAnchor(anchor: CarouselTitleAnchor) { appSettingsRepository.setCarouselTitleAnchor(anchor) }
    fun setCarouselFocusScale(scale: Float) { appSettingsRepository.setCarouselFocusScale(scale) }
    fun setCarouselAnimateActiveCard(animate: Boolean) { appSettingsRepository.setCarouselAnimateActiveCard(animate) }
    fun setCarouselMetadataFields(fields: Set<GameMetadataField>) { appSettingsRepository.setCarouselMetadataFields(fields) }
    fun setCarouselShowCardOutline(show: Boolean) { appSettingsRepository.setCarouselShowCardOutline(show) }
    fun setCarouselBalancedLogo(enabled: Boolean) { appSettingsRepository.setCarouselBalancedLogo(enabled) }
    fun setCarouselMetadataFirst(enabled: Boolean) { appSettingsRepository.setCarouselMetadataFirst(enabled) }
    fun setCarouselShowAchievements(enabled: Boolean) { appSettingsRepository.setCarouselShowAchievements(enabled) }
    fun setCarouselTitleReadabilityShadingEnabled(enabled: Boolean) {
        appSettingsRepository.setCarouselTitleReadabilityShadingEnabled(enabled)
    }
    fun setCarouselTitleReadabilityShadingStrength(strength: SlideScrimStrength) {
        appSettingsRepository.setCarouselTitleReadabilityShadingStrength(strength)
    }

    // Grid Settings Helpers
    fun setGridCardSize(sizeDp: Float) { appSettingsRepository.setGridCardSize(sizeDp) }
    fun setGridAnimateActiveCard(animate: Boolean) { appSettingsRepository.setGridAnimateActiveCard(animate) }
    fun setGridShowCardOutline(show: Boolean) { appSettingsRepository.setGridShowCardOutline(show) }
    fun setGridDetailPaneMode(mode: GridDetailPaneMode) { appSettingsRepository.setGridDetailPaneMode(mode) }
    fun setGridTitleDisplay(mode: GridTitleDisplay) { appSettingsRepository.setGridTitleDisplay(mode) }

    // List Settings Helpers
    fun setListAnimateActiveCard(animate: Boolean) { appSettingsRepository.setListAnimateActiveCard(animate) }
    fun setGridMetadataFields(fields: Set<GameMetadataField>) { appSettingsRepository.setGridMetadataFields(fields) }
    fun setListMetadataFields(fields: Set<GameMetadataField>) { appSettingsRepository.setListMetadataFields(fields) }
    fun setListShowCardOutline(show: Boolean) { appSettingsRepository.setListShowCardOutline(show) }
    fun setListTitleReadabilityShadingStrength(strength: SlideScrimStrength) {
        appSettingsRepository.setListTitleReadabilityShadingStrength(strength)
    }
    fun setListTitleReadabilityShadingEnabled(enabled: Boolean) {
        appSettingsRepository.setListTitleReadabilityShadingEnabled(enabled)
    }
    fun setListCoverSide(side: ListCoverSide) { appSettingsRepository.setListCoverSide(side) }
    fun setListNameDisplay(display: ListNameDisplay) { appSettingsRepository.setListNameDisplay(display) }

    fun setEnablePlatformBrowser(enabled: Boolean) { appSettingsRepository.setEnablePlatformBrowser(enabled) }


    // The flag is written first. Enabling then makes sure the matching system collection exists,
    // in a coroutine that may finish after this call returns. Disabling only writes the flag and
    // removes nothing.
    fun setEnableAllCollection(enabled: Boolean) {
        appSettingsRepository.setEnableAllCollection(enabled)
        if (enabled) viewModelScope.launch { platformRepository.getOrCreateAllCollection() }
    }
    fun setEnableFavoritesCollection(enabled: Boolean) {
        appSettingsRepository.setEnableFavoritesCollection(enabled)
        if (enabled) viewModelScope.launch { platformRepository.getOrCreateFavoritesCollection() }
    }
    fun setEnableRecentlyPlayedCollection(enabled: Boolean) {
        appSettingsRepository.setEnableRecentlyPlayedCollection(enabled)
        if (enabled) viewModelScope.launch { platformRepository.getOrCreateRecentlyPlayedCollection() }
    }
    fun setEnableCollectionsPlatform(enabled: Boolean) {
        appSettingsRepository.setEnableCollectionsPlatform(enabled)
        if (enabled) viewModelScope.launch { platformRepository.getOrCreateCollectionsPlatform() }
    }

    // Appearance write-backs; each forwards to AppSettingsRepository.set*.
    fun setAdaptChromeToBackground(enabled: Boolean) = appSettingsRepository.setAdaptChromeToBackground(enabled)
    // Expression bodies return whatever the repository setter returns; the state follows through
    // observeAppSettings.
    fun setAppTheme(theme: AppTheme) = appSettingsRepository.setAppTheme(theme)
    fun setAppAccent(accent: AppAccent) = appSettingsRepository.setAppAccent(accent)
    fun setAccentStyle(style: AccentStyle) = appSettingsRepository.setAccentStyle(style)
    fun setRetroCrtBarrel(intensity: Float) = appSettingsRepository.setRetroCrtBarrel(intensity)
    fun setAppFont(font: AppFont) = appSettingsRepository.setAppFont(font)
    fun setFontSizeScale(scale: Float) = appSettingsRepository.setFontSizeScale(scale)
    // Custom UI font, handled off the main thread.
    fun setCustomFont(uri: Uri, fontName: String) {
        // The font work runs on the IO dispatcher and the call returns at once; the custom font
        // fields update through their collectors once the repository is written.
        viewModelScope.launch(Dispatchers.IO) { setCustomFontWork(uri, fontName) }
    }
    fun clearCustomFont() = appSettingsRepository.clearCustomFont()
    fun setScreenOrientation(orientation: ScreenOrientation) = appSettingsRepository.setScreenOrientation(orientation)
    fun setScreenOrientationLocked(locked: Boolean) = appSettingsRepository.setScreenOrientationLocked(locked)
    fun setTimeFormat(format: TimeFormat) = appSettingsRepository.setTimeFormat(format)
    // Persist the user-picked app accent colour (ARGB).
    fun setCustomAccentColor(color: Color) = appSettingsRepository.setCustomAccentColor(color.toArgb())

    fun setBackgroundStyle(style: BackgroundStyle) = appSettingsRepository.setBackgroundStyle(style)
    // Platform-hero fallback style (when a platform has no background art).
    fun setPlatformBackgroundFallback(fallback: PlatformBackgroundFallback) =
        appSettingsRepository.setPlatformBackgroundFallback(fallback)
    // When ON the dual-screen secondary follows the primary background.
    fun setSecondaryBackgroundUsesPrimary(enabled: Boolean) {
        // Enabling writes the flag directly. Disabling goes through the use case in a coroutine,
        // so the stored flag, and any other change the use case makes, lands after this call
        // returns.
        if (enabled) appSettingsRepository.setSecondaryBackgroundUsesPrimary(true)
        else viewModelScope.launch { disableSecondaryBackgroundMirroringUseCase() }
    }
    // Secondary-screen background (independent of the primary).
    fun setSecondaryBackgroundStyle(style: BackgroundStyle) = appSettingsRepository.setSecondaryBackgroundStyle(style)
    fun setBackgroundBlurEnabled(enabled: Boolean) = appSettingsRepository.setBackgroundBlurEnabled(enabled)
    // Background blur radius in dp.
    fun setBackgroundBlurRadiusDp(radiusDp: Float) = appSettingsRepository.setBackgroundBlurRadiusDp(radiusDp)
    // Which screens the background blur applies to.
    fun setBackgroundBlurTargets(targets: Set<String>) = appSettingsRepository.setBackgroundBlurTargets(targets)
    // Background dimming: toggle, strength and the screens it applies to.
    fun setBackgroundDimmingEnabled(enabled: Boolean) = appSettingsRepository.setBackgroundDimmingEnabled(enabled)
    fun setBackgroundDimmingAmount(amount: Float) = appSettingsRepository.setBackgroundDimmingAmount(amount)
    fun setBackgroundDimmingTargets(targets: Set<String>) = appSettingsRepository.setBackgroundDimmingTargets(targets)
    fun setAutoHideActionBar(enabled: Boolean) = appSettingsRepository.setAutoHideActionBar(enabled)
    fun setShowGameCounter(show: Boolean) = appSettingsRepository.setShowGameCounter(show)
    // Launch animation on/off.
    fun setLaunchAnimationEnabled(enabled: Boolean) = appSettingsRepository.setLaunchAnimationEnabled(enabled)
    // Title overflow mode.
    fun setTitleOverflowMode(mode: TitleOverflowMode) = appSettingsRepository.setTitleOverflowMode(mode)
    // Reduce blur/glow effects.
    fun setReduceBlurEffects(enabled: Boolean) = appSettingsRepository.setReduceBlurEffects(enabled)
    // Auto-hide platform list and its target set.
    fun setAutoHidePlatformsList(enabled: Boolean) = appSettingsRepository.setAutoHidePlatformsList(enabled)
    fun setAutoHidePlatformsListTargets(targets: Set<String>) = appSettingsRepository.setAutoHidePlatformsListTargets(targets)
    // Auto-hide status bar.
    fun setAutoHideStatusBar(enabled: Boolean) = appSettingsRepository.setAutoHideStatusBar(enabled)
    fun setFullscreenMode(enabled: Boolean) = appSettingsRepository.setFullscreenMode(enabled)
    fun setUseScreenshotAsBackground(enabled: Boolean) = appSettingsRepository.setUseScreenshotAsBackground(enabled)
    // Background-media toggles and media priority order.
    fun setUseVideoAsBackground(enabled: Boolean) = appSettingsRepository.setUseVideoAsBackground(enabled)
    fun setUseFanartAsBackground(enabled: Boolean) = appSettingsRepository.setUseFanartAsBackground(enabled)
    fun setBackgroundMediaPriority(priority: List<String>) = appSettingsRepository.setBackgroundMediaPriority(priority)

    fun setSecondaryUseScreenshotAsBackground(enabled: Boolean) = appSettingsRepository.setSecondaryUseScreenshotAsBackground(enabled)
    fun setSecondaryUseFanartAsBackground(enabled: Boolean) = appSettingsRepository.setSecondaryUseFanartAsBackground(enabled)
    fun setSecondaryUseVideoAsBackground(enabled: Boolean) = appSettingsRepository.setSecondaryUseVideoAsBackground(enabled)
    fun setSecondaryBackgroundMediaPriority(priority: List<String>) = appSettingsRepository.setSecondaryBackgroundMediaPriority(priority)

    /** Master "hide multi-disc extras" preference (multi-disc grouping). */
    fun setHideMultiDiscParts(enabled: Boolean) = appSettingsRepository.setHideMultiDiscParts(enabled)

    // The scraping setters write to the scraping repository; the state follows through
    // observeScrapingSettings.
    fun moveProviderUp(providerId: String) { scrapingSettingsRepository.moveProviderUp(providerId) }
    fun moveProviderDown(providerId: String) { scrapingSettingsRepository.moveProviderDown(providerId) }
    fun setProviderEnabled(providerId: String, enabled: Boolean) { scrapingSettingsRepository.setServiceEnabled(providerId, enabled) }
    fun setScrapeCoverEnabled(enabled: Boolean) { scrapingSettingsRepository.setScrapeCoverEnabled(enabled) }
    fun setScrapeScreenshotsEnabled(enabled: Boolean) { scrapingSettingsRepository.setScrapeScreenshotsEnabled(enabled) }
    fun setScrapeFanartEnabled(enabled: Boolean) { scrapingSettingsRepository.setScrapeFanartEnabled(enabled) }
    fun setScrapeLogosEnabled(enabled: Boolean) { scrapingSettingsRepository.setScrapeLogosEnabled(enabled) }
    fun setScrapeVideosEnabled(enabled: Boolean) { scrapingSettingsRepository.setScrapeVideosEnabled(enabled) }
    fun setScrapeMetadataEnabled(enabled: Boolean) { scrapingSettingsRepository.setScrapeMetadataEnabled(enabled) }
    fun setCoverFormatPreference(preference: CoverFormatPreference) { scrapingSettingsRepository.setCoverFormatPreference(preference) }
    // ScreenScraper region priority.
    fun setScreenScraperRegionPriority(regions: List<String>) { scrapingSettingsRepository.setScreenScraperRegionPriority(regions) }

    // The dual-screen setters go to the manager; the UI sees the results through the collectors in
    // observeDualScreenState.
    fun setSecondScreenConnected(connected: Boolean) { dualScreenManager.setSecondScreenConnected(connected) }
    fun setDualScreenEnabled(enabled: Boolean) { dualScreenManager.setDualScreenEnabled(enabled) }
    // Animation style used when swapping the two screens.
    fun setScreenSwapAnimationStyle(style: ScreenSwapStyle) { dualScreenManager.setScreenSwapAnimationStyle(style) }
    fun toggleSwapScreens() { dualScreenManager.toggleSwapScreens() }

    fun toggleVirtualWidget(widget: SecondaryWidget, enabled: Boolean) {
        // Read-modify-write on the current config. A widget is added at the end of the list and
        // only if absent, while disabling removes every equal entry. For example, with [A, B],
        // enabling A keeps [A, B], enabling C gives [A, B, C] and disabling A gives [B]. The
        // config is saved in every case.
        val currentConfig = secondaryScreenPreferences.virtualScreenConfig.value
        val newWidgets = if (enabled) {
            if (!currentConfig.widgets.contains(widget)) currentConfig.widgets + widget else currentConfig.widgets
        } else {
            currentConfig.widgets.filter { it != widget }
        }
        secondaryScreenPreferences.saveConfig(SecondaryScreenMode.VIRTUAL, currentConfig.copy(widgets = newWidgets))
    }

    fun togglePhysicalWidget(widget: SecondaryWidget, enabled: Boolean) {
        // Same rules as toggleVirtualWidget, applied to the physical screen config.
        val config = secondaryScreenPreferences.physicalScreenConfig.value
        val updatedWidgets = if (enabled) {
            if (widget in config.widgets) config.widgets else config.widgets + widget
        } else {
            config.widgets.filter { it != widget }
        }
        secondaryScreenPreferences.saveConfig(
            SecondaryScreenMode.PHYSICAL,
            config.copy(widgets = updatedWidgets)
        )
    }
    fun setVirtualWidgetOrder(widgets: List<SecondaryWidget>) {
        // The given list replaces the widgets as it is, with no deduplication; the other config
        // fields are kept from the current value.
        val config = secondaryScreenPreferences.virtualScreenConfig.value
        secondaryScreenPreferences.saveConfig(
            SecondaryScreenMode.VIRTUAL,
            config.copy(widgets = widgets)
        )
    }
    fun setPhysicalWidgetOrder(widgets: List<SecondaryWidget>) {
        val config = secondaryScreenPreferences.physicalScreenConfig.value
        secondaryScreenPreferences.saveConfig(
            SecondaryScreenMode.PHYSICAL,
            config.copy(widgets = widgets)
        )
    }
    // The mirror setters write to the mirror preferences; mainScreenMirrorConfig follows through
    // its collector in observeDualScreenState.
    fun setMainScreenMirrorAnchorPreset(preset: MirrorAnchorPreset) {
        mainScreenMirrorPreferences.updateAnchorPreset(preset)
    }
    fun setMainScreenMirrorZoomLevel(level: Float) {
        mainScreenMirrorPreferences.updateZoomLevel(level)
    }
    fun setMainScreenMirrorTouchForwarding(enabled: Boolean) {
        mainScreenMirrorPreferences.setTouchForwardingEnabled(enabled)
    }
    fun requestMainScreenMirrorProjectionPermission() {
        mainScreenMirrorManager.requestProjectionSessionIfNeeded(true)
    }
    fun resetMainScreenMirrorConfig() {
        mainScreenMirrorPreferences.resetToDefaults()
    }
    fun openAccessibilitySettings() {
        openHotkeyAccessibilitySettings(appContext)
    }
    fun toggleAppPin(packageName: String) {
        appSettingsRepository.toggleAppPin(packageName)
    }
    fun toggleShortcutPin(shortcut: LauncherShortcutItem) {
        // Shortcuts are pinned by their pinKey, while apps are pinned by package name, and both
        // toggles go to the same repository.
        appSettingsRepository.togglePinKey(shortcut.pinKey)
    }
    // Stores the page index for the physical screen mode only.
    fun updatePhysicalPageIndex(index: Int) {
        secondaryScreenPreferences.updatePageIndex(
            SecondaryScreenMode.PHYSICAL,
            index
        )
    }
    fun updateExternalWidgetSlot(
        slotId: ExternalWidgetSlotId,
        assignment: WidgetBoardSlotAssignment?
    ) {
        secondaryScreenPreferences.updateExternalWidgetSlot(slotId, assignment)
    }
    fun reorderExternalWidgetSlots(orderedAssignments: List<WidgetBoardSlotAssignment>) {
        secondaryScreenPreferences.reorderExternalWidgetSlots(orderedAssignments)
    }
    // The hotkey setters write single fields. The combined hotkeyConfig in the state is rebuilt
    // only when the repository emits it.
    fun setHotkeyEnabled(enabled: Boolean) {
        appSettingsRepository.setHotkeyEnabled(enabled)
    }
    fun setVolumeHotkeyModifier(modifier: ModifierKey) {
        appSettingsRepository.setVolumeHotkeyModifier(modifier)
    }
    fun setVolumeHotkeyEnabled(enabled: Boolean) {
        appSettingsRepository.setVolumeHotkeyEnabled(enabled)
    }
    fun setBrightnessHotkeyEnabled(enabled: Boolean) {
        appSettingsRepository.setBrightnessHotkeyEnabled(enabled)
    }
    fun setBrightnessHotkeyModifier(modifier: ModifierKey) {
        appSettingsRepository.setBrightnessHotkeyModifier(modifier)
    }
    fun setVolumePair(pair: HotkeyButtonPair) {
        appSettingsRepository.setVolumePair(pair)
    }
    fun setBrightnessPair(pair: HotkeyButtonPair) {
        appSettingsRepository.setBrightnessPair(pair)
    }
    fun setQuickMenuHotkeyEnabled(enabled: Boolean) {
        appSettingsRepository.setQuickMenuHotkeyEnabled(enabled)
    }
    fun setQuickMenuHotkeyModifier(modifier: ModifierKey) {
        appSettingsRepository.setQuickMenuHotkeyModifier(modifier)
    }
    fun setQuickMenuKey(key: ActionKey) {
        appSettingsRepository.setQuickMenuKey(key)
    }
    fun setBrightnessAffectsSecondaryDisplay(enabled: Boolean) {
        appSettingsRepository.setBrightnessAffectsSecondaryDisplay(enabled)
    }
    // Clears the notices in the repository; the message disappears from the UI only through the
    // repository's own flows.
    fun clearHotkeyNormalizationMessage() {
        appSettingsRepository.clearHotkeyNormalizationNotices()
    }
    fun setSettingsTabNavigationButtons(buttons: SettingsTabNavigationButtons) {
        appSettingsRepository.setSettingsTabNavigationButtons(buttons)
    }
    fun setControllerPromptStyle(style: ControllerPromptStyle) {
        appSettingsRepository.setControllerPromptStyle(style)
    }
    fun setSwapFaceButtonPrompts(enabled: Boolean) {
        appSettingsRepository.setSwapFaceButtonPrompts(enabled)
    }
    fun setSupportPopupFrequency(frequency: SupportPopupFrequency) {
        appSettingsRepository.setSupportPopupFrequency(frequency)
    }
    fun shouldShowSupportPopup(trigger: SupportPopupTrigger): Boolean {
        // A pure decision. The gate gets the chosen frequency, the last showing time, the current
        // time in milliseconds, the trigger and the device's time zone. Nothing is recorded here;
        // markSupportPopupShown does that.
        return SupportPopupGate.shouldShowPopup(
            appSettingsRepository.supportPopupFrequency.value,
            appSettingsRepository.supportPopupLastShownAt.value,
            System.currentTimeMillis(),
            trigger,
            ZoneId.systemDefault()
        )
    }
    fun markSupportPopupShown() {
        // Stores the current wall-clock time as the last showing; requestSupportPopup calls this
        // before it shows the popup.
        appSettingsRepository.setSupportPopupLastShownAt(System.currentTimeMillis())
    }

    /** First ScreenScraper region in the user's priority list; scrapes are made for it. */
    val currentRegion: String
        get() = scrapingSettingsRepository.screenScraperRegionPriority.value.firstOrNull()
            ?: ScreenScraperRegions.DEFAULT_PRIORITY.first()

    // Local to this view model and not persisted, so a new view model starts with the popup
    // hidden.
    private val _showSupportPopup = MutableStateFlow(false)
    /** True while the support popup is due on the home screen; [dismissSupportPopup] hides it. */
    val showSupportPopup: StateFlow<Boolean> = _showSupportPopup.asStateFlow()
    // Only hides the popup. The showing was already recorded when it appeared, so dismissing does
    // not reset the schedule.
    fun dismissSupportPopup() { _showSupportPopup.value = false }

    // The app-start prompt is considered once per view model; the last launched game tells a
    // return from a game apart from a launch.
    private var appStartPromptHandled = false
    // The game seen on the previous handleLaunchedGame call, used to detect the change from a game
    // back to none.
    private var lastLaunchedGame: DualScreenManager.GameInfo? = null

    /** Shows the support popup for [trigger] when its schedule says so, and records the showing. */
    private fun requestSupportPopup(trigger: SupportPopupTrigger) {
        // Does nothing while the popup is already showing, so a second trigger neither records a
        // new showing nor resets the first.
        if (_showSupportPopup.value || !shouldShowSupportPopup(trigger)) return
        markSupportPopupShown()
        _showSupportPopup.value = true
    }

    /**
     * The app-start prompt waits until onboarding is over and the first platform is on screen. A
     * start that came with a game launch on the second screen ([dualLaunchSeen]) skips it.
     */
    suspend fun handleOnboarding(setupState: SetupState, dualLaunchSeen: Boolean, firstPlatformSettled: Boolean) {
        // The flag is set only after both checks pass. Calls made before the first platform
        // settles or before onboarding is resolved do not use up the one chance.
        if (appStartPromptHandled || !firstPlatformSettled) return
        if (!canShowOptionalPrompts(setupState.isOnboardingResolved, setupState.onboardingPhase)) return
        appStartPromptHandled = true
        // Once the flag is set, a start that came with a second-screen launch skips the prompt for
        // the rest of this view model's life.
        if (!dualLaunchSeen) requestSupportPopup(SupportPopupTrigger.AppStart)
    }

    /**
     * Called for every change of the game launched through the dual screen. When it goes back to
     * none, the user has returned from the game: the return prompt is considered once the home has
     * settled again.
     */
    suspend fun handleLaunchedGame(game: DualScreenManager.GameInfo?, firstCoverSettled: Boolean, firstPlatformSettled: Boolean) {
        // lastLaunchedGame is updated on every call, even before the home has settled. For
        // example, calls with G and then null give true on the second call. If neither settle flag
        // is true then, the return is dropped, because the next null call sees no previous game.
        val returnedFromGame = game == null && lastLaunchedGame != null
        lastLaunchedGame = game
        if (returnedFromGame && (firstCoverSettled || firstPlatformSettled)) {
            requestSupportPopup(SupportPopupTrigger.ReturnFromGame)
        }
    }

    /**
     * Once home shows its first platform, the displays are checked again so a second screen that
     * is connected (with dual screen on) but not yet running gets its launch request now.
     */
    suspend fun handleDualLaunch(context: Context, firstPlatformSettled: Boolean) {
        // Waits for the first platform. After that it registers the display listener only when
        // dual screen is on and the second screen has not been launched yet.
        if (!firstPlatformSettled) return
        if (dualScreenManager.isDualScreenEnabled.value && !dualScreenManager.isSecondScreenLaunched()) {
            dualScreenManager.registerDisplayListener(context)
        }
    }

    /**
     * Follows the screen swaps for as long as the caller runs: after each swap the primary display
     * size used by the main-screen mirror is read again, since the window on it changed.
     */
    suspend fun handleDualSwap(context: Context) {
        // drop(1) ignores the first value collected, so the refresh runs only from the second
        // value onward. collect does not return on its own, so the caller must run this in a scope
        // it cancels.
        dualScreenManager.activeScreenMode.drop(1).collect {
            mainScreenMirrorManager.refreshPrimaryDisplayDimensions()
        }
    }
    fun refreshConsentInfo(activity: Activity) {
        // Only the consent refresh is launched in viewModelScope; the ad and privacy calls below
        // run directly on the caller's thread.
        viewModelScope.launch {
            consentManager.refreshConsentInfo(activity)
        }
    }
    fun showAdConsentOptions(activity: Activity) {
        consentManager.showPrivacyOptions(activity)
    }
    fun watchSupportAd(activity: Activity) {
        adManager.watchRewardedAd(activity)
    }
    fun preloadSupportAd(activity: Activity) {
        adManager.preloadRewardedAd(activity)
    }
    fun setOpenSettingsBinding(binding: LauncherButtonBinding) {
        appSettingsRepository.setOpenSettingsBinding(binding)
    }
    // These bindings accept null, unlike the settings binding, which always needs a value.
    fun setOpenAppDrawerBinding(binding: LauncherButtonBinding?) {
        appSettingsRepository.setOpenAppDrawerBinding(binding)
    }
    fun setOpenVirtualScreenBinding(binding: LauncherButtonBinding?) {
        appSettingsRepository.setOpenVirtualScreenBinding(binding)
    }
    fun setOpenSearchBinding(binding: LauncherButtonBinding?) {
        appSettingsRepository.setOpenSearchBinding(binding)
    }
    fun setSearchShoulderChordEnabled(enabled: Boolean) {
        appSettingsRepository.setSearchShoulderChordEnabled(enabled)
    }
    fun checkForUpdates() {
        viewModelScope.launch {
            // isChecking is set and the old error is cleared before the network call, so the UI
            // can show progress at once.
            _settingsUiState.update { currentState ->
                currentState.copy(
                    updateState = currentState.updateState.copy(
                        isChecking = true,
                        error = null
                    )
                )
            }
            // The local version is read from the state after the update above, so it comes from
            // updateState.currentVersion.
            val localVersion = _settingsUiState.value.updateState.currentVersion
            val result = updateRepository.fetchLatestRelease()
            result.onSuccess { release ->
                val normalizedTag = release.tagName.trim()
                // Takes the first asset whose name ends in .apk regardless of case. Assets without
                // a name are skipped, and with no match downloadUrl stays null while
                // updateAvailable can still be true.
                val apkAsset = release.assets.firstOrNull { asset ->
                    asset.name?.endsWith(".apk", ignoreCase = true) == true
                }
                val downloadUrl = apkAsset?.browserDownloadUrl
                val hasUpdate = isRemoteNewer(normalizedTag, localVersion)
                // A success clears any error and replaces the version, notes, URL and availability
                // together.
                _settingsUiState.update { currentState ->
                    currentState.copy(
                        updateState = currentState.updateState.copy(
                            isChecking = false,
                            latestVersion = normalizedTag,
                            releaseNotes = release.body,
                            downloadUrl = downloadUrl,
                            updateAvailable = hasUpdate,
                            error = null
                        )
                    )
                }
            }.onFailure { throwable ->
                _settingsUiState.update { currentState ->
                    currentState.copy(
                        updateState = currentState.updateState.copy(
                            isChecking = false,
                            error = throwable.message ?: "Update check failed"
                        )
                    )
                }
            }
        }
    }

    // Compares as semantic versions when both strings parse. If either parse throws, it falls back
    // to plain String comparison, which goes character by character.
    private fun isRemoteNewer(remote: String, local: String): Boolean {
        return try {
            val remoteVersion = SemanticVersion.parse(remote)
            val localVersion = SemanticVersion.parse(local)
            remoteVersion > localVersion
        } catch (_: Exception) {
            remote > local
        }
    }
    fun setGlobalPlatformBackgroundUri(uri: String?) {
        appSettingsRepository.setGlobalPlatformBackgroundUri(uri)
    }
    fun setUseGlobalBackgroundForAll(enabled: Boolean) {
        appSettingsRepository.setUseGlobalBackgroundForAll(enabled)
    }


    fun setCustomWallpaperUri(uri: String?) {
        appSettingsRepository.setCustomWallpaperUri(uri)
    }

    fun setPlatformSlidesForeground(foreground: PlatformCardForeground) {
        appSettingsRepository.setPlatformSlidesForeground(foreground)
    }

    fun setShowPlatformGameCount(show: Boolean) {
        appSettingsRepository.setShowPlatformGameCount(show)
    }

    fun setShowPlatformRandomButton(show: Boolean) {
        appSettingsRepository.setShowPlatformRandomButton(show)
    }

    // Game preview and last played exclude each other. Turning one on turns the other off, while
    // turning one off leaves the other alone. For example, turning preview on while last played is
    // on leaves only preview on.
    fun setShowPlatformGamePreview(show: Boolean) {
        appSettingsRepository.setShowPlatformGamePreview(show)
        if (show) appSettingsRepository.setShowPlatformLastPlayed(false)
    }

    fun setShowPlatformLastPlayed(show: Boolean) {
        appSettingsRepository.setShowPlatformLastPlayed(show)
        if (show) appSettingsRepository.setShowPlatformGamePreview(false)
    }

    fun setShowPlatformBackground(show: Boolean) {
        appSettingsRepository.setShowPlatformBackground(show)
    }

    fun setWallPlatformShowBackground(show: Boolean) {
        // The wall setters change one field through a transform on the stored settings. The state
        // receives the whole object through observeWallViewSettings.
        wallViewPreferences.updatePlatformSettings { it.copy(showBackground = show) }
    }

    fun setWallPlatformForeground(foreground: WallPlatformForeground) {
        wallViewPreferences.updatePlatformSettings { it.copy(foreground = foreground) }
    }

    fun setWallPlatformPreviewMode(mode: WallPlatformPreviewMode) {
        wallViewPreferences.updatePlatformSettings { it.copy(previewMode = mode) }
    }

    fun setWallGameForeground(foreground: WallGameForeground) {
        wallViewPreferences.updateGameSettings { it.copy(foreground = foreground) }
    }

    fun setWallGameShowAchievements(show: Boolean) {
        // Only the two achievement settings also emit an event after the write, so
        // RetroAchievements wall previews can react; the other wall setters emit nothing.
        wallViewPreferences.updateGameSettings { it.copy(showAchievements = show) }
        appEventBus.tryEmitData(DataEvent.RaWallPreviewSettingsChanged)
    }

    fun setWallGameAchievementsMode(mode: WallGameAchievementsMode) {
        wallViewPreferences.updateGameSettings { it.copy(achievementsMode = mode) }
        appEventBus.tryEmitData(DataEvent.RaWallPreviewSettingsChanged)
    }

    fun setWallGameMetadataFields(fields: Set<GameMetadataField>) {
        wallViewPreferences.updateGameSettings { it.copy(metadataFields = fields) }
    }

    // Each call builds a new object whose callbacks wrap this view model, so the callbacks must
    // not outlive it.
    fun buildWallWidgetCallbacks(): WallWidgetCallbacks = object : WallWidgetCallbacks {
        override val onWallPlatformShowBackgroundChanged = WallPlatformShowBackgroundChangedCallback(this@SettingsViewModel)
        override val onWallPlatformForegroundChanged = WallPlatformForegroundChangedCallback(this@SettingsViewModel)
        override val onWallPlatformPreviewModeChanged = WallPlatformPreviewModeChangedCallback(this@SettingsViewModel)
        override val onWallGameForegroundChanged = WallGameForegroundChangedCallback(this@SettingsViewModel)
        override val onWallGameShowAchievementsChanged = WallGameShowAchievementsChangedCallback(this@SettingsViewModel)
        override val onWallGameAchievementsModeChanged = WallGameAchievementsModeChangedCallback(this@SettingsViewModel)
        override val onWallGameMetadataFieldsChanged = WallGameMetadataFieldsChangedCallback(this@SettingsViewModel)
    }

    fun setPlatformCardShowBackground(show: Boolean) {
        // Keeps at least one of background and foreground visible. Hiding the background is
        // refused while the foreground is Hide, and the Hide foreground is refused while the
        // background is off. The check reads the state, so it uses the values last delivered by
        // the repository collectors.
        if (!show && _settingsUiState.value.platformCardForeground == PlatformCardForeground.Hide) return
        appSettingsRepository.setPlatformCardShowBackground(show)
    }

    fun setPlatformCardForeground(foreground: PlatformCardForeground) {
        if (foreground == PlatformCardForeground.Hide && !_settingsUiState.value.platformCardShowBackground) return
        appSettingsRepository.setPlatformCardForeground(foreground)
    }

    fun setPlatformBrowserViewMode(mode: PlatformBrowserViewMode) {
        appSettingsRepository.setPlatformBrowserViewMode(mode)
    }

    fun setPlatformBrowserGridColumns(columns: Int) {
        appSettingsRepository.setPlatformBrowserGridColumns(columns)
    }

    fun setPlatformBrowserGridCardShape(shape: PlatformGridCardShape) {
        appSettingsRepository.setPlatformBrowserGridCardShape(shape)
    }

    fun setPlatformBrowserGridOrientation(orientation: PlatformGridOrientation) {
        appSettingsRepository.setPlatformBrowserGridOrientation(orientation)
    }

    fun setPlatformBrowserGridAnimateActiveCard(animate: Boolean) {
        appSettingsRepository.setPlatformBrowserGridAnimateActiveCard(animate)
    }

    fun setPlatformBrowserGridAnimateAllBackgrounds(animate: Boolean) {
        appSettingsRepository.setPlatformBrowserGridAnimateAllBackgrounds(animate)
    }

    fun setPlatformBrowserGridShowCardOutline(show: Boolean) {
        appSettingsRepository.setPlatformBrowserGridShowCardOutline(show)
    }

    fun setAutoUpdateCheckEnabled(enabled: Boolean) {
        appSettingsRepository.setAutoUpdateCheckEnabled(enabled)
    }

    fun startAddPlatform() {
        // Opens the add screen and clears any platform or collection being edited. The platform
        // editor tab is not reset here.
        updateSettingsState {
            it.copy(
                activePlatformScreen = PlatformScreen.Add,
                editingPlatform = null,
                isCreatingCollection = false,
                editingCollection = null,
                collectionEditorTab = CollectionEditorTab.Info,
                collectionEditorEntrySource = CollectionEditorEntrySource.PlatformEdit,
            )
        }
    }

    fun startEditPlatform(
        platform: PlatformWithDetails,
        tab: PlatformEditorTab = PlatformEditorTab.Setup,
    ) {
        // Every platform edit starts on the requested tab, Setup by default, with the collection
        // editor fields cleared.
        updateSettingsState {
            it.copy(
                activePlatformScreen = PlatformScreen.Edit,
                editingPlatform = platform,
                isCreatingCollection = false,
                editingCollection = null,
                collectionEditorTab = CollectionEditorTab.Info,
                platformEditorTab = tab,
                collectionEditorEntrySource = CollectionEditorEntrySource.PlatformEdit,
            )
        }
    }

    // The overloads without an entry source use PlatformEdit.
    fun startAddCollection() = startAddCollection(CollectionEditorEntrySource.PlatformEdit)

    fun startAddCollection(entrySource: CollectionEditorEntrySource) {
        updateSettingsState {
            // With no platform being edited, the platform with id "collections_platform" is used.
            // If that is not in the list either, editingPlatform stays null.
            val returnPlatformEdit = true
            val collPlatform = it.editingPlatform
                ?: it.platforms.find { p -> p.platform.id == "collections_platform" }
            it.copy(
                activePlatformScreen = PlatformScreen.EditCollection,
                editingPlatform = collPlatform,
                isCreatingCollection = returnPlatformEdit,
                editingCollection = null,
                collectionEditorTab = CollectionEditorTab.Info,
                collectionEditorEntrySource = entrySource,
            )
        }
    }

    fun startEditCollection(collection: UserCollection) {
        startEditCollection(collection, CollectionEditorEntrySource.PlatformEdit)
    }

    fun startEditCollection(collection: UserCollection, entrySource: CollectionEditorEntrySource) {
        updateSettingsState {
            // Same lookup as startAddCollection, but an existing collection is edited, so
            // isCreatingCollection is false.
            val returnPlatformEdit = false
            val collPlatform = it.editingPlatform
                ?: it.platforms.find { p -> p.platform.id == "collections_platform" }
            it.copy(
                activePlatformScreen = PlatformScreen.EditCollection,
                editingPlatform = collPlatform,
                isCreatingCollection = returnPlatformEdit,
                editingCollection = collection,
                collectionEditorTab = CollectionEditorTab.Info,
                collectionEditorEntrySource = entrySource,
            )
        }
    }

    fun cancelCollectionEditing() {
        updateSettingsState {
            val collPlatform = it.editingPlatform
                ?: it.platforms.find { p -> p.platform.id == "collections_platform" }
            // Returns to the owning platform's editor on its Setup tab when one is known;
            // otherwise it goes back to the list. The list branch keeps editingPlatform, since it
            // is already null or absent there.
            if (collPlatform != null) {
                it.copy(
                    activePlatformScreen = PlatformScreen.Edit,
                    editingPlatform = collPlatform,
                    isCreatingCollection = false,
                    editingCollection = null,
                    collectionEditorTab = CollectionEditorTab.Info,
                    platformEditorTab = PlatformEditorTab.Setup,
                    collectionEditorEntrySource = CollectionEditorEntrySource.PlatformEdit,
                )
            } else {
                it.copy(
                    activePlatformScreen = PlatformScreen.List,
                    isCreatingCollection = false,
                    editingCollection = null,
                    collectionEditorTab = CollectionEditorTab.Info,
                    collectionEditorEntrySource = CollectionEditorEntrySource.PlatformEdit,
                )
            }
        }
    }

    fun cancelPlatformEditing() {
        updateSettingsState {
            // Returns to the list and clears every editing field except the platform editor tab.
            it.copy(
                activePlatformScreen = PlatformScreen.List,
                editingPlatform = null,
                isCreatingCollection = false,
                editingCollection = null,
                collectionEditorTab = CollectionEditorTab.Info,
                collectionEditorEntrySource = CollectionEditorEntrySource.PlatformEdit,
            )
        }
    }


    fun navigateBackInPlatformSettings() {
        // The when covers every PlatformScreen, so adding a screen forces a decision here.
        when (_settingsUiState.value.activePlatformScreen) {
            PlatformScreen.EditCollection -> cancelCollectionEditing()
            PlatformScreen.Add, PlatformScreen.Edit -> cancelPlatformEditing()
            PlatformScreen.List -> Unit
        }
    }

    fun reorderPlatforms(newOrder: List<String>) {
        viewModelScope.launch {
            platformRepository.reorderPlatforms(newOrder)
        }
    }

    fun togglePlatformVisibility(platform: PlatformWithDetails) {
        viewModelScope.launch {
            // Launched without a dispatcher switch, so the work starts on the main thread; the
            // list updates through observePlatforms.
            togglePlatformVisibilityWork(platform)
        }
    }

    fun onSettingsSectionSelected(section: SettingsSection) {
        updateSettingsState { state ->
            if (section == SettingsSection.Platforms) {
                // Choosing Platforms again keeps an open editor. Leaving the section resets the
                // editor to the list, but isCreatingCollection and editingCollection keep their
                // values.
                state.copy(selectedSection = section)
            } else {
                // Leaving the platforms section resets the platform editor to its list.
                state.copy(
                    selectedSection = section,
                    activePlatformScreen = PlatformScreen.List,
                    editingPlatform = null,
                    collectionEditorTab = CollectionEditorTab.Info,
                    collectionEditorEntrySource = CollectionEditorEntrySource.PlatformEdit
                )
            }
        }
    }

    // Remembers the last focused node per scope, overwriting the previous one. The memory lives
    // only as long as this view model and is not persisted.
    internal fun onSettingsNodeFocused(scope: SettingsFocusScope, nodeId: String) {
        settingsFocusMemory[scope] = nodeId
    }

    internal fun preferredNodeForScope(scope: SettingsFocusScope, availableNodeIds: Set<String>): String? {
        // Passes the remembered id, or null, together with the nodes currently on screen to the
        // focus policy, which picks the node to focus.
        return SettingsFocusPolicy.preferredNode(settingsFocusMemory[scope], availableNodeIds)
    }

    fun setAppearanceTab(tab: AppearanceTab) {
        updateSettingsState { it.copy(appearanceTab = tab) }
    }

    fun cycleAppearanceTab(delta: Int) {
        // Tabs are indexed by enum ordinal, so the cycle order is the declaration order of
        // AppearanceTab. The policy turns the current index, the delta and the tab count into the
        // target index.
        val tabs = AppearanceTab.values()
        updateSettingsState { state ->
            state.copy(
                appearanceTab = tabs[SettingsTabSwitchPolicy.move(state.appearanceTab.ordinal, delta, tabs.size)]
            )
        }
    }

    fun setScrapingTab(tab: ScrapingTab) {
        updateSettingsState { it.copy(scrapingTab = tab) }
    }

    fun cycleScrapingTab(delta: Int) {
        val tabs = ScrapingTab.values()
        updateSettingsState { state ->
            state.copy(
                scrapingTab = tabs[SettingsTabSwitchPolicy.move(state.scrapingTab.ordinal, delta, tabs.size)]
            )
        }
    }

    fun setControlsTab(tab: ControlsTab) {
        updateSettingsState { it.copy(controlsTab = tab) }
    }

    fun cycleControlsTab(delta: Int) {
        val tabs = ControlsTab.values()
        updateSettingsState { state ->
            state.copy(
                controlsTab = tabs[SettingsTabSwitchPolicy.move(state.controlsTab.ordinal, delta, tabs.size)]
            )
        }
    }

    fun setAudioTab(tab: AudioTab) {
        updateSettingsState { it.copy(audioTab = tab) }
    }

    fun cycleAudioTab(delta: Int) {
        val tabs = AudioTab.values()
        updateSettingsState { state ->
            state.copy(
                audioTab = tabs[SettingsTabSwitchPolicy.move(state.audioTab.ordinal, delta, tabs.size)]
            )
        }
    }

    fun setCollectionEditorTab(tab: CollectionEditorTab) {
        updateSettingsState { it.copy(collectionEditorTab = tab) }
    }

    fun cycleCollectionEditorTab(delta: Int) {
        val tabs = CollectionEditorTab.values()
        updateSettingsState { state ->
            state.copy(
                collectionEditorTab = tabs[SettingsTabSwitchPolicy.move(state.collectionEditorTab.ordinal, delta, tabs.size)]
            )
        }
    }


    fun setPlatformEditorTab(tab: PlatformEditorTab) {
        updateSettingsState { current ->
            current.copy(platformEditorTab = tab)
        }
    }

    // The tab list depends on whether the edited platform is a system collection. If the current
    // tab is not in that list, cycling starts from the first visible tab. For example, a hidden
    // current tab and a delta of 1 move relative to index 0, not to the tab's ordinal.
    fun cyclePlatformEditorTab(delta: Int) {
        updateSettingsState { current ->
            val isSystemCollectionPlatform = current.editingPlatform
                ?.let { SystemCollections.isSystemCollection(it.platform.id) } == true
            val tabs = visiblePlatformEditorTabs(isSystemCollectionPlatform)
            val currentTab = current.platformEditorTab.takeIf { it in tabs } ?: tabs.first()
            val currentIndex = tabs.indexOf(currentTab)
            val targetIndex = SettingsTabSwitchPolicy.move(
                currentIndex,
                delta,
                tabs.size,
            )
            current.copy(platformEditorTab = tabs[targetIndex])
        }
    }

    fun setGeneralTab(tab: GeneralTab) {
        updateSettingsState { current ->
            current.copy(generalTab = tab)
        }
    }

    fun cycleGeneralTab(delta: Int) {
        // Same ordinal-based cycle as the other tab groups, applied to GeneralTab.
        val tabs = GeneralTab.values()
        updateSettingsState { current ->
            val targetIndex = SettingsTabSwitchPolicy.move(
                current.generalTab.ordinal,
                delta,
                tabs.size,
            )
            current.copy(generalTab = tabs[targetIndex])
        }
    }


    fun exportBackup(includeScrapedMetadata: Boolean = true) {
        viewModelScope.launch {
            // Sets the exporting flag and clears any old error before the use case runs.
            _settingsUiState.update { it.copy(backupUiState = it.backupUiState.copy(isExporting = true, errorMessage = null)) }
            val result = exportBackupUseCase(
                assetsBasePath = settingsUiState.value.scrapingAssetsPath,
                includeScrapedMetadata = includeScrapedMetadata,
            )
            when (result) {
                is ExportBackupResult.Success -> {
                    // The file list refresh is launched on IO and may finish after lastBackup is
                    // set below.
                    refreshBackupFiles()
                    _settingsUiState.update {
                        it.copy(backupUiState = it.backupUiState.copy(
                            isExporting = false,
                            lastBackup = result.fileInfo,
                            errorMessage = null,
                        ))
                    }
                }
                is ExportBackupResult.Error -> {
                    // A failed export keeps the previous lastBackup, because only the flag and
                    // the message change.
                    _settingsUiState.update {
                        it.copy(backupUiState = it.backupUiState.copy(
                            isExporting = false,
                            errorMessage = result.message,
                        ))
                    }
                }
            }
        }
    }

    fun onBackupFileSelected(uri: Uri) {
        viewModelScope.launch {
            // Clears the previous error. The file is parsed once here, and the parsed backup is
            // kept in pendingBackup for confirmRestore.
            _settingsUiState.update { it.copy(backupUiState = it.backupUiState.copy(errorMessage = null)) }
            when (val result = importBackupUseCase(uri)) {
                is ImportBackupResult.Success -> {
                    pendingBackup = result.backup
                    _settingsUiState.update {
                        // The pending URI and name mark the backup awaiting confirmation.
                        // lastPathSegment can be null, and the name is then null too.
                        it.copy(
                            backupUiState = it.backupUiState.copy(
                                pendingRestoreUri = uri.toString(),
                                pendingRestoreName = uri.lastPathSegment,
                            ),
                        )
                    }
                }
                is ImportBackupResult.Error -> {
                    _settingsUiState.update {
                        it.copy(
                            backupUiState = it.backupUiState.copy(
                                errorMessage = result.message,
                            ),
                        )
                    }
                }
            }
        }
    }



    // The mode and the safety-backup choice below live only in the state; confirmRestore reads
    // them when it runs.
    fun setBackupRestoreMode(mode: RestoreMode) {
        _settingsUiState.update { state ->
            state.copy(
                backupUiState = state.backupUiState.copy(
                    restoreMode = mode
                )
            )
        }
    }

    fun setCreateBackupBeforeRestore(enabled: Boolean) {
        _settingsUiState.update { state ->
            state.copy(backupUiState = state.backupUiState.copy(createBackupBeforeRestore = enabled))
        }
    }

    fun cancelRestoreDialog() {
        // Drops the parsed backup together with the dialog fields, so a later confirmRestore does
        // nothing until a new file is selected.
        pendingBackup = null
        _settingsUiState.update { state ->
            state.copy(
                backupUiState = state.backupUiState.copy(
                    pendingRestoreUri = null,
                    pendingRestoreName = null
                )
            )
        }
    }

    fun confirmRestore() {
        // Without a parsed backup it returns before changing any state.
        val backup = pendingBackup ?: return

        viewModelScope.launch {
            // The pending dialog fields are cleared as the restore starts, while pendingBackup is
            // kept until the restore succeeds.
            _settingsUiState.update { state ->
                state.copy(
                    backupUiState = state.backupUiState.copy(
                        isRestoring = true,
                        restoreSummary = null,
                        errorMessage = null,
                        pendingRestoreUri = null,
                        pendingRestoreName = null
                    )
                )
            }

            // The safety backup always includes scraped metadata, whatever the last export choice
            // was. If it fails, the restore is not attempted and its error is shown instead.
            if (settingsUiState.value.backupUiState.createBackupBeforeRestore) {
                val safetyBackupResult = exportBackupUseCase(
                    assetsBasePath = settingsUiState.value.scrapingAssetsPath,
                    includeScrapedMetadata = true
                )

                when (safetyBackupResult) {
                    is ExportBackupResult.Error -> {
                        _settingsUiState.update { state ->
                            state.copy(
                                backupUiState = state.backupUiState.copy(
                                    isRestoring = false,
                                    errorMessage = safetyBackupResult.message
                                )
                            )
                        }
                        return@launch
                    }
                    is ExportBackupResult.Success -> {
                        refreshBackupFiles()
                    }
                }
            }

            // The mode is read from the current state when the restore starts.
            when (
                val result = restoreBackupUseCase(
                    backup = backup,
                    mode = settingsUiState.value.backupUiState.restoreMode
                )
            ) {
                is RestoreBackupResult.Success -> {
                    // Only a successful restore clears the parsed backup. After a failure it
                    // stays, so confirming again retries the same backup.
                    pendingBackup = null
                    _settingsUiState.update { state ->
                        state.copy(
                            backupUiState = state.backupUiState.copy(
                                isRestoring = false,
                                restoreSummary = result.summary,
                                errorMessage = null
                            )
                        )
                    }
                }

                is RestoreBackupResult.Error -> {
                    _settingsUiState.update { state ->
                        state.copy(
                            backupUiState = state.backupUiState.copy(
                                isRestoring = false,
                                errorMessage = result.message
                            )
                        )
                    }
                }
            }
        }
    }

    // The draft controller owns these overrides. The methods below only delegate, and the
    // controller writes its results into the state through the Host passed at construction.
    private fun observeViewConfigOverrides() {
        viewSettingsDraftController.observeOverrides()
    }

    fun openViewSettingsDraft(
        mode: GameViewMode,
        platformId: String?,
        platformName: String?,
        hasExistingOverride: Boolean
    ) {
        viewSettingsDraftController.openDraft(mode, platformId, platformName, hasExistingOverride)
    }

    fun updateViewSettingsDraft(transform: (ViewSettingsDraft) -> ViewSettingsDraft) {
        viewSettingsDraftController.updateDraft(transform)
    }

    fun discardViewSettingsDraft() {
        viewSettingsDraftController.discardDraft()
    }

    fun saveDraftForAllPlatforms() {
        viewSettingsDraftController.saveDraftForAllPlatforms()
    }

    fun saveDraftToPlatform(onResult: (ViewSettingsSaveResult) -> Unit) {
        viewSettingsDraftController.saveDraftToPlatform(onResult)
    }

    fun resetPlatformOverride(onResult: (ViewSettingsSaveResult) -> Unit) {
        viewSettingsDraftController.resetPlatformOverride(onResult)
    }

    fun removePlatformViewOverride(platformId: String) {
        viewSettingsDraftController.removeOverride(platformId)
    }

    fun removeAllViewOverrides() {
        viewSettingsDraftController.removeAllOverrides()
    }

    fun dismissRestoreSummary() {
        _settingsUiState.update { state ->
            state.copy(backupUiState = state.backupUiState.copy(restoreSummary = null))
        }
    }

    // Kotlin evaluates the default argument on each call, so the asset path is read from the state
    // when the refresh is requested, not when the view model was built.
    private fun refreshBackupFiles(assetsBasePath: String? = settingsUiState.value.scrapingAssetsPath) {
        viewModelScope.launch(Dispatchers.IO) {
            refreshBackupFilesTask(assetsBasePath)
        }
    }



        // RetroAchievements settings actions
        fun setRetroAchievementsUsername(username: String) {
            // The current username is read before the write so the change check compares the old
            // stored value with the trimmed input. For example, a stored "abc" and the input " abc
            // " match, so the cached RetroAchievements data is kept. A blank input clears the
            // username.
            val currentUsername = scrapingSettingsRepository.getRetroAchievementsUsername()
            val value = username.trim()
            if (value.isEmpty()) {
                scrapingSettingsRepository.clearRetroAchievementsUsername()
            } else {
                scrapingSettingsRepository.setRetroAchievementsUsername(value)
            }

            // Any test result or sync indicator is reset, since it belonged to the previous
            // credentials, and the cached summary is invalidated.
            _settingsUiState.update {
                it.copy(
                    retroAchievementsTestState = RetroAchievementsTestState.Idle,
                    retroAchievementsSyncInProgress = false,
                )
            }
            getRaUserSummary.invalidate()
            if (currentUsername != value) {
                viewModelScope.launch(Dispatchers.IO) { clearRaUserData() }
            }
        }

        fun setRetroAchievementsApiKey(apiKey: String) {
            // Same flow as the username, but the key is stored under the provider id
            // "retroachievements" through the generic API-key calls.
            val currentApiKey = scrapingSettingsRepository.getRetroAchievementsApiKey()
            val value = apiKey.trim()
            if (value.isEmpty()) {
                scrapingSettingsRepository.clearApiKey("retroachievements")
            } else {
                scrapingSettingsRepository.setApiKey("retroachievements", value)
            }
            _settingsUiState.update {
                it.copy(
                    retroAchievementsTestState = RetroAchievementsTestState.Idle,
                    retroAchievementsSyncInProgress = false,
                )
            }
            getRaUserSummary.invalidate()
            if (currentApiKey != value) {
                viewModelScope.launch(Dispatchers.IO) { clearRaUserData() }
            }
        }

        fun disconnectRetroAchievements() {
            // Unlike the two setters, disconnecting always clears the stored user data, with no
            // comparison.
            scrapingSettingsRepository.clearRetroAchievementsCredentials()
            getRaUserSummary.invalidate()
            _settingsUiState.update {
                it.copy(
                    retroAchievementsTestState = RetroAchievementsTestState.Idle,
                    retroAchievementsSyncInProgress = false,
                )
            }
            viewModelScope.launch(Dispatchers.IO) { clearRaUserData() }
        }

        fun testRetroAchievementsConnection() {
            // Testing is set synchronously, so the UI shows progress before the coroutine starts.
            _settingsUiState.update {
                it.copy(
                    retroAchievementsTestState = RetroAchievementsTestState.Testing,
                )
            }

            viewModelScope.launch {
                val result = getRaUserSummary(true)

                // Success keeps the username and both point totals from the summary. A failure is
                // logged and reduced to a failure reason for the UI.
                val state: RetroAchievementsTestState =
                    result.fold(
                        onSuccess = { dto ->
                            RetroAchievementsTestState.Success(
                                dto.username,
                                dto.totalPoints,
                                dto.totalSoftcorePoints,
                            )
                        },
                        onFailure = { t ->
                            Log.w("SettingsViewModel.RA", "Test connection failed", t)
                            RetroAchievementsTestState.Failure(t.toRaFailureReason())
                        },
                    )

                _settingsUiState.update {
                    it.copy(
                        retroAchievementsTestState = state,
                    )
                }

                // Only a successful test announces a profile update and starts a non-forced
                // library sync in a separate coroutine.
                if (state is RetroAchievementsTestState.Success) {
                    appEventBus.tryEmitData(DataEvent.RaProfileUpdated)
                    // Test passed (summary loaded) — kick off a background sync
                    launchRetroAchievementsSync(force = false)
                }
            }
        }

        fun syncRetroAchievementsData() {
            // A manual sync always passes force as true, while the one started after a successful
            // test passes false.
            launchRetroAchievementsSync(force = true)
        }



    /**
     * Syncs the RetroAchievements library off the main thread. A failure is surfaced through
     * the test state; a success keeps the current test state and announces a profile update.
     */
    private fun launchRetroAchievementsSync(force: Boolean) {
        viewModelScope.launch {
            // The sync flag is set before the IO work and cleared in the same update that records
            // the outcome.
            _settingsUiState.update { it.copy(retroAchievementsSyncInProgress = true) }
            val result = withContext(Dispatchers.IO) {
                // getOrThrow turns a failed result into an exception, and runCatching catches it
                // again, so both failure forms end up in one Result.
                runCatching { syncRaLibraryHashIndexes(force).getOrThrow() }
            }
            _settingsUiState.update { state ->
                val error = result.exceptionOrNull()
                // On success the existing test state, even a Failure, is kept. On error it becomes
                // a Failure, replacing a previous Success.
                val testState = if (error == null) {
                    state.retroAchievementsTestState
                } else {
                    Log.w("SettingsViewModel.RA", "Library sync failed (force=$force)", error)
                    RetroAchievementsTestState.Failure(error.toRaFailureReason())
                }
                state.copy(
                    retroAchievementsTestState = testState,
                    retroAchievementsSyncInProgress = false,
                )
            }
            // The profile update event is emitted only after a successful sync.
            if (result.isSuccess) {
                appEventBus.tryEmitData(DataEvent.RaProfileUpdated)
            }
        }
    }

    // seedVisualIdentity fills only the visual identity fields; every other field keeps the
    // SettingsUiState default until its collector delivers. The adaptChromeToBackground default
    // applies only to callers that omit it.
    companion object {
        /** Builds a default state carrying only the visual identity settings. */
        internal fun seedVisualIdentity(
            appTheme: AppTheme,
            appAccent: AppAccent,
            accentStyle: AccentStyle,
            customAccentColorInt: Int,
            appFont: AppFont,
            fontSizeScale: Float,
            backgroundStyle: BackgroundStyle,
            adaptChromeToBackground: Boolean = true,
        ): SettingsUiState = SettingsUiState(
            adaptChromeToBackground = adaptChromeToBackground,
            appTheme = appTheme,
            appAccent = appAccent,
            accentStyle = accentStyle,
            customAccentColor = Color(customAccentColorInt),
            appFont = appFont,
            fontSizeScale = fontSizeScale,
            backgroundStyle = backgroundStyle,
        )
    }

    // Returned by the count builder and unpacked into the four count fields in
    // refreshRomCountsInternal, so all four change together.
    internal data class CountsResult(
        val romCounts: Map<String, Int>,
        val hiddenCounts: Map<String, Int>,
        val favoritesCount: Int,
        val recentlyPlayedCount: Int,
    )
}
