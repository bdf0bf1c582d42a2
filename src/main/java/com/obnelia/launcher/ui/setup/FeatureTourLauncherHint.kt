/*
 * Pairs one launcher action with the button binding that triggers it.
 */
package com.obnelia.launcher.ui.setup

import com.obnelia.launcher.input.LauncherButtonBinding

data class FeatureTourLauncherHint(
    val action: FeatureTourLauncherAction,
    val binding: LauncherButtonBinding
)
