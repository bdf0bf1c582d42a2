/*
 * Asks the controller to refresh one platform's ROMs, passing no completion callback.
 */
package com.obnelia.launcher.ui.home.viewmodels

internal suspend fun refreshCustomPlatformRoms(controller: PlatformCrudController, platformId: String) {
    controller.refreshPlatformRoms(platformId, null)
}
