/*
 * Groups a platform's id and display name with its overlay picker options.
 */
package com.obnelia.launcher.ui.home

import com.obnelia.launcher.domain.theme.OverlayPickerOption

data class OverlayCopySourcePlatform(
    val platformId: String,
    val platformName: String,
    val options: List<OverlayPickerOption>
)
