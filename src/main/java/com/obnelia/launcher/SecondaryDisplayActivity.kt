/*
 * Runs the launcher's home UI on a physical secondary display as a Compose activity, and finishes
 * itself when dual screen is turned off or the second screen disconnects. A game launch takes two
 * steps. First, resolveBeforeLaunch asks ResolveDisplayPreferenceUseCase which display to use, and
 * stores either a pending prompt or a confirmed launch on HomeViewModel. Then executeLaunch pauses
 * music, marks the game active on DualScreenManager and calls LaunchGameUseCase, undoing that
 * state on failure. Lifecycle callbacks report this window's state to DualScreenManager, and key
 * and motion events go to InputEventBroadcaster first. The top-level composables build the
 * display-choice dialog, the settings screen and the animated backdrop.
 */
package com.obnelia.launcher

import android.app.ActivityOptions
import android.content.Context
import android.content.Intent
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.os.Looper
import android.util.Log
import android.view.Display
import android.view.KeyEvent
import android.view.MotionEvent
import android.view.WindowManager
import android.widget.Toast
import androidx.activity.ComponentActivity
import androidx.activity.OnBackPressedCallback
import androidx.activity.compose.setContent
import androidx.activity.viewModels
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.State
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.geometry.Rect
import androidx.lifecycle.lifecycleScope
import com.obnelia.launcher.audio.BackgroundMusicManager
import com.obnelia.launcher.audio.LocalSoundManager
import com.obnelia.launcher.audio.SoundManager
import com.obnelia.launcher.data.entities.Platform
import com.obnelia.launcher.data.entities.RomEntry
import com.obnelia.launcher.data.models.DisplayPreference
import com.obnelia.launcher.data.preferences.MainScreenMirrorPreferences
import com.obnelia.launcher.data.preferences.SecondaryScreenPreferences
import com.obnelia.launcher.data.repositories.AppSettingsRepository
import com.obnelia.launcher.data.repository.PlatformRepository
import com.obnelia.launcher.data.repository.RomRepository
import com.obnelia.launcher.domain.theme.AppearanceSource
import com.obnelia.launcher.domain.theme.EffectivePlatformAppearance
import com.obnelia.launcher.domain.theme.ResolvedAsset
import com.obnelia.launcher.domain.usecase.LaunchGameUseCase
import com.obnelia.launcher.domain.usecase.ResolveDisplayPreferenceUseCase
import com.obnelia.launcher.events.AppEventBus
import com.obnelia.launcher.launcher.EmulatorLauncher
import com.obnelia.launcher.managers.DualScreenManager
import com.obnelia.launcher.managers.ExternalAppWidgetHostManager
import com.obnelia.launcher.managers.ExternalWidgetPickerLauncher
import com.obnelia.launcher.managers.InputEventBroadcaster
import com.obnelia.launcher.managers.MainScreenMirrorManager
import com.obnelia.launcher.managers.RestartManager
import com.obnelia.launcher.navigation.AppRoute
import com.obnelia.launcher.support.isVideoBackgroundUri
import com.obnelia.launcher.ui.home.BrowsingLevel
import com.obnelia.launcher.ui.home.DisplayPreferenceDialog
import com.obnelia.launcher.ui.home.GameTile
import com.obnelia.launcher.ui.home.HomeActionsFactory
import com.obnelia.launcher.ui.home.HomeUiState
import com.obnelia.launcher.ui.home.IdleAnimationState
import com.obnelia.launcher.ui.home.SettingsUiState
import com.obnelia.launcher.ui.home.background.AnimatedBackground
import com.obnelia.launcher.ui.home.background.BackgroundDisplayTarget
import com.obnelia.launcher.ui.home.background.BackgroundLuminanceState
import com.obnelia.launcher.ui.home.background.BackgroundStyle
import com.obnelia.launcher.ui.home.background.DisplayBackgroundConfig
import com.obnelia.launcher.ui.home.background.FloatingCoverSource
import com.obnelia.launcher.ui.home.background.PlatformBackgroundFallback
import com.obnelia.launcher.ui.home.background.resolveDisplayBackgroundConfig
import com.obnelia.launcher.ui.home.browse.BrowseRepeatControllers
import com.obnelia.launcher.ui.home.computePauseBackgroundAnimations
import com.obnelia.launcher.ui.home.shouldPlatformCardOwnBackgroundVideo
import com.obnelia.launcher.ui.home.slidelayout.LocalSlideLayoutEditorStore
import com.obnelia.launcher.ui.home.slidelayout.SlideLayoutEditorSessionStore
import com.obnelia.launcher.ui.home.viewmodels.GameOptionsViewModel
import com.obnelia.launcher.ui.home.viewmodels.HomeViewModel
import com.obnelia.launcher.ui.home.viewmodels.PendingDisplayChoice
import com.obnelia.launcher.ui.home.viewmodels.PlatformOptionsViewModel
import com.obnelia.launcher.ui.home.viewmodels.RetroAchievementsOverlayViewModel
import com.obnelia.launcher.ui.home.viewmodels.ScrapingViewModel
import com.obnelia.launcher.ui.home.viewmodels.SettingsViewModel
import com.obnelia.launcher.ui.secondary.SecondaryHomeScreen
import com.obnelia.launcher.ui.secondary.widgets.board.BoardWidgetRegistry
import com.obnelia.launcher.ui.settings.SettingsScreen
import com.obnelia.launcher.ui.theme.ObneLiaTheme
import com.obnelia.launcher.ui.theme.bindScreenOrientation
import com.obnelia.launcher.utils.routeUnhandledGamepadBack
import com.obnelia.launcher.utils.shouldBounceFocusToMain
import dagger.hilt.android.AndroidEntryPoint
import dev.chrisbanes.haze.HazeState
import dev.chrisbanes.haze.hazeSource
import javax.inject.Inject
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.flow.distinctUntilChanged
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * Home activity for the secondary display.
 */
