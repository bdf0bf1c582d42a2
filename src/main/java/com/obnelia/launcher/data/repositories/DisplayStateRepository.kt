package com.obnelia.launcher.data.repositories

import com.obnelia.launcher.managers.DualScreenManager
import javax.inject.Inject
import javax.inject.Singleton
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.SharingStarted
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.flow.stateIn
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow

/**
 * Repository for dual-screen display state, backed by DualScreenManager.
 */
@Singleton
class DisplayStateRepository @Inject constructor(
    private val dualScreenManager: DualScreenManager
) {

    private val scope = CoroutineScope(SupervisorJob() + Dispatchers.Unconfined)

    /**
     * Current swap configuration.
     * Maps from DualScreenManager.SwapConfig to SwapConfig and follows the manager's changes.
     */
    val swapConfig: StateFlow<SwapConfig> = dualScreenManager.activeScreenMode
        .map { it.toSwapConfig() }
        .stateIn(scope, SharingStarted.Eagerly, dualScreenManager.activeScreenMode.value.toSwapConfig())

    private fun DualScreenManager.SwapConfig.toSwapConfig(): SwapConfig = when (this) {
        // The when covers both manager values, so a new SwapConfig case needs a branch here.
        DualScreenManager.SwapConfig.HomeOnPrimary -> SwapConfig.HomeOnPrimary
        DualScreenManager.SwapConfig.HomeOnSecondary -> SwapConfig.HomeOnSecondary
    }

    /**
     * Whether the secondary display is connected.
     */
    val isSecondaryConnected: StateFlow<Boolean>
        get() = dualScreenManager.isSecondScreenConnected

    /**
     * Whether dual-screen mode is enabled.
     */
    val isDualScreenEnabled: StateFlow<Boolean>
        get() = dualScreenManager.isDualScreenEnabled

    /**
     * Currently active platform on secondary screen.
     */
    val activePlatformId: StateFlow<String?>
        get() = dualScreenManager.activePlatformId

    /**
     * Currently active game index on secondary screen.
     */
    val activeGameIndex: StateFlow<Int>
        get() = dualScreenManager.activeGameIndex

    /**
     * Currently active game on secondary screen.
     */
    val activeGame: StateFlow<DualScreenManager.GameInfo?>
        get() = dualScreenManager.activeGame

    /**
     * Toggle swap configuration.
     */
    fun toggleSwap() {
        // swapConfig emits the new value once the manager updates.
        dualScreenManager.toggleSwapScreens()
    }

    /**
     * Set the active platform on secondary screen.
     */
    fun setActivePlatform(platformId: String?) {
        // A null platformId is passed straight to the manager, while activePlatformId is exposed
        // as a non-null String.
        dualScreenManager.setActivePlatformId(platformId)
    }

    /**
     * Set the active game index on secondary screen.
     */
    fun setActiveGameIndex(index: Int) {
        dualScreenManager.setActiveGameIndex(index)
    }

    /**
     * Set the active game on secondary screen.
     */
    fun setActiveGame(gameName: String?, platformName: String?, logoUri: String? = null) {
        // logoUri defaults to null, so callers without a logo can leave it out.
        dualScreenManager.setActiveGame(gameName, platformName, logoUri)
    }
}
