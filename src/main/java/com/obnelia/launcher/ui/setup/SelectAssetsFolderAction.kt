/*
 * Builds a coroutine block that asks the setup coordinator to start assets folder selection.
 */
package com.obnelia.launcher.ui.setup

import com.obnelia.launcher.managers.SetupCoordinator
import kotlinx.coroutines.CoroutineScope

fun SelectAssetsFolderAction(setupCoordinator: SetupCoordinator): suspend CoroutineScope.() -> Unit {
    return { setupCoordinator.onSelectAssetsFolder() }
}
