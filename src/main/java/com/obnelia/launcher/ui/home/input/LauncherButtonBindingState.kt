/*
 * Groups the launcher button key bindings with the secondary-display and dual-screen flags that
 * decide which action a bound key triggers.
 */
package com.obnelia.launcher.ui.home.input

import com.obnelia.launcher.input.LauncherButtonBinding

data class LauncherButtonBindingState(
    val openSettingsBinding: LauncherButtonBinding,
    val openAppDrawerBinding: LauncherButtonBinding?,
    val openVirtualScreenBinding: LauncherButtonBinding?,
    val openSearchBinding: LauncherButtonBinding? = null,
    val isSecondaryDisplayConnected: Boolean,
    val isDualScreenEnabled: Boolean
)
