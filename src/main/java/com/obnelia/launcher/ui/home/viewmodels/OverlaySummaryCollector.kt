package com.obnelia.launcher.ui.home.viewmodels

import com.obnelia.launcher.data.entities.InstalledTheme
import com.obnelia.launcher.data.entities.Platform
import com.obnelia.launcher.ui.home.viewmodels.ThemeHubViewModel.Companion.overlaySelectionSummary
import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.flow.update

/**
 * Recompute the overlay pack statuses and the enabled-overlay summary
 * whenever installed themes or overlay-capable platforms change, resolving
 * theme names and per-platform source displays in one pass.
 */
internal class OverlaySummaryCollector(private val model: ThemeHubViewModel) : FlowCollector<Pair<List<InstalledTheme>, List<Platform>>> {
    override suspend fun emit(value: Pair<List<InstalledTheme>, List<Platform>>) {
        val installed = value.first
        val platforms = value.second
        val packStatuses = model.buildOverlayPackStatusMap(installed, platforms)
        val rows = platforms.map { with(model) { it.toOverlayApplyState() } }
        // Source displays come from the repository at emission time, not from the triggering flow.
        val sourceDisplays = model.themeRepository.overlaySourcesByPlatform()
        // Duplicate theme ids keep the last name.
        val nameById = installed.associate { it.id to it.name }
        val summary = overlaySelectionSummary(rows, sourceDisplays, nameById)
        // Only the summary and pack statuses are replaced, so the rest of UiState is kept.
        model._uiState.update { it.copy(overlaySummary = summary, overlayPackStatus = packStatuses) }
    }
}