@AndroidEntryPoint(ComponentActivity::class)
class SecondaryDisplayActivity : Hilt_SecondaryDisplayActivity() {

    companion object {
        /**
         * Key under which applyWindowBrightness is registered with HomeViewModel in onCreate and
         * removed in onDestroy, so both calls must use this same value.
         */
        private const val BRIGHTNESS_CALLBACK_OWNER_ID = "secondary-window"
        /**
         * Both focus-bounce delays are posted together on the first window focus gain, so they
         * count from the same moment: one attempt at 700 ms and a retry at 2000 ms.
         */
        private const val FOCUS_BOUNCE_DELAY_MS = 700L
        private const val FOCUS_BOUNCE_RETRY_DELAY_MS = 2_000L

        /**
         * Builds a main intent aimed at this activity with the secondary-home category;
         * FLAG_ACTIVITY_NEW_TASK lets a non-activity context start it.
         */
        fun createLaunchIntent(context: Context): Intent =
            Intent(Intent.ACTION_MAIN).apply {
                setClass(context, SecondaryDisplayActivity::class.java)
                addCategory(Intent.CATEGORY_SECONDARY_HOME)
                addCategory(Intent.CATEGORY_DEFAULT)
                addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            }
    }

    /**
     * Hilt fills these lateinit fields during super.onCreate, so nothing here may touch them
     * before that call.
     */
    @Inject lateinit var resolveDisplayPreferenceUseCase: ResolveDisplayPreferenceUseCase
    @Inject lateinit var launchGameUseCase: LaunchGameUseCase
    @Inject lateinit var romRepository: RomRepository
    @Inject lateinit var platformRepository: PlatformRepository
    @Inject lateinit var restartManager: RestartManager
    @Inject lateinit var dualScreenManager: DualScreenManager
    @Inject lateinit var inputEventBroadcaster: InputEventBroadcaster
    @Inject lateinit var homeActionsFactory: HomeActionsFactory
    @Inject lateinit var appSettingsRepository: AppSettingsRepository
    @Inject lateinit var appEventBus: AppEventBus
    @Inject lateinit var soundManager: SoundManager
    @Inject lateinit var backgroundMusicManager: BackgroundMusicManager
    @Inject lateinit var secondaryScreenPreferences: SecondaryScreenPreferences
    @Inject lateinit var mainScreenMirrorManager: MainScreenMirrorManager
    @Inject lateinit var mainScreenMirrorPreferences: MainScreenMirrorPreferences
    @Inject lateinit var externalAppWidgetHostManager: ExternalAppWidgetHostManager
    @Inject lateinit var slideLayoutEditorSessionStore: SlideLayoutEditorSessionStore
    @Inject lateinit var boardWidgetRegistry: BoardWidgetRegistry
    /**
     * Built in onCreate because it needs the activity and settingsViewModel; it reads the widget
     * board config only when a pick happens.
     */
    private lateinit var externalWidgetPickerLauncher: ExternalWidgetPickerLauncher

    /**
     * viewModels() scopes each model to this activity's ViewModelStore, so these instances survive
     * configuration changes such as rotation.
     */
    internal val homeViewModel: HomeViewModel by viewModels()
    internal val settingsViewModel: SettingsViewModel by viewModels()
    private val gameOptionsViewModel: GameOptionsViewModel by viewModels()
    private val retroAchievementsOverlayViewModel: RetroAchievementsOverlayViewModel by viewModels()
    private val scrapingViewModel: ScrapingViewModel by viewModels()
    internal val platformOptionsViewModel: PlatformOptionsViewModel by viewModels()

    /**
     * This property is declared before secondaryCallbacksImpl, but the lambda reads that field
     * only when called, by which time both are initialised.
     */
    private val wallResolveBeforeLaunch = { game: GameTile, bounds: Rect? ->
        secondaryCallbacksImpl.resolveBeforeLaunch(game, bounds)
    }

    // Launch and restart callbacks used by the secondary home UI.
    private val secondaryCallbacksImpl =
        object {
            // Forwards to handleResolveBeforeLaunch; the bounds are the tile's on-screen rectangle
            // or null.
            fun resolveBeforeLaunch(
                game: GameTile,
                bounds: Rect?,
            ) {
                handleResolveBeforeLaunch(game, bounds)
            }

            // Forwards to handleExecuteLaunch with the display id already chosen in the resolve
            // step or the prompt.
            fun executeLaunch(
                game: GameTile,
                displayId: Int,
            ) {
                handleExecuteLaunch(game, displayId)
            }

            // Restarts through RestartManager, handing it this activity as the context.
            fun restartApp() {
                restartManager.restart(this@SecondaryDisplayActivity)
            }
        }

    /**
     * Makes sure only the first window focus gain of this instance schedules the delayed focus
     * bounce; later gains do nothing extra.
     */
    private var initialFocusGainHandled = false

    /**
     * Decides where a tile should launch without launching it. The use case runs on the IO
     * dispatcher. A NeedsPrompt result stores a pending display choice for the dialog, and a
     * Resolved result stores a confirmed launch with its display id. The UI later calls
     * executeLaunch for either.
     */
    private fun handleResolveBeforeLaunch(
        gameTile: GameTile,
        bounds: Rect? = null,
    ) {
        // A tile with no ROM URI or no platform id is ignored silently, so it produces neither a
        // prompt nor a launch.
        if (gameTile.romUri == null || gameTile.platformId == null) return
        lifecycleScope.launch {
            // Resolve against this activity's own display.
            val currentDisplayId = display?.displayId ?: Display.DEFAULT_DISPLAY
            val result =
                withContext(Dispatchers.IO) {
                    resolveDisplayPreferenceUseCase(gameTile.id, gameTile.platformId, currentDisplayId)
                }
            when (result) {
                is ResolveDisplayPreferenceUseCase.ResolveResult.NeedsPrompt -> {
                    val platformName =
                        withContext(Dispatchers.IO) {
                            // The dialog title uses the platform's display name, or the raw
                            // platform id when the lookup returns null.
                            platformRepository.getPlatformById(gameTile.platformId)?.displayName ?: gameTile.platformId
                        }
                    homeViewModel.setPendingDisplayChoice(
                        gameTile,
                        platformName,
                        currentDisplayId,
                        bounds,
                    )
                }
                is ResolveDisplayPreferenceUseCase.ResolveResult.Resolved -> {
                    // The Resolved result carries the display id, so no dialog appears on this
                    // path.
                    homeViewModel.setConfirmedLaunch(gameTile, bounds, result.displayId)
                }
            }
        }
    }

