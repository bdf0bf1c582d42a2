/*
 * Fetches overlay copy sources for the given platforms by handing them and the picker-option
 * loader to loadAllPlatformCopySources.
 */
package com.obnelia.launcher.ui.home

import com.obnelia.launcher.data.models.PlatformWithDetails
import com.obnelia.launcher.domain.theme.OverlayPickerOption

private suspend fun requestCopySources(platforms: List<PlatformWithDetails>, onLoadPickerOptions: suspend (String) -> List<OverlayPickerOption>): List<OverlayCopySourcePlatform> =
    loadAllPlatformCopySources(platforms, onLoadPickerOptions)
