package com.obnelia.launcher.ui.settings

import android.net.Uri
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.platform.LocalContext
import com.obnelia.launcher.audio.LocalSoundManager
import com.obnelia.launcher.data.entities.ExternalFrontendId
import com.obnelia.launcher.data.entities.MediaType
import com.obnelia.launcher.data.entities.UserCollection
import com.obnelia.launcher.data.models.PlatformWithDetails
import com.obnelia.launcher.data.repository.PlatformJsonRepository
import com.obnelia.launcher.domain.theme.OverlayCardData
import com.obnelia.launcher.ui.home.EmulatorApp
import com.obnelia.launcher.ui.home.HomeSettingsPanel
import com.obnelia.launcher.ui.home.SettingsUiState
import com.obnelia.launcher.ui.home.settings.RomRootItem
import com.obnelia.launcher.ui.home.settings.rememberAppearanceGamesViewCallbacks
import com.obnelia.launcher.ui.home.settings.rememberAppearancePlatformBrowserCallbacks
import com.obnelia.launcher.ui.home.settings.rememberAppearanceThemeCallbacks
import com.obnelia.launcher.ui.home.settings.rememberDualScreenSettingsCallbacks
import com.obnelia.launcher.ui.home.settings.sections.DualScreenSettingsUiState
import com.obnelia.launcher.ui.home.viewmodels.HomeViewModel
import com.obnelia.launcher.ui.home.viewmodels.ScrapingViewModel
import com.obnelia.launcher.ui.home.viewmodels.SettingsViewModel
import com.obnelia.launcher.utils.findActivity
import kotlinx.coroutines.launch

