/*
 * Declares the folder and Android-app callbacks that EditPlatformContent receives; adding and
 * removing folders are suspending calls.
 */
package com.obnelia.launcher.ui.home

import com.obnelia.launcher.data.entities.RomFolder

/**
 * Parameter object for EditPlatformContent folder-related callbacks
 */
interface EditPlatformFolderCallbacks {
    val onAddFolder: suspend (RomFolder) -> Unit
    val onRemoveFolder: suspend (RomFolder) -> Unit
    val onAndroidAppsChanged: (String) -> Unit
}
