/*
 * Four flags describing ROM setup progress and existing root folders.
 */
package com.obnelia.launcher.managers

data class RomSetupGateState(
    val hasShownRomSetup: Boolean,
    val hasSkippedRomSetup: Boolean,
    val hasConfiguredUserRoots: Boolean,
    val hasExistingPlatformRootFolders: Boolean
)
