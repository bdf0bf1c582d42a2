/*
 * Invoking this object posts the localized setup_rom_roots_folder_duplicate string to the
 * coordinator's toast flow and returns whether tryEmit accepted it.
 */
package com.obnelia.launcher.managers

import com.obnelia.launcher.R
import kotlinx.coroutines.CoroutineScope

internal class SetupRomRootSelectedCoroutine(
    private val coordinator: SetupCoordinator,
) {
    suspend operator fun invoke(scope: CoroutineScope): Boolean = coordinator._toastMessages.tryEmit(
        coordinator.context.getString(R.string.setup_rom_roots_folder_duplicate),
    )
}
