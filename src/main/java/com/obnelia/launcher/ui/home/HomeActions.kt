/*
 * HomeActions collects the home screen's callbacks into one object built from nine action groups
 * (game, platform, navigation, settings, scraping, dual screen, app drawer, collection and
 * RetroAchievements overlay). It then exposes them as flat function-typed properties. Almost every
 * property is a getter that returns a bound method reference to the matching group, so callers
 * invoke a plain function while the group object does the work. The four background-music
 * callbacks are constructor parameters instead; their defaults call into the game group and absorb
 * an AbstractMethodError, logging a warning and falling back to a no-op or an empty result.
 */
package com.obnelia.launcher.ui.home

import android.net.Uri
import android.util.Log
import androidx.compose.ui.geometry.Rect
import com.obnelia.launcher.audio.BackgroundAudioFile
import com.obnelia.launcher.data.entities.GameMedia
import com.obnelia.launcher.data.entities.RomFolder
import com.obnelia.launcher.data.entities.UserCollection
import com.obnelia.launcher.data.models.DisplayPreference
import com.obnelia.launcher.data.models.InstalledApp
import com.obnelia.launcher.data.models.LauncherShortcutItem
import com.obnelia.launcher.data.models.PlatformUpdateOptions
import com.obnelia.launcher.data.models.PlatformWithDetails
import com.obnelia.launcher.data.models.ShortcutPlatformSelectionOption
import com.obnelia.launcher.data.preferences.GameAchievementsViewMode
import com.obnelia.launcher.ui.dualscreen.ScreenSwapStyle
import com.obnelia.launcher.ui.home.actions.AppDrawerActions
import com.obnelia.launcher.ui.home.actions.CollectionActions
import com.obnelia.launcher.ui.home.actions.DualScreenActions
import com.obnelia.launcher.ui.home.actions.GameActions
import com.obnelia.launcher.ui.home.actions.NavigationActions
import com.obnelia.launcher.ui.home.actions.PlatformActions
import com.obnelia.launcher.ui.home.actions.RetroAchievementsOverlayActions
import com.obnelia.launcher.ui.home.actions.ScrapingActions
import com.obnelia.launcher.ui.home.actions.SettingsActions
import com.obnelia.launcher.ui.home.gameoptions.MediaPickerType
import com.obnelia.launcher.ui.home.gameoptions.MetadataField
import com.obnelia.launcher.ui.home.settings.ScrapingTab
import com.obnelia.launcher.ui.home.settings.SettingsSection

/**
 * Only the constructor properties (the nine groups, the four music callbacks and onSeedDebugData)
 * take part in equals, hashCode, toString and copy; the forwarding getters below are computed and
 * ignored by them. After copy(game = other), the music lambdas are kept as they were and still
 * call the GameActions they captured unless they are passed too, while getters and
 * onOpenRetroAchievementsSettings use the new game.
 */
