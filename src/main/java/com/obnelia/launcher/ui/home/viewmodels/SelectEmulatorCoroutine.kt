package com.obnelia.launcher.ui.home.viewmodels

import com.obnelia.launcher.ui.home.EmulatorOption
import kotlinx.coroutines.flow.update

/**
 * Coroutine body of [PlatformOptionsViewModel.selectEmulator]. Persists the new primary
 * emulator (or clears it when [emulatorOption] is null) for the given platform, then
 * updates the selected emulator in the options state.
 */
internal class SelectEmulatorCoroutine(
    private val viewModel: PlatformOptionsViewModel,
    private val platformId: String,
    private val emulatorOption: EmulatorOption?
) {

    suspend operator fun invoke() {
        // A null option clears the saved primary emulator rather than storing an empty one.
        if (emulatorOption == null) {
            viewModel.platformRepository.clearPrimaryEmulator(platformId)
        } else {
            viewModel.platformRepository.updatePrimaryEmulator(
                platformId = platformId,
                emulatorPackage = emulatorOption.packageName,
                coreName = emulatorOption.coreName,
                playerUniqueId = emulatorOption.playerUniqueId
            )
        }

        // Runs only after the repository write returns. A null state, when options are not open,
        // stays null rather than being created.
        viewModel._platformOptionsState.update { state ->
            state?.copy(selectedEmulatorUniqueId = emulatorOption?.playerUniqueId)
        }
    }
}
