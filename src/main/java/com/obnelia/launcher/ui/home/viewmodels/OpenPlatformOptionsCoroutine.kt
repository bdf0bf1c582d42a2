/*
 * Builds the platform options screen state in one suspend pass. It reads the saved primary
 * emulator, the emulators offered for the platform, the display preference and the dual-screen
 * flags, then resolves media from a freshly queried platform row. All of this is published as one
 * PlatformOptionsUiState on the view model's state flow. The saved emulator is matched against the
 * loaded list, so the selection can only name an emulator that is actually listed.
 */
package com.obnelia.launcher.ui.home.viewmodels

import com.obnelia.launcher.data.models.PlatformWithDetails
import com.obnelia.launcher.ui.home.SystemCollections
import com.obnelia.launcher.ui.home.platformoptions.PlatformOptionsUiState

/**
 * Coroutine body of [PlatformOptionsViewModel.openPlatformOptions]. Builds the
 * [PlatformOptionsUiState] for the given platform: emulator enumeration, resolved media
 * URIs, display preference, and the resolved player unique id when a primary emulator
 * is saved.
 */
internal class OpenPlatformOptionsCoroutine(
    private val viewModel: PlatformOptionsViewModel,
    private val details: PlatformWithDetails
) {

    suspend operator fun invoke() {
        val platform = details.platform
        val platformId = platform.id

        val primaryEmulator = viewModel.platformRepository.getPrimaryEmulator(platformId)
        val availableEmulators = viewModel.loadAvailableEmulators(
            platformId,
            platform.internalName,
            primaryEmulator
        )
        val displayPreference = viewModel.platformRepository.getDisplayPreference(platformId)
        // Dual screen counts as available only when a second screen is connected and dual-screen
        // mode is enabled; both values are read once, so later changes do not alter this state.
        val isDualScreenActive = viewModel.dualScreenManager.isSecondScreenConnected.value &&
            viewModel.dualScreenManager.isDualScreenEnabled.value

        // Re-query the platform row for media resolution, falling back to the given one.
        val freshDetails = viewModel.platformRepository.getPlatformById(platformId) ?: platform
        val media = viewModel.resolveMedia(freshDetails)
        // The whole state is replaced rather than merged, so nothing from a previously opened
        // platform remains.
        viewModel._platformOptionsState.value = PlatformOptionsUiState(
            platform = details,
            backgroundUri = media.backgroundUri,
            logoUri = media.logoUri,
            iconUri = media.iconUri,
            backgroundSlot = media.backgroundSlot,
            logoSlot = media.logoSlot,
            iconSlot = media.iconSlot,
            availableEmulators = availableEmulators,
            selectedEmulatorUniqueId = primaryEmulator?.let { resolved ->
                resolved.playerUniqueId?.let { savedId ->
                    availableEmulators.find { it.playerUniqueId == savedId }?.playerUniqueId
                } ?: availableEmulators.find {
                    // This fallback runs when no player id was saved or the saved id is not
                    // listed: it takes the first emulator with the saved package, checking the
                    // core only if one was saved; with no match the selection stays null.
                    it.packageName == resolved.emulatorPackage &&
                        (resolved.coreName == null || it.coreName == resolved.coreName)
                }?.playerUniqueId
            },
            displayPreference = displayPreference,
            isDualScreenAvailable = isDualScreenActive,
            isSystemPlatform = SystemCollections.isSystemCollection(platformId),
        )
    }
}
