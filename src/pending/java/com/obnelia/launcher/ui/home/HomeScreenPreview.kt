/*
 * Renders a preview of the home screen at a 1920 by 1080 landscape size. previewHomeActions builds
 * a HomeActions bundle whose callbacks all do nothing or return empty lists, so taps, focus moves
 * and dialog buttons in the preview change no state and start no work. HomeScreenPreview builds
 * settings, platform, ROM, music and sound objects from the preview's Context, exposes the sound
 * manager through LocalSoundManager, and draws HomeScreen from a fixed snapshot of the games
 * screen for one platform. No action feeds back into that snapshot, so the preview always shows
 * the same starting state.
 */
package com.obnelia.launcher.ui.home

import android.net.Uri
import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.ui.geometry.Rect
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.tooling.preview.Preview
import com.obnelia.launcher.audio.BackgroundMusicManager
import com.obnelia.launcher.audio.LocalSoundManager
import com.obnelia.launcher.audio.SoundManager
import com.obnelia.launcher.data.PlatformDatabase
import com.obnelia.launcher.data.entities.ExternalFrontendId
import com.obnelia.launcher.data.entities.GameMedia
import com.obnelia.launcher.data.entities.Platform
import com.obnelia.launcher.data.entities.RomFolder
import com.obnelia.launcher.data.entities.UserCollection
import com.obnelia.launcher.data.models.InstalledApp
import com.obnelia.launcher.data.models.LauncherShortcutItem
import com.obnelia.launcher.data.models.PlatformUpdateOptions
import com.obnelia.launcher.data.models.PlatformWithDetails
import com.obnelia.launcher.data.models.ShortcutPlatformSelectionOption
import com.obnelia.launcher.data.preferences.GameAchievementsViewMode
import com.obnelia.launcher.data.repositories.AppSettingsRepository
import com.obnelia.launcher.data.repositories.SoundSettingsRepository
import com.obnelia.launcher.data.repository.PlatformRepository
import com.obnelia.launcher.data.repository.RomRepository
import com.obnelia.launcher.data.scanning.ScanActivityTracker
import com.obnelia.launcher.events.AppEventBus
import com.obnelia.launcher.managers.GameNavigation
import com.obnelia.launcher.managers.PlatformNavigation
import com.obnelia.launcher.ui.dualscreen.ScreenSwapStyle
import com.obnelia.launcher.ui.home.actions.AppDrawerActions
import com.obnelia.launcher.ui.home.actions.CollectionActions
import com.obnelia.launcher.ui.home.actions.DualScreenActions
import com.obnelia.launcher.ui.home.actions.GameActions
import com.obnelia.launcher.ui.home.actions.NavigationActions
import com.obnelia.launcher.ui.home.actions.PlatformActions
import com.obnelia.launcher.ui.home.actions.RetroAchievementsOverlayActions
import com.obnelia.launcher.ui.home.actions.ScrapingActions
import com.obnelia.launcher.ui.home.gameoptions.MediaPickerType
import com.obnelia.launcher.ui.home.gameoptions.MetadataField
import com.obnelia.launcher.ui.home.settings.ScrapingTab
import com.obnelia.launcher.ui.home.settings.SettingsSection
import com.obnelia.launcher.ui.theme.ObneLiaTheme
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob

/**
 * Returns a new HomeActions on each call. Eight of its nine action groups are anonymous objects
 * built here, and every method they override has an empty body or returns an empty list. That lets
 * HomeScreen be drawn with a complete set of actions and nothing behind them.
 */
