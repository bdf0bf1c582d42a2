/*
 * Does the same job as the physical screen's view model for the virtual secondary screen, and also
 * exposes the launched game, the active platform info and the external widget board configuration.
 * All state comes as read-only flows from the injected preferences and dual-screen manager, and
 * both methods only forward user edits to preferences.
 */
package com.obnelia.launcher.ui.screens

import androidx.lifecycle.ViewModel
import com.obnelia.launcher.data.preferences.SecondaryScreenPreferences
import com.obnelia.launcher.managers.DualScreenManager
import com.obnelia.launcher.ui.secondary.ScreenConfig
import com.obnelia.launcher.ui.secondary.widgets.ExternalWidgetBoardConfig
import com.obnelia.launcher.ui.secondary.widgets.SecondaryScreenMode
import com.obnelia.launcher.ui.secondary.widgets.WidgetBoardSlotAssignment
import dagger.hilt.android.lifecycle.HiltViewModel
import javax.inject.Inject
import kotlinx.coroutines.flow.StateFlow

/**
 * ViewModel for virtual secondary screen
 */
@HiltViewModel
class VirtualSecondaryViewModel @Inject constructor(
    private val preferences: SecondaryScreenPreferences,
    private val dualScreenManager: DualScreenManager
) : ViewModel() {

    val screenConfig: StateFlow<ScreenConfig> = preferences.virtualScreenConfig
    val activeGame: StateFlow<DualScreenManager.GameInfo?> = dualScreenManager.activeGame
    /**
     * A separate flow from activeGame, so a screen can observe both.
     */
    val launchedGame: StateFlow<DualScreenManager.GameInfo?> = dualScreenManager.launchedGame
    val activePlatformInfo: StateFlow<DualScreenManager.PlatformInfo?> = dualScreenManager.activePlatformInfo
    val externalWidgetBoardConfig: StateFlow<ExternalWidgetBoardConfig> = preferences.externalWidgetBoardConfig

    /**
     * Tagged VIRTUAL so only the virtual screen's page index is targeted.
     */
    fun updatePageIndex(pageIndex: Int) {
        preferences.updatePageIndex(SecondaryScreenMode.VIRTUAL, pageIndex)
    }

    /**
     * The order of the list is passed as given, without validation or removal of duplicates here.
     */
    fun reorderExternalWidgetSlots(orderedAssignments: List<WidgetBoardSlotAssignment>) {
        preferences.reorderExternalWidgetSlots(orderedAssignments)
    }
}
