/*
 * Groups the navigation buttons, launcher bindings and search chord flag into one value type.
 */
package com.obnelia.launcher.ui.setup

import com.obnelia.launcher.input.LauncherButtonBinding
import com.obnelia.launcher.input.PlatformNavigationButtons

/**
 * Only the settings binding is required; the other three bindings may be null.
 */
data class FeatureTourControls(
    val platformNavigationButtons: PlatformNavigationButtons,
    val openSettingsBinding: LauncherButtonBinding,
    val openAppDrawerBinding: LauncherButtonBinding?,
    val openVirtualScreenBinding: LauncherButtonBinding?,
    val openSearchBinding: LauncherButtonBinding?,
    val searchShoulderChordEnabled: Boolean
)