    /**
     * Performs the launch on the chosen display. The steps run in a fixed order: fade out and
     * pause music, mark the game active, publish the launched game and auto-swap screens, look up
     * the ROM entry, then launch. Only a Failure result rolls this state back. On success the
     * game-active flag stays set until onResume clears it.
     */
    private fun handleExecuteLaunch(
        gameTile: GameTile,
        chosenDisplayId: Int,
    ) {
        if (gameTile.romUri == null || gameTile.platformId == null) return
        lifecycleScope.launch {
            // Pause background music before launching.
            backgroundMusicManager.fadeOutAndPause(true)

            dualScreenManager.setGameActive(true)

            val launchedGameInfo = homeViewModel.buildLaunchedGameInfo(gameTile)
            dualScreenManager.setLaunchedGame(launchedGameInfo)
            dualScreenManager.autoSwapForGameLaunch()

            // Look up the custom player binding on the IO dispatcher.
            val romEntry: RomEntry? =
                withContext(Dispatchers.IO) {
                    // When no ROM entry is found, null is passed for both the custom player id and
                    // the ROM file name.
                    romRepository.getRomById(gameTile.id, gameTile.platformId)
                }
            val result =
                launchGameUseCase(
                    romUriString = gameTile.romUri,
                    platformId = gameTile.platformId,
                    romId = gameTile.id,
                    targetDisplayId = chosenDisplayId,
                    customPlayerUniqueId = romEntry?.customPlayerUniqueId,
                    romFileName = romEntry?.fileName,
                )

            // The rollback mirrors the start of this method: clear game-active, resume music, tell
            // the view model, then show the failure reason in a long toast.
            if (result is EmulatorLauncher.LaunchResult.Failure) {
                // Launch failed — clear game-active state and resume music.
                dualScreenManager.setGameActive(false)
                backgroundMusicManager.resumeIfNeeded()
                homeViewModel.notifyLaunchFailed()
                Toast.makeText(
                    this@SecondaryDisplayActivity,
                    result.reason,
                    Toast.LENGTH_LONG,
                ).show()
            }
        }
    }

