/*
 * Forwards each platform details list to the view model's internal ROM count refresh; this
 * collector keeps no state and does no work of its own.
 */
package com.obnelia.launcher.ui.home.viewmodels

import com.obnelia.launcher.data.models.PlatformWithDetails
import kotlinx.coroutines.flow.FlowCollector

/**
 * Flow collector for platform details changes (ROM counts)
 */
class RomCountsCollector(private val viewModel: SettingsViewModel) : FlowCollector<List<PlatformWithDetails>> {
    override suspend fun emit(platformDetails: List<PlatformWithDetails>) {
        viewModel.refreshRomCountsInternal(platformDetails)
    }
}
