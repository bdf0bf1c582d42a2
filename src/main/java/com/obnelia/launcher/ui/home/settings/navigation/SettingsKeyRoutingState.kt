/*
 * Snapshot of settings UI state that routeSettingsKeyDown reads for one key press. The
 * open-settings key defaults to the Start button, and both focus flags default to false, so
 * callers set them only when needed.
 */
package com.obnelia.launcher.ui.home.settings.navigation

import android.view.KeyEvent
import com.obnelia.launcher.input.SettingsTabNavigationButtons
import com.obnelia.launcher.ui.home.PlatformScreen
import com.obnelia.launcher.ui.home.settings.SettingsSection

data class SettingsKeyRoutingState(
    val selectedSection: SettingsSection,
    val activePlatformScreen: PlatformScreen,
    val tabNavigationButtons: SettingsTabNavigationButtons,
    val isRootDirectlyFocused: Boolean,
    val openSettingsKeyCode: Int = KeyEvent.KEYCODE_BUTTON_START,
    val isPlatformCardInnerFocusActive: Boolean = false,
    val isTextEditing: Boolean = false,
)