fun previewHomeActions(): HomeActions {
    // Game callbacks cover navigation, launching, the options sheet, media selection and deletion,
    // metadata edits, favourites and collection membership. None of them keeps its arguments, so a
    // call such as onActiveGameIndexChanged(3) or onToggleFavorite(romId, platformId) has no
    // effect.
    val gameActions =
        object : GameActions {
            override fun onGameNavigation(navigation: GameNavigation?) {}
            override fun onActiveGameIndexChanged(index: Int) {}
            override fun onLoadMoreGames() {}
            override fun onLaunchClick(gameTile: GameTile?) {}
            override fun onGameLongPress(game: GameTile, bounds: Rect?) {}
            override fun onDismissGameOptions() {}
            override fun onSelectGameEmulator(emulator: EmulatorOption?) {}
            override fun onOpenGameOverlayPicker() {}
            override fun onDismissGameOverlayPicker() {}
            override fun onSelectMediaFromGallery(mediaType: MediaPickerType) {}
            override fun onScrapeMetadata() {}
            override fun onScrapeMediaType(mediaType: MediaPickerType) {}
            override fun onDeleteGameCoverArt() {}
            override fun onEnterGameOptionsEdit() {}
            override fun onExitGameOptionsEdit() {}
            override fun onToggleMediaEditMode() {}
            override fun onSelectAllMediaInSection(mediaType: MediaPickerType) {}
            override fun onClearMediaSelection() {}
            override fun onSetFavoriteMedia(mediaId: String, mediaType: MediaPickerType) {}
            override fun onSetActiveCover(media: GameMedia) {}
            override fun onToggleEditMediaSelection(mediaId: String) {}
            override fun onRequestDeleteMedia(mediaId: String, mediaType: MediaPickerType) {}
            override fun onDeleteSelectedMedia() {}
            override fun onConfirmDeleteMedia() {}
            override fun onCancelDeleteMedia() {}
            override fun onGameOptionsNameChange(name: String) {}
            override fun onGameOptionsMetadataChange(field: MetadataField, value: String) {}
            override fun onSaveGameOptions() {}
            override fun onResetGameOptionsName() {}
            override fun onResetAllGameOptionsMetadata() {}
            override fun onToggleFavorite(romId: String, platformId: String) {}
            override fun onHideGame() {}
            override fun onToggleGameCollectionMembership(collectionId: String, isMember: Boolean) {}
            override fun onLoadCollectionsForGame() {}
            override fun onOpenRetroAchievementsSettings() {}
        }

    // Platform callbacks cover switching, ordering, options, folders and the add-platform wizard,
    // and all of them are ignored. For example, onReorderPlatforms with a new id order leaves the
    // snapshot's platform as it was.
    val platformActions =
        object : PlatformActions {
            override fun onPlatformChanged(platformId: String?) {}
            override fun onChangePlatformScreen(screen: PlatformScreen) {}
            override fun onPlatformNavigation(navigation: PlatformNavigation) {}
            override fun setNavigablePlatforms(platforms: List<PlatformWithDetails>) {}
            override fun setCurrentGameViewMode(mode: GameViewMode) {}
            override fun onPlatformClick(platform: PlatformWithDetails) {}
            override fun onOpenPlatformOptions(platform: PlatformWithDetails) {}
            override fun onDismissPlatformOptions() {}
            // Accepts the whole platform edit form, from display name and emulator package through
            // the background, logo, icon and music URIs to PlatformUpdateOptions, and drops all of
            // it. A save made in the preview never alters the platform shown.
            override fun onUpdatePlatform(
                platformWithDetails: PlatformWithDetails,
                displayName: String,
                emulatorPackage: String,
                coreName: String?,
                playerUniqueId: String?,
                aspectRatio: Float,
                backgroundUri: String?,
                logoUri: String?,
                iconUri: String?,
                backgroundMusicUri: String?,
                includeSubfolders: Boolean,
                displayPreference: String?,
                updateOptions: PlatformUpdateOptions
            ) {
            }
            override fun onDeletePlatform(platform: PlatformWithDetails) {}
            override fun onRefreshPlatform(platform: PlatformWithDetails) {}
            override fun onAddFolder(platform: PlatformWithDetails) {}
            override fun onRemoveFolder(platform: PlatformWithDetails, folder: RomFolder) {}
            override fun onAddPlatform() {}
            override fun onExitToPlatforms() {}
            override fun onTriggerPlatformWizard() {}
            override fun onReorderPlatforms(orderedIds: List<String>) {}
            override fun onPreloadPlatformForBrowser(platformId: String?, immediate: Boolean) {}
        }

    // Requests to open favourites, settings, a settings section, platform appearance or scraping
    // settings, and the virtual secondary toggle, have no effect here.
    val navigationActions =
        object : NavigationActions {
            override fun onOpenFavorites() {}
            override fun onOpenSettings() {}
            override fun onSettingsSectionSelected(section: SettingsSection) {}
            override fun onOpenPlatformAppearanceSettings(platform: PlatformWithDetails) {}
            override fun onOpenScrapingSettings(tab: ScrapingTab) {}
            override fun onToggleVirtualSecondary() {}
        }

    // Enabling dual screen, swapping screens and choosing a ScreenSwapStyle are all ignored, so
    // the preview keeps a single-screen layout state.
    val dualScreenActions =
        object : DualScreenActions {
            override fun onDualScreenEnabledChanged(enabled: Boolean) {}

            override fun onSwapScreens() {}

            override fun onSetScreenSwapAnimationStyle(style: ScreenSwapStyle) {}
        }

    // Scraping callbacks cover API keys, the external frontend root, per-platform overrides,
    // overlays and scraping runs. None of them stores data or starts a scan.
    val scrapingActions =
        object : ScrapingActions {
            // The service id and API key passed here are discarded, so nothing is kept between
            // calls.
            override fun onSaveScrapingApiKey(
                serviceId: String,
                apiKey: String
            ) {}

            // Neither the frontend id nor the initial Uri is used, so no picker opens.
            override fun onLaunchExternalRootPicker(frontendId: ExternalFrontendId, initialUri: Uri?) {}

            override fun onClearExternalRoot() {}

            override fun onRescanExternalRoot() {}

            override fun onCancelExternalRootScan() {}

            override fun onSelectAssetsFolder() {}

            override fun onSetPlatformOverride(platformId: String) {}

            override fun onClearPlatformOverride(platformId: String) {}

            override fun onRescanPlatformOverride(platformId: String) {}

            override fun onCancelPlatformOverrideScan(platformId: String) {}

            override fun onTogglePlatformOverlay(platformId: String, enabled: Boolean) {}

            // Receives every overlay setting at once: URI, enabled flag, X and Y scale, X and Y
            // offset, mask roundness, the two spin flags and aspect-ratio preservation. Every
            // value is dropped.
            override fun onSaveOverlayConfig(
                platformId: String,
                overlayUri: String?,
                enabled: Boolean,
                scaleX: Float,
                scaleY: Float,
                offsetX: Float,
                offsetY: Float,
                maskRoundness: Float,
                spinEnabled: Boolean,
                spinOverlayEnabled: Boolean,
                preserveAspectRatio: Boolean
            ) {}

            // A request to scrape everything, with or without rescrapeAll, starts no work, and
            // onStopScraping has nothing to stop.
            override fun onScrapeAllPlatforms(rescrapeAll: Boolean) {}

            override fun onStopScraping() {}

            override fun onScrapeCollection(platformId: String, rescrapeAll: Boolean) {}
        }

    // App drawer callbacks cover opening and closing, launching and pinning apps and shortcuts,
    // section expansion, and brightness and volume, all without effect.
    val appDrawerActions =
        object : AppDrawerActions {
            override fun onOpenAppDrawer() {}
            override fun onCloseAppDrawer() {}
            override fun onToggleAppDrawer() {}
            override fun onLaunchApp(app: InstalledApp) {}
            override fun onTogglePinApp(app: InstalledApp) {}
            override fun onUninstallApp(app: InstalledApp) {}
            // The two suspend lookups return empty lists immediately. Any caller that awaits them
            // gets no platform names and no selection options, rather than waiting or failing.
            override suspend fun onGetShortcutUsagePlatformNames(shortcut: LauncherShortcutItem?): List<String> = emptyList()
            override suspend fun onGetShortcutPlatformSelectionOptions(shortcut: LauncherShortcutItem?): List<ShortcutPlatformSelectionOption> = emptyList()
            // The selected platform ids are ignored, so applying a selection changes no shortcut.
            override fun onApplyShortcutPlatformSelections(shortcut: LauncherShortcutItem, selectedPlatformIds: Set<String>) {}
            override fun onLaunchShortcut(shortcut: LauncherShortcutItem) {}
            override fun onTogglePinShortcut(shortcut: LauncherShortcutItem) {}
            override fun onDeleteShortcut(shortcut: LauncherShortcutItem) {}
            override fun onAndroidAppsChanged(platformId: String) {}
            override fun onSetPinnedSectionExpanded(expanded: Boolean) {}
            override fun onSetGamesSectionExpanded(expanded: Boolean) {}
            override fun onSetShortcutsSectionExpanded(expanded: Boolean) {}
            override fun onSetEmulatorsSectionExpanded(expanded: Boolean) {}
            override fun onSetAllAppsSectionExpanded(expanded: Boolean) {}
            override fun onOpenSystemSettings() {}
            // The start and stop pairs for brightness and volume ignore their delta, so holding an
            // adjust control changes neither setting.
            override fun onBrightnessAdjustStart(delta: Int) {}
            override fun onBrightnessAdjustStop() {}
            override fun onVolumeAdjustStart(delta: Int) {}
            override fun onVolumeAdjustStop() {}
        }

    // Entering, exiting and editing collections, and moving the active collection index, are
    // ignored. The two-step exit (prepare, then exit or cancel) therefore has no state to move
    // through.
    val collectionActions =
        object : CollectionActions {
            override fun onEnterCollection(collectionId: String) {}
            override fun onPrepareExitCollection() {}
            override fun onCancelCollectionExit() {}
            override fun onExitCollection() {}
            override fun onOpenCollectionEditor(collection: UserCollection) {}
            override fun onOpenCollectionCreator() {}
            override fun onActiveCollectionIndexChanged(index: Int) {}
        }

    // RetroAchievements overlay and link-dialog callbacks are ignored, including their game ids,
    // achievement ids and filter text.
    val raActions =
        object : RetroAchievementsOverlayActions {
            override fun onOpenGameAchievements(game: GameTile?) {}
            override fun onDismissGameAchievements() {}
            override fun onRetryOverlayGameAchievements() {}
            override fun onSetGameAchievementsViewMode(mode: GameAchievementsViewMode) {}
            override fun onSetGameAchievementsSelectedAchievement(achievementId: Int) {}
            override fun onSetGameAchievementsRaSet(raGameId: Int) {}
            override fun onOpenRaLinkDialog() {}
            override fun onDismissRaLinkDialog() {}
            override fun onOpenRaInfoDialog() {}
            override fun onDismissRaInfoDialog() {}
            override fun onRaLinkDialogFilterChanged(text: String) {}
            override fun onRaLinkDialogCandidateSelected(raGameId: Int) {}
            override fun onRaLinkDialogConfirm() {}
            override fun onRaLinkDialogRetry() {}
            override fun onRaLinkDialogUnlink() {}
        }

    // Joins the groups into HomeActions by parameter name. settingsActions is the only group not
    // created in this function; it takes PreviewSettingsActions as it stands.
    return HomeActions(
        gameActions = gameActions,
        platformActions = platformActions,
        navigationActions = navigationActions,
        settingsActions = PreviewSettingsActions,
        scrapingActions = scrapingActions,
        dualScreenActions = dualScreenActions,
        appDrawerActions = appDrawerActions,
        collectionActions = collectionActions,
        retroAchievementsOverlayActions = raActions
    )
}

