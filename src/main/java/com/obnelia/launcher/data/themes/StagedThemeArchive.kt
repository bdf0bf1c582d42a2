/*
 * Pairs a staged theme's manifest text with its extracted files, keyed by string.
 */
package com.obnelia.launcher.data.themes

import java.io.File

data class StagedThemeArchive(
    val manifestText: String,
    val files: Map<String, File>,
)