data class HomeActions(
    val game: GameActions,
    val platform: PlatformActions,
    val navigation: NavigationActions,
    val settings: SettingsActions,
    val scraping: ScrapingActions,
    val dualScreen: DualScreenActions,
    val appDrawer: AppDrawerActions,
    val collection: CollectionActions,
    val retroAchievements: RetroAchievementsOverlayActions,

    // Defaults tolerate GameActions implementations built without the background music methods.
    val onImportGameBackgroundMusic: (Uri) -> Unit = { uri ->
        try {
            // A missing method surfaces at this call as AbstractMethodError, which is a JVM Error
            // and not an Exception. Only that type is caught, so any exception thrown by a real
            // implementation still propagates to the caller.
            game.onImportGameBackgroundMusic(uri)
        } catch (error: AbstractMethodError) {
            // The mismatch turns the import into a no-op; the warning with the stack trace is the
            // only trace it leaves.
            Log.w(TAG, "Ignoring binary mismatch for onImportGameBackgroundMusic", error)
        }
    },
    val onLoadGameBackgroundMusicLibrary: suspend () -> List<BackgroundAudioFile> = {
        try {
            // The try wraps a suspending call, so the fallback only applies to the missing-method
            // case; cancellation and other failures from the implementation pass through
            // unchanged.
            game.onLoadGameBackgroundMusicLibrary()
        } catch (error: AbstractMethodError) {
            Log.w(TAG, "Ignoring binary mismatch for onLoadGameBackgroundMusicLibrary", error)
            // On a mismatch the library reads as empty, so a picker built on this result shows no
            // tracks rather than failing.
            emptyList()
        }
    },
    val onSelectGameBackgroundMusic: (String) -> Unit = { uri ->
        try {
            // This callback takes the selection as a String, while the import callback above takes
            // a Uri; the value is passed through to the game group unchanged.
            game.onSelectGameBackgroundMusic(uri)
        } catch (error: AbstractMethodError) {
            Log.w(TAG, "Ignoring binary mismatch for onSelectGameBackgroundMusic", error)
        }
    },
    val onClearGameBackgroundMusic: () -> Unit = {
        try {
            // With no implementation, clearing does nothing and only the warning is logged.
            game.onClearGameBackgroundMusic()
        } catch (error: AbstractMethodError) {
            Log.w(TAG, "Ignoring binary mismatch for onClearGameBackgroundMusic", error)
        }
    },
    val onSeedDebugData: () -> Unit = {},
) {
    companion object {
        /**
         * Tag for the Log.w warnings written by the background-music fallbacks above.
         */
        private const val TAG = "HomeActions"
    }
    // Each getter builds a fresh bound reference to whatever object the group property holds when
    // it is read. The group is a val, so for a given instance the target never changes, and there
    // is no backing field to keep in sync.
    val onLaunchClick: (GameTile) -> Unit
        get() = game::onLaunchClick
    // The Rect parameter is forwarded as is; how it is used before executeLaunch runs is decided
    // inside GameActions.
    val resolveBeforeLaunch: (GameTile, Rect) -> Unit
        get() = game::resolveBeforeLaunch
    val executeLaunch: (GameTile, Int) -> Unit
        get() = game::executeLaunch
    val onGameLongPress: (GameTile, Rect) -> Unit
        get() = game::onGameLongPress
    // The game-options editing callbacks from here down to onExitGameOptionsEdit only forward to
    // GameActions; any required order of edit, save, reset and dismiss is enforced there, not
    // here.
    val onGameOptionsNameChange: (String) -> Unit
        get() = game::onGameOptionsNameChange
    val onGameOptionsMetadataChange: (MetadataField, String) -> Unit
        get() = game::onGameOptionsMetadataChange
    val onSaveGameOptions: () -> Unit
        get() = game::onSaveGameOptions
    val onResetGameOptionsName: () -> Unit
        get() = game::onResetGameOptionsName
    val onResetAllGameOptionsMetadata: () -> Unit
        get() = game::onResetAllGameOptionsMetadata
    val onDismissGameOptions: () -> Unit
        get() = game::onDismissGameOptions
    val onEnterGameOptionsEdit: () -> Unit
        get() = game::onEnterGameOptionsEdit
    val onExitGameOptionsEdit: () -> Unit
        get() = game::onExitGameOptionsEdit
    val onScrapeMediaType: (MediaPickerType) -> Unit
        get() = game::onScrapeMediaType
    val onSelectMediaFromGallery: (MediaPickerType) -> Unit
        get() = game::onSelectMediaFromGallery
    val onDeleteGameCoverArt: () -> Unit
        get() = game::onDeleteGameCoverArt
    val onActiveGameIndexChanged: (Int) -> Unit
        get() = game::onActiveGameIndexChanged
    val onLoadMoreGames: () -> Unit
        get() = game::onLoadMoreGames
    val onLoadAllGames: (String) -> Unit
        get() = game::onLoadAllGames
    val onHideGame: () -> Unit
        get() = game::onHideGame
    val onToggleFavorite: (String, String) -> Unit
        get() = game::onToggleFavorite
    val onSelectGameEmulator: (EmulatorOption) -> Unit
        get() = game::onSelectGameEmulator
    val onSetActiveCover: (GameMedia) -> Unit
        get() = game::onSetActiveCover
    val onOpenGameOverlayPicker: () -> Unit
        get() = game::onOpenGameOverlayPicker
    val onDismissGameOverlayPicker: () -> Unit
        get() = game::onDismissGameOverlayPicker
    val onToggleMediaEditMode: () -> Unit
        get() = game::onToggleMediaEditMode
    val onToggleEditMediaSelection: (String) -> Unit
        get() = game::onToggleEditMediaSelection
    val onSelectAllMediaInSection: (MediaPickerType) -> Unit
        get() = game::onSelectAllMediaInSection
    val onClearMediaSelection: () -> Unit
        get() = game::onClearMediaSelection
    val onDeleteSelectedMedia: () -> Unit
        get() = game::onDeleteSelectedMedia
    // Deleting a single item is split into request, confirm and cancel callbacks, each forwarded
    // separately; this class holds no pending-deletion state between them.
    val onRequestDeleteMedia: (String, MediaPickerType) -> Unit
        get() = game::onRequestDeleteMedia
    val onConfirmDeleteMedia: () -> Unit
        get() = game::onConfirmDeleteMedia
    val onCancelDeleteMedia: () -> Unit
        get() = game::onCancelDeleteMedia
    val onScrapeMetadata: () -> Unit
        get() = game::onScrapeMetadata
    val onSetFavoriteMedia: (String, MediaPickerType) -> Unit
        get() = game::onSetFavoriteMedia
    val onLoadCollectionsForGame: () -> Unit
        get() = game::onLoadCollectionsForGame
    val onToggleGameCollectionMembership: (String, Boolean) -> Unit
        get() = game::onToggleGameCollectionMembership
    // Both sets are forwarded unchanged; what each set means is defined by
    // GameActions.onUpdateGameCollectionMemberships.
    val onUpdateGameCollectionMemberships: (Set<String>, Set<String>) -> Unit
        get() = game::onUpdateGameCollectionMemberships
    val onSetGameDisplayPreference: (DisplayPreference) -> Unit
        get() = game::onSetGameDisplayPreference
    // Unlike its neighbours, this is a stored property, not a getter. It is initialised once per
    // instance with a lambda that reads game when invoked. Being outside the constructor, it is
    // excluded from equals and copy, but each copy re-creates it against its own game.
    val onOpenRetroAchievementsSettings: () -> Unit = { game.onOpenRetroAchievementsSettings() }
    // From here to onRaLinkDialogRetry the callbacks forward to the RetroAchievements overlay
    // group rather than the game group.
    val onOpenGameAchievements: (GameTile) -> Unit
        get() = retroAchievements::onOpenGameAchievements
    val onDismissGameAchievements: () -> Unit
        get() = retroAchievements::onDismissGameAchievements
    val onRetryOverlayGameAchievements: () -> Unit
        get() = retroAchievements::onRetryOverlayGameAchievements
    val onSetGameAchievementsViewMode:
        (GameAchievementsViewMode) -> Unit
        get() = retroAchievements::onSetGameAchievementsViewMode
    val onSetGameAchievementsSelectedAchievement:
        (Int) -> Unit
        get() = retroAchievements::onSetGameAchievementsSelectedAchievement
    val onSetGameAchievementsRaSet:
        (Int) -> Unit
        get() = retroAchievements::onSetGameAchievementsRaSet
    val onOpenRaInfoDialog: () -> Unit
        get() = retroAchievements::onOpenRaInfoDialog
    val onDismissRaInfoDialog: () -> Unit
        get() = retroAchievements::onDismissRaInfoDialog
    val onOpenRaLinkDialog: () -> Unit
        get() = retroAchievements::onOpenRaLinkDialog
    val onDismissRaLinkDialog: () -> Unit
        get() = retroAchievements::onDismissRaLinkDialog
    // The RA link dialog callbacks form one flow (filter, pick a candidate, confirm, unlink,
    // retry); each forwards on its own, so any state between steps lives in the overlay group.
    val onRaLinkDialogFilterChanged: (String) -> Unit
        get() = retroAchievements::onRaLinkDialogFilterChanged
    val onRaLinkDialogCandidateSelected: (Int) -> Unit
        get() = retroAchievements::onRaLinkDialogCandidateSelected
    val onRaLinkDialogConfirm: () -> Unit
        get() = retroAchievements::onRaLinkDialogConfirm
    val onRaLinkDialogUnlink: () -> Unit
        get() = retroAchievements::onRaLinkDialogUnlink
    val onRaLinkDialogRetry: () -> Unit
        get() = retroAchievements::onRaLinkDialogRetry

    // Platform management callbacks forward to PlatformActions.
    val onAddPlatform: () -> Unit
        get() = platform::onAddPlatform
    val onPlatformClick: (PlatformWithDetails) -> Unit
        get() = platform::onPlatformClick
    val onRefreshPlatform: (PlatformWithDetails) -> Unit
        get() = platform::onRefreshPlatform
    val onChangePlatformScreen: (PlatformScreen) -> Unit
        get() = platform::onChangePlatformScreen
    val onReorderPlatforms: (List<String>) -> Unit
        get() = platform::onReorderPlatforms
    // The reference matches the target only by parameter types: one PlatformWithDetails, nine
    // Strings, one Float, one Boolean and a PlatformUpdateOptions, thirteen in all. Reordering
    // String parameters in PlatformActions.onUpdatePlatform would still compile, so callers must
    // follow that method's declared order.
    val onUpdatePlatform: (
        PlatformWithDetails,
        String,
        String,
        String,
        String,
        Float,
        String,
        String,
        String,
        String,
        Boolean,
        String,
        PlatformUpdateOptions,
    ) -> Unit
        get() = platform::onUpdatePlatform
    val onDeletePlatform: (PlatformWithDetails) -> Unit
        get() = platform::onDeletePlatform
    val onAddFolder: (PlatformWithDetails) -> Unit
        get() = platform::onAddFolder
    val onRemoveFolder: (PlatformWithDetails, RomFolder) -> Unit
        get() = platform::onRemoveFolder
    val onPlatformChanged: (String) -> Unit
        get() = platform::onPlatformChanged
    // The String and Boolean are passed through positionally; their meaning is defined by
    // PlatformActions.onPreloadPlatformForBrowser.
    val onPreloadPlatformForBrowser: (String, Boolean) -> Unit
        get() = platform::onPreloadPlatformForBrowser
    val onTriggerPlatformWizard: () -> Unit
        get() = platform::onTriggerPlatformWizard
    val onOpenPlatformOptions: (PlatformWithDetails) -> Unit
        get() = platform::onOpenPlatformOptions
    val onDismissPlatformOptions: () -> Unit
        get() = platform::onDismissPlatformOptions

    // Navigation callbacks forward to NavigationActions; settings-section and scraping-tab
    // selection travel as their typed values.
    val onOpenSettings: () -> Unit
        get() = navigation::onOpenSettings
    val onOpenFavorites: () -> Unit
        get() = navigation::onOpenFavorites
    val onToggleVirtualSecondary: () -> Unit
        get() = navigation::onToggleVirtualSecondary
    val onSettingsSectionSelected: (SettingsSection) -> Unit
        get() = navigation::onSettingsSectionSelected
    val onOpenScrapingSettings: (ScrapingTab) -> Unit
        get() = navigation::onOpenScrapingSettings

    // Platform browser display settings forward to SettingsActions, one callback per setting, each
    // taking the new value of that setting.
    val onPlatformBrowserViewModeChanged:
        (PlatformBrowserViewMode) -> Unit
        get() = settings::onPlatformBrowserViewModeChanged
    val onPlatformCardShowBackgroundChanged:
        (Boolean) -> Unit
        get() = settings::onPlatformCardShowBackgroundChanged
    val onPlatformCardForegroundChanged:
        (PlatformCardForeground) -> Unit
        get() = settings::onPlatformCardForegroundChanged
    val onPlatformSlidesForegroundChanged:
        (PlatformCardForeground) -> Unit
        get() = settings::onPlatformSlidesForegroundChanged
    val onShowPlatformGameCountChanged:
        (Boolean) -> Unit
        get() = settings::onShowPlatformGameCountChanged
    val onShowPlatformRandomButtonChanged:
        (Boolean) -> Unit
        get() = settings::onShowPlatformRandomButtonChanged
    val onShowPlatformGamePreviewChanged:
        (Boolean) -> Unit
        get() = settings::onShowPlatformGamePreviewChanged
    val onShowPlatformLastPlayedChanged:
        (Boolean) -> Unit
        get() = settings::onShowPlatformLastPlayedChanged
    val onShowPlatformBackgroundChanged:
        (Boolean) -> Unit
        get() = settings::onShowPlatformBackgroundChanged
    // The Int column count is forwarded unchecked; any range limit has to be enforced by
    // SettingsActions.
    val onPlatformBrowserGridColumnsChanged:
        (Int) -> Unit
        get() = settings::onPlatformBrowserGridColumnsChanged
    val onPlatformBrowserGridCardShapeChanged:
        (PlatformGridCardShape) -> Unit
        get() = settings::onPlatformBrowserGridCardShapeChanged
    val onPlatformBrowserGridOrientationChanged:
        (PlatformGridOrientation) -> Unit
        get() = settings::onPlatformBrowserGridOrientationChanged
    val onPlatformBrowserGridAnimateActiveCardChanged:
        (Boolean) -> Unit
        get() = settings::onPlatformBrowserGridAnimateActiveCardChanged
    val onPlatformBrowserGridAnimateAllBackgroundsChanged:
        (Boolean) -> Unit
        get() = settings::onPlatformBrowserGridAnimateAllBackgroundsChanged
    val onPlatformBrowserGridShowCardOutlineChanged:
        (Boolean) -> Unit
        get() = settings::onPlatformBrowserGridShowCardOutlineChanged

    // Scraping callbacks forward to ScrapingActions.
    val onSelectAssetsFolder: () -> Unit
        get() = scraping::onSelectAssetsFolder
    val onSetPlatformOverride: (String) -> Unit
        get() = scraping::onSetPlatformOverride
    val onClearPlatformOverride: (String) -> Unit
        get() = scraping::onClearPlatformOverride
    // Both Strings go straight through in this order, so callers must follow the parameter order
    // of ScrapingActions.onSaveScrapingApiKey.
    val onSaveScrapingApiKey: (String, String) -> Unit
        get() = scraping::onSaveScrapingApiKey
    val onScrapeCollection: (String, Boolean) -> Unit
        get() = scraping::onScrapeCollection
    val onScrapeAllPlatforms: (Boolean) -> Unit
        get() = scraping::onScrapeAllPlatforms
    val onStopScraping: () -> Unit
        get() = scraping::onStopScraping
    val onTogglePlatformOverlay: (String, Boolean) -> Unit
        get() = scraping::onTogglePlatformOverlay
    // As with onUpdatePlatform, this eleven-parameter type (two Strings, a Boolean, five Floats,
    // three Booleans) is checked only by type. The meaning of each Float and Boolean position
    // comes from ScrapingActions.onSaveOverlayConfig, so swapped arguments of the same type
    // compile silently.
    val onSaveOverlayConfig: (
        String,
        String,
        Boolean,
        Float,
        Float,
        Float,
        Float,
        Float,
        Boolean,
        Boolean,
        Boolean,
    ) -> Unit
        get() = scraping::onSaveOverlayConfig

    // Dual-screen callbacks forward to DualScreenActions.
    val onDualScreenEnabledChanged: (Boolean) -> Unit
        get() = dualScreen::onDualScreenEnabledChanged
    val onSwapScreens: () -> Unit
        get() = dualScreen::onSwapScreens
    val onSetScreenSwapAnimationStyle: (ScreenSwapStyle) -> Unit
        get() = dualScreen::onSetScreenSwapAnimationStyle

    // App drawer callbacks forward to AppDrawerActions, covering open/close, section expansion,
    // app and shortcut actions and quick system controls.
    val onOpenAppDrawer: () -> Unit
        get() = appDrawer::onOpenAppDrawer
    val onCloseAppDrawer: () -> Unit
        get() = appDrawer::onCloseAppDrawer
    val onToggleAppDrawer: () -> Unit
        get() = appDrawer::onToggleAppDrawer
    val onSetPinnedSectionExpanded: (Boolean) -> Unit
        get() = appDrawer::onSetPinnedSectionExpanded
    val onSetEmulatorsSectionExpanded: (Boolean) -> Unit
        get() = appDrawer::onSetEmulatorsSectionExpanded
    val onSetGamesSectionExpanded: (Boolean) -> Unit
        get() = appDrawer::onSetGamesSectionExpanded
    val onSetShortcutsSectionExpanded: (Boolean) -> Unit
        get() = appDrawer::onSetShortcutsSectionExpanded
    val onSetAllAppsSectionExpanded: (Boolean) -> Unit
        get() = appDrawer::onSetAllAppsSectionExpanded
    val onAndroidAppsChanged: (String) -> Unit
        get() = appDrawer::onAndroidAppsChanged
    val onLaunchApp: (InstalledApp) -> Unit
        get() = appDrawer::onLaunchApp
    val onLaunchShortcut: (LauncherShortcutItem) -> Unit
        get() = appDrawer::onLaunchShortcut
    val onUninstallApp: (InstalledApp) -> Unit
        get() = appDrawer::onUninstallApp
    val onTogglePinApp: (InstalledApp) -> Unit
        get() = appDrawer::onTogglePinApp
    val onTogglePinShortcut: (LauncherShortcutItem) -> Unit
        get() = appDrawer::onTogglePinShortcut
    val onDeleteShortcut: (LauncherShortcutItem) -> Unit
        get() = appDrawer::onDeleteShortcut
    // Because these references are to suspending functions, the property types are suspend
    // function types and can only be invoked from a coroutine.
    val onGetShortcutUsagePlatformNames:
        suspend (LauncherShortcutItem) -> List<String>
        get() = appDrawer::onGetShortcutUsagePlatformNames
    val onGetShortcutPlatformSelectionOptions:
        suspend (LauncherShortcutItem) -> List<ShortcutPlatformSelectionOption>
        get() = appDrawer::onGetShortcutPlatformSelectionOptions
    val onApplyShortcutPlatformSelections:
        (LauncherShortcutItem, Set<String>) -> Unit
        get() = appDrawer::onApplyShortcutPlatformSelections
    val onOpenSystemSettings: () -> Unit
        get() = appDrawer::onOpenSystemSettings
    // Volume and brightness adjustments come as start/stop pairs; the Int is forwarded as given,
    // and any state kept between a start and its stop belongs to AppDrawerActions.
    val onVolumeAdjustStart: (Int) -> Unit
        get() = appDrawer::onVolumeAdjustStart
    val onVolumeAdjustStop: () -> Unit
        get() = appDrawer::onVolumeAdjustStop
    val onBrightnessAdjustStart: (Int) -> Unit
        get() = appDrawer::onBrightnessAdjustStart
    val onBrightnessAdjustStop: () -> Unit
        get() = appDrawer::onBrightnessAdjustStop

    // Collection callbacks forward to CollectionActions; a collection is entered by its String
    // key, while the editor receives the whole UserCollection.
    val onEnterCollection: (String) -> Unit
        get() = collection::onEnterCollection
    // Leaving a collection is split into prepare, cancel and exit callbacks that forward
    // independently, so the handshake between them is kept by CollectionActions.
    val onPrepareExitCollection: () -> Unit
        get() = collection::onPrepareExitCollection
    val onCancelCollectionExit: () -> Unit
        get() = collection::onCancelCollectionExit
    val onExitCollection: () -> Unit
        get() = collection::onExitCollection
    val onOpenCollectionCreator: () -> Unit
        get() = collection::onOpenCollectionCreator
    val onOpenCollectionEditor: (UserCollection) -> Unit
        get() = collection::onOpenCollectionEditor
    // The new active index is forwarded without bounds checks, like onActiveGameIndexChanged for
    // games.
    val onActiveCollectionIndexChanged: (Int) -> Unit
        get() = collection::onActiveCollectionIndexChanged
}
