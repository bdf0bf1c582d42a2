/*
 * Bundles one player's settings into four plain string fields for backup export.
 */
package com.obnelia.launcher.data.backup

data class ExportedUserPlayer(
    val name: String,
    val emulatorPackage: String,
    val amStartArguments: String,
    val acceptedFilenameRegex: String
)
