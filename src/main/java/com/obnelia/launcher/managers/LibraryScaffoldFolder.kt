/*
 * Pairs a folder's internal name with the path shown for it.
 */
package com.obnelia.launcher.managers

data class LibraryScaffoldFolder(
    val internalName: String,
    val displayPath: String,
)