    /**
     * Sets up, in order: the widget picker, the second-screen launch flag, the brightness hook,
     * back handling, input routing and the availability and focus watchers. It then applies the
     * wallpaper window mode before the first frame and sets the Compose content.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // The method reference is created once here and passed to SecondaryHomeScreen as
        // onRestartApp.
        val restartAppAction = secondaryCallbacksImpl::restartApp

        // currentConfig is a lambda, so the launcher always reads the latest
        // externalWidgetBoardConfig value rather than a copy taken at creation; slot bindings are
        // saved through the settings view model.
        externalWidgetPickerLauncher =
            ExternalWidgetPickerLauncher(
                activity = this,
                hostManager = externalAppWidgetHostManager,
                currentConfig = { settingsViewModel.externalWidgetBoardConfig.value },
                persistSlotBinding = settingsViewModel::updateExternalWidgetSlot,
            )

        // Mark the second screen as launched.
        if (!dualScreenManager.isSecondScreenLaunched()) {
            // The guard keeps onSecondScreenLaunched from being called when the manager already
            // reports the screen as launched; onNewIntent repeats the same check.
            dualScreenManager.onSecondScreenLaunched()
        }

        // HomeViewModel calls applyWindowBrightness through this registration, so brightness
        // changes reach this window and not only the main one.
        homeViewModel.registerBrightnessWindowCallback(BRIGHTNESS_CALLBACK_OWNER_ID, ::applyWindowBrightness)

        // Because the callback is added with this activity as lifecycle owner, it is removed
        // automatically on destroy, and being enabled from the start it intercepts every back
        // press.
        onBackPressedDispatcher.addCallback(
            this,
            object : OnBackPressedCallback(true) {
                override fun handleOnBackPressed() {
                    // Back presses are consumed on the secondary home screen.
                }
            },
        )

        // Ensure this window has focus so key events arrive reliably.
        window.decorView.requestFocus()

        // The broadcaster delivers key events into this window through this lambda. If nothing is
        // focused, it first takes focus from touch. It calls super.dispatchKeyEvent directly,
        // which skips this class's override, so a delivered event is not sent back through
        // routeKeyEvent.
        inputEventBroadcaster.registerSecondActivity { event ->
            if (window.decorView.findFocus() == null) {
                window.decorView.requestFocusFromTouch()
            }
            super.dispatchKeyEvent(event)
        }

        // Rewarded-ad outcomes from the settings hosted here are shown as toasts.
        lifecycleScope.launch { AdMessageCollection(this@SecondaryDisplayActivity).collectAdMessages() }

        // Close this window once dual screen is disabled or the second screen disconnects.
        lifecycleScope.launch {
            // The window stays open only while both flags are true. combine waits for a first
            // value from each flow, then re-evaluates on any change, so either flag turning false
            // finishes the activity.
            combine(
                dualScreenManager.isDualScreenEnabled,
                dualScreenManager.isSecondScreenConnected,
            ) { dualScreenEnabled, secondScreenConnected ->
                dualScreenEnabled && secondScreenConnected
            }.collect { isAvailable ->
                if (!isAvailable) finish()
            }
        }

        // Re-check the focus bounce whenever the game state or screen mode changes.
        lifecycleScope.launch {
            // Each change of game-active state or screen mode triggers a focus-bounce check. The
            // check re-reads the current values, so the emitted pair is only used as a trigger.
            combine(
                dualScreenManager.isGameActive,
                dualScreenManager.activeScreenMode,
            ) { gameActive, mode ->
                gameActive to mode
            }.collect {
                maybeReturnInputFocusToMain()
            }
        }

        bindScreenOrientation(appSettingsRepository)
        // Apply wallpaper mode immediately so the first frame uses the right window flags.
        applySystemWallpaperMode(
            resolveDisplayBackgroundConfig(
                target = BackgroundDisplayTarget.PhysicalSecondaryDisplay,
                primaryStyle = appSettingsRepository.backgroundStyle.value,
                primaryCustomWallpaperUri = appSettingsRepository.customWallpaperUri.value,
                secondaryBackgroundUsesPrimary = appSettingsRepository.secondaryBackgroundUsesPrimary.value,
                secondaryStyle = appSettingsRepository.secondaryBackgroundStyle.value,
                secondaryCustomWallpaperUri = appSettingsRepository.secondaryCustomWallpaperUri.value,
            ).style is BackgroundStyle.SystemWallpaper,
        )
        // Posting to the decor view delays onSecondScreenReady to a later main-thread pass, after
        // onCreate has returned and the view hierarchy exists.
        window.decorView.post {
            lifecycleScope.launch {
                dualScreenManager.onSecondScreenReady()
            }
        }

        setContent {
            val dualScreenEnabled by dualScreenManager.isDualScreenEnabled.collectAsState()
            // This composition-side finish reacts only to the dual-screen flag. The LaunchedEffect
            // restarts whenever that value changes and finishes the activity when it is false.
            LaunchedEffect(dualScreenEnabled) {
                if (!dualScreenEnabled) finish()
            }

            val activeScreenMode by dualScreenManager.activeScreenMode.collectAsState()
            val settingsState = settingsViewModel.settingsUiState.collectAsState()
            val scrapingState = scrapingViewModel.uiState.collectAsState()
            val homeUiState by homeViewModel.homeUiState.collectAsState()
            val browsingLevel by homeViewModel.browsingLevel.collectAsState()
            val slideTransitionActive by homeViewModel.isBrowsingTransitionActive.collectAsState()
            val paneOwnsGameMediaVideo by homeViewModel.paneOwnsGameMediaVideo.collectAsState()

            // Only re-render when the projected values actually change.
            val isHomeLoading by remember {
                homeViewModel.homeUiState
                    .map { it.isPlatformLoading }
                    .distinctUntilChanged()
            }.collectAsState(initial = false)
            // Only the presence of a secondary game background matters here, so a change of URI
            // while one is set causes no recomposition.
            val hasSecondaryGameBackground by remember {
                dualScreenManager.secondaryGameBackground
                    .map { it != null }
                    .distinctUntilChanged()
            }.collectAsState(initial = false)
            val selectedCollectionId by homeViewModel.selectedCollectionId.collectAsState()
            val selectedCollectionGames by homeViewModel.selectedCollectionGames.collectAsState()

            // Keyed on Unit, so it runs once each time this content enters composition, including
            // after the activity is recreated.
            LaunchedEffect(Unit) {
                homeViewModel.resetToHomeIfInSettings()
            }

            // Overlay the live scrape state onto the settings.
            val settings = settingsState.value.copy(
                scrapingInProgress = scrapingState.value.scrapingInProgress,
                scrapingProgress = scrapingState.value.scrapingProgress,
            )
            // settings is rebuilt on every recomposition from both states, so scrape progress
            // shows in the settings UI without SettingsViewModel holding it.
            val backgroundStyle = settings.backgroundStyle
            val customWallpaperUri = settings.customWallpaperUri

            // Recomputed only when one of the five background settings changes. It uses the same
            // resolver and display target as the call made in onCreate before composition.
            val sharedConfig =
                remember(
                    backgroundStyle,
                    customWallpaperUri,
                    settings.secondaryBackgroundUsesPrimary,
                    settings.secondaryBackgroundStyle,
                    settings.secondaryCustomWallpaperUri,
                ) {
                    resolveDisplayBackgroundConfig(
                        target = BackgroundDisplayTarget.PhysicalSecondaryDisplay,
                        primaryStyle = backgroundStyle,
                        primaryCustomWallpaperUri = customWallpaperUri,
                        secondaryBackgroundUsesPrimary = settings.secondaryBackgroundUsesPrimary,
                        secondaryStyle = settings.secondaryBackgroundStyle,
                        secondaryCustomWallpaperUri = settings.secondaryCustomWallpaperUri,
                    )
                }

            // Pending launch-display-choice prompt — non-null when the user has to
            // pick a display before the launch starts.
            val pendingDisplayChoice by homeViewModel.pendingDisplayChoice.collectAsState()
            // confirmedLaunch is the value set by the Resolved branch of
            // handleResolveBeforeLaunch; launchInFlight comes from HomeViewModel alongside it.
            val confirmedLaunch by homeViewModel.confirmedLaunch.collectAsState()
            val launchInFlight by homeViewModel.isLaunchInFlight.collectAsState()

            // The RetroAchievements overlay and both dialog states are collected here and passed
            // down to SecondaryHomeScreen unchanged.
            val achievementsOverlayState by retroAchievementsOverlayViewModel.gameAchievementsOverlayState.collectAsState()
            val raInfoDialogOpen by retroAchievementsOverlayViewModel.raInfoDialogOpen.collectAsState()
            val raLinkDialogState by retroAchievementsOverlayViewModel.raLinkDialogState.collectAsState()

            ObneLiaTheme(
                theme = settings.appTheme,
                accent = settings.appAccent,
                accentStyle = settings.accentStyle,
                customAccent = settings.customAccentColor,
                font = settings.appFont,
                fontScale = settings.fontSizeScale,
                adaptChromeToBackground = settings.adaptChromeToBackground,
            ) {
                // The wall's layout edits go to the one editor store the main screen hosts.
                CompositionLocalProvider(LocalSlideLayoutEditorStore provides slideLayoutEditorSessionStore) {
                // The launch callbacks wired here are the entry points into the two-step flow:
                // onResolveBeforeLaunch goes to handleResolveBeforeLaunch and onExecuteLaunch to
                // handleExecuteLaunch.
                SecondaryHomeScreen(
                    settings = settings,
                    backgroundConfig = sharedConfig,
                    isHomeLoading = isHomeLoading,
                    slideTransitionActive = slideTransitionActive,
                    paneOwnsGameMediaVideo = paneOwnsGameMediaVideo,
                    activeScreenMode = activeScreenMode,
                    hasSecondaryGameBackground = hasSecondaryGameBackground,
                    homeUiState = homeUiState,
                    confirmedLaunch = confirmedLaunch,
                    launchInFlight = launchInFlight,
                    browsingLevel = browsingLevel,
                    achievementsOverlayState = achievementsOverlayState,
                    selectedCollectionId = selectedCollectionId,
                    selectedCollectionGames = selectedCollectionGames,
                    pendingDisplayChoice = pendingDisplayChoice,
                    raInfoDialogOpen = raInfoDialogOpen,
                    raLinkDialogState = raLinkDialogState,
                    homeActionsFactory = homeActionsFactory,
                    onResolveBeforeLaunch = wallResolveBeforeLaunch,
                    onExecuteLaunch = secondaryCallbacksImpl::executeLaunch,
                    onRestartApp = restartAppAction,
                    externalWidgetPickerLauncher = externalWidgetPickerLauncher,
                )
                }
            }
        }
    }

    /**
     * setIntent makes later getIntent calls return this newest intent; the launched flag is set
     * again if the manager no longer reports it.
     */
    override fun onNewIntent(intent: Intent) {
        super.onNewIntent(intent)
        setIntent(intent)
        if (!dualScreenManager.isSecondScreenLaunched()) {
            dualScreenManager.onSecondScreenLaunched()
        }
    }

