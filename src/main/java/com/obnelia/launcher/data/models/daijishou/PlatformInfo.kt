/*
 * Describes a platform by name, ID, accepted-filename regex, scraper sources, aspect ratios and
 * achievement console IDs; every field except name, uniqueId and shortname has a default.
 */
package com.obnelia.launcher.data.models.daijishou

/**
 * Each aspect ratio has an integer ID, a use-custom flag and a nullable custom string.
 */
data class PlatformInfo(
    val name: String,
    val uniqueId: String,
    val shortname: String,
    val description: String? = null,
    val acceptedFilenameRegex: String = "",
    val scraperSourceList: List<String> = emptyList(),
    val boxArtAspectRatioId: Int = 0,
    val useCustomBoxArtAspectRatio: Boolean = false,
    val customBoxArtAspectRatio: String? = null,
    val screenAspectRatioId: Int = 0,
    val useCustomScreenAspectRatio: Boolean = false,
    val customScreenAspectRatio: String? = null,
    val retroAchievementsConsoleIdList: List<Int> = emptyList(),
    val retroAchievementsAlias: String? = null,
    val extra: String = ""
)
