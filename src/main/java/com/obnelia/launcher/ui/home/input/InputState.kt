package com.obnelia.launcher.ui.home.input

import com.obnelia.launcher.input.LauncherButtonBinding
import com.obnelia.launcher.input.PlatformNavigationButtons

/**
 * Immutable snapshot of the input-relevant home screen state.
 */
data class InputState(
    val browsingContext: BrowsingContext,
    val isAppDrawerVisible: Boolean,
    val hasGameOptionsOverlay: Boolean,
    val hasPlatforms: Boolean,
    val platformCount: Int,
    val platformNavigationButtons: PlatformNavigationButtons = PlatformNavigationButtons.L2R2,
    val openSettingsBinding: LauncherButtonBinding = LauncherButtonBinding.Start,
    val openAppDrawerBinding: LauncherButtonBinding? = LauncherButtonBinding.Y,
    val openVirtualScreenBinding: LauncherButtonBinding? = LauncherButtonBinding.X,
    val openSearchBinding: LauncherButtonBinding? = null,
    val isSecondaryDisplayConnected: Boolean = false,
    val isDualScreenEnabled: Boolean = false,
    val isRandomSpinActive: Boolean = false,
    val showRandomButton: Boolean = true,
    val showLastPlayed: Boolean = false,
    val isSettingsOpen: Boolean = false
)