// Wires the settings panel's remembered callbacks to the view models and passes them,
// with the screen state, to the home settings panel.
@Composable
internal fun SettingsScreenPanelContent(
    settingsViewModel: SettingsViewModel,
    homeViewModel: HomeViewModel,
    scrapingViewModel: ScrapingViewModel,
    appState: SettingsUiState,
    settingsState: SettingsUiState,
    platformsWithDetails: List<PlatformWithDetails>,
    scrapeInfoMap: Map<String, Int>,
    collections: List<UserCollection>,
    onBack: () -> Unit,
    onClose: () -> Unit,
    isEditingPlatform: Boolean,
    useWidescreen: Boolean,
    onUseWidescreenChange: (Boolean) -> Unit,
    initialFocus: FocusRequester,
    onNavigateToSection: () -> Unit,
    onNavigateBack: () -> Unit,
    onSectionFocused: () -> Unit,
    onSubScreenFocused: () -> Unit,
    onPlatformSelected: (String) -> Unit,
    onCollectionSelected: (String) -> Unit,
    onAppSelected: (String) -> Unit,
    onAppLayoutSelected: (String) -> Unit,
    onOverlayImportRequested: (ExternalFrontendId, Uri) -> Unit,
    onResetFocus: () -> Unit,
    onOpenDiscordServer: () -> Unit,
    onOpenInternetArchiveHelp: () -> Unit,
    onScrapeAchievements: (MediaType, Boolean) -> Unit,
    onScrapeSteamGridDbArtwork: (String, MediaType, Boolean) -> Unit,
    isSelectAchievementsVisible: Boolean,
    onSelectAchievementsClick: () -> Unit,
    onRomRootSelected: (RomRootItem) -> Unit,
) {
    val soundManager = LocalSoundManager.current
    val context = LocalContext.current
    // This scope is tied to this composable's composition. Work launched in it is cancelled when
    // the panel leaves the screen.
    val scope = rememberCoroutineScope()

    // Each collectAsState subscribes while this composable is in composition. Any new emission
    // recomposes the whole function and rebuilds every derived value below.
    val refreshingPlatformId by homeViewModel.refreshingPlatformId.collectAsState()
    val isRefreshingAll by homeViewModel.isRefreshingAll.collectAsState()
    val overlayCardsMap by homeViewModel.overlayCardsByPlatform.collectAsState()
    // The three screen configs come from settingsViewModel flows. The mirror fields in
    // dualScreenSettings come from appState. A change in either source rebuilds the dual-screen
    // state object.
    val virtualScreenConfig by settingsViewModel.virtualScreenConfig.collectAsState()
    val physicalScreenConfig by settingsViewModel.physicalScreenConfig.collectAsState()
    val externalWidgetBoardConfig by settingsViewModel.externalWidgetBoardConfig.collectAsState()
    // This state object is created fresh on every recomposition and is not remembered. It always
    // reflects the latest collected configs and appState fields.
    val dualScreenSettings = DualScreenSettingsUiState(
        virtualScreenConfig = virtualScreenConfig,
        physicalScreenConfig = physicalScreenConfig,
        supportsExternalAppWidgets = settingsViewModel.supportsExternalAppWidgets,
        externalWidgetBoardConfig = externalWidgetBoardConfig,
        mainScreenMirrorConfig = appState.mainScreenMirrorConfig,
        mainScreenMirrorProjectionPermissionState = appState.mainScreenMirrorProjectionPermissionState,
        isMainScreenMirrorAccessibilityServiceEnabled = appState.isMainScreenMirrorAccessibilityServiceEnabled
    )
    val themeCallbacks = rememberAppearanceThemeCallbacks(settingsViewModel, scrapingViewModel)
    val gamesViewCallbacks = rememberAppearanceGamesViewCallbacks(settingsViewModel)
    val platformBrowserCallbacks = rememberAppearancePlatformBrowserCallbacks(settingsViewModel)
    val dualScreenCallbacks = rememberDualScreenSettingsCallbacks(settingsViewModel)
    // RetroAchievements values come from appState. settingsState is passed separately and
    // unchanged to the panel, so changes to one do not affect the other.
    val settingsRetroAchievements = appState.retroAchievementsUsername
    val settingsRetroAchievementsApiKey = appState.retroAchievementsApiKey
    val settingsRetroAchievementsTestState = appState.retroAchievementsTestState
    val settingsRetroAchievementsSyncInProgress = appState.retroAchievementsSyncInProgress
    // Without remember, each recomposition would create a new bound function reference. The panel
    // would then receive a new callback object on every pass. Keying on settingsViewModel keeps
    // the same reference until the view model instance itself changes. The same pattern is used
    // for every remembered callback below.
    val settingsOnRetroAchievementsUsernameChange = remember(settingsViewModel) { settingsViewModel::setRetroAchievementsUsername }
    val settingsOnRetroAchievementsApiKeyChange = remember(settingsViewModel) { settingsViewModel::setRetroAchievementsApiKey }
    val settingsOnTestRetroAchievements = remember(settingsViewModel) { settingsViewModel::testRetroAchievementsConnection }
    val settingsOnSyncRetroAchievements = remember(settingsViewModel) { settingsViewModel::syncRetroAchievementsData }
    val settingsOnDisconnectRetroAchievements = remember(settingsViewModel) { settingsViewModel::disconnectRetroAchievements }

    // Pass ViewModel data to settings screen
    val emulatorsForOverlay: List<EmulatorApp> = appState.emulators
    val scrapeInfoMapForOverlay: Map<String, Int> = scrapeInfoMap
    val jsonRepositoryForOverlay: PlatformJsonRepository = settingsViewModel.jsonRepository
    val selectedSection = appState.selectedSection
    // Section changes go through the view model, and the selected section is read back from
    // appState. This composable keeps no local section state that could diverge from it.
    val onSectionSelected = remember(settingsViewModel) { settingsViewModel::onSettingsSectionSelected }
    val generalTab = appState.generalTab
    val onGeneralTabSelected = remember(settingsViewModel) { settingsViewModel::setGeneralTab }
    val supportPopupFrequency = appState.supportPopupFrequency
    val onSupportPopupFrequencyChange = remember(settingsViewModel) { settingsViewModel::setSupportPopupFrequency }
    val supportWatchAdsAvailable = appState.supportWatchAdsAvailable
    val supportAdState = appState.supportAdState
    val supportPrivacyOptionsRequired = appState.supportPrivacyOptionsRequired
    val activeScreen = appState.activePlatformScreen
    val editingPlatform = appState.editingPlatform
    val editingCollection = appState.editingCollection
    val overlayCardsMapForOverlay = overlayCardsMap
    val isCreatingCollection = appState.isCreatingCollection
    val onPlatformScreenChange = activeScreen
    val onAddPlatform = remember(settingsViewModel) { settingsViewModel::startAddPlatform }
    // The wrapper lambda is remembered on the same key as the method references. The panel sees
    // one stable callback for editing a platform.
    val onEditPlatform = remember(settingsViewModel) { { p: PlatformWithDetails -> settingsViewModel.startEditPlatform(p) } }
    val refreshingPlatformIdForOverlay = refreshingPlatformId
    val isRefreshingAllForOverlay = isRefreshingAll
    val onCancelPlatformEditing = remember(settingsViewModel) { settingsViewModel::cancelPlatformEditing }
    val onStartAddCollection = remember(settingsViewModel) { settingsViewModel::startAddCollection }
    val onStartEditCollection = remember(settingsViewModel) { settingsViewModel::startEditCollection }
    val onReorderPlatforms = remember(settingsViewModel) { settingsViewModel::reorderPlatforms }
    val onEnableAllChange = remember(settingsViewModel) { settingsViewModel::setEnableAllCollection }
    val onEnableFavoritesChange = remember(settingsViewModel) { settingsViewModel::setEnableFavoritesCollection }
    val onEnableRecentlyPlayedChange = remember(settingsViewModel) { settingsViewModel::setEnableRecentlyPlayedCollection }
    val onEnableCollectionsChange = remember(settingsViewModel) { settingsViewModel::setEnableCollectionsPlatform }
    val favoritesCount = appState.favoritesCount
    val recentlyPlayedCount = appState.recentlyPlayedCount
    // This count is the size of the collections list passed in. It is not read from appState like
    // the favorites and recently played counts, and an empty list gives 0.
    val collectionsCount = collections.size
    val onCheckForUpdates = remember(settingsViewModel) { settingsViewModel::checkForUpdates }
    val onAutoUpdateCheckEnabledChange = remember(settingsViewModel) { settingsViewModel::setAutoUpdateCheckEnabled }
    val onWebUploadEnabledChange = remember(settingsViewModel) { settingsViewModel::setWebUploadServerEnabled }
    val onWebUploadPortChange = remember(settingsViewModel) { settingsViewModel::setWebUploadPort }
    val onWebUploadIdleTimeoutChange = remember(settingsViewModel) { settingsViewModel::setWebUploadIdleTimeout }
    val onForgetWebUploadPairedDevices = remember(settingsViewModel) { settingsViewModel::forgetWebUploadPairedDevices }
    val backupUiState = appState.backupUiState
    // Wrapped in a no-argument lambda and remembered like the others, so the export callback stays
    // the same object across recompositions.
    val onExportBackup = remember(settingsViewModel) { { settingsViewModel.exportBackup() } }
    val onConfirmRestore = remember(settingsViewModel) { settingsViewModel::confirmRestore }
    val onCancelRestore = remember(settingsViewModel) { settingsViewModel::cancelRestoreDialog }
    val onUpdateRestoreMode = remember(settingsViewModel) { settingsViewModel::setBackupRestoreMode }
    val onUpdateCreateBackupBeforeRestore = remember(settingsViewModel) { settingsViewModel::setCreateBackupBeforeRestore }
    val onDismissRestoreSummary = remember(settingsViewModel) { settingsViewModel::dismissRestoreSummary }
    // Scraping callbacks are keyed on scrapingViewModel, not settingsViewModel, because they are
    // bound to that instance.
    val onClearExternalOverride = remember(scrapingViewModel) { scrapingViewModel::clearExternalPlatformOverride }
    val onSaveScrapingCredentials = remember(scrapingViewModel) { scrapingViewModel::saveScrapingApiKey }
    val onValidateSteamGridDbApiKey = remember(scrapingViewModel) { scrapingViewModel::validateSteamGridDbApiKey }
    val onScrapeAll = remember(scrapingViewModel) { scrapingViewModel::scrapeCollection }
    val onStopScraping = remember(scrapingViewModel) { scrapingViewModel::stopScraping }
    val onSaveScreenScraperCredentials = remember(scrapingViewModel) { scrapingViewModel::saveScreenScraperCredentials }
    val onClearScreenScraperCredentials = remember(scrapingViewModel) { scrapingViewModel::clearScreenScraperCredentials }
    val onValidateScreenScraperCredentials = remember(scrapingViewModel) { scrapingViewModel::validateScreenScraperCredentials }
    val onMoveProviderUp = remember(settingsViewModel) { settingsViewModel::moveProviderUp }
    val onMoveProviderDown = remember(settingsViewModel) { settingsViewModel::moveProviderDown }
    val onProviderEnabledChange = remember(settingsViewModel) { settingsViewModel::setProviderEnabled }
    val onScreenScraperRegionPriorityChange = remember(settingsViewModel) { settingsViewModel::setScreenScraperRegionPriority }
    val onScrapeCoverEnabledChange = remember(settingsViewModel) { settingsViewModel::setScrapeCoverEnabled }
    val onScrapeScreenshotsEnabledChange = remember(settingsViewModel) { settingsViewModel::setScrapeScreenshotsEnabled }
    val onScrapeFanartEnabledChange = remember(settingsViewModel) { settingsViewModel::setScrapeFanartEnabled }
    val onScrapeLogosEnabledChange = remember(settingsViewModel) { settingsViewModel::setScrapeLogosEnabled }
    val onScrapeVideosEnabledChange = remember(settingsViewModel) { settingsViewModel::setScrapeVideosEnabled }
    val onScrapeMetadataEnabledChange = remember(settingsViewModel) { settingsViewModel::setScrapeMetadataEnabled }
    val onCoverFormatChange = remember(settingsViewModel) { settingsViewModel::setCoverFormatPreference }
    val onGetPlatformScrapeInfo = remember(scrapingViewModel) { scrapingViewModel::getPlatformScrapeInfo }
    val onGetAllPlatformsScrapeInfo = remember(scrapingViewModel) { scrapingViewModel::getAllPlatformsScrapeInfo }
    // Overlay callbacks are bound to and keyed on homeViewModel.
    val onOverlayMutedChange = remember(homeViewModel) { homeViewModel::setOverlayMuted }
    val onGetOverlayPreviewCoverUri = remember(homeViewModel) { homeViewModel::getOverlayPreviewCoverUri }
    val onLoadOverlayPickerOptions = remember(homeViewModel) { homeViewModel::loadOverlayPickerOptions }
    val onOverlaySelectionFor = remember(homeViewModel) { homeViewModel::overlaySelectionFor }
    val onSelectPackOverlay = remember(homeViewModel) { homeViewModel::selectPackOverlay }
    val onSelectDefaultOverlay = remember(homeViewModel) { homeViewModel::selectDefaultOverlay }
    val onSelectCustomOverlay = remember(homeViewModel) { homeViewModel::selectCustomOverlay }
    val onSelectNoOverlay = remember(homeViewModel) { homeViewModel::selectNoOverlay }
    val onDeleteCustomOverlay = remember(homeViewModel) { homeViewModel::deleteCustomOverlay }
    val onLoadOverlayLibraryOptions = remember(homeViewModel) { homeViewModel::loadOverlayLibraryOptions }
    val onNextLibraryOverlayName = remember(homeViewModel) { homeViewModel::nextLibraryOverlayName }
    val onSelectLibraryOverlay = remember(homeViewModel) { homeViewModel::selectLibraryOverlay }
    val onCreateLibraryOverlay = remember(homeViewModel) { homeViewModel::createLibraryOverlay }
    val onSaveLibraryOverlay = remember(homeViewModel) { homeViewModel::saveLibraryOverlay }
    val onDuplicateLibraryOverlay = remember(homeViewModel) { homeViewModel::duplicateLibraryOverlay }
    val onRenameLibraryOverlay = remember(homeViewModel) { homeViewModel::renameLibraryOverlay }
    val onDeleteLibraryOverlay = remember(homeViewModel) { homeViewModel::deleteLibraryOverlay }
    val onGetLibraryOverlayUsage = remember(homeViewModel) { homeViewModel::libraryOverlayUsage }
    // The explicit type makes compilation fail here if the overlay card flow ever emits a
    // different map type. The panel would otherwise receive a mismatched value.
    val overlayCardDataByPlatform: Map<String, OverlayCardData> = overlayCardsMapForOverlay
    val onBackgroundMusicEnabledChange = remember(settingsViewModel) { settingsViewModel::setBackgroundMusicEnabled }
    val onBackgroundMusicLoopingChange = remember(settingsViewModel) { settingsViewModel::setBackgroundMusicLooping }
    val onRestartPlatformMusicOnFocusChange = remember(settingsViewModel) { settingsViewModel::setBackgroundMusicRestartPlatformOnFocus }
    val onRestartGameMusicOnFocusChange = remember(settingsViewModel) { settingsViewModel::setBackgroundMusicRestartGameOnFocus }
    val onBackgroundMusicVolumeChange = remember(settingsViewModel) { settingsViewModel::setBackgroundMusicVolume }
    val onMusicOverrideDelaySecondsChange = remember(settingsViewModel) { settingsViewModel::setBackgroundMusicOverrideDelaySeconds }
    val onUiSoundVolumeChange = remember(settingsViewModel) { settingsViewModel::setUiSoundVolume }
    val onSaveBackgroundMusic = remember(settingsViewModel) { settingsViewModel::saveBackgroundMusic }
    val onLoadBackgroundMusicLibrary = remember(settingsViewModel) { settingsViewModel::loadBackgroundMusicLibrary }
    val onSelectGlobalBackgroundMusic = remember(settingsViewModel) { settingsViewModel::selectBackgroundMusic }
    val onClearGlobalBackgroundMusic = remember(settingsViewModel) { settingsViewModel::clearBackgroundMusic }
    val onSavePlatformBackgroundMusic = remember(settingsViewModel) { settingsViewModel::savePlatformBackgroundMusic }
    val onSelectPlatformBackgroundMusic = remember(settingsViewModel) { settingsViewModel::selectPlatformBackgroundMusic }
    val onClearPlatformBackgroundMusic = remember(settingsViewModel) { settingsViewModel::clearPlatformBackgroundMusic }
    val onImportBackgroundMusic = remember(settingsViewModel) { settingsViewModel::importBackgroundMusic }
    val onAddUserPlayer = remember(homeViewModel) { homeViewModel::updateCustomPlatformFields }
    val onRemoveUserPlayer = remember(homeViewModel) { homeViewModel::addUserPlayerToPlatform }
    val onUpdateUserPlayerCount = remember(homeViewModel) { homeViewModel::updateUserPlayer }
    val onRemoveUserPlayerByKey = remember(homeViewModel) { homeViewModel::deleteUserPlayer }
    val onSeedDebugData = remember(homeViewModel) { homeViewModel::seedDebugData }
    val onInvalidatePlatformGamesCache = remember(homeViewModel) { homeViewModel::invalidatePlatformGamesCache }
    val onVolumeHotkeyEnabledChange = remember(settingsViewModel) { settingsViewModel::setVolumeHotkeyEnabled }
    val onVolumeHotkeyModifierChange = remember(settingsViewModel) { settingsViewModel::setVolumeHotkeyModifier }
    val onVolumeHotkeyPairChange = remember(settingsViewModel) { settingsViewModel::setVolumePair }
    val onBrightnessHotkeyEnabledChange = remember(settingsViewModel) { settingsViewModel::setBrightnessHotkeyEnabled }
    val onBrightnessHotkeyModifierChange = remember(settingsViewModel) { settingsViewModel::setBrightnessHotkeyModifier }
    val onBrightnessHotkeyPairChange = remember(settingsViewModel) { settingsViewModel::setBrightnessPair }
    val onBrightnessAffectsSecondaryDisplayChange = remember(settingsViewModel) { settingsViewModel::setBrightnessAffectsSecondaryDisplay }
    val onQuickMenuEnabledChange = remember(settingsViewModel) { settingsViewModel::setQuickMenuHotkeyEnabled }
    val onQuickMenuModifierChange = remember(settingsViewModel) { settingsViewModel::setQuickMenuHotkeyModifier }
    val onQuickMenuKeyChange = remember(settingsViewModel) { settingsViewModel::setQuickMenuKey }
    val onDismissHotkeyNormalizationMessage = remember(settingsViewModel) { settingsViewModel::clearHotkeyNormalizationMessage }
    val platformNavigationButtons = appState.platformNavigationButtons
    val settingsTabNavigationButtons = appState.settingsTabNavigationButtons
    val settingsOnSettingsTabNavigationButtonsChange = remember(settingsViewModel) { settingsViewModel::setSettingsTabNavigationButtons }
    val settingsControllerPromptStyle = appState.controllerPromptStyle
    val settingsOnControllerPromptStyleChange = remember(settingsViewModel) { settingsViewModel::setControllerPromptStyle }
    val settingsSwapFaceButtonPrompts = appState.swapFaceButtonPrompts
    val settingsOnSwapFaceButtonPromptsChange = remember(settingsViewModel) { settingsViewModel::setSwapFaceButtonPrompts }
    val settingsOpenSettingsBinding = appState.openSettingsBinding
    val settingsOnOpenSettingsBindingChange = remember(settingsViewModel) { settingsViewModel::setOpenSettingsBinding }
    val settingsOpenAppDrawerBinding = appState.openAppDrawerBinding
    val settingsOnOpenAppDrawerBindingChange = remember(settingsViewModel) { settingsViewModel::setOpenAppDrawerBinding }
    val settingsOpenVirtualScreenBinding = appState.openVirtualScreenBinding
    val settingsOnOpenVirtualScreenBindingChange = remember(settingsViewModel) { settingsViewModel::setOpenVirtualScreenBinding }
    val settingsOpenSearchBinding = appState.openSearchBinding
    val settingsOnOpenSearchBindingChange = remember(settingsViewModel) { settingsViewModel::setOpenSearchBinding }
    val settingsSearchShoulderChordEnabled = appState.searchShoulderChordEnabled
    val settingsOnSearchShoulderChordEnabledChange = remember(settingsViewModel) { settingsViewModel::setSearchShoulderChordEnabled }
    val settingsOnTogglePlatformVisibility = remember(settingsViewModel) { settingsViewModel::togglePlatformVisibility }
    // Each last-selected tab is read from appState and written back through the view model. The
    // selection is therefore kept outside this composable and restored when the section is opened
    // again.
    val lastAppearanceTab = appState.appearanceTab
    val onAppearanceTabSelected = remember(settingsViewModel) { settingsViewModel::setAppearanceTab }
    val lastScrapingTab = appState.scrapingTab
    val onScrapingTabSelected = remember(settingsViewModel) { settingsViewModel::setScrapingTab }
    val lastControlsTab = appState.controlsTab
    val onControlsTabSelected = remember(settingsViewModel) { settingsViewModel::setControlsTab }
    val lastAudioTab = appState.audioTab
    val onAudioTabSelected = remember(settingsViewModel) { settingsViewModel::setAudioTab }
    val lastCollectionEditorTab = appState.collectionEditorTab
    val onCollectionEditorTabSelected = remember(settingsViewModel) { settingsViewModel::setCollectionEditorTab }
    val lastPlatformEditorTab = appState.platformEditorTab
    val onPlatformEditorTabSelected = remember(settingsViewModel) { settingsViewModel::setPlatformEditorTab }
    // The flow itself is handed down without being collected here. Its emissions therefore do not
    // recompose this large function; only the panel that collects it is affected.
    val rightStickScrollFlow = settingsViewModel.rightStickScroll
    // The key is both view models. currentRegion is read each time the callback is invoked, not
    // when it is remembered, so a region change made later is still used without rebuilding the
    // lambda.
    val onImportExternalArtworkForPlatform: (PlatformWithDetails) -> Unit = remember(
        homeViewModel,
        settingsViewModel
    ) {
        { target -> homeViewModel.scrapePlatformArtworkFromDevice(target, settingsViewModel.currentRegion) }
    }
    // Keyed on both view models, because the helper uses both of them. The lambda is rebuilt only
    // if either instance changes.
    val onImportExternalArtworkForAllPlatforms: () -> Unit = remember(
        homeViewModel,
        settingsViewModel
    ) {
        { importExternalArtworkForAllPlatforms(homeViewModel, settingsViewModel) }
    }

    // Every argument is passed by position, so this list must stay in the exact order of the
    // panel's parameters. Many neighbouring slots share a type, such as several (Boolean) -> Unit
    // setters or (Int) -> Unit volume callbacks, so a swap can still compile and quietly wire a
    // control to the wrong setting. The inline lambdas in this call are not remembered. They are
    // rebuilt on each recomposition and capture the values from that pass, so the scrape-all
    // lambda always uses the current platformsWithDetails.
    HomeSettingsPanel(
        emulatorsForOverlay,
        platformsWithDetails,
        scrapeInfoMapForOverlay,
        overlayCardDataByPlatform,
        appState.hiddenCounts,
        jsonRepositoryForOverlay,
        selectedSection,
        onSectionSelected,
        generalTab,
        onGeneralTabSelected,
        onPlatformScreenChange,
        editingPlatform,
        editingCollection,
        collections,
        isCreatingCollection,
        onClose,
        onAddPlatform,
        onEditPlatform,
        onImportExternalArtworkForPlatform,
        onImportExternalArtworkForAllPlatforms,
        refreshingPlatformIdForOverlay,
        isRefreshingAllForOverlay,
        { name, shortName, manufacturer, emulator, romDirectory, extensions, heightPercent ->
            addCustomPlatform(
                homeViewModel,
                settingsViewModel,
                name,
                shortName,
                manufacturer,
                emulator,
                romDirectory,
                extensions,
                heightPercent
            )
        },
        { name, shortName, manufacturer, emulator, romDirectory, extensions, heightPercent ->
            updateCustomPlatform(
                homeViewModel,
                settingsViewModel,
                name,
                shortName,
                manufacturer,
                emulator,
                romDirectory,
                extensions,
                heightPercent
            )
        },
        onAddUserPlayer,
        onRemoveUserPlayer,
        onUpdateUserPlayerCount,
        onRemoveUserPlayerByKey,
        null,
        onCancelPlatformEditing,
        onStartAddCollection,
        onStartEditCollection,
        {
            // The shared back action behaves differently depending on which editor is open. For a
            // platform, it cancels editing, plays the exit sound, and navigates back through
            // onBack. For a collection, it only cancels editing. There is no sound and no
            // navigation.
            if (isEditingPlatform) {
                settingsViewModel.cancelPlatformEditing()
                soundManager.playPlatformExitSound()
                onBack()
            } else {
                settingsViewModel.cancelCollectionEditing()
            }
        },
        onReorderPlatforms,
        { platform, name, shortName, manufacturer, emulator, heightPercent, colorTop, colorBottom, shape, romDirectory, hidden, coreName, updateOptions ->
            savePlatformEditing(
                homeViewModel,
                settingsViewModel,
                platform,
                name,
                shortName,
                manufacturer,
                emulator,
                heightPercent,
                colorTop,
                colorBottom,
                shape,
                romDirectory,
                hidden,
                coreName,
                updateOptions
            )
        },
        { platform ->
            homeViewModel.deletePlatform(platform)
            // All game caches are invalidated after the platform is deleted, so cached game lists
            // are rebuilt without that platform.
            homeViewModel.invalidateAllGamesCache()
            // Editing is cancelled last, because the editor would otherwise still point at a
            // platform that no longer exists.
            settingsViewModel.cancelPlatformEditing()
        },
        { folder ->
            scope.launch {
                // The ROM roots are refreshed only after this call returns, so the refreshed list
                // includes the newly added folder. Running the two calls in the other order would
                // show stale roots.
                homeViewModel.addRomFolder(folder)
                settingsViewModel.refreshRomRoots()
            }
        },
        { platform, folder ->
            scope.launch {
                // The same order applies here: assign the folder first, then refresh the roots so
                // the list reflects the new platform mapping.
                homeViewModel.assignRomFolderToPlatform(platform, folder)
                settingsViewModel.refreshRomRoots()
            }
        },
        themeCallbacks,
        gamesViewCallbacks,
        platformBrowserCallbacks,
        onEnableAllChange,
        onEnableFavoritesChange,
        onEnableRecentlyPlayedChange,
        onEnableCollectionsChange,
        favoritesCount,
        recentlyPlayedCount,
        collectionsCount,
        onCheckForUpdates,
        onAutoUpdateCheckEnabledChange,
        onWebUploadEnabledChange,
        onWebUploadPortChange,
        onWebUploadIdleTimeoutChange,
        onForgetWebUploadPairedDevices,
        onPlatformSelected,
        settingsState,
        onNavigateToSection,
        onNavigateBack,
        onSectionFocused,
        onSubScreenFocused,
        onRomRootSelected,
        isSelectAchievementsVisible,
        backupUiState,
        onExportBackup,
        onConfirmRestore,
        onCancelRestore,
        onUpdateRestoreMode,
        onUpdateCreateBackupBeforeRestore,
        onDismissRestoreSummary,
        onCollectionSelected,
        onClearExternalOverride,
        onAppSelected,
        onAppLayoutSelected,
        onOverlayImportRequested,
        onResetFocus,
        onOpenDiscordServer,
        onOpenInternetArchiveHelp,
        onScrapeAchievements,
        onScrapeSteamGridDbArtwork,
        onSaveScrapingCredentials,
        onValidateSteamGridDbApiKey,
        onScrapeAll,
        { forceRescrape -> scrapingViewModel.scrapeAllPlatforms(platformsWithDetails, forceRescrape) },
        onStopScraping,
        onSaveScreenScraperCredentials,
        onClearScreenScraperCredentials,
        onValidateScreenScraperCredentials,
        onMoveProviderUp,
        onMoveProviderDown,
        onProviderEnabledChange,
        onScreenScraperRegionPriorityChange,
        onScrapeCoverEnabledChange,
        onScrapeScreenshotsEnabledChange,
        onScrapeFanartEnabledChange,
        onScrapeLogosEnabledChange,
        onScrapeVideosEnabledChange,
        onScrapeMetadataEnabledChange,
        onCoverFormatChange,
        onGetPlatformScrapeInfo,
        onGetAllPlatformsScrapeInfo,
        onOverlayMutedChange,
        onGetOverlayPreviewCoverUri,
        onLoadOverlayPickerOptions,
        onOverlaySelectionFor,
        onSelectPackOverlay,
        onSelectDefaultOverlay,
        onSelectCustomOverlay,
        onSelectNoOverlay,
        onDeleteCustomOverlay,
        onLoadOverlayLibraryOptions,
        onNextLibraryOverlayName,
        onSelectLibraryOverlay,
        onCreateLibraryOverlay,
        onSaveLibraryOverlay,
        onDuplicateLibraryOverlay,
        onRenameLibraryOverlay,
        onDeleteLibraryOverlay,
        onGetLibraryOverlayUsage,
        onSelectAchievementsClick,
        onSeedDebugData,
        false,
        onInvalidatePlatformGamesCache,
        onVolumeHotkeyEnabledChange,
        onVolumeHotkeyModifierChange,
        onVolumeHotkeyPairChange,
        onBrightnessHotkeyEnabledChange,
        onBrightnessHotkeyModifierChange,
        onBrightnessHotkeyPairChange,
        onBrightnessAffectsSecondaryDisplayChange,
        onQuickMenuEnabledChange,
        onQuickMenuModifierChange,
        onQuickMenuKeyChange,
        onDismissHotkeyNormalizationMessage,
        platformNavigationButtons,
        settingsTabNavigationButtons,
        settingsOnSettingsTabNavigationButtonsChange,
        settingsControllerPromptStyle,
        settingsOnControllerPromptStyleChange,
        settingsSwapFaceButtonPrompts,
        settingsOnSwapFaceButtonPromptsChange,
        supportPopupFrequency,
        onSupportPopupFrequencyChange,
        supportWatchAdsAvailable,
        supportAdState,
        onWatchSupportAd@{
            // The ad and consent calls need an Activity. If the context does not resolve to one,
            // findActivity returns null and the tap is silently ignored instead of reaching the
            // view model.
            val activity = context.findActivity() ?: return@onWatchSupportAd
            settingsViewModel.watchSupportAd(activity)
        },
        supportPrivacyOptionsRequired,
        onRequestAdConsentInfoUpdate@{
            // Same guard as the ad callback: with no Activity, the consent refresh is skipped.
            val activity = context.findActivity() ?: return@onRequestAdConsentInfoUpdate
            settingsViewModel.refreshConsentInfo(activity)
        },
        onShowAdPrivacyOptions@{
            // Same guard again: the privacy options form is shown only when an Activity can be
            // found.
            val activity = context.findActivity() ?: return@onShowAdPrivacyOptions
            settingsViewModel.showAdConsentOptions(activity)
        },
        settingsOpenSettingsBinding,
        settingsOnOpenSettingsBindingChange,
        settingsOpenAppDrawerBinding,
        settingsOnOpenAppDrawerBindingChange,
        settingsOpenVirtualScreenBinding,
        settingsOnOpenVirtualScreenBindingChange,
        settingsOpenSearchBinding,
        settingsOnOpenSearchBindingChange,
        settingsSearchShoulderChordEnabled,
        settingsOnSearchShoulderChordEnabledChange,
        onBackgroundMusicEnabledChange,
        onBackgroundMusicLoopingChange,
        onRestartPlatformMusicOnFocusChange,
        onRestartGameMusicOnFocusChange,
        onBackgroundMusicVolumeChange,
        onMusicOverrideDelaySecondsChange,
        onUiSoundVolumeChange,
        onSaveBackgroundMusic,
        onLoadBackgroundMusicLibrary,
        onSelectGlobalBackgroundMusic,
        onClearGlobalBackgroundMusic,
        onSavePlatformBackgroundMusic,
        onSelectPlatformBackgroundMusic,
        onClearPlatformBackgroundMusic,
        onImportBackgroundMusic,
        dualScreenSettings,
        dualScreenCallbacks,
        settingsOnTogglePlatformVisibility,
        lastAppearanceTab,
        onAppearanceTabSelected,
        lastScrapingTab,
        onScrapingTabSelected,
        lastControlsTab,
        onControlsTabSelected,
        lastAudioTab,
        onAudioTabSelected,
        lastCollectionEditorTab,
        onCollectionEditorTabSelected,
        lastPlatformEditorTab,
        onPlatformEditorTabSelected,
        useWidescreen,
        onUseWidescreenChange,
        initialFocus,
        settingsRetroAchievements,
        settingsRetroAchievementsApiKey,
        settingsRetroAchievementsTestState,
        settingsRetroAchievementsSyncInProgress,
        settingsOnRetroAchievementsUsernameChange,
        settingsOnRetroAchievementsApiKeyChange,
        settingsOnTestRetroAchievements,
        settingsOnSyncRetroAchievements,
        settingsOnDisconnectRetroAchievements,
        rightStickScrollFlow
    )
}
