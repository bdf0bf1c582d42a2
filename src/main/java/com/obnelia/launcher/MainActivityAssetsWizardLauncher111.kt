/*
 * Hands the selected assets folder URI to the setup coordinator.
 */
package com.obnelia.launcher

import android.net.Uri

internal suspend fun MainActivity.handleAssetsWizardSelection(uri: Uri) {
    setupCoordinator.onAssetsFolderSelected(uri)
}
