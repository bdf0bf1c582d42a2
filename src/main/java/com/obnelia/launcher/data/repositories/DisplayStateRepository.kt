package com.obnelia.launcher.data.repositories

import com.obnelia.launcher.managers.DualScreenManager
import javax.inject.Inject
import javax.inject.Singleton
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow

/**
 * Repository for dual-screen display state, backed by DualScreenManager.
 */
@Singleton
class DisplayStateRepository @Inject constructor(
    private val dualScreenManager: DualScreenManager
) {

    /**
     * Current swap configuration.
     * Maps from DualScreenManager.SwapConfig to SwapConfig as a snapshot of the current value.
     */
    val swapConfig: StateFlow<SwapConfig>
        get() = MutableStateFlow(
            when (dualScreenManager.activeScreenMode.value) {
                // A new flow is built on every read and holds only the value at that moment, so
                // re-read the property after toggleSwap to see the change. The when covers both
                // manager values, so a new SwapConfig case needs a branch here.
                DualScreenManager.SwapConfig.HomeOnPrimary -> SwapConfig.HomeOnPrimary
                DualScreenManager.SwapConfig.HomeOnSecondary -> SwapConfig.HomeOnSecondary
            }
        ).asStateFlow()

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
        // swapConfig reflects the new value only on its next read.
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
