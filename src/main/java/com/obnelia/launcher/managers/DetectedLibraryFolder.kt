package com.obnelia.launcher.managers

/**
 * Plain value holder; equality and hashing cover all five fields.
 */
data class DetectedLibraryFolder(
    val treeUri: String,
    val displayPath: String,
    val isExternal: Boolean,
    val needsAccess: Boolean,
    val dedupeKey: String
)
