/*
 * Platform settings for export; aspectRatio, both extension strings and screenScraperSystemId are
 * nullable, with excludedExtensions defaulting to null.
 */
package com.obnelia.launcher.data.backup

data class ExportedPlatform(
    val displayName: String,
    val colorHex: String,
    val aspectRatio: Float?,
    val customExtensions: String?,
    val excludedExtensions: String? = null,
    val screenScraperSystemId: Int?,
    val includeSubfolders: Boolean
)
