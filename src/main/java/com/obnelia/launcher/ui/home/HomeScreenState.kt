package com.obnelia.launcher.ui.home

import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import com.obnelia.launcher.audio.SoundManager
import com.obnelia.launcher.ui.home.browse.Arrival
import com.obnelia.launcher.ui.home.browse.BrowseProbe
import com.obnelia.launcher.ui.home.browse.BrowseScrollTarget
import com.obnelia.launcher.ui.home.browse.BrowseStepDirection
import com.obnelia.launcher.ui.home.browse.ExternalIndexCommand
import com.obnelia.launcher.ui.home.browse.TargetSource
import com.obnelia.launcher.ui.home.browse.isUserDriven
import com.obnelia.launcher.ui.home.browse.resolveArrival
import com.obnelia.launcher.ui.home.input.AlphabetJumpHelper
import com.obnelia.launcher.ui.home.reorder.PlatformReorderLogic
import com.obnelia.launcher.ui.home.strategies.SearchChordDeferral
import com.obnelia.launcher.ui.home.strategies.ShoulderComboDetector
import androidx.compose.runtime.Composable
import androidx.compose.runtime.mutableStateMapOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberUpdatedState

/**
 * Consolidated state for HomeScreen to simplify the composable parameter list.
 *
 * Platform browser:
 * - [browserDisplayIndex] drives carousel focus + artwork and can be updated on its own
 *   ([updateBrowserDisplayIndex]).
 * - [activePlatformIndex] changes only when a selection is applied
 *   ([updatePlatformSelection], [updatePlatformDirect]).
 */
