package com.obnelia.launcher.ui.home.viewmodels

import androidx.compose.ui.geometry.Rect
import com.obnelia.launcher.data.models.DisplayPreference
import com.obnelia.launcher.data.models.LaunchAnimationStyle
import com.obnelia.launcher.data.repository.PlatformRepository
import com.obnelia.launcher.data.repository.RomRepository
import com.obnelia.launcher.ui.home.GameTile
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.SharedFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asSharedFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.withContext

/**
 * Handles per-launch display/placement choice concerns: holds pending
 * choice state, coordinates the display-preference prompt flow, and
 * emits confirmed launch intents.
 */
class DisplayChoiceController(
    private val scope: CoroutineScope,
    private val platformRepository: PlatformRepository,
    private val romRepository: RomRepository,
    private val resolveDisplayId: (DisplayPreference) -> Int?,
    private val ioDispatcher: CoroutineDispatcher = Dispatchers.IO
) {
    private val _pendingDisplayChoice = MutableStateFlow<PendingDisplayChoice?>(null)
    val pendingDisplayChoice: StateFlow<PendingDisplayChoice?> = _pendingDisplayChoice.asStateFlow()

    private val _confirmedLaunch = MutableStateFlow<ConfirmedLaunch?>(null)
    val confirmedLaunch: StateFlow<ConfirmedLaunch?> = _confirmedLaunch.asStateFlow()

    private val _isLaunchInFlight = MutableStateFlow(false)
    val isLaunchInFlight: StateFlow<Boolean> = _isLaunchInFlight.asStateFlow()

    /**
     * The one-slot buffer lets the non-suspending tryEmit succeed while a collector is busy.
     * Because replay is 0, an event sent while no one collects is dropped.
     */
    private val _launchFailed = MutableSharedFlow<Unit>(extraBufferCapacity = 1)
    val launchFailed: SharedFlow<Unit> = _launchFailed.asSharedFlow()

    // Monotonic attempt id so a stale DB lookup from a since-cancelled launch
    // cannot commit afterward. Pairs with `_isLaunchInFlight` as a guard
    // against overlapping requests.
    private var launchGeneration = 0

    fun setPendingDisplayChoice(
        gameTile: GameTile,
        platformName: String,
        currentDisplayId: Int,
        bounds: Rect? = null
    ) {
        _pendingDisplayChoice.value = PendingDisplayChoice(gameTile, platformName, currentDisplayId, bounds)
    }

    fun clearPendingDisplayChoice() {
        _pendingDisplayChoice.value = null
    }

    fun setConfirmedLaunch(gameTile: GameTile, bounds: Rect?, displayId: Int) {
        // Taps that arrive while a launch is in flight are dropped. The flag stays set even after
        // a launch is committed, until clearConfirmedLaunch or notifyLaunchFailed resets it.
        if (_isLaunchInFlight.value) return
        val generation = beginLaunchInFlight()
        scope.launch { emitConfirmedLaunch(gameTile, bounds, displayId, generation) }
    }

    fun clearConfirmedLaunch() {
        _confirmedLaunch.value = null
        // Bumping the generation also stops any emission still awaiting its platform lookup from
        // committing after this clear.
        invalidateInFlight()
    }

    /**
     * Clears the confirmed launch, rolls back the in-flight flag and emits a
     * one-shot launch-failed event.
     */
    fun notifyLaunchFailed() {
        clearConfirmedLaunch()
        _launchFailed.tryEmit(Unit)
    }

    // Returns the generation token the matching emission must commit against.
    private fun beginLaunchInFlight(): Int {
        _isLaunchInFlight.value = true
        // Pre-increment, so the returned token equals the current generation. Any later
        // invalidateInFlight or beginLaunchInFlight call makes that token stale.
        return ++launchGeneration
    }

    private fun invalidateInFlight() {
        launchGeneration++
        _isLaunchInFlight.value = false
    }

    // Only the matching generation rolls back the flag, so a stale attempt
    // cannot clear a newer in-flight one.
    private fun rollbackInFlight(generation: Int) {
        if (generation == launchGeneration) _isLaunchInFlight.value = false
    }

    // A failed platform lookup is swallowed and treated as no platform.
    private suspend fun emitConfirmedLaunch(
        gameTile: GameTile,
        bounds: Rect?,
        displayId: Int,
        generation: Int
    ) {
        // A tile without platformId skips the lookup, and the launch uses the null platform
        // values.
        val platform = gameTile.platformId?.let {
            runCatching { withContext(ioDispatcher) { platformRepository.getPlatformById(it) } }.getOrNull()
        }
        // A concurrent clear/reset bumps `launchGeneration` during the await
        // above; committing now would deliver a stale launch.
        if (generation != launchGeneration) return
        _confirmedLaunch.value = ConfirmedLaunch(
            gameTile = gameTile,
            bounds = bounds,
            displayId = displayId,
            launchAnimationStyle = LaunchAnimationStyle.fromDbValue(platform?.launchAnimationStyle),
            introVideoUri = platform?.introVideoUri
        )
    }

    suspend fun saveDisplayPreference(
        romId: String,
        platformId: String,
        preference: DisplayPreference,
        applyToPlatform: Boolean
    ) {
        // This suspends the caller until the repository write returns.
        withContext(ioDispatcher) {
            if (applyToPlatform) {
                platformRepository.setPlatformDisplayPreference(platformId, preference)
            } else {
                romRepository.setGameDisplayPreference(romId, platformId, preference)
            }
        }
    }

    fun confirmDisplayChoiceAndLaunch(
        pending: PendingDisplayChoice,
        preference: DisplayPreference,
        applyToPlatform: Boolean
    ) {
        if (_isLaunchInFlight.value) return
        val generation = beginLaunchInFlight()
        scope.launch {
            // A tile without platformId cannot be persisted or launched.
            // Roll back the flag we just took and bail quietly.
            val platformId = pending.gameTile.platformId
            if (platformId == null) {
                rollbackInFlight(generation)
                return@launch
            }
            // The preference is written before any launch is emitted, so the write has finished by
            // the time the launch is observed.
            try {
                saveDisplayPreference(pending.gameTile.id, platformId, preference, applyToPlatform)
            } catch (e: Exception) {
                rollbackInFlight(generation)
                if (e is CancellationException) throw e
                return@launch
            }
            // A preference that resolves to no display falls back to the display the prompt was
            // shown on.
            val launchDisplayId = resolveDisplayId(preference) ?: pending.currentDisplayId
            // The prompt state is cleared before the platform lookup, so it is already gone when
            // the launch is committed.
            clearPendingDisplayChoice()
            emitConfirmedLaunch(pending.gameTile, pending.bounds, launchDisplayId, generation)
        }
    }
}
