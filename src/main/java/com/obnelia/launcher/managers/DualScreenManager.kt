/*
 * Tracks whether a second display is attached and which screen hosts the home UI, and publishes
 * that state and the shared browsing state (active game, platform, backgrounds, browsing level) as
 * StateFlows. Display callbacks and registration all run checkDisplaysAndMaybeLaunch, which
 * updates the connection flag and emits a launch request carrying the first non-default display
 * id. The secondary host then reports back through onSecondScreenLaunched, onSecondScreenVisible,
 * onSecondScreenHidden and onSecondScreenClosed, and those calls drive the swap mode and the
 * foreground flag. Swaps flip activeScreenMode, persist the choice and bump the swap generation in
 * HomeSessionStore. A hidden secondary schedules one delayed relaunch in applicationScope unless a
 * game is running or a user launch suppressed it. Display checks do nothing until
 * registerDisplayListener has set the DisplayManager.
 */
package com.obnelia.launcher.managers

import android.content.Context
import android.hardware.display.DisplayManager
import android.os.SystemClock
import android.util.Log
import android.view.Display
import androidx.annotation.VisibleForTesting
import com.obnelia.launcher.data.models.DisplayPreference
import com.obnelia.launcher.data.preferences.DualScreenPreferences
import com.obnelia.launcher.diagnostics.AppDiagnostics
import com.obnelia.launcher.ui.dualscreen.ScreenSwapStyle
import com.obnelia.launcher.ui.home.BrowsingLevel
import com.obnelia.launcher.ui.home.RaPreviewState
import com.obnelia.launcher.ui.home.WallGameAchievementsPreview
import com.obnelia.launcher.ui.home.background.BackgroundMediaType
import com.obnelia.launcher.ui.home.background.FloatingCoverSource
import javax.inject.Inject
import javax.inject.Provider
import javax.inject.Singleton
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.SharedFlow
import kotlinx.coroutines.flow.SharingStarted
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asSharedFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.flow.stateIn
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * Manages dual-screen state between the primary screen and the secondary screen.
 *
 * - Observes display connection via [DisplayManager.DisplayListener]
 * - Exposes shared state via reactive StateFlows
 *
 * Persists swap preference via [DualScreenPreferences].
 */