    /**
     * Widget host listening starts here and stops in onStop, so widget updates are taken only
     * while this window is visible.
     */
    override fun onStart() {
        super.onStart()
        externalAppWidgetHostManager.startListening()
        dualScreenManager.onSecondScreenVisible()
    }

    override fun onResume() {
        super.onResume()
        // Coming back to the foreground means no game is running here anymore.
        dualScreenManager.setGameActive(false)
        // Resumes music that handleExecuteLaunch paused with fadeOutAndPause when the game
        // started.
        backgroundMusicManager.resumeIfNeeded()
    }

    /**
     * Android calls this when the user chooses to leave, for example by pressing Home; the manager
     * is told to suppress auto recovery at that point.
     */
    override fun onUserLeaveHint() {
        super.onUserLeaveHint()
        dualScreenManager.suppressAutoRecovery()
    }

    /**
     * Input and repeat cleanup happens before super.onStop. A key or DPAD repeat held when the
     * window leaves would otherwise stay active.
     */
    override fun onStop() {
        externalAppWidgetHostManager.stopListening()
        // Release any input still held when the window leaves.
        inputEventBroadcaster.resetTransientInputState()
        // Stop any DPAD repeat owned by this window.
        BrowseRepeatControllers.resetOwnedBy(this)
        super.onStop()
        // Skip on configuration changes so a rotation doesn't mark the screen hidden.
        if (!isChangingConfigurations) {
            // isFinishing tells the manager whether the activity is ending or only stopping.
            dualScreenManager.onSecondScreenHidden(isFinishing)
        }
    }

    /**
     * Unregisters the key-delivery lambda and the brightness callback so neither keeps calling
     * into this destroyed window.
     */
    override fun onDestroy() {
        inputEventBroadcaster.unregisterSecondActivity()
        homeViewModel.unregisterBrightnessWindowCallback(BRIGHTNESS_CALLBACK_OWNER_ID)
        // Skip on configuration changes; the window is recreated right away.
        if (!isChangingConfigurations) {
            dualScreenManager.onSecondScreenClosed()
        }
        super.onDestroy()
    }

    /**
     * Dispatch goes through three stages: the broadcaster first, then normal view dispatch, then
     * routeUnhandledGamepadBack for events nobody consumed. It returns true as soon as any stage
     * consumes the event.
     */
    override fun dispatchKeyEvent(event: KeyEvent): Boolean {
        if (inputEventBroadcaster.routeKeyEvent(event, false)) return true
        if (super.dispatchKeyEvent(event)) return true
        return routeUnhandledGamepadBack(event)
    }

    override fun onWindowFocusChanged(hasFocus: Boolean) {
        super.onWindowFocusChanged(hasFocus)

        // Two bounce attempts are scheduled because the main activity may not be ready at the
        // first one. Each attempt re-checks every condition, so a bounce that is no longer wanted
        // does nothing.
        if (hasFocus && !initialFocusGainHandled) {
            initialFocusGainHandled = true
            window.decorView.postDelayed({ maybeReturnInputFocusToMain() }, FOCUS_BOUNCE_DELAY_MS)
            window.decorView.postDelayed(
                { maybeReturnInputFocusToMain() },
                FOCUS_BOUNCE_RETRY_DELAY_MS,
            )
        }
    }

