package com.obnelia.launcher.ui.home.settings

import androidx.compose.runtime.Composable

/** Renders one dropdown option through the caller's option content slot. */
@Composable
private fun <T> SettingsDropdownOption(
    content: @Composable (T) -> Unit,
    option: T
): Unit {
    // This adds no layout of its own; the caller's content draws the option.
    content(option)
}
