/*
 * Describes one index entry: a filename plus the platform's names, unique ID and revision number.
 */
package com.obnelia.launcher.data.models.daijishou

data class PlatformIndexEntry(
    val filename: String,
    val platformName: String,
    val platformShortname: String,
    val platformUniqueId: String,
    val revisionNumber: Int
)