    /**
     * Starts MainActivity on the default display with NEW_TASK, so input focus goes back to the
     * primary screen. This happens only when shouldBounceFocusToMain approves the current screen
     * mode, game-active flag and main task id. It returns early once this activity is finishing or
     * destroyed.
     */
    private fun maybeReturnInputFocusToMain() {
        if (isFinishing || isDestroyed) return
        if (!shouldBounceFocusToMain(
                dualScreenManager.activeScreenMode.value,
                dualScreenManager.isGameActive.value,
                dualScreenManager.mainActivityTaskId,
            )
        ) {
            return
        }

        // runCatching turns any failure to start the activity into a warning log instead of a
        // crash.
        runCatching {
            val mainIntent = Intent(this, MainActivity::class.java).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            val options = ActivityOptions.makeBasic().apply { setLaunchDisplayId(Display.DEFAULT_DISPLAY) }
            startActivity(mainIntent, options.toBundle())
        }.onFailure { error ->
            Log.w("SecondaryDisplay", "Failed to return input focus to the primary display", error)
        }
    }

    /**
     * Motion events such as joystick axes go to the broadcaster first, and reach normal dispatch
     * only when it does not consume them.
     */
    override fun dispatchGenericMotionEvent(ev: MotionEvent): Boolean {
        if (inputEventBroadcaster.routeGenericMotionEvent(ev)) return true
        return super.dispatchGenericMotionEvent(ev)
    }

    /**
     * Apply wallpaper transparency mode for this Window:
     * - SystemWallpaper → transparent window that shows the system wallpaper.
     * - Any other style → opaque black window.
     */
    internal fun applySystemWallpaperMode(enabled: Boolean) {
        // The translucent pixel format is set in both branches, so the window surface can show the
        // wallpaper whenever the transparent branch applies.
        window.setFormat(android.graphics.PixelFormat.TRANSLUCENT)

        if (enabled) {
            // FLAG_SHOW_WALLPAPER asks the system to draw its wallpaper behind this window.
            window.addFlags(WindowManager.LayoutParams.FLAG_SHOW_WALLPAPER)

            // Transparent window so the wallpaper shows through.
            window.setBackgroundDrawable(ColorDrawable(android.graphics.Color.TRANSPARENT))
            // Both the window background and the decor view background are cleared, because either
            // one left opaque would hide the wallpaper.
            window.decorView.setBackgroundColor(android.graphics.Color.TRANSPARENT)
        } else {
            // Opaque black.
            window.clearFlags(WindowManager.LayoutParams.FLAG_SHOW_WALLPAPER)
            window.setBackgroundDrawable(
                ColorDrawable(android.graphics.Color.BLACK),
            )
            // The else branch clears the wallpaper flag and paints both layers black, so nothing
            // shows through the translucent format.
            window.decorView.setBackgroundColor(android.graphics.Color.BLACK)
        }
    }

    /**
     * Apply window brightness to this activity's own Window. A negative value
     * restores the system default; anything else is clamped to 0..1.
     */
    internal fun applyWindowBrightness(brightness: Float) {
        // For example, -0.3 becomes -1, the WindowManager value for "use the system default"; 1.4
        // is clamped to 1, and 0.5 stays 0.5.
        val brightnessValue = if (brightness < 0f) -1f else brightness.coerceIn(0f, 1f)
        val apply = {
            val params = window.attributes
            params.screenBrightness = brightnessValue
            window.attributes = params
        }
        // Window attributes must change on the UI thread. Off the main thread the update is moved
        // there first. On both paths it is posted, so it applies on a later pass of the main loop.
        if (Looper.myLooper() == Looper.getMainLooper()) {
            window.decorView.post { apply() }
        } else {
            runOnUiThread { window.decorView.post { apply() } }
        }
    }
}

/**
 * Upper limit on floating covers. Both branches of rememberSecondaryFloatingCoverSources cut their
 * list to it.
 */
private const val SECONDARY_MAX_FLOATING_COVERS = 5

@Composable
internal fun SecondaryDisplayPreferenceOverlay(
    choice: PendingDisplayChoice?,
    model: HomeViewModel
) {
    // When choice is null the dialog is not composed at all, so removing the pending choice closes
    // it.
    val manager = LocalSoundManager.current
    if (choice == null) {
        return
    }
    val platformName = choice.platformName
    // The chosen preference and the Boolean z2 are passed unchanged to the view model together
    // with the pending choice.
    val onConfirm: (DisplayPreference, Boolean) -> Unit = { preference, z2 ->
        model.confirmDisplayChoiceAndLaunch(choice, preference, z2)
    }
    // Dismissing clears the pending choice and resumes the background music.
    val onDismiss: () -> Unit = {
        model.clearPendingDisplayChoice()
        manager.resumeBackgroundMusic()
    }
    DisplayPreferenceDialog(
        platformName = platformName,
        onConfirm = onConfirm,
        onDismiss = onDismiss
    )
}

/**
 * Passes the platform list and ROM counts from the settings state to SettingsScreen; function
 * becomes the back navigation and function1 starts the platform wizard.
 */
@Composable
internal fun SecondaryDisplaySettings(
    model: SettingsViewModel,
    model1: HomeViewModel,
    model2: ScrapingViewModel,
    state: SettingsUiState,
    function: () -> Unit,
    function1: () -> Unit
) {
    val platforms = state.platforms
    val romCounts = state.romCounts
    SettingsScreen(
        settingsViewModel = model,
        homeViewModel = model1,
        scrapingViewModel = model2,
        platforms = platforms,
        romCounts = romCounts,
        onNavigateBack = function,
        onTriggerPlatformWizard = function1
    )
}

/**
 * Draws the secondary screen's animated background. It picks the platform background URI, gathers
 * the floating covers, resets luminance tracking when the visible image layers change, and applies
 * blur, dimming and haze settings. With HomeOnSecondary it also publishes its floating covers to
 * DualScreenManager.
 */
