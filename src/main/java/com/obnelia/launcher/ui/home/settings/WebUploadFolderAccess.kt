/*
 * Holds one platform folder's path, display label and write access, for web upload.
 */
package com.obnelia.launcher.ui.home.settings

data class WebUploadFolderAccess(
    val platformName: String,
    val folderPath: String,
    val folderLabel: String,
    val writable: Boolean,
)