class HomeScreenState(
    initialPlatformId: String?,
    initialPlatformIndex: Int = 0,
    private val onBrowsingPlatformIdChange: (String?) -> Unit,
    private val onActiveGameIndexChanged: (Int) -> Unit,
    /**
     * Per-platform selection map shared with the host. This class updates it in place on
     * every index write.
     */
    private val platformScrollPositions: MutableMap<String, Int>,
    private val onScrollPositionChanged: (String, Int) -> Unit = { _, _ -> },
    /**
     * Epoch of the external index command already handled at construction. A command
     * carrying this epoch is ignored by [applyExternalActiveIndex].
     */
    initialExternalIndexEpoch: Int = com.obnelia.launcher.ui.home.browse.ExternalIndexCommand.INITIAL.epoch,
    /** Thumbstick + L1/R1 combo detector, held by the screen state; reset when alphabet scroll mode exits. */
    val shoulderComboDetector: ShoulderComboDetector = ShoulderComboDetector(),
    /** Search chord deferral holder, held by the screen state. */
    val searchChordDeferral: SearchChordDeferral = SearchChordDeferral(),
) {
    // ===== Identity + persistence =====

    /** Starting game index: the saved position of the initial platform, or 0. */
    private val initialActiveIndex = initialPlatformId?.let { platformScrollPositions[it] } ?: 0

    // ===== Active focus =====
    /**
     * Navigation notifier bound by the host. Default is a no-op so the class can be
     * constructed without it.
     */
    internal var onGameNavigation:
        (from: Int, to: Int, direction: BrowseStepDirection?) -> Unit =
        { _, _, _ -> }

    /** The epoch of the most recently handled external index command. */
    private var lastHandledExternalEpoch: Int = initialExternalIndexEpoch

    /** Currently focused artwork column in the game-select grid. */
    var activeIndex by mutableIntStateOf(initialActiveIndex)
        private set

    /**
     * Motion command to the game-select grid. Each index write issues it with an arrival
     * resolved from the source of the change.
     */
    var scrollTarget: BrowseScrollTarget by mutableStateOf(
        BrowseScrollTarget(
            arrival = resolveArrival(
                source = TargetSource.ScreenEntry,
                userMotionLive = false,
            ),
            seq = 0,
        ),
    )
        private set

    /** Currently highlighted platform row in the platform browser. */
    var activePlatformIndex by mutableIntStateOf(initialPlatformIndex)
        private set

    /** Current platform ID to load games from. */
    var activePlatformId by mutableStateOf(initialPlatformId)
        private set

    /** Tracks the most recently highlighted carousel row independently of activePlatformIndex. */
    var browserDisplayIndex by mutableIntStateOf(initialPlatformIndex)
        private set

    // ===== Input + chrome flags =====
    var isL1Pressed by mutableStateOf(false)
    var isR1Pressed by mutableStateOf(false)

    /** Tracks the last input method used (false = controller/D-pad, true = touch). */
    var lastInputWasTouch by mutableStateOf(false)

    // ===== Platform-browser chrome =====
    /** Tracks whether we were in the platform browser last (for "Swipe to Browse" visibility). */
    var wasInPlatformBrowser by mutableStateOf(false)

    /** Mirror of the active platform's slideShowsLastPlayed extra. */
    var activeSlideShowsLastPlayed by mutableStateOf(false)

    // ===== Alphabet mode =====
    /** Whether alphabet scroll mode is active. */
    var isAlphabetScrollMode by mutableStateOf(false)
        private set

    /** Pre-indexed lookup table for alphabet scroll mode. */
    var alphabetJumpIndex by mutableStateOf<AlphabetJumpHelper.AlphabetJumpIndex?>(null)
        private set

    // ===== Touch residue (scroll handovers) =====
    /** True while the user is holding Left/Right Stick to "Run" (Fast Scroll). */
    var isRunActive by mutableStateOf(false)

    /** True while the user's touch owns scrolling. */
    var touchOwnsScroll by mutableStateOf(false)

    // ===== Platform reorder mode =====
    /** True while the user is actively reordering platforms on the Platform Browser. */
    var isPlatformReorderActive by mutableStateOf(false)
        private set

    /**
     * Working ordering of platform ids during a reorder session. Null until a session starts
     * and again after [clearPlatformReorderWorkingOrder].
     */
    var platformReorderWorkingOrder by mutableStateOf<List<String>?>(null)
        private set

    /**
     * Dirty flag for the active reorder session. Set by [applyPlatformReorderMove] whenever the
     * ordering changes; cleared at session start and by [consumePlatformReorderDirty].
     */
    private var platformReorderDirty = false

    // ===== Helper Methods =====

    /** True while run scrolling or touch scrolling is live. */
    private val userMotionLive: Boolean
        get() = isRunActive || touchOwnsScroll

    fun enterAlphabetScrollMode() {
        isAlphabetScrollMode = true
    }

    /** Leaves alphabet scroll mode and resets the shoulder combo detector. */
    fun exitAlphabetScrollMode() {
        isAlphabetScrollMode = false
        // The reset means no partial combo state carries over once alphabet mode ends.
        shoulderComboDetector.reset()
    }

    fun updateAlphabetJumpIndex(index: AlphabetJumpHelper.AlphabetJumpIndex?) {
        alphabetJumpIndex = index
    }

    /**
     * User-driven game-list navigation. [source] decides the arrival of the scroll command;
     * [direction] is forwarded to [onGameNavigation] when the index changes.
     */
    fun updateActiveIndex(
        newIndex: Int,
        source: TargetSource = TargetSource.Step,
        direction: BrowseStepDirection? = null,
    ) {
        // The probe logs the old activeIndex before any write, with no command recorded at this
        // point.
        BrowseProbe.onIndexWrite("updateActiveIndex", activeIndex, newIndex, scrollTarget.seq, false)
        // User-driven sources mark the scroll target with user intent, but only when the
        // index actually changes.
        if (source.isUserDriven() && newIndex != activeIndex) {
            scrollTarget = scrollTarget.withUserIntent()
        }
        // The old activeIndex is passed as "from" before applyActiveIndexChange overwrites it. The
        // notifier fires only when the index actually changes.
        if (newIndex != activeIndex) onGameNavigation(activeIndex, newIndex, direction)
        applyActiveIndexChange(newIndex, notifyCallback = true)
        // Only an Instant arrival issues a new command here. A Glide arrival leaves the current
        // scroll target as it was.
        when (resolveArrival(source, userMotionLive)) {
            Arrival.Instant -> scrollTarget = scrollTarget.commanding(Arrival.Instant)
            Arrival.Glide -> Unit
        }
    }

    /**
     * Restores a previously-saved selection and commands the grid to it with a
     * platform-switch arrival.
     */
    fun restoreActiveIndex(newIndex: Int) {
        // This notifies with from == to before any write, whether or not the index moves.
        onGameNavigation(newIndex, newIndex, null)
        BrowseProbe.onIndexWrite("restoreActiveIndex", activeIndex, newIndex, scrollTarget.seq, bumpsToken = true)
        applyActiveIndexChange(newIndex, notifyCallback = true)
        // Commands the restored column whether or not the index moved.
        scrollTarget = scrollTarget.commanding(
            resolveArrival(TargetSource.PlatformSwitch, userMotionLive),
        )
    }

    /**
     * Private chokepoint for [activeIndex] mutations — keeps scroll-position persistence
     * inline with the state change so it can't be forgotten at call sites.
     * [notifyCallback] controls whether [onActiveGameIndexChanged] is invoked.
     */
    private fun applyActiveIndexChange(newIndex: Int, notifyCallback: Boolean) {
        activeIndex = newIndex
        // With no active platform id, the index is neither stored nor reported. Otherwise, index 5
        // on platform "x" leaves map["x"] = 5 and calls onScrollPositionChanged("x", 5).
        activePlatformId?.let {
            platformScrollPositions[it] = newIndex
            onScrollPositionChanged(it, newIndex)
        }
        if (notifyCallback) onActiveGameIndexChanged(newIndex)
    }

    /**
     * Applies an external index command. A command whose epoch was already handled is
     * ignored; otherwise its epoch is recorded, the navigation is notified, and the index is
     * written (without the active-index callback) if it differs from the current one.
     */
    fun applyExternalActiveIndex(command: ExternalIndexCommand) {
        // Only an exact repeat of the last handled epoch is ignored. Any other epoch, lower or
        // higher, is applied.
        if (command.epoch == lastHandledExternalEpoch) {
            BrowseProbe.onIndexWriteNoop("applyExternalActiveIndex(echo)", activeIndex)
            return
        }
        // The epoch is recorded before the same-index check, so a repeat of a command that wrote
        // nothing is still dropped as an echo.
        lastHandledExternalEpoch = command.epoch
        // Navigation is notified with from == to even when the index ends up unchanged.
        onGameNavigation(command.index, command.index, null)
        val newIndex = command.index
        if (activeIndex == newIndex) {
            // Same index: nothing to write.
            BrowseProbe.onIndexWriteNoop("applyExternalActiveIndex", activeIndex)
            return
        }
        BrowseProbe.onIndexWrite("applyExternalActiveIndex", activeIndex, newIndex, scrollTarget.seq, bumpsToken = true)
        // The index is persisted for the platform, but onActiveGameIndexChanged is not called for
        // external writes.
        applyActiveIndexChange(newIndex, notifyCallback = false)
        scrollTarget = scrollTarget.commanding(
            resolveArrival(TargetSource.External, userMotionLive),
        )
    }

    fun getScrollPosition(platformId: String): Int {
        // A platform with no saved position starts at the first game.
        return platformScrollPositions[platformId] ?: 0
    }

    fun syncBrowserDisplayIndex() {
        // This realigns the carousel highlight with the applied platform after browsing without
        // selecting.
        browserDisplayIndex = activePlatformIndex
    }

    // ===== Carousel Focus Methods =====

    /**
     * Applies a computed platform selection. When the selection changes, optionally plays the
     * switch sound, updates the platform fields, notifies the host, restores the saved game
     * index for the new platform and requests focus. The L1/R1 visuals are set regardless.
     */
    fun updatePlatformSelection(
        result: PlatformSelectionResult,
        soundManager: SoundManager? = null,
        playSound: Boolean = false,
        setL1Visual: Boolean = false,
        setR1Visual: Boolean = false,
        requestFocus: () -> Unit = {},
    ) {
        // A same selection plays no sound, restores no game index and requests no focus. Only the
        // L1/R1 visuals below may still change.
        if (!result.isSameSelection) {
            if (playSound && soundManager != null) soundManager.playPlatformSwitchSound()
            browserDisplayIndex = result.normalizedIndex
            activePlatformIndex = result.normalizedIndex
            activePlatformId = result.platformId
            onBrowsingPlatformIdChange(result.platformId)
            // This runs after activePlatformId is updated, so the restored index is persisted
            // under the new platform. A platform never seen restores to 0, and a null id skips the
            // restore and keeps the current activeIndex.
            result.platformId?.let { restoreActiveIndex(getScrollPosition(it)) }
            requestFocus()
        }
        // These flags are only ever set to true here. Clearing them is left to the callers.
        if (setL1Visual) isL1Pressed = true
        if (setR1Visual) isR1Pressed = true
    }

    /** Applies a new platform index and id directly. */
    fun updatePlatformDirect(index: Int, platformId: String?) {
        // Unlike updatePlatformSelection, this does not compare against the current selection and
        // does not restore a saved game index. The host is notified on every call.
        browserDisplayIndex = index
        activePlatformIndex = index
        activePlatformId = platformId
        onBrowsingPlatformIdChange(platformId)
    }

    fun updateBrowserDisplayIndex(index: Int) {
        browserDisplayIndex = index
    }

    /**
     * Resets active focus to the first game (index 0) without touching
     * activePlatformIndex or activePlatformId.
     */
    fun resetActiveIndex() {
        onGameNavigation(0, 0, null)
        // This skips applyActiveIndexChange. The 0 is not saved in platformScrollPositions, no
        // callback fires and no scroll command is issued.
        activeIndex = 0
    }

    // ===== Platform reorder methods =====

    /** Activates platform reorder mode and snapshots [visibleIds] as the working ordering. */
    fun startPlatformReorder(visibleIds: List<String>) {
        // A second start during a session is ignored, so the current working order and dirty flag
        // survive.
        if (isPlatformReorderActive) return
        isPlatformReorderActive = true
        platformReorderWorkingOrder = visibleIds
        platformReorderDirty = false // a fresh session starts with no pending change
    }

    /**
     * Applies one move from [fromIndex] to [toIndex] to the working ordering through
     * [PlatformReorderLogic.moveId]. No-op outside a session or when the move leaves the
     * ordering unchanged. Returns true iff the ordering changed.
     */
    fun applyPlatformReorderMove(fromIndex: Int, toIndex: Int): Boolean {
        if (!isPlatformReorderActive) return false
        val current = platformReorderWorkingOrder ?: return false
        val moved = PlatformReorderLogic.moveId(
            current, fromIndex, toIndex,
        )
        // Structural list equality decides the outcome, so a move that yields the same order
        // neither marks the session dirty nor replaces the list.
        if (moved == current) return false
        platformReorderWorkingOrder = moved
        platformReorderDirty = true
        return true
    }

    /** Returns-and-clears the session's dirty flag. */
    fun consumePlatformReorderDirty(): Boolean {
        // Read-and-clear means each batch of changes is reported once.
        val dirty = platformReorderDirty
        platformReorderDirty = false
        return dirty
    }

    /** Deactivates reorder mode. The working ordering is kept until
     * [clearPlatformReorderWorkingOrder]. */
    fun deactivatePlatformReorder() {
        // The dirty flag is left as it is, so a pending change can still be consumed after
        // deactivation.
        isPlatformReorderActive = false
    }

    /** Drops the working ordering. Does nothing while a reorder session is active. */
    fun clearPlatformReorderWorkingOrder() {
        // The working order must outlive the session until the mode is off, so clearing is refused
        // while it is active.
        if (isPlatformReorderActive) return
        platformReorderWorkingOrder = null
    }
}

