/*
 * Invoking this object clears the assets-folder scanning flag in the setup state, then posts a
 * fixed success toast.
 */
package com.obnelia.launcher.managers

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.flow.update

internal class AssetsFolderSelectedCoroutine(
    private val coordinator: SetupCoordinator,
) {
    suspend operator fun invoke(scope: CoroutineScope): Boolean {
        coordinator._setupState.update {
            it.copy(
                isScanningAssetsFolder = false,
            )
        }

        // The toast is sent only after the flag is cleared, and the returned Boolean reports
        // whether tryEmit accepted it.
        return coordinator._toastMessages.tryEmit("Assets folder set up successfully!")
    }
}