@Composable
internal fun SecondaryBackdrop(
    model: HomeViewModel,
    manager: DualScreenManager,
    state: SettingsUiState,
    config: DisplayBackgroundConfig,
    config1: DualScreenManager.SwapConfig,
    route: String?,
    hazeState: HazeState?,
    idleAnimationState: IdleAnimationState,
    paused: State<Boolean>,
    overlayVisible: State<Boolean>,
    luminanceState: BackgroundLuminanceState
) {
    val uiState = model.homeUiState.collectAsState()
    val browsingLevelState = model.browsingLevel.collectAsState()
    val selectedCollectionIdState = model.selectedCollectionId.collectAsState()
    val selectedCollectionGamesState = model.selectedCollectionGames.collectAsState()
    val effectivePlatformAppearanceState = model.effectiveAppearance.collectAsState()

    val activePlatformIdState = manager.activePlatformId.collectAsState()
    val secondaryGameBackgroundState = manager.secondaryGameBackground.collectAsState()
    // When a secondary game background is set, its URI and media type are drawn over the base
    // style as the game media layer.
    val secondaryGameBackgroundUri = secondaryGameBackgroundState.value?.uri
    val secondaryGameBackgroundMediaType =
        secondaryGameBackgroundState.value?.mediaType

    // The manager's active platform id wins. Without it, the home state's current platform id is
    // used, or an empty string when that is null too.
    val currentPlatformId =
        activePlatformIdState.value ?: uiState.value.currentPlatformId.orEmpty()

    val style = config.style
    val customWallpaperUri = config.customWallpaperUri
    val useGlobalBackgroundForAll = state.useGlobalBackgroundForAll
    val globalPlatformBackgroundUri =
        state.globalPlatformBackgroundUri
    val platformBackgroundFallback = state.platformBackgroundFallback
    val platforms = state.platforms
    val effectivePlatformAppearance = effectivePlatformAppearanceState.value

    // Recomputed only when one of the listed inputs changes; the resolver returns null for every
    // style except PlatformBackground.
    val platformBackgroundUri: String? =
        remember(
            style,
            useGlobalBackgroundForAll,
            globalPlatformBackgroundUri,
            platformBackgroundFallback,
            currentPlatformId,
            platforms,
            effectivePlatformAppearance
        ) {
            resolveSecondaryPlatformBackgroundUri(
                config.style,
                state,
                currentPlatformId,
                effectivePlatformAppearance
            )
        }

    val level = browsingLevelState.value
    val selectedCollectionId = selectedCollectionIdState.value
    val gameTiles = selectedCollectionGamesState.value

    // With HomeOnPrimary the covers come from the manager; otherwise they are built from this
    // screen's own game list.
    val floatingCoverSources =
        rememberSecondaryFloatingCoverSources(
            manager,
            config1,
            route,
            level,
            uiState.value,
            selectedCollectionId,
            gameTiles
        )

    // Only the home-on-secondary configuration publishes its covers to the manager. With
    // HomeOnPrimary this side reads the manager's list instead, so the two sides never feed each
    // other.
    if (config1 == DualScreenManager.SwapConfig.HomeOnSecondary) {
        LaunchedEffect(floatingCoverSources) {
            manager.setFloatingCoverSources(floatingCoverSources)
        }
    }

    val isParticleStyle =
        config.style == BackgroundStyle.Particles
    val shouldPlatformCardOwnBackgroundVideo =
        shouldPlatformCardOwnBackgroundVideo(
            platformBrowserVisible =
                (config1 ==
                        DualScreenManager.SwapConfig.HomeOnSecondary
                        && state.enablePlatformBrowser
                        && browsingLevelState.value ==
                        BrowsingLevel.Platforms),
            cardBackgroundVisible = state.showPlatformBackground,
            backgroundIsVideo =
                config.style == BackgroundStyle.PlatformBackground &&
                        isVideoBackgroundUri(platformBackgroundUri)
        )

    // True only for a PlatformBackground style with a non-blank platform URI, or a CustomWallpaper
    // style with a non-blank custom URI; every other style counts as having no base image.
    val hasBaseImageBackground =
        remember(style, platformBackgroundUri, customWallpaperUri) {
            when (style) {
                BackgroundStyle.PlatformBackground ->
                    !platformBackgroundUri.isNullOrBlank()
                BackgroundStyle.CustomWallpaper ->
                    !customWallpaperUri.isNullOrBlank()
                else -> false
            }
        }
    val hasOverlayImageBackground = secondaryGameBackgroundUri != null
    // The luminance state is reset whenever the base image or the game-media overlay appears or
    // disappears.
    LaunchedEffect(
        hasBaseImageBackground,
        hasOverlayImageBackground
    ) {
        luminanceState.resetForVisibleLayers(
            hasBaseImage = hasBaseImageBackground,
            hasOverlayImage = hasOverlayImageBackground
        )
    }

    val baseModifier: Modifier =
        Modifier.fillMaxSize()
    // The background becomes a haze source only when a HazeState is supplied; otherwise it draws
    // without one.
    val sourceModifier: Modifier =
        if (hazeState != null) {
            baseModifier.hazeSource(hazeState)
        } else {
            baseModifier
        }

    val backgroundBlurEnabled = state.backgroundBlurEnabled
    val backgroundBlurRadiusDp = state.backgroundBlurRadiusDp
    val backgroundBlurTargets = state.backgroundBlurTargets
    val backgroundDimmingEnabled = state.backgroundDimmingEnabled
    val backgroundDimmingAmount = state.backgroundDimmingAmount
    val backgroundDimmingTargets =
        state.backgroundDimmingTargets

    // backgroundUri is the custom wallpaper for CustomWallpaper and the resolved platform URI
    // otherwise. Blur radius is 0 when blur is off. isOverlayOpaque is a lambda, so it reads the
    // overlay state each time it is called.
    AnimatedBackground(
        style = config.style,
        modifier = sourceModifier,
        backgroundUri = if (config.style == BackgroundStyle.CustomWallpaper) config.customWallpaperUri else platformBackgroundUri,
        gameMediaUri = secondaryGameBackgroundUri,
        type = secondaryGameBackgroundMediaType,
        pauseAnimations = computePauseBackgroundAnimations(
            isBackdropSuppressed = paused.value,
            isIdleSuspended = idleAnimationState.isSuspended,
            isBrowsingTransitionActive = false
        ),
        blurRadius = if (backgroundBlurEnabled) backgroundBlurRadiusDp else 0f,
        blurTargets = backgroundBlurTargets,
        overlayEnabled = backgroundDimmingEnabled,
        dimAlpha = backgroundDimmingAmount,
        dimTargets = backgroundDimmingTargets,
        floatingCovers = floatingCoverSources,
        isOverlayOpaque = { overlayVisible.value }
    )
}