/**
 * Builds a HomeScreenState that is created once per composition and kept across recompositions.
 */
@Composable
fun rememberHomeScreenState(
    activePlatformId: String?,
    activeGameIndex: Int = 0,
    onBrowsingPlatformIdChange: (String?) -> Unit,
    onActiveGameIndexChanged: (Int) -> Unit,
    browsingGameIndexByPlatformInitial: Map<String, Int> = emptyMap(),
    onBrowsingGameIndexChanged: (String, Int) -> Unit = { _, _ -> },
    externalIndexEpoch: Int = ExternalIndexCommand.INITIAL.epoch
): HomeScreenState {
    // The initial map is copied only on first composition; later values of
    // browsingGameIndexByPlatformInitial are ignored.
    val browsingGameIndexByPlatform = remember {
        mutableStateMapOf<String, Int>().apply { putAll(browsingGameIndexByPlatformInitial) }
    }
    // The state is remembered once, so callbacks go through updated state to always call the latest ones.
    val currentOnBrowsingPlatformIdChange by rememberUpdatedState(onBrowsingPlatformIdChange)
    val currentOnActiveGameIndexChanged by rememberUpdatedState(onActiveGameIndexChanged)
    val currentOnBrowsingGameIndexChanged by rememberUpdatedState(onBrowsingGameIndexChanged)
    // No keys, so activePlatformId, activeGameIndex and externalIndexEpoch are read only on first
    // composition and later values are ignored.
    return remember {
        HomeScreenState(
            activePlatformId,
            activeGameIndex,
            { currentOnBrowsingPlatformIdChange(it) },
            { currentOnActiveGameIndexChanged(it) },
            browsingGameIndexByPlatform,
            { platformId, index -> currentOnBrowsingGameIndexChanged(platformId, index) },
            externalIndexEpoch
        )
    }
}
