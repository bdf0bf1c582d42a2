/*
 * Renders one dropdown option by passing it to the caller's content slot.
 */
package com.obnelia.launcher.ui.home.settings

import androidx.compose.runtime.Composable

@Composable
private fun <T> SettingsDropdownOptionB(
    content: @Composable (T) -> Unit,
    extra: T
): Unit {
    content(extra)
}