/**
 * Picks the platform background in this order: a forced global background, then a theme-provided
 * asset, then the platform's own image, then the global URI. For example, with the fallback set to
 * GlobalPlatformBackground, the use-for-all flag on and a global URI set, the global URI wins even
 * over a theme asset.
 */
private fun resolveSecondaryPlatformBackgroundUri(
    style: BackgroundStyle,
    settingsState: SettingsUiState,
    effectivePlatformId: String,
    effectiveAppearance: Map<String, EffectivePlatformAppearance>
): String? {
    val areEqual = style == BackgroundStyle.PlatformBackground
    if (!areEqual) {
        return null
    }

    val appearance = effectiveAppearance[effectivePlatformId]
    val background: ResolvedAsset? = appearance?.background
    // All three conditions must hold for this override; if any one fails, the theme and
    // per-platform lookups are tried.
    if (settingsState.platformBackgroundFallback ==
        PlatformBackgroundFallback.GlobalPlatformBackground &&
        settingsState.useGlobalBackgroundForAll &&
        settingsState.globalPlatformBackgroundUri != null
    ) {
        return settingsState.globalPlatformBackgroundUri
    }
    // Only an asset whose source is AppearanceSource.Theme is taken here; an asset from any other
    // source falls through to the platform's own image.
    if (background != null && background.source is AppearanceSource.Theme) {
        return background.uri
    }

    // The first platform entry with a matching id supplies its backgroundImageUri, if it has one.
    val details =
        settingsState.platforms
            .firstOrNull { it.platform.id == effectivePlatformId }
    if (details != null) {
        val platform: Platform? = details.platform
        if (platform != null) {
            val backgroundImageUri = platform.backgroundImageUri
            if (backgroundImageUri != null) {
                return backgroundImageUri
            }
        }
    }

    // The last fallback is the global platform background URI, which may itself be null.
    return settingsState.globalPlatformBackgroundUri
}

/**
 * Returns at most five floating covers for the backdrop. Under HomeOnPrimary it mirrors the
 * manager's list. Otherwise it takes covers from this screen's games, and only while the Home
 * route shows the games level with the app drawer closed.
 */
@Composable
private fun rememberSecondaryFloatingCoverSources(
    manager: DualScreenManager,
    config: DualScreenManager.SwapConfig,
    route: String?,
    level: BrowsingLevel,
    state: HomeUiState,
    selectedCollectionId: String?,
    gameTiles: List<GameTile>
): List<FloatingCoverSource> {
    val floatingCoverSourcesState = manager.floatingCoverSources.collectAsState()
    // Only the first five of the manager's covers are used, and that slice is recomputed only when
    // the manager's list changes.
    if (config == DualScreenManager.SwapConfig.HomeOnPrimary) {
        val list1: List<FloatingCoverSource> = floatingCoverSourcesState.value
        return remember(list1) { list1.take(SECONDARY_MAX_FLOATING_COVERS) }
    }

    val currentPlatformId = state.currentPlatformId
    val games = state.games
    val showAppDrawer = state.showAppDrawer
    val list2: List<GameTile> = remember(
        route,
        level,
        selectedCollectionId, currentPlatformId, games, gameTiles, showAppDrawer
    ) {
        // The first matching case wins, in order: another route, an open app drawer or a level
        // other than Games each give an empty list. Otherwise the covers come from the platform's
        // games, or from the selected collection when one is open under the collections platform.
        val isHomeRoute = route == AppRoute.Home.route
        // Inside an opened collection the covers come from the collection's games
        val collectionsSelected =
            currentPlatformId == "collections_platform" && selectedCollectionId != null
        when {
            !isHomeRoute -> emptyList()
            showAppDrawer -> emptyList()
            level != BrowsingLevel.Games -> emptyList()
            !collectionsSelected -> games
            else -> gameTiles
        }
    }

    // Tiles with a null or blank cover are dropped. Each cover's id is "platformId:id", using
    // "unknown" when the platform is missing. distinctBy keeps the first of any duplicates. For
    // example, tiles snes/1 with cover a, snes/1 with cover b, and a tile with cover " " give one
    // source, "snes:1" with cover a. The lazy sequence stops after five.
    val list3: List<FloatingCoverSource> = remember(list2) {
        list2.asSequence()
            .mapNotNull { game ->
                var coverArtUri = game.coverArtUri
                if (coverArtUri != null) {
                    if (coverArtUri.isBlank()) {
                        coverArtUri = null
                    }
                    if (coverArtUri != null) {
                        FloatingCoverSource(
                            "${game.platformId ?: "unknown"}:${game.id}",
                            coverArtUri
                        )
                    } else {
                        null
                    }
                } else {
                    null
                }
            }
            .distinctBy { it.id }
            .take(SECONDARY_MAX_FLOATING_COVERS)
            .toList()
    }
    return list3
}
