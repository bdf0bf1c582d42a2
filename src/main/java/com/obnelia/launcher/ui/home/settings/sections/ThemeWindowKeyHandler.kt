package com.obnelia.launcher.ui.home.settings.sections

import androidx.compose.runtime.MutableState
import androidx.compose.ui.input.key.KeyEvent
import androidx.compose.ui.input.key.KeyEventType
import androidx.compose.ui.input.key.type

import com.obnelia.launcher.audio.SoundManager
import com.obnelia.launcher.input.SettingsTabNavigationButtons
import com.obnelia.launcher.ui.home.viewmodels.ThemeHubViewModel

/**
 * Handles the Themes window's remote buttons: L/R switch tabs, X imports or
 * exports depending on the tab, Y requests an uninstall of the focused item.
 */
class ThemeWindowKeyHandler(
    private val tabNavButtons: SettingsTabNavigationButtons,
    private val onImport: () -> Unit,
    private val onExport: () -> Unit,
    /** Whether Y may request an uninstall of the focused item. */
    private val uninstallActionable: Boolean,
    private val focusedItem: ThemeHubViewModel.LibraryItem?,
    private val selectedTab: MutableState<Int>,
    private val soundManager: SoundManager,
    private val focusedThemeId: MutableState<String?>,
    private val onRequestUninstall: (String) -> Unit,
) : (KeyEvent) -> Boolean {
    override fun invoke(event: KeyEvent): Boolean {
        val native = event.nativeKeyEvent
        // Only the first key-down acts. Key-up and auto-repeat return false, so holding L or R
        // switches exactly one tab.
        if (event.type != KeyEventType.KeyDown || native.repeatCount != 0) return false
        return when (native.keyCode) {
            // L/R cycle the three tabs.
            tabNavButtons.leftKeyCode -> {
                // Adding 2 mod 3 steps back without going negative. For example, from tab 0, (0 +
                // 2) % 3 = 2.
                switchTab(soundManager, selectedTab, focusedThemeId, (selectedTab.value + 2) % 3); true
            }
            tabNavButtons.rightKeyCode -> {
                // Wraps from the last tab to the first: (2 + 1) % 3 = 0.
                switchTab(soundManager, selectedTab, focusedThemeId, (selectedTab.value + 1) % 3); true
            }
            // X acts only on tab 0 (import) and tab 2 (export). On tab 1 it returns false, so the
            // event is not consumed.
            android.view.KeyEvent.KEYCODE_BUTTON_X -> when (selectedTab.value) {
                0 -> { onImport(); true }
                2 -> { onExport(); true }
                else -> false
            }
            // Y uninstalls the focused theme.
            android.view.KeyEvent.KEYCODE_BUTTON_Y -> {
                if (uninstallActionable) {
                    // With no focused item, Y is still consumed but requests nothing.
                    focusedItem?.let { onRequestUninstall(it.id) }
                    true
                } else {
                    false
                }
            }
            else -> false
        }
    }
}
