/*
 * Hands the ROM root URI picked during setup to the coordinator.
 */
package com.obnelia.launcher

import android.net.Uri

internal suspend fun MainActivity.onSetupRomRootPicked(uri: Uri) {
    setupCoordinator.onSetupRomRootSelected(uri)
}
