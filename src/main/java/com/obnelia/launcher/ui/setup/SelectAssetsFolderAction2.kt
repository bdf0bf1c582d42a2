/*
 * Builds a coroutine block making the same onSelectAssetsFolder call as SelectAssetsFolderAction.
 */
package com.obnelia.launcher.ui.setup

import com.obnelia.launcher.managers.SetupCoordinator
import kotlinx.coroutines.CoroutineScope

fun SelectAssetsFolderAction2(setupCoordinator: SetupCoordinator): suspend CoroutineScope.() -> Unit {
    return { setupCoordinator.onSelectAssetsFolder() }
}
