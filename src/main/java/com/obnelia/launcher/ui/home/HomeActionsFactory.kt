/*
 * Builds the HomeActions bundle that the home UI calls, in two variants: one wired to the primary
 * activity's callbacks and one wired to SecondaryActivityCallbacks for the secondary display. Each
 * private create helper wraps view models, callbacks and caller lambdas in one action-group
 * implementation, and several of them receive the factory itself as a dependency.
 * handlePlatformUpdate is the shared save path for platform edits. The virtual "all_collection"
 * platform is routed to settings and scraping updates on the main dispatcher. Any other platform
 * is written through HomeViewModel, after which the settings screens' emulator and ROM-count data
 * are reloaded on the main dispatcher.
 */
package com.obnelia.launcher.ui.home

import android.content.Context
import com.obnelia.launcher.R
import com.obnelia.launcher.audio.BackgroundMusicManager
import com.obnelia.launcher.data.models.PlatformUpdateOptions
import com.obnelia.launcher.data.models.PlatformWithDetails
import com.obnelia.launcher.data.repository.PlatformRepository
import com.obnelia.launcher.managers.DualScreenManager
import com.obnelia.launcher.managers.SetupCoordinator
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
import com.obnelia.launcher.ui.home.viewmodels.GameOptionsViewModel
import com.obnelia.launcher.ui.home.viewmodels.HomeViewModel
import com.obnelia.launcher.ui.home.viewmodels.PlatformOptionsViewModel
import com.obnelia.launcher.ui.home.viewmodels.RetroAchievementsOverlayViewModel
import com.obnelia.launcher.ui.home.viewmodels.ScrapingViewModel
import com.obnelia.launcher.ui.home.viewmodels.SettingsViewModel
import dagger.hilt.android.qualifiers.ApplicationContext
import javax.inject.Inject
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * Factory class that creates HomeActions instance with individual action groups
 */