@Singleton
class DualScreenManager @VisibleForTesting constructor(
    private val dualScreenPreferences: DualScreenPreferences,
    private val homeSessionStoreProvider: Provider<HomeSessionStore>,
    private val applicationScope: CoroutineScope,
    private val uptimeMillis: () -> Long,
    private val appEventBus: com.obnelia.launcher.events.AppEventBus? = null,
    private val appDiagnostics: AppDiagnostics? = null
) {
    /**
     * Constructor used by injection; it fills in SystemClock.uptimeMillis as the clock, so the
     * primary constructor can take a controllable clock and optional bus and diagnostics.
     */
    @Inject
    constructor(
        dualScreenPreferences: DualScreenPreferences,
        homeSessionStoreProvider: Provider<HomeSessionStore>,
        applicationScope: CoroutineScope,
        appEventBus: com.obnelia.launcher.events.AppEventBus,
        appDiagnostics: AppDiagnostics
    ) : this(
        dualScreenPreferences = dualScreenPreferences,
        homeSessionStoreProvider = homeSessionStoreProvider,
        applicationScope = applicationScope,
        uptimeMillis = SystemClock::uptimeMillis,
        appEventBus = appEventBus,
        appDiagnostics = appDiagnostics
    )

    /**
     * Carries the id of the first display whose id is not Display.DEFAULT_DISPLAY, as found by
     * requestLaunchSecondScreen.
     */
    data class SecondScreenLaunchRequest(val targetDisplayId: Int)
    /**
     * With no replay, requests emitted while nothing collects are dropped; the one extra buffer
     * slot lets tryEmit succeed from non-suspending code while a collector is busy with one
     * earlier request.
     */
    private val _launchSecondScreenRequests = MutableSharedFlow<SecondScreenLaunchRequest>(extraBufferCapacity = 1)
    val launchSecondScreenRequests: SharedFlow<SecondScreenLaunchRequest> = _launchSecondScreenRequests.asSharedFlow()

    /**
     * Identifies which display host reports its swap state.
     */
    enum class DisplayHost {
        // Chooses which of the two per-host swap state flows setDisplaySwapState writes.
        Primary,
        Secondary,
    }

    /**
     * The defaults (no settings open, eligible) are what the secondary state is reset to on close,
     * disconnect or disable.
     */
    data class DisplaySwapState(
        val isSettingsOpen: Boolean = false,
        val isHomeSwapEligible: Boolean = true
    )

    /**
     * Indicates which host/layout owns the home UI at any point in time.
     */
    enum class SwapConfig {
        /**
         * The swap direction persisted through DualScreenPreferences.setScreenSwapped is true
         * exactly for this value.
         */
        HomeOnPrimary,
        HomeOnSecondary
    }

    /**
     * Only stored and published here; none of this class's own decisions read it.
     */
    enum class SecondaryScreenMode {
        PHYSICAL_OR_HIDDEN,
        VIRTUAL
    }

    // ---- Reactive state ----

    private val _isSecondScreenConnected = MutableStateFlow(false)
    /**
     * True when any non-default display is listed, except that a disconnect is held back while a
     * game is active.
     */
    val isSecondScreenConnected: StateFlow<Boolean> = _isSecondScreenConnected.asStateFlow()

    /**
     * Seeded once from preferences at construction; later changes go through setDualScreenEnabled,
     * which writes both.
     */
    private val _isDualScreenEnabled = MutableStateFlow(dualScreenPreferences.isDualScreenEnabled())
    val isDualScreenEnabled: StateFlow<Boolean> = _isDualScreenEnabled.asStateFlow()

    private val _screenSwapAnimationStyle = MutableStateFlow(dualScreenPreferences.getScreenSwapAnimationStyle())
    val screenSwapAnimationStyle: StateFlow<ScreenSwapStyle> = _screenSwapAnimationStyle.asStateFlow()

    /**
     * Starts on primary whatever the saved preference says; the saved swap is applied only in
     * onSecondScreenLaunched.
     */
    private val _activeScreenMode = MutableStateFlow(SwapConfig.HomeOnPrimary)
    val activeScreenMode: StateFlow<SwapConfig> = _activeScreenMode.asStateFlow()

    /**
     * Written by setActiveGame, which attaches a matching navigation before publishing.
     */
    private val _activeGame = MutableStateFlow<GameInfo?>(null)
    val activeGame: StateFlow<GameInfo?> = _activeGame.asStateFlow()

    /**
     * Holds whatever id setActivePlatformId last passed in; null is allowed.
     */
    private val _activePlatformId = MutableStateFlow<String?>(null)
    val activePlatformId: StateFlow<String?> = _activePlatformId.asStateFlow()

    /**
     * Written by setActivePlatformInfo, which attaches a matching pending or previous platform
     * navigation.
     */
    private val _activePlatformInfo = MutableStateFlow<PlatformInfo?>(null)
    val activePlatformInfo: StateFlow<PlatformInfo?> = _activePlatformInfo.asStateFlow()

    /**
     * Holds the index last given to setActiveGameIndex, starting at 0.
     */
    private val _activeGameIndex = MutableStateFlow(0)
    val activeGameIndex: StateFlow<Int> = _activeGameIndex.asStateFlow()

    /**
     * Both backgrounds are replaced together by setGameBackgrounds.
     */
    private val _primaryGameBackground = MutableStateFlow<GameBackgroundMedia?>(null)
    val primaryGameBackground: StateFlow<GameBackgroundMedia?> = _primaryGameBackground.asStateFlow()

    private val _secondaryGameBackground = MutableStateFlow<GameBackgroundMedia?>(null)
    val secondaryGameBackground: StateFlow<GameBackgroundMedia?> = _secondaryGameBackground.asStateFlow()

    private val _floatingCoverSources = MutableStateFlow<List<FloatingCoverSource>>(emptyList())
    val floatingCoverSources: StateFlow<List<FloatingCoverSource>> = _floatingCoverSources.asStateFlow()

    /**
     * Starts true and is reported by the primary host through setHomeVisible.
     */
    private val _isHomeVisible = MutableStateFlow(true)
    val isHomeVisible: StateFlow<Boolean> = _isHomeVisible.asStateFlow()

    /**
     * While true, display disconnects are deferred and auto-recovery is neither scheduled nor
     * attempted.
     */
    private val _isGameActive = MutableStateFlow(false)
    val isGameActive: StateFlow<Boolean> = _isGameActive.asStateFlow()

    /**
     * Cleared to null whenever setGameActive(false) runs.
     */
    private val _launchedGame = MutableStateFlow<GameInfo?>(null)
    val launchedGame: StateFlow<GameInfo?> = _launchedGame.asStateFlow()

    /**
     * Starts at the platform level and changes only through setBrowsingLevel.
     */
    private val _browsingLevel = MutableStateFlow(BrowsingLevel.Platforms)
    val browsingLevel: StateFlow<BrowsingLevel> = _browsingLevel.asStateFlow()

    /**
     * Starts in the physical-or-hidden mode until setSecondaryScreenMode is called.
     */
    private val _secondaryScreenMode = MutableStateFlow(SecondaryScreenMode.PHYSICAL_OR_HIDDEN)
    val secondaryScreenMode: StateFlow<SecondaryScreenMode> = _secondaryScreenMode.asStateFlow()

    /**
     * Not exposed; it gates manual swaps, automatic game swaps, isSwapAvailable and auto-recovery,
     * and is set only by the secondary lifecycle callbacks and resets.
     */
    private val _isSecondScreenInForeground = MutableStateFlow(false)

    /**
     * Each host reports its own settings and eligibility; both feed isSwapAvailable,
     * isAnySettingsOpen and canSwapScreens.
     */
    private val _primaryDisplaySwapState = MutableStateFlow(DisplaySwapState())
    private val _secondaryDisplaySwapState = MutableStateFlow(DisplaySwapState())

    /** Combined flow indicating whether the screens can currently be swapped */
    val isSwapAvailable: StateFlow<Boolean> = combine(
        _isDualScreenEnabled,
        _isSecondScreenConnected,
        _isSecondScreenInForeground,
        _activeScreenMode,
        combine(_primaryDisplaySwapState, _secondaryDisplaySwapState) { p, s -> p to s },
    ) { enabled, connected, inForeground, mode, displayStates ->
        val (primaryState, secondaryState) = displayStates
        // The two host states arrive as a pair from the inner combine, so the outer combine has
        // five typed sources; Eagerly starts collection in applicationScope at construction and
        // reads false only until the first combined value.
        computeSwapAvailable(
            isDualScreenEnabled = enabled,
            isSecondScreenConnected = connected,
            isSecondScreenInForeground = inForeground,
            mode = mode,
            primary = primaryState,
            secondary = secondaryState
        )
    }.stateIn(
        scope = applicationScope,
        started = SharingStarted.Eagerly,
        initialValue = false
    )

    /**
     * True when either host reports an open settings screen; any such screen also blocks swapping
     * in computeSwapEligible.
     */
    val isAnySettingsOpen: StateFlow<Boolean> = combine(
        _primaryDisplaySwapState,
        _secondaryDisplaySwapState
    ) { primaryState, secondaryState ->
        primaryState.isSettingsOpen || secondaryState.isSettingsOpen
    }.stateIn(
        scope = applicationScope,
        started = SharingStarted.Eagerly,
        initialValue = false
    )

    // ---- Set when the home was swapped away for a game launch, to swap back when the game ends ----
    private var autoSwappedForGame = false

    // lastSecondaryAppLaunchTime tracks the monotonic clock time and is safe to compare.
    // Suppress automatic secondary relaunches briefly after a user-initiated
    // secondary-screen app launch.
    private var lastSecondaryAppLaunchTime = 0L
    /**
     * At most one recovery job exists, since scheduling cancels the previous one first.
     */
    private var pendingAutoRecoveryJob: Job? = null

    /**
     * Suppresses automatic relaunch of the secondary screen for a short window.
     */
    fun suppressAutoRecovery() {
        // Cancels any waiting job first so it cannot relaunch inside the window; the timestamp
        // then starts a 5000 ms window, so hiding the secondary at 12000 after suppressing at
        // 10000 gives 2000 < 5000 and schedules nothing.
        cancelPendingAutoRecovery()
        lastSecondaryAppLaunchTime = uptimeMillis()
    }

    // ---- Display listener ----
    private var displayManager: DisplayManager? = null
    /**
     * Each callback ignores which display changed beyond logging and re-runs the full display
     * check; with a null handler in registerDisplayListener the callbacks come on the registering
     * thread's looper.
     */
    private val displayListener = object : DisplayManager.DisplayListener {
        override fun onDisplayAdded(displayId: Int) {
            Log.d(TAG, "Display added: $displayId")
            appDiagnostics?.recordEvent("dual_screen", "Display added displayId=$displayId")
            checkDisplaysAndMaybeLaunch()
        }

        override fun onDisplayRemoved(displayId: Int) {
            Log.d(TAG, "Display removed: $displayId")
            appDiagnostics?.recordEvent("dual_screen", "Display removed displayId=$displayId")
            checkDisplaysAndMaybeLaunch()
        }

        // Change events may repeat for the same display; the launch is still requested once per
        // connection because isSecondScreenLaunched blocks repeats.
        override fun onDisplayChanged(displayId: Int) {
            Log.d(TAG, "Display changed: $displayId")
            appDiagnostics?.recordEvent("dual_screen", "Display changed displayId=$displayId")
            checkDisplaysAndMaybeLaunch()
        }
    }

    /**
     * Registers a [DisplayManager.DisplayListener] to detect second screen changes.
     */
    fun registerDisplayListener(context: Context) {
        // The safe cast leaves displayManager null if the service is absent or of another type,
        // and every display check then returns early.
        displayManager = context.getSystemService(Context.DISPLAY_SERVICE) as? DisplayManager
        displayManager?.registerDisplayListener(displayListener, null)
        // Checks at once so a display already attached before registration is picked up without
        // waiting for a callback.
        checkDisplaysAndMaybeLaunch()
        Log.d(TAG, "Display listener registered")
    }

    /**
     * Unregisters the [DisplayManager.DisplayListener].
     */
    fun unregisterDisplayListener() {
        // After clearing the manager, display checks become no-ops and getSecondaryDisplayId
        // returns null.
        displayManager?.unregisterDisplayListener(displayListener)
        displayManager = null
        Log.d(TAG, "Display listener unregistered")
    }

    private fun checkDisplaysAndMaybeLaunch() {
        // Without a registered manager nothing is updated, not even the connection flag.
        val displays = displayManager?.displays ?: return
        // Any display whose id is not Display.DEFAULT_DISPLAY counts as external.
        val hasExternalDisplay = displays.any { it.displayId != Display.DEFAULT_DISPLAY }

        // Only a disconnect is deferred, and only when a game runs and a screen was connected;
        // setGameActive(false) re-runs this check, which then applies the disconnect.
        if (!hasExternalDisplay && _isGameActive.value && _isSecondScreenConnected.value) {
            Log.d(TAG, "Deferring display disconnect while game is active")
            return
        }

        // A disconnect also resets the launch state and swap mode through
        // setSecondScreenConnected.
        setSecondScreenConnected(hasExternalDisplay)

        // Requests at most one launch per connection; the flag is cleared by onSecondScreenClosed
        // and by resets.
        if (hasExternalDisplay && _isDualScreenEnabled.value && !isSecondScreenLaunched) {
            requestLaunchSecondScreen()
        }
    }

    /**
     * Requests launching the secondary screen on the first external display.
     */
    private fun requestLaunchSecondScreen() {
        // Reads the display list again rather than reusing the caller's, so manual swaps and
        // recovery jobs see the current displays.
        val displays = displayManager?.displays
        if (displays == null) {
            Log.w(TAG, "requestLaunchSecondScreen: displayManager?.displays is null")
            return
        }

        // Picks the first non-default display, the same rule getSecondaryDisplayId uses.
        val externalDisplay = displays.firstOrNull { it.displayId != Display.DEFAULT_DISPLAY }
        if (externalDisplay == null) {
            Log.w(TAG, "requestLaunchSecondScreen: no external display found (${displays.size} displays)")
            return
        }

        // The tryEmit result is not checked; the diagnostic event is recorded either way.
        _launchSecondScreenRequests.tryEmit(SecondScreenLaunchRequest(externalDisplay.displayId))
        appDiagnostics?.recordEvent("dual_screen", "Requested second screen launch targetDisplayId=${externalDisplay.displayId}")
    }

    /** Task id of the main activity, if known. */
    @Volatile
    var mainActivityTaskId: Int? = null

    /**
     * Test accessor for the private flag below; a function and a property may share a name in
     * Kotlin.
     */
    @VisibleForTesting
    fun isSecondScreenLaunched(): Boolean = isSecondScreenLaunched

    /** Whether the secondary screen has been launched for the current connection. */
    private var isSecondScreenLaunched = false

    /**
     * The last raw game navigation and its time are kept to judge whether the next navigation
     * follows quickly.
     */
    private var lastGameNavigation: GameNavigation? = null
    private var lastGameNavigationAtMs: Long? = null
    /**
     * Pending navigations wait here until setActiveGame or setActivePlatformInfo delivers the
     * matching destination.
     */
    private var pendingGameNavigation: GameNavigation? = null
    private var pendingPlatformNavigation: PlatformNavigation? = null

    /**
     * Called after the secondary screen is launched on the secondary display.
     * Triggers the initial screen swap if the user's preference is set.
     */
    fun onSecondScreenLaunched() {
        // A launch reported without a connected display is rejected and fully resets the launch
        // state.
        if (!_isSecondScreenConnected.value) {
            Log.w(TAG, "Ignoring second screen launch because no physical secondary display is connected")
            resetSecondScreenLaunchState("launch ignored without physical secondary")
            return
        }

        cancelPendingAutoRecovery()
        isSecondScreenLaunched = true
        // Restores the persisted swap direction, the same flag toggleSwapScreens writes.
        val newMode = if (dualScreenPreferences.isScreenSwapped()) {
            SwapConfig.HomeOnSecondary
        } else {
            SwapConfig.HomeOnPrimary
        }

        _activeScreenMode.value = newMode
        // The swap generation is bumped only when the restored mode moves home onto the secondary.
        if (newMode == SwapConfig.HomeOnSecondary) {
            homeSessionStoreProvider.get().incrementSwapGeneration()
        }
        appDiagnostics?.recordEvent("dual_screen", "Second screen launched mode=$newMode")
    }

    /**
     * Called when the secondary screen is closed.
     * Resets the launch state so the second screen can be relaunched.
     */
    fun onSecondScreenClosed() {
        // Clears the launch flag so the next display check or enable request can launch again, and
        // returns home to primary with default secondary state.
        isSecondScreenLaunched = false
        _isSecondScreenInForeground.value = false
        _activeScreenMode.value = SwapConfig.HomeOnPrimary
        _secondaryDisplaySwapState.value = DisplaySwapState()
    }

    /**
     * A visible secondary makes any scheduled relaunch unnecessary.
     */
    fun onSecondScreenVisible() {
        cancelPendingAutoRecovery()
        _isSecondScreenInForeground.value = true
    }

    /**
     * Pass isFinishing true when the secondary is going away for good; that cancels recovery
     * instead of scheduling it.
     */
    fun onSecondScreenHidden(isFinishing: Boolean = false) {
        _isSecondScreenInForeground.value = false
        val secondaryState = _secondaryDisplaySwapState.value
        // Home is pulled back to primary unless the secondary has settings open, in which case the
        // mode is left as it is.
        if (_activeScreenMode.value == SwapConfig.HomeOnSecondary && !secondaryState.isSettingsOpen) {
            _activeScreenMode.value = SwapConfig.HomeOnPrimary
            homeSessionStoreProvider.get().incrementSwapGeneration()
        }

        // Either a fresh 750 ms recovery job replaces any old one, or any old one is cancelled.
        if (shouldScheduleAutoRecovery(isFinishing)) {
            scheduleAutoRecovery()
        } else {
            cancelPendingAutoRecovery()
        }
    }

    /**
     * Also called from the display check; a false value resets launch state, cancels recovery and
     * returns home to primary.
     */
    fun setSecondScreenConnected(connected: Boolean) {
        Log.d(TAG, "setSecondScreenConnected: $connected")
        appDiagnostics?.recordEvent("dual_screen", "Second screen connected=$connected")
        _isSecondScreenConnected.value = connected
        if (!connected) {
            resetSecondScreenLaunchState("display disconnected")
        }
    }

    /**
     * Writes both the flow and the preference; enabling while connected and not yet launched
     * requests a launch at once.
     */
    fun setDualScreenEnabled(enabled: Boolean) {
        Log.d(TAG, "setDualScreenEnabled: $enabled")
        appDiagnostics?.recordEvent("dual_screen", "Dual screen enabled=$enabled")
        _isDualScreenEnabled.value = enabled
        dualScreenPreferences.setDualScreenEnabled(enabled)
        if (!enabled) {
            resetSecondScreenLaunchState("dual screen disabled")
        } else if (_isSecondScreenConnected.value && !isSecondScreenLaunched) {
            requestLaunchSecondScreen()
        }
    }

    /**
     * Returns early on an unchanged style so the preference is not rewritten.
     */
    fun setScreenSwapAnimationStyle(style: ScreenSwapStyle) {
        if (_screenSwapAnimationStyle.value == style) return
        Log.d(TAG, "setScreenSwapAnimationStyle: $style")
        _screenSwapAnimationStyle.value = style
        dualScreenPreferences.setScreenSwapAnimationStyle(style)
    }

    /**
     * Toggles which screen shows the home UI.
     */
    fun toggleSwapScreens() {
        // canSwapScreens checks only open settings and eligibility; connection and enable state
        // are not checked here.
        if (!canSwapScreens()) {
            Log.d(TAG, "toggleSwapScreens: blocked – home not swap-eligible or settings open")
            return
        }

        // When the secondary is not in the foreground the press asks for a relaunch and leaves the
        // mode unchanged.
        if (!_isSecondScreenInForeground.value) {
            // Secondary not visible; request a relaunch instead of swapping.
            requestLaunchSecondScreen()
            Log.d(TAG, "toggleSwapScreens: secondary not visible, requesting relaunch")
            return
        }

        // A manual swap cancels any pending automatic swap-back, so a game ending later will not
        // undo the user's choice.
        autoSwappedForGame = false

        // Compare-and-set loop: if another thread changed the mode between the read and the write,
        // the loop flips the newer value; the preference is written on every attempt, so the last
        // write matches the winning mode.
        while (true) {
            val current = _activeScreenMode.value
            val newMode = when (current) {
                SwapConfig.HomeOnPrimary -> SwapConfig.HomeOnSecondary
                SwapConfig.HomeOnSecondary -> SwapConfig.HomeOnPrimary
            }
            dualScreenPreferences.setScreenSwapped(newMode == SwapConfig.HomeOnSecondary)
            Log.d(TAG, "toggleSwapScreens: $current -> $newMode")
            appDiagnostics?.recordEvent("dual_screen", "Swap screens $current->$newMode")

            if (_activeScreenMode.compareAndSet(current, newMode)) {
                break
            }
        }

        // Runs once after the loop succeeds: observers see a new swap generation and the swap
        // sound event is emitted if a bus is present.
        homeSessionStoreProvider.get().incrementSwapGeneration()
        appEventBus?.tryEmitAudio(com.obnelia.launcher.events.AudioEvent.ScreenSwap)
    }

    /**
     * Updates the settings state and home swap eligibility reported by a display host.
     */
    fun setDisplaySwapState(
        displayHost: DisplayHost,
        isSettingsOpen: Boolean,
        isHomeSwapEligible: Boolean
    ) {
        // Both fields are replaced together; a host cannot update one and keep the other.
        val state = DisplaySwapState(
            isSettingsOpen = isSettingsOpen,
            isHomeSwapEligible = isHomeSwapEligible
        )
        when (displayHost) {
            DisplayHost.Primary -> _primaryDisplaySwapState.value = state
            DisplayHost.Secondary -> _secondaryDisplaySwapState.value = state
        }
    }

    /**
     * Updates whether a game is running. When it stops, displays are re-checked
     * and an automatic swap made for the game is undone.
     */
    fun setGameActive(active: Boolean) {
        // Setting an equal value would not emit anyway; the check only skips the write.
        if (_isGameActive.value != active) {
            _isGameActive.value = active
        }
        // Starting a game cancels recovery; stopping one re-runs the display check, which applies
        // a deferred disconnect or requests a launch.
        if (active) {
            cancelPendingAutoRecovery()
        } else {
            checkDisplaysAndMaybeLaunch()
            _launchedGame.value = null
            // When the game ends, automatically swap back if we swapped for it
            if (autoSwappedForGame) {
                autoSwappedForGame = false
                performAutoSwapBack()
            }
        }
        Log.d(TAG, "setGameActive: $active")
        appDiagnostics?.recordEvent("dual_screen", "Game active=$active")
    }

    /**
     * Stores the currently launched game info.
     */
    fun setLaunchedGame(game: GameInfo?) {
        // Replaced as given, including null; setGameActive(false) also clears it.
        _launchedGame.value = game
        Log.d(TAG, "setLaunchedGame: $game")
        appDiagnostics?.recordEvent(
            "dual_screen",
            "Launched game changed romId=${game?.romId} platformId=${game?.platformId} hasGame=${game != null}"
        )
    }

    /**
     * Moves the home back to the primary screen for a game launch and remembers
     * to swap back once the game ends.
     */
    fun autoSwapForGameLaunch() {
        // Acts only when home is on the secondary and it is visible; otherwise nothing changes and
        // no swap-back is remembered.
        if (_activeScreenMode.value == SwapConfig.HomeOnSecondary && _isSecondScreenInForeground.value) {
            _activeScreenMode.value = SwapConfig.HomeOnPrimary
            autoSwappedForGame = true
            homeSessionStoreProvider.get().incrementSwapGeneration()
            Log.d(TAG, "autoSwapForGameLaunch: swapped to HomeOnPrimary")
            appDiagnostics?.recordEvent("dual_screen", "Auto swapped for game launch")
        }
    }

    private fun performAutoSwapBack() {
        // Restores the secondary only if home is still on primary and the secondary is visible;
        // otherwise the swap-back is dropped.
        if (_activeScreenMode.value == SwapConfig.HomeOnPrimary && _isSecondScreenInForeground.value) {
            _activeScreenMode.value = SwapConfig.HomeOnSecondary
            homeSessionStoreProvider.get().incrementSwapGeneration()
            Log.d(TAG, "performAutoSwapBack: restored HomeOnSecondary")
            appDiagnostics?.recordEvent("dual_screen", "Auto swap back restored HomeOnSecondary")
        }
    }

    /**
     * Records a pending game navigation, marked as fast when it continues the
     * previous navigation before its animation has finished.
     */
    fun setGameNavigation(navigation: GameNavigation?, animationDurationMs: Int) {
        // A null navigation clears the pending navigation and the rapid-navigation history.
        if (navigation == null) {
            pendingGameNavigation = null
            lastGameNavigation = null
            lastGameNavigationAtMs = null
            return
        }

        // A navigation to the same game is ignored and leaves earlier pending state in place.
        if (navigation.fromGameId == navigation.toGameId) {
            return
        }

        val nowMs = uptimeMillis()
        // Rapid when this move starts where the last one ended, inside the animation time: last
        // 3→4 at 1000, now 4→5 at 1200 with 300 ms gives 200 < 300, rapid; at 1400, 400 is not
        // below 300.
        val wasRapid = lastGameNavigation?.toGameId == navigation.fromGameId &&
            lastGameNavigationAtMs?.let { last -> (nowMs - last) < animationDurationMs } == true

        // Only the pending copy carries the rapid flag; the history keeps the navigation as given.
        pendingGameNavigation = navigation.copy(isRapid = wasRapid)
        lastGameNavigation = navigation
        lastGameNavigationAtMs = nowMs
    }

    /**
     * Updates the active game, carrying over a matching pending or previous navigation.
     */
    fun setActiveGame(game: GameInfo?) {
        // A pending navigation is used, and consumed, only when its target equals the new game's
        // romId.
        val pending = pendingGameNavigation?.takeIf { it.toGameId == game?.romId }
        // The current game's navigation carries over when both games share the same non-null
        // romId.
        val previousNavigation = _activeGame.value?.takeIf { it.romId != null && it.romId == game?.romId }?.navigation

        // Navigation precedence: the pending one, then the game's own, then the carried-over one.
        val enriched = game?.copy(navigation = pending ?: game.navigation ?: previousNavigation)
        if (pending != null) {
            pendingGameNavigation = null
        }
        // A null game also clears all navigation history through setGameNavigation.
        if (game == null) {
            setGameNavigation(null, 0)
        }

        // Returns early when the enriched game equals the published one, so an equal game neither
        // logs nor writes.
        if (_activeGame.value == enriched) return
        _activeGame.value = enriched
        Log.d(TAG, "setActiveGame: ${_activeGame.value}")
    }

    /**
     * Both names are required; otherwise the active game is cleared. The built game has no romId
     * or platformId.
     */
    fun setActiveGame(gameName: String?, platformName: String?, logoUri: String? = null) {
        setActiveGame(
            if (gameName != null && platformName != null) {
                GameInfo(gameName = gameName, platformName = platformName, logoUri = logoUri)
            } else {
                null
            }
        )
    }

    /**
     * Tracks which platform is active.
     */
    fun setActivePlatformId(platformId: String?) {
        // Returns early on an unchanged id; StateFlow would skip the equal value anyway.
        if (_activePlatformId.value == platformId) return
        _activePlatformId.value = platformId
    }

    /**
     * Unlike games, platform navigations get no rapid flag; a move to the same platform is
     * ignored.
     */
    fun setPlatformNavigation(navigation: PlatformNavigation) {
        if (navigation.fromPlatformId == navigation.toPlatformId) return
        pendingPlatformNavigation = navigation
    }

    fun setActivePlatformInfo(info: PlatformInfo?) {
        // A pending navigation is matched by the new info's platformId.
        val pending = pendingPlatformNavigation?.takeIf { it.toPlatformId == info?.platformId }
        // The incoming info's own navigation is always replaced: by the pending one, else by the
        // current info's if the platformId matches, else null.
        val normalized = info?.copy(
            navigation = pending ?: _activePlatformInfo.value?.takeIf { it.platformId == info.platformId }?.navigation
        )

        // Pending navigation is dropped once consumed or when the platform is cleared.
        if (pending != null || info == null) {
            pendingPlatformNavigation = null
        }

        if (_activePlatformInfo.value == normalized) return
        _activePlatformInfo.value = normalized
    }

    /**
     * Both platformId and platformName are required; otherwise the platform info is cleared.
     */
    fun setActivePlatformInfo(
        platformId: String? = null,
        platformName: String?,
        logoUri: String?,
        iconUri: String? = null,
        backgroundImageUri: String? = null,
        colorHex: String? = null,
    ) {
        setActivePlatformInfo(
            if (platformId != null && platformName != null) {
                PlatformInfo(
                    platformId = platformId,
                    platformName = platformName,
                    logoUri = logoUri,
                    iconUri = iconUri,
                    backgroundImageUri = backgroundImageUri,
                    colorHex = colorHex
                )
            } else {
                null
            }
        )
    }

    /**
     * Tracks the index of the active game.
     */
    fun setActiveGameIndex(index: Int) {
        // Returns early on an unchanged index; StateFlow would not emit an equal value anyway.
        if (_activeGameIndex.value == index) return
        _activeGameIndex.value = index
    }

    /**
     * Sets the game backgrounds for the primary and secondary displays.
     */
    fun setGameBackgrounds(
        primary: GameBackgroundMedia?,
        secondary: GameBackgroundMedia?
    ) {
        // The two flows are written one after the other, so a collector of both may briefly see
        // the new primary with the old secondary.
        _primaryGameBackground.value = primary
        _secondaryGameBackground.value = secondary
    }

    /**
     * Updates the current browsing level.
     */
    fun setBrowsingLevel(level: BrowsingLevel) {
        // Returns early on an unchanged level before writing the flow.
        if (_browsingLevel.value == level) return
        _browsingLevel.value = level
    }

    /**
     * The list replaces the previous one as given.
     */
    fun setFloatingCoverSources(sources: List<FloatingCoverSource>) {
        _floatingCoverSources.value = sources
    }

    /** Whether the primary screen shows the home route with the app drawer closed. */
    fun setHomeVisible(visible: Boolean) {
        // Stored as given; nothing in this class reads it.
        _isHomeVisible.value = visible
    }

    /**
     * The secondary activity's window is attached: a relaunch scheduled for a missing secondary
     * is no longer needed.
     */
    suspend fun onSecondScreenReady() = withContext(Dispatchers.Main) {
        // Switches to the main dispatcher before cancelling, so callers may invoke it from any
        // coroutine.
        cancelPendingAutoRecovery()
        appDiagnostics?.recordEvent("dual_screen", "Second screen ready")
    }

    /**
     * Full reset used on disconnect, disable and rejected launches: recovery cancelled, launch
     * flag cleared, secondary hidden with default state, home on primary.
     */
    private fun resetSecondScreenLaunchState(reason: String) {
        cancelPendingAutoRecovery()
        isSecondScreenLaunched = false
        _isSecondScreenInForeground.value = false
        _secondaryDisplaySwapState.value = DisplaySwapState()
        _activeScreenMode.value = SwapConfig.HomeOnPrimary
        Log.d(TAG, "Reset second screen launch state: $reason")
    }

    /**
     * Evaluates the current mode and both host states once through the shared rule in the
     * companion.
     */
    private fun canSwapScreens(): Boolean {
        return computeSwapEligible(_activeScreenMode.value, _primaryDisplaySwapState.value, _secondaryDisplaySwapState.value)
    }

    /**
     * No recovery when finishing, disabled, disconnected, during a game, or within 5000 ms of a
     * user-initiated secondary launch.
     */
    private fun shouldScheduleAutoRecovery(isFinishing: Boolean): Boolean {
        if (isFinishing) return false
        if (!_isDualScreenEnabled.value || !_isSecondScreenConnected.value || _isGameActive.value) {
            return false
        }
        return !wasSecondaryAppLaunchRecentlySuppressed()
    }

    /**
     * With the initial value 0, suppression applies only while the clock reads below 5000.
     */
    private fun wasSecondaryAppLaunchRecentlySuppressed(): Boolean {
        return uptimeMillis() - lastSecondaryAppLaunchTime < AUTO_RECOVERY_SUPPRESS_MS
    }

    /**
     * The job waits 750 ms and then rechecks, because the secondary may become visible or ready in
     * between and cancel it.
     */
    private fun scheduleAutoRecovery() {
        cancelPendingAutoRecovery()
        pendingAutoRecoveryJob = applicationScope.launch {
            delay(AUTO_RECOVERY_VERIFY_MS)
            if (shouldAttemptAutoRecoveryNow()) {
                requestLaunchSecondScreen()
            }
        }
    }

    /**
     * Repeats the scheduling checks at fire time and adds that the secondary is still not in the
     * foreground.
     */
    private fun shouldAttemptAutoRecoveryNow(): Boolean {
        return !_isSecondScreenInForeground.value &&
            _isDualScreenEnabled.value &&
            _isSecondScreenConnected.value &&
            !_isGameActive.value &&
            !wasSecondaryAppLaunchRecentlySuppressed()
    }

    /**
     * Safe to call with no job; the reference is cleared so a cancelled job is not cancelled
     * twice.
     */
    private fun cancelPendingAutoRecovery() {
        pendingAutoRecoveryJob?.cancel()
        pendingAutoRecoveryJob = null
    }

    /**
     * Always writes, logs and records the event, even when the mode is unchanged.
     */
    fun setSecondaryScreenMode(mode: SecondaryScreenMode) {
        _secondaryScreenMode.value = mode
        Log.d(TAG, "setSecondaryScreenMode: $mode")
        appDiagnostics?.recordEvent("dual_screen", "Secondary screen mode=$mode")
    }

    /**
     * PRIMARY always maps to the default display; SECONDARY gives null when no manager is
     * registered or no other display exists.
     */
    fun resolveDisplayId(preference: DisplayPreference): Int? = when (preference) {
        DisplayPreference.PRIMARY -> Display.DEFAULT_DISPLAY
        DisplayPreference.SECONDARY -> getSecondaryDisplayId()
    }

    /**
     * Returns the first non-default display id, or null without a manager or external display.
     */
    fun getSecondaryDisplayId(): Int? {
        val displays = displayManager?.displays
        val secondary = displays?.firstOrNull { it.displayId != Display.DEFAULT_DISPLAY }
        return secondary?.displayId
    }

    // ---- Data classes ----

    data class GameBackgroundMedia(
        val uri: String,
        val mediaType: BackgroundMediaType?
    )

    /**
     * romId and platformId may be null, as in games built from names alone; navigation holds the
     * move that led to this game.
     */
    data class GameInfo(
        val romId: String? = null,
        val platformId: String? = null,
        val gameName: String,
        val platformName: String,
        val logoUri: String? = null,
        val raPreviewState: RaPreviewState = RaPreviewState.Hidden,
        val developer: String? = null,
        val genre: String? = null,
        val releaseDate: String? = null,
        val description: String? = null,
        val publisher: String? = null,
        val navigation: GameNavigation? = null
    ) {
        /**
         * Non-null only when the preview state is Ready.
         */
        val raPreview: WallGameAchievementsPreview?
            get() = (raPreviewState as? RaPreviewState.Ready)?.preview
    }

    /**
     * navigation is set only by setActivePlatformInfo from a pending or carried-over platform
     * navigation.
     */
    data class PlatformInfo(
        val platformId: String,
        val platformName: String,
        val logoUri: String? = null,
        val iconUri: String? = null,
        val backgroundImageUri: String? = null,
        val colorHex: String? = null,
        val navigation: PlatformNavigation? = null
    )

    companion object {
        private const val TAG = "DualScreenManager"
        /**
         * Window after a user-initiated secondary launch during which automatic relaunches are
         * skipped.
         */
        const val AUTO_RECOVERY_SUPPRESS_MS = 5000L
        /**
         * Delay before a scheduled recovery rechecks and possibly requests a relaunch.
         */
        const val AUTO_RECOVERY_VERIFY_MS = 750L

        /**
         * Any open settings screen blocks swapping; otherwise the host now showing home decides,
         * so HomeOnSecondary with the secondary ineligible returns false even if primary is
         * eligible.
         */
        internal fun computeSwapEligible(
            mode: SwapConfig,
            primary: DisplaySwapState,
            secondary: DisplaySwapState,
        ): Boolean {
            if (primary.isSettingsOpen || secondary.isSettingsOpen) return false
            return when (mode) {
                SwapConfig.HomeOnPrimary -> primary.isHomeSwapEligible
                SwapConfig.HomeOnSecondary -> secondary.isHomeSwapEligible
            }
        }

        /**
         * Swap is offered only when dual screen is enabled, a display is connected, the secondary
         * is in the foreground, and the eligibility rule passes.
         */
        internal fun computeSwapAvailable(
            isDualScreenEnabled: Boolean,
            isSecondScreenConnected: Boolean,
            isSecondScreenInForeground: Boolean,
            mode: SwapConfig,
            primary: DisplaySwapState,
            secondary: DisplaySwapState,
        ): Boolean {
            return isDualScreenEnabled &&
                isSecondScreenConnected &&
                isSecondScreenInForeground &&
                computeSwapEligible(mode, primary, secondary)
        }
    }
}
