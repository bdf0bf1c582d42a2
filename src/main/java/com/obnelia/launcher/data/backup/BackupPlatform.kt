/*
 * Describes one platform's names, color, icon, order, aspect ratio, visibility flags, extension
 * strings and optional ScreenScraper system ID.
 */
package com.obnelia.launcher.data.backup

data class BackupPlatform(
    val internalName: String,
    val displayName: String,
    val colorHex: String,
    val iconIdentifier: String?,
    val order: Int,
    val aspectRatio: Float?,
    val isNativeAndroid: Boolean,
    val isVisible: Boolean,
    val includeSubfolders: Boolean? = null,
    val isCustom: Boolean = false,
    val customExtensions: String? = null,
    val excludedExtensions: String? = null,
    val screenScraperSystemId: Int? = null
)
