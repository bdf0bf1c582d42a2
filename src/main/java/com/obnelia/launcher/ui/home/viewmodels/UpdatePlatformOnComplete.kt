/*
 * Finishes a platform update, either by refreshing that platform's ROMs and handing the callback
 * to the refresh, or by running the callback directly.
 */
package com.obnelia.launcher.ui.home.viewmodels

import com.obnelia.launcher.data.models.PlatformWithDetails

internal suspend fun updatePlatformOnComplete(
    controller: PlatformCrudController,
    refreshRoms: Boolean,
    platformWithDetails: PlatformWithDetails,
    onComplete: (() -> Unit)?,
) {
    if (refreshRoms) {
        controller.refreshPlatformRoms(platformWithDetails.platform.id, onComplete)
    } else {
        // Without a refresh, a null callback means nothing runs.
        onComplete?.invoke()
    }
}
