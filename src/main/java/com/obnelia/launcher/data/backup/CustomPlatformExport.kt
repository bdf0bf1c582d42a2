/*
 * Export envelope bundling one platform with its players; schemaVersion defaults to 1 when not
 * given.
 */
package com.obnelia.launcher.data.backup

data class CustomPlatformExport(
    val schemaVersion: Int = 1,
    val appVersion: String,
    val exportedAt: Long,
    val platform: ExportedPlatform,
    val players: List<ExportedUserPlayer>
)
