/*
 * Main screen action, chosen in priority order by resolveLibrarySourcePresentation.
 */
package com.obnelia.launcher.managers

enum class LibrarySourcePrimaryAction {
    GrantAccess,
    UseFolders,
    ChooseFolder,
}
