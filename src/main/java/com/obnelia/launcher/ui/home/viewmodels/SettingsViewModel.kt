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

class SettingsViewModel @Inject constructor(
    @ApplicationContext private val appContext: Context,
    private val appSettingsRepository: AppSettingsRepository,
    private val scrapingSettingsRepository: ScrapingSettingsRepository,
    private val romRootsRepository: RomRootsRepository,
    private val platformRepository: PlatformRepository,
    private val romRepository: RomRepository,
    private val updateRepository: UpdateRepository,
    private val dualScreenManager: DualScreenManager,
    private val addRomRootUseCase: AddRomRootUseCase,
    private val getInstalledAppsUseCase: GetInstalledAppsUseCase,
    private val emulatorRepository: EmulatorRepository,
    private val platformJsonRepository: PlatformJsonRepository,
    private val obneLiaConfigRepository: ObneLiaConfigRepository,
    private val packageManager: PackageManager,
    private val secondaryScreenPreferences: SecondaryScreenPreferences,
    private val inputEventBroadcaster: InputEventBroadcaster,
    private val appEventBus: AppEventBus,
    private val userCollectionRepository: UserCollectionRepository,
    private val externalMediaSourceRepository: ExternalMediaSourceRepository,
    private val gameMediaDao: GameMediaDao,
    private val backgroundAudioStore: BackgroundAudioStore,
    private val exportBackupUseCase: ExportBackupUseCase,
    private val importBackupUseCase: ImportBackupUseCase,
    private val restoreBackupUseCase: RestoreBackupUseCase,
    private val disableSecondaryBackgroundMirroringUseCase: DisableSecondaryBackgroundMirroringUseCase,
    private val backupStorage: BackupStorage,
    private val mainScreenMirrorPreferences: MainScreenMirrorPreferences,
    private val mainScreenMirrorManager: MainScreenMirrorManager,
    private val platformViewConfigRepository: PlatformViewConfigRepository,
    private val wallViewPreferences: WallViewPreferences,
    private val getRaUserSummary: GetRaUserSummaryUseCase,
    private val syncRaLibraryHashIndexes: SyncRaLibraryHashIndexesUseCase,
    private val clearRaUserData: com.obnelia.launcher.domain.usecase.retroachievements.ClearRaUserDataUseCase,
    private val adManager: AdManager,
    private val consentManager: ConsentManager,
    private val webUploadServerManager: WebUploadServerManager,
    private val webUploadPreferences: WebUploadPreferences,
    private val romFolderWritability: RomFolderWritability
) : ViewModel() {

    // Null means no backup is currently held.
    private var pendingBackup: BackupFile? = null

    // Exposes the manager's flow directly. Messages emitted while nothing collects follow that
    // flow's own replay and buffer rules, with no extra buffering here.
    val adMessages: SharedFlow<AdUserMessage> = adManager.messages

    private val TAG_RA = "SettingsViewModel.RA"

    // Checked once per ViewModel instance; the value is never re-read.
    private val hasTouchscreen: Boolean = packageManager.hasSystemFeature(PackageManager.FEATURE_TOUCHSCREEN)

    /**
     * Seeded with the current visual-identity settings (theme, accent, font,
     * background) so the first emitted state already matches the stored values.
     */
    private val _settingsUiState = run {
        // Reads each setting's current `.value` once, at construction. Later changes reach the
        // state only through the observers started in `init`.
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
    // Read-only view, so `_settingsUiState` is changed only inside this class and through the
    // draft controller's host.
    val settingsUiState: StateFlow<SettingsUiState> = _settingsUiState.asStateFlow()

    // Stays empty until `observeUserCollections` delivers the first list, so an empty list can
    // also mean nothing has loaded yet.
    private val _userCollections = MutableStateFlow<List<UserCollection>>(emptyList())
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
            // `getState` can lose an update that lands in between, so changes should go through
            // `updateState`.
            override fun getState(): SettingsUiState = _settingsUiState.value
            // `MutableStateFlow.update` retries `transform` when another writer wins the
            // compare-and-set. The transform can run more than once, so it must not have side
            // effects.
            override fun updateState(transform: (SettingsUiState) -> SettingsUiState) =
                _settingsUiState.update(transform)
        }
    )

    /** Formats the messages shown for hotkey normalization. */
    private val hotkeyMessageFormatter = HotkeyNormalizationMessageFormatter(appContext)

    /** Per-scope Settings focus memory (scope -> stable focus id). */
    private val settingsFocusMemory: MutableMap<SettingsFocusScope, String> = mutableMapOf()

    // Exposes the preferences' own flows directly, so they stay current without a collector here.
    val virtualScreenConfig: StateFlow<ScreenConfig> = secondaryScreenPreferences.virtualScreenConfig
    val physicalScreenConfig: StateFlow<ScreenConfig> = secondaryScreenPreferences.physicalScreenConfig
    val externalWidgetBoardConfig: StateFlow<ExternalWidgetBoardConfig> =
        secondaryScreenPreferences.externalWidgetBoardConfig
    // Copied once at construction, unlike the `StateFlow`s above, which keep delivering the
    // preference's later values.
    val supportsExternalAppWidgets: Boolean = secondaryScreenPreferences.supportsExternalAppWidgets

    // Kotlin runs property initializers and init blocks in declaration order. `paneMedia` is
    // declared below this block, so it is still null while these calls run. Nothing started here
    // may use it synchronously. Everything declared above, including `viewSettingsDraftController`
    // and the screen-config flows, is already set.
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
    private val paneMedia = PaneMediaSettingsWriter(appSettingsRepository)

    // Returns the injected instance on every call; it never creates a new repository.
    val jsonRepository: PlatformJsonRepository
        get() = platformJsonRepository
}
