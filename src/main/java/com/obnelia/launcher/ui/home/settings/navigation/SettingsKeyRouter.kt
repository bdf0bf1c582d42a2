/*
 * Maps a key press in settings to a SettingsKeyRoute by checking rules in a fixed order. Text
 * editing comes first, then the open-settings key, then Back or B, then the tab buttons, then
 * D-pad keys while the root has focus. Any other key is NotHandled. resolveSettingsCloseAction
 * then turns a Close key code into back navigation, a footer shortcut or closing the window.
 */
package com.obnelia.launcher.ui.home.settings.navigation

import android.view.KeyEvent
import com.obnelia.launcher.ui.home.PlatformScreen
import com.obnelia.launcher.ui.home.settings.SettingsSection

fun routeSettingsKeyDown(
    keyCode: Int,
    state: SettingsKeyRoutingState,
): SettingsKeyRoute {
    if (state.isTextEditing) return SettingsKeyRoute.DeferToTextEditing

    // This check comes before Back, so if the open-settings key is B, it closes settings even
    // while the platform card's inner controls have focus.
    if (keyCode == state.openSettingsKeyCode) {
        return SettingsKeyRoute.Close(keyCode)
    }

    if (keyCode == KeyEvent.KEYCODE_BACK || keyCode == KeyEvent.KEYCODE_BUTTON_B) {
        // Keep B inside platform card chrome when inner controls own focus.
        if (state.isPlatformCardInnerFocusActive) return SettingsKeyRoute.NotHandled
        return SettingsKeyRoute.Close(keyCode)
    }

    // A key that matches neither tab button gives 0 and falls through. If both buttons share one
    // key code, left wins with -1.
    val tabSwitchDelta = when (keyCode) {
        state.tabNavigationButtons.leftKeyCode -> -1
        state.tabNavigationButtons.rightKeyCode -> 1
        else -> 0
    }
    if (tabSwitchDelta != 0) {
        // A tab key is still swallowed as NotHandled here, so in a section without tabs it never
        // reaches the D-pad bootstrap below.
        return if (state.selectedSection.supportsTabSwitch(state.activePlatformScreen)) {
            SettingsKeyRoute.SwitchTab(tabSwitchDelta)
        } else {
            SettingsKeyRoute.NotHandled
        }
    }

    // D-pad keys produce a route only while the settings root itself holds focus; otherwise they
    // end as NotHandled.
    if (state.isRootDirectlyFocused) {
        return when (keyCode) {
            KeyEvent.KEYCODE_DPAD_UP -> SettingsKeyRoute.BootstrapFocus(SettingsBootstrapDirection.Up)
            KeyEvent.KEYCODE_DPAD_DOWN -> SettingsKeyRoute.BootstrapFocus(SettingsBootstrapDirection.Down)
            KeyEvent.KEYCODE_DPAD_LEFT -> SettingsKeyRoute.BootstrapFocus(SettingsBootstrapDirection.Left)
            KeyEvent.KEYCODE_DPAD_RIGHT -> SettingsKeyRoute.BootstrapFocus(SettingsBootstrapDirection.Right)
            else -> SettingsKeyRoute.NotHandled
        }
    }

    return SettingsKeyRoute.NotHandled
}

fun resolveSettingsCloseAction(
    closeKeyCode: Int,
    openSettingsKeyCode: Int,
    invokeFooterShortcut: (keyCode: Int) -> Boolean,
): SettingsCloseResolution {
    // Any close key other than the open-settings key, such as Back or B, navigates back. The
    // open-settings key first offers itself to the footer shortcut and closes the window only when
    // that returns false.
    if (closeKeyCode != openSettingsKeyCode) {
        return SettingsCloseResolution.BackNavigate
    }
    return if (invokeFooterShortcut(closeKeyCode)) {
        SettingsCloseResolution.ConsumedByFooter
    } else {
        SettingsCloseResolution.CloseWindow
    }
}

private fun SettingsSection.supportsTabSwitch(activePlatformScreen: PlatformScreen): Boolean = when (this) {
    SettingsSection.General,
    SettingsSection.Appearance,
    SettingsSection.Scraping,
    SettingsSection.Controls,
    SettingsSection.Audio,
    -> true

    // Platforms allows tab switching only on its edit and edit-collection screens. Sections not
    // listed fall to else and refuse.
    SettingsSection.Platforms -> activePlatformScreen == PlatformScreen.EditCollection ||
        activePlatformScreen == PlatformScreen.Edit

    else -> false
}
