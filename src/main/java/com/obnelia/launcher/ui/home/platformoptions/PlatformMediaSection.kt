/*
 * Groups the media results for one category into one section of the picker.
 */
package com.obnelia.launcher.ui.home.platformoptions

import com.obnelia.launcher.data.scraping.provider.PlatformMediaCategory
import com.obnelia.launcher.data.scraping.provider.PlatformMediaResult

data class PlatformMediaSection(
    val category: PlatformMediaCategory,
    val items: List<PlatformMediaResult>,
)
