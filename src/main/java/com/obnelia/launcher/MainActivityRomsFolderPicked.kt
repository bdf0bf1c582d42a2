/*
 * Hands a picked ROM folder URI to the setup coordinator.
 */
package com.obnelia.launcher

import android.net.Uri

internal suspend fun MainActivity.onRomsFolderPicked(uri: Uri) {
    setupCoordinator.onRomFolderSelected(uri)
}
