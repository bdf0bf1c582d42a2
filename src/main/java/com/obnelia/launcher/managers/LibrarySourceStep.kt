/*
 * Wizard steps in forward order, advanced by reduceLibrarySourceStep.
 */
package com.obnelia.launcher.managers

enum class LibrarySourceStep {
    ExistingFolders,
    StorageLocation,
    ScaffoldPlatforms,
}
