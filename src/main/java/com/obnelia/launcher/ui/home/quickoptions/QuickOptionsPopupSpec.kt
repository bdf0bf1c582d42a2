/*
 * Describes a quick-options popup through a required title and dismiss callback. Its defaults are
 * the Tune icon, L2R2 tab navigation, no draft and gamepad hints shown.
 */
package com.obnelia.launcher.ui.home.quickoptions

import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Tune
import androidx.compose.ui.graphics.vector.ImageVector
import com.obnelia.launcher.input.SettingsTabNavigationButtons

data class QuickOptionsPopupSpec(
    val title: String,
    val titleIcon: ImageVector = Icons.Filled.Tune,
    val tabNav: SettingsTabNavigationButtons = SettingsTabNavigationButtons.L2R2,
    val onDismiss: () -> Unit,
    val draft: QuickOptionsDraft? = null,
    val showGamepadHints: Boolean = true,
)
