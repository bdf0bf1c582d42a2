/*
 * Turns an AddRomRootUseCase result into setup state and at most one toast. New platforms go into
 * the state to drive the discovered-platforms display. The toast is chosen by which of the new and
 * updated lists are empty.
 */
package com.obnelia.launcher.managers

import com.obnelia.launcher.R
import com.obnelia.launcher.domain.usecase.AddRomRootUseCase
import kotlinx.coroutines.flow.update

/** Publishes newly discovered platforms and the toast feedback for a completed ROM-root addition. */
internal fun SetupCoordinator.showRomRootToasts(result: AddRomRootUseCase.Result) {
    _setupState.update {
        it.copy(
            shouldShowDiscoveredPlatforms = result.newPlatforms.isNotEmpty(),
            discoveredPlatformsList = result.newPlatforms,
        )
    }

    // When nothing is new or updated, allDetectedCount decides the text. For example, a count of 3
    // means every platform found already existed, and 0 means none were found.
    if (result.newPlatforms.isEmpty() && result.updatedPlatformIds.isEmpty()) {
        val message = if (result.allDetectedCount > 0) {
            context.getString(R.string.settings_rom_root_all_existing)
        } else {
            context.getString(R.string.settings_rom_root_no_platforms_found)
        }
        _toastMessages.tryEmit(message)
    } else if (result.newPlatforms.isEmpty() && result.updatedPlatformIds.isNotEmpty()) {
        _toastMessages.tryEmit(
            context.getString(
                R.string.settings_rom_root_existing_updated,
                result.updatedPlatformIds.size,
            ),
        )
    } else if (result.newPlatforms.isNotEmpty() && result.updatedPlatformIds.isNotEmpty()) {
        // When there are new platforms but none were updated, no branch matches and no toast is
        // sent, so the discovered list in the state is the only feedback.
        _toastMessages.tryEmit(
            context.getString(
                R.string.settings_rom_root_existing_also_updated,
                result.updatedPlatformIds.size,
            ),
        )
    }
}
