/*
 * Hands a key to the quick-options overlay filter only while the Wall Settings popup is showing
 * and wall settings exist, and returns that filter's result with save shortcuts turned off. The
 * popup flag is read from MutableState on each event, so it follows the popup's current
 * visibility. When either condition is false, && short-circuits and the key passes through without
 * calling the filter.
 */
package com.obnelia.launcher.ui.secondary

import androidx.compose.runtime.MutableState
import androidx.compose.ui.input.key.KeyEvent
import com.obnelia.launcher.input.SettingsTabNavigationButtons
import com.obnelia.launcher.ui.home.quickoptions.filterKeyForQuickOptionsOverlay

/** Routes keys through the quick-options key layer while the Wall Settings popup is shown. */
class WallSettingsPopupKeyFilter(
    private val hasWallSettings: Boolean,
    private val tabNavigationButtons: SettingsTabNavigationButtons,
    private val showWallSettingsPopup: MutableState<Boolean>,
) : (KeyEvent) -> Boolean {
    override fun invoke(keyEvent: KeyEvent): Boolean =
        showWallSettingsPopup.value && hasWallSettings &&
            filterKeyForQuickOptionsOverlay(
                keyEvent,
                tabNavigationButtons,
                hasSaveShortcuts = false,
            )
}
