/*
 * Immutable record pairing a platform key and unique id with an emulator package, start arguments
 * and accepted-filename regex.
 */
package com.obnelia.launcher.data.backup

data class BackupUserPlayer(
    val platformKey: String,
    val uniqueId: String,
    val name: String,
    val emulatorPackage: String,
    val amStartArguments: String,
    val acceptedFilenameRegex: String
)
