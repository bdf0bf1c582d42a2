/*
 * Exposes the physical secondary display's saved screen configuration and the dual-screen
 * manager's active game as read-only flows, and sends page changes back to preferences. The view
 * model keeps no state of its own: it only passes values through from the two injected objects.
 */
package com.obnelia.launcher.ui.screens

import androidx.lifecycle.ViewModel
import com.obnelia.launcher.data.preferences.SecondaryScreenPreferences
import com.obnelia.launcher.managers.DualScreenManager
import com.obnelia.launcher.ui.secondary.ScreenConfig
import com.obnelia.launcher.ui.secondary.widgets.SecondaryScreenMode
import dagger.hilt.android.lifecycle.HiltViewModel
import javax.inject.Inject
import kotlinx.coroutines.flow.StateFlow

/**
 * ViewModel for physical secondary display
 */
@HiltViewModel
class PhysicalSecondaryViewModel @Inject constructor(
    private val preferences: SecondaryScreenPreferences,
    private val dualScreenManager: DualScreenManager
) : ViewModel() {

    /**
     * Taken from preferences as is, with no collecting or caching here.
     */
    val screenConfig: StateFlow<ScreenConfig> = preferences.physicalScreenConfig
    val activeGame: StateFlow<DualScreenManager.GameInfo?> = dualScreenManager.activeGame

    /**
     * The index is passed on unchecked; the PHYSICAL mode tells preferences which screen's page to
     * set.
     */
    fun updatePageIndex(pageIndex: Int) {
        preferences.updatePageIndex(SecondaryScreenMode.PHYSICAL, pageIndex)
    }
}
