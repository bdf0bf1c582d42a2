/*
 * Possible outcomes of routing one key press in settings; Close carries the key code that closed
 * it and SwitchTab carries the tab step.
 */
package com.obnelia.launcher.ui.home.settings.navigation

sealed interface SettingsKeyRoute {
    data object Consumed : SettingsKeyRoute
    data object NotHandled : SettingsKeyRoute
    data object DeferToTextEditing : SettingsKeyRoute
    data class Close(val keyCode: Int) : SettingsKeyRoute
    data class SwitchTab(val delta: Int) : SettingsKeyRoute
    data class BootstrapFocus(val direction: SettingsBootstrapDirection) : SettingsKeyRoute
}
