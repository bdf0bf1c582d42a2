/*
 * Pairs a LibrarySourceStep with an optional scaffold root URI string.
 */
package com.obnelia.launcher.data.repositories

import com.obnelia.launcher.managers.LibrarySourceStep

data class PendingLibrarySourceCommit(
    val step: LibrarySourceStep,
    val scaffoldRootUri: String?,
)