class HomeActionsFactory @Inject constructor(
    internal val platformRepository: PlatformRepository,
    internal val setupCoordinator: SetupCoordinator,
    internal val dualScreenManager: DualScreenManager,
    internal val backgroundMusicManager: BackgroundMusicManager,
    @ApplicationContext internal val context: Context
) {
    /**
     * Assembles the primary-display actions group by group. activePlatformId and settingsState are
     * passed on as functions, not values, so each implementation reads the current platform id or
     * settings state whenever it invokes them instead of a snapshot taken when create runs.
     */
    fun create(
        scope: CoroutineScope,
        homeViewModel: HomeViewModel,
        settingsViewModel: SettingsViewModel,
        gameOptionsViewModel: GameOptionsViewModel,
        retroAchievementsOverlayViewModel: RetroAchievementsOverlayViewModel,
        platformOptionsViewModel: PlatformOptionsViewModel,
        scrapingViewModel: ScrapingViewModel,
        activityCallbacks: ActivityCallbacks,
        activePlatformId: () -> String,
        settingsState: () -> SettingsUiState,
        onOpenSettings: () -> Unit,
        onToggleVirtualSecondary: () -> Unit
    ): HomeActions {
        // Game actions get both settingsViewModel and onOpenSettings, unlike the secondary variant
        // built by createSecondaryGameActions, which gets neither.
        val gameActions = createGameActions(
            activityCallbacks = activityCallbacks,
            gameOptionsViewModel = gameOptionsViewModel,
            activePlatformId = activePlatformId,
            homeViewModel = homeViewModel,
            settingsViewModel = settingsViewModel,
            onOpenSettings = onOpenSettings
        )
        
        // Only the primary platform actions get the scraping view model and the caller's coroutine
        // scope.
        val platformActions = createPlatformActions(
            homeViewModel = homeViewModel,
            settingsViewModel = settingsViewModel,
            activityCallbacks = activityCallbacks,
            platformOptionsViewModel = platformOptionsViewModel,
            scrapingViewModel = scrapingViewModel,
            scope = scope,
            activePlatformId = activePlatformId
        )
        
        // onToggleVirtualSecondary reaches only the primary navigation actions; the secondary
        // variant has no such callback.
        val navigationActions = createNavigationActions(
            settingsViewModel = settingsViewModel,
            onOpenSettings = onOpenSettings,
            onToggleVirtualSecondary = onToggleVirtualSecondary
        )
        
        // Settings actions use the same SettingsActionsImpl in both variants, so settings behave
        // the same on either display.
        val settingsActions = createSettingsActions(
            settingsViewModel = settingsViewModel
        )
        
        // Scraping actions get activityCallbacks and settingsState here; the secondary scraping
        // actions are built without either.
        val scrapingActions = createScrapingActions(
            scrapingViewModel = scrapingViewModel,
            homeViewModel = homeViewModel,
            activityCallbacks = activityCallbacks,
            activePlatformId = activePlatformId,
            settingsState = settingsState
        )
        
        // Dual-screen actions are built inline by this class because they must reach the injected
        // dualScreenManager directly.
        val dualScreenActions = createDualScreenActions(
            settingsViewModel = settingsViewModel,
            activityCallbacks = activityCallbacks
        )
        
        // App-drawer actions get the factory itself along with the activity callbacks.
        val appDrawerActions = createAppDrawerActions(
            homeViewModel = homeViewModel,
            settingsViewModel = settingsViewModel,
            activityCallbacks = activityCallbacks
        )
        
        // Collection actions are built with the same arguments in both variants.
        val collectionActions = createCollectionActions(
            homeViewModel = homeViewModel,
            settingsViewModel = settingsViewModel,
            settingsState = settingsState,
            onOpenSettings = onOpenSettings
        )

        // The RetroAchievements overlay actions wrap only their own view model and are identical
        // on both displays.
        val retroAchievementsOverlayActions = createRetroAchievementsOverlayActions(
            viewModel = retroAchievementsOverlayViewModel
        )

        // The five trailing lambdas bypass the action groups: game background-music import,
        // library load, select and clear go straight to gameOptionsViewModel, and debug seeding
        // goes to homeViewModel.
        return HomeActions(
            game = gameActions,
            platform = platformActions,
            navigation = navigationActions,
            settings = settingsActions,
            scraping = scrapingActions,
            dualScreen = dualScreenActions,
            appDrawer = appDrawerActions,
            collection = collectionActions,
            retroAchievements = retroAchievementsOverlayActions,
            onImportGameBackgroundMusic = { uri -> gameOptionsViewModel.importBackgroundMusic(uri) },
            onLoadGameBackgroundMusicLibrary = { gameOptionsViewModel.loadBackgroundMusicLibrary() },
            onSelectGameBackgroundMusic = { uri -> gameOptionsViewModel.selectBackgroundMusic(uri) },
            onClearGameBackgroundMusic = { gameOptionsViewModel.clearBackgroundMusic() },
            onSeedDebugData = { homeViewModel.seedDebugData() }
        )
    }

    /**
     * Builds the secondary-display actions with the same HomeActions shape, so UI code can call
     * either set the same way. Game, platform, navigation, scraping, dual-screen and app-drawer
     * groups use secondary implementations wired to SecondaryActivityCallbacks. Settings,
     * collection and RetroAchievements groups reuse the primary implementations.
     */
    fun createForSecondary(
        scope: CoroutineScope,
        homeViewModel: HomeViewModel,
        settingsViewModel: SettingsViewModel,
        gameOptionsViewModel: GameOptionsViewModel,
        retroAchievementsOverlayViewModel: RetroAchievementsOverlayViewModel,
        platformOptionsViewModel: PlatformOptionsViewModel,
        scrapingViewModel: ScrapingViewModel,
        secondaryCallbacks: SecondaryActivityCallbacks,
        activePlatformId: () -> String,
        settingsState: () -> SettingsUiState,
        onOpenSettings: () -> Unit
    ): HomeActions {
        // The secondary game actions get the factory but not settingsViewModel or onOpenSettings.
        val gameActions = createSecondaryGameActions(
            secondaryCallbacks = secondaryCallbacks,
            gameOptionsViewModel = gameOptionsViewModel,
            activePlatformId = activePlatformId,
            homeViewModel = homeViewModel
        )
        // The secondary platform actions get no scraping view model or coroutine scope.
        val platformActions = createSecondaryPlatformActions(
            homeViewModel = homeViewModel,
            settingsViewModel = settingsViewModel,
            secondaryCallbacks = secondaryCallbacks,
            platformOptionsViewModel = platformOptionsViewModel
        )
        val navigationActions = createSecondaryNavigationActions(
            settingsViewModel = settingsViewModel,
            onOpenSettings = onOpenSettings
        )
        val settingsActions = createSettingsActions(settingsViewModel)
        // The secondary scraping actions get neither activity callbacks nor settingsState.
        val scrapingActions = createSecondaryScrapingActions(
            scrapingViewModel = scrapingViewModel,
            homeViewModel = homeViewModel,
            activePlatformId = activePlatformId
        )
        // This variant is built without activity callbacks, so enabling dual screen from here
        // never launches a second screen.
        val dualScreenActions = createSecondaryDualScreenActions(settingsViewModel)
        val appDrawerActions = createSecondaryAppDrawerActions(
            homeViewModel = homeViewModel,
            settingsViewModel = settingsViewModel,
            secondaryCallbacks = secondaryCallbacks
        )
        val collectionActions = createCollectionActions(
            homeViewModel = homeViewModel,
            settingsViewModel = settingsViewModel,
            settingsState = settingsState,
            onOpenSettings = onOpenSettings
        )
        val retroAchievementsOverlayActions = createRetroAchievementsOverlayActions(
            viewModel = retroAchievementsOverlayViewModel
        )

        // Importing, selecting or clearing game background music on this display shows the
        // secondary_display_not_supported toast, resolved through the application context. Loading
        // the library returns an empty list, so callers see no entries instead of an error. Debug
        // seeding still forwards to homeViewModel.
        return HomeActions(
            game = gameActions,
            platform = platformActions,
            navigation = navigationActions,
            settings = settingsActions,
            scraping = scrapingActions,
            dualScreen = dualScreenActions,
            appDrawer = appDrawerActions,
            collection = collectionActions,
            retroAchievements = retroAchievementsOverlayActions,
            onImportGameBackgroundMusic = {
                secondaryCallbacks.showToast(
                    context.getString(R.string.secondary_display_not_supported)
                )
            },
            onLoadGameBackgroundMusicLibrary = { emptyList() },
            onSelectGameBackgroundMusic = {
                secondaryCallbacks.showToast(
                    context.getString(R.string.secondary_display_not_supported)
                )
            },
            onClearGameBackgroundMusic = {
                secondaryCallbacks.showToast(
                    context.getString(R.string.secondary_display_not_supported)
                )
            },
            onSeedDebugData = { homeViewModel.seedDebugData() }
        )
    }

    
    /**
     * The game actions receive this factory as a dependency along with the view models and
     * callbacks.
     */
    private fun createGameActions(
        activityCallbacks: ActivityCallbacks,
        gameOptionsViewModel: GameOptionsViewModel,
        activePlatformId: () -> String,
        homeViewModel: HomeViewModel,
        settingsViewModel: SettingsViewModel,
        onOpenSettings: () -> Unit
    ): GameActions {
        return GameActionsImpl(
            activityCallbacks = activityCallbacks,
            gameOptionsViewModel = gameOptionsViewModel,
            activePlatformId = activePlatformId,
            homeViewModel = homeViewModel,
            factory = this,
            settingsViewModel = settingsViewModel,
            onOpenSettings = onOpenSettings
        )
    }
    
    /**
     * activePlatformId is accepted here but not handed to PlatformActionsImpl; the scope passed on
     * is the one the caller gave to create.
     */
    private fun createPlatformActions(
        homeViewModel: HomeViewModel,
        settingsViewModel: SettingsViewModel,
        activityCallbacks: ActivityCallbacks,
        platformOptionsViewModel: PlatformOptionsViewModel,
        scrapingViewModel: ScrapingViewModel,
        scope: CoroutineScope,
        activePlatformId: () -> String
    ): PlatformActions {
        return PlatformActionsImpl(
            homeViewModel = homeViewModel,
            settingsViewModel = settingsViewModel,
            activityCallbacks = activityCallbacks,
            platformOptionsViewModel = platformOptionsViewModel,
            scrapingViewModel = scrapingViewModel,
            scope = scope,
            factory = this
        )
    }
    
    /**
     * Primary navigation actions combine the settings opener, the virtual-secondary toggle and the
     * settings view model.
     */
    private fun createNavigationActions(
        settingsViewModel: SettingsViewModel,
        onOpenSettings: () -> Unit,
        onToggleVirtualSecondary: () -> Unit
    ): NavigationActions {
        return NavigationActionsImpl(
            onOpenSettings = onOpenSettings,
            onToggleVirtualSecondary = onToggleVirtualSecondary,
            settingsViewModel = settingsViewModel
        )
    }
    
    private fun createSettingsActions(
        settingsViewModel: SettingsViewModel
    ): SettingsActions {
        return SettingsActionsImpl(settingsViewModel)
    }
    
    /**
     * Wires scraping to the live platform id and settings state through the caller's lambdas.
     */
    private fun createScrapingActions(
        scrapingViewModel: ScrapingViewModel,
        homeViewModel: HomeViewModel,
        activityCallbacks: ActivityCallbacks,
        activePlatformId: () -> String,
        settingsState: () -> SettingsUiState
    ): ScrapingActions {
        return ScrapingActionsImpl(
            activityCallbacks = activityCallbacks,
            scrapingViewModel = scrapingViewModel,
            settingsState = settingsState,
            homeViewModel = homeViewModel,
            activePlatformId = activePlatformId
        )
    }
    
    /**
     * Primary dual-screen actions coordinate dualScreenManager, the stored setting and the
     * second-screen launch.
     */
    private fun createDualScreenActions(
        settingsViewModel: SettingsViewModel,
        activityCallbacks: ActivityCallbacks
    ): DualScreenActions {
        return object : DualScreenActions {
            override fun onDualScreenEnabledChanged(enabled: Boolean) {
                // Disabling first swaps Home back to the primary display when it currently sits on
                // the secondary display. It does this before the setting is stored, so Home is not
                // left on a screen that is being turned off. Example: enabled=false while the mode
                // is HomeOnSecondary calls toggleSwapScreens, then stores false, and launches
                // nothing.
                if (!enabled) {
                    if (dualScreenManager.activeScreenMode.value ==
                        DualScreenManager.SwapConfig.HomeOnSecondary
                    ) {
                        dualScreenManager.toggleSwapScreens()
                    }
                }
                settingsViewModel.setDualScreenEnabled(enabled)

                // The second screen launches only when enabling and a display is already
                // connected. With no display attached, the setting is saved but no launch happens.
                if (enabled && dualScreenManager.isSecondScreenConnected.value) {
                    activityCallbacks.launchSecondScreen()
                }
            }
            /**
             * The primary swap goes through the settings view model, while the secondary variant
             * toggles dualScreenManager directly.
             */
            override fun onSwapScreens() {
                settingsViewModel.toggleSwapScreens()
            }
            override fun onSetScreenSwapAnimationStyle(style: ScreenSwapStyle) {
                settingsViewModel.setScreenSwapAnimationStyle(style)
            }
        }
    }

    /**
     * App-drawer actions receive this factory along with the primary activity callbacks.
     */
    private fun createAppDrawerActions(
        homeViewModel: HomeViewModel,
        settingsViewModel: SettingsViewModel,
        activityCallbacks: ActivityCallbacks
    ): AppDrawerActions {
        return AppDrawerActionsImpl(
            homeViewModel = homeViewModel,
            factory = this,
            activityCallbacks = activityCallbacks,
            settingsViewModel = settingsViewModel
        )
    }
    
    /**
     * Shared by both variants, so collection behaviour does not depend on which display built the
     * actions.
     */
    private fun createCollectionActions(
        homeViewModel: HomeViewModel,
        settingsViewModel: SettingsViewModel,
        settingsState: () -> SettingsUiState,
        onOpenSettings: () -> Unit
    ): CollectionActions {
        return CollectionActionsImpl(
            homeViewModel = homeViewModel,
            settingsViewModel = settingsViewModel,
            settingsState = settingsState,
            onOpenSettings = onOpenSettings
        )
    }
    
    /**
     * Suspending save path for a platform edit. Only the all_collection branch and the settings
     * refresh are switched to Dispatchers.Main; homeViewModel.updatePlatform runs on whichever
     * dispatcher the caller uses.
     */
    suspend fun handlePlatformUpdate(
        homeViewModel: HomeViewModel,
        settingsViewModel: SettingsViewModel,
        scrapingViewModel: ScrapingViewModel,
        platformWithDetails: PlatformWithDetails,
        displayName: String?,
        emulatorPackage: String?,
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
        // The virtual collection returns early, so updatePlatform, the emulator and aspect-ratio
        // fields, and the settings refresh are all skipped for it.
        if (platformWithDetails.platform.id == "all_collection") {
            withContext(Dispatchers.Main) {
                handleAllCollectionUpdate(
                    displayName = displayName,
                    platformWithDetails = platformWithDetails,
                    settingsViewModel = settingsViewModel,
                    backgroundUri = backgroundUri,
                    scrapingViewModel = scrapingViewModel,
                    logoUri = logoUri,
                    iconUri = iconUri
                )
            }
            return
        }

        // A null displayName keeps the platform's current name, and a null emulatorPackage becomes
        // an empty string through orEmpty. The other nullable fields are passed as given. ROM
        // refresh and launch settings come from updateOptions.
        homeViewModel.updatePlatform(
            platformWithDetails,
            displayName ?: platformWithDetails.platform.displayName,
            emulatorPackage.orEmpty(),
            coreName,
            playerUniqueId,
            aspectRatio,
            backgroundUri,
            logoUri,
            iconUri,
            backgroundMusicUri,
            includeSubfolders,
            displayPreference,
            refreshRoms = updateOptions.shouldRefreshRoms,
            launchSettings = updateOptions.launchSettings
        )

        // Refreshes emulators and ROM counts once updatePlatform has returned, so the settings
        // screens reflect the edit.
        withContext(Dispatchers.Main) {
            refreshSettingsAfterUpdate(settingsViewModel)
        }
    }

    /**
     * The "all_collection" platform is virtual: its name is a setting and its background, logo and
     * icon are stored through the scraping view model. A null or blank value removes that image.
     */
    private fun handleAllCollectionUpdate(
        displayName: String?,
        platformWithDetails: PlatformWithDetails,
        settingsViewModel: SettingsViewModel,
        backgroundUri: String?,
        scrapingViewModel: ScrapingViewModel,
        logoUri: String?,
        iconUri: String?
    ) {
        // Each field is compared with the platform's current value before anything is written, so
        // unchanged fields cause no call.
        val platform = platformWithDetails.platform
        // A null or blank name is ignored rather than cleared. Example: displayName "" with a
        // current name of "All" makes no call.
        if (!displayName.isNullOrBlank() && displayName != platform.displayName) {
            settingsViewModel.updateAllCollectionName(displayName)
        }
        if (backgroundUri != platform.backgroundImageUri) {
            if (backgroundUri.isNullOrBlank()) scrapingViewModel.removeAllCollectionBackground()
            else scrapingViewModel.updateAllCollectionBackground(backgroundUri)
        }
        // The logo follows the same compare-then-update-or-remove rule as the background.
        if (logoUri != platform.logoUri) {
            if (logoUri.isNullOrBlank()) scrapingViewModel.removeAllCollectionLogo()
            else scrapingViewModel.updateAllCollectionLogo(logoUri)
        }
        // The icon follows the same rule; each of the three images is decided independently.
        if (iconUri != platform.iconUri) {
            if (iconUri.isNullOrBlank()) scrapingViewModel.removeAllCollectionIcon()
            else scrapingViewModel.updateAllCollectionIcon(iconUri)
        }
    }

    /** Reloads what the settings screens derive from the platforms after an edit. */
    private fun refreshSettingsAfterUpdate(settingsViewModel: SettingsViewModel) {
        // The emulator list is reloaded before the ROM counts.
        settingsViewModel.refreshEmulators()
        settingsViewModel.refreshRomCounts()
    }

    /**
     * The secondary game actions get only secondary callbacks, the game options and home view
     * models, the platform-id lambda and this factory.
     */
    private fun createSecondaryGameActions(
        secondaryCallbacks: SecondaryActivityCallbacks,
        gameOptionsViewModel: GameOptionsViewModel,
        activePlatformId: () -> String,
        homeViewModel: HomeViewModel
    ): GameActions {
        return SecondaryGameActions(
            secondaryCallbacks = secondaryCallbacks,
            gameOptionsViewModel = gameOptionsViewModel,
            activePlatformId = activePlatformId,
            homeViewModel = homeViewModel,
            factory = this
        )
    }

    /**
     * Shared by both variants; the implementation wraps only the overlay view model.
     */
    private fun createRetroAchievementsOverlayActions(
        viewModel: RetroAchievementsOverlayViewModel
    ): RetroAchievementsOverlayActions {
        return RetroAchievementsOverlayActionsImpl(viewModel)
    }

    /**
     * The secondary platform actions are built from the secondary callbacks and this factory,
     * without scraping or a coroutine scope.
     */
    private fun createSecondaryPlatformActions(
        homeViewModel: HomeViewModel,
        settingsViewModel: SettingsViewModel,
        platformOptionsViewModel: PlatformOptionsViewModel,
        secondaryCallbacks: SecondaryActivityCallbacks
    ): PlatformActions {
        return SecondaryPlatformActionsImpl(
            secondaryCallbacks = secondaryCallbacks,
            settingsViewModel = settingsViewModel,
            homeViewModel = homeViewModel,
            factory = this,
            platformOptionsViewModel = platformOptionsViewModel
        )
    }

    /**
     * The secondary navigation actions receive the settings opener under the name openSettings and
     * have no virtual-secondary toggle.
     */
    private fun createSecondaryNavigationActions(
        settingsViewModel: SettingsViewModel,
        onOpenSettings: () -> Unit
    ): NavigationActions {
        return SecondaryNavigationActions(
            openSettings = onOpenSettings,
            settingsViewModel = settingsViewModel
        )
    }

    /**
     * The secondary scraping actions read the platform id live but take no settings state or
     * activity callbacks.
     */
    private fun createSecondaryScrapingActions(
        scrapingViewModel: ScrapingViewModel,
        homeViewModel: HomeViewModel,
        activePlatformId: () -> String
    ): ScrapingActions {
        return SecondaryScrapingActionsImpl(
            scrapingViewModel = scrapingViewModel,
            homeViewModel = homeViewModel,
            activePlatformId = activePlatformId
        )
    }

    /**
     * Secondary dual-screen actions mirror the primary disable sequence but never launch a second
     * screen, because no callbacks are available here.
     */
    private fun createSecondaryDualScreenActions(
        settingsViewModel: SettingsViewModel
    ): DualScreenActions {
        return object : DualScreenActions {
            override fun onDualScreenEnabledChanged(enabled: Boolean) {
                if (!enabled) {
                    // Return Home to the primary screen before dual screen is disabled,
                    // same sequence as the primary dual screen actions.
                    if (dualScreenManager.activeScreenMode.value ==
                        DualScreenManager.SwapConfig.HomeOnSecondary
                    ) {
                        dualScreenManager.toggleSwapScreens()
                    }
                }
                // The setting is stored only after any swap back to the primary screen has been
                // done.
                settingsViewModel.setDualScreenEnabled(enabled)
            }
            /**
             * Swaps directly through dualScreenManager instead of the settings view model that the
             * primary variant uses.
             */
            override fun onSwapScreens() {
                dualScreenManager.toggleSwapScreens()
            }
            /**
             * The animation style is stored through the settings view model, the same as on the
             * primary display.
             */
            override fun onSetScreenSwapAnimationStyle(style: ScreenSwapStyle) {
                settingsViewModel.setScreenSwapAnimationStyle(style)
            }
        }
    }

    /**
     * settingsViewModel is accepted here but is not passed on; the drawer is built only from
     * homeViewModel and the secondary callbacks.
     */
    private fun createSecondaryAppDrawerActions(
        homeViewModel: HomeViewModel,
        settingsViewModel: SettingsViewModel,
        secondaryCallbacks: SecondaryActivityCallbacks
    ): AppDrawerActions {
        return SecondaryAppDrawerActionsImpl(
            homeViewModel = homeViewModel,
            secondaryCallbacks = secondaryCallbacks
        )
    }

}