/**
 * The device spec sets a 1920 by 1080 dp landscape canvas, and showBackground draws a background
 * behind the composable.
 */
@Preview(
    showBackground = true,
    device = "spec:width=1920dp,height=1080dp,orientation=landscape"
)
@Composable
private fun HomeScreenPreview() {
    // Every object below is built from this Context.
    val previewContext = LocalContext.current
    // A new scope is created each time this function composes. With SupervisorJob, one failed
    // child coroutine does not cancel the others, and Dispatchers.Main runs launched work on the
    // main thread. Only BackgroundMusicManager receives the scope.
    val previewScope = CoroutineScope(SupervisorJob() + Dispatchers.Main)
    val previewAppSettingsRepository = AppSettingsRepository(previewContext)
    // Both repositories get their database from PlatformDatabase.getDatabase, called with the same
    // Context.
    val previewPlatformRepository =
        PlatformRepository(PlatformDatabase.getDatabase(previewContext))
    // Besides the database, the ROM repository takes the Context's ContentResolver and a new
    // ScanActivityTracker.
    val previewRomRepository =
        RomRepository(
            PlatformDatabase.getDatabase(previewContext),
            previewContext.contentResolver,
            ScanActivityTracker()
        )
    // The construction order follows the dependencies. The music manager needs the app settings,
    // platform and ROM repositories and the scope, so all of them must exist before it does.
    val previewMusicManager =
        BackgroundMusicManager(
            previewContext,
            previewAppSettingsRepository,
            previewPlatformRepository,
            previewRomRepository,
            previewScope
        )
    // SoundManager needs the music manager, so it is built last. It shares
    // previewAppSettingsRepository with the music manager but gets its own new
    // SoundSettingsRepository and AppEventBus.
    val previewSoundManager =
        SoundManager(
            previewContext,
            SoundSettingsRepository(previewContext),
            AppEventBus(),
            previewMusicManager,
            previewAppSettingsRepository
        )

    // The theme wraps the whole tree, so HomeScreen draws with the app's theme in the preview.
    ObneLiaTheme {
        // Within this block, anything that reads LocalSoundManager gets previewSoundManager.
        CompositionLocalProvider(
            LocalSoundManager provides previewSoundManager
        ) {
        // The snapshot fixes the games screen and an active platform with id preview_platform, a
        // null background image, no emulators and no folders. Other HomeScreenFeatureState fields
        // keep their defaults. The actions do nothing, so this state never changes.
        HomeScreen(
            snapshot =
                HomeScreenSnapshot(
                    currentScreen = PlatformScreen.GAMES,
                    features =
                        HomeScreenFeatureState(
                            activePlatform =
                                PlatformWithDetails(
                                    platform =
                                        Platform(
                                            id = "preview_platform",
                                            name = "Preview Platform",
                                            backgroundImageUri = null
                                        ),
                                    emulators = emptyList(),
                                    folders = emptyList()
                                )
                        )
                ),
            actions = previewHomeActions()
        )
        }
    }
}
