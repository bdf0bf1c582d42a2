package com.obnelia.launcher.ui.home.viewmodels

import com.obnelia.launcher.data.entities.InstalledTheme
import com.obnelia.launcher.domain.theme.hasSettingsContent
import com.obnelia.launcher.ui.home.viewmodels.ThemeHubViewModel.Companion.mergeLibrary
import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.flow.update

/**
 * Load each installed pack's resolved manifest and record which ids carry
 * settings content, then re-merge the discover library.
 */
internal class SettingsPresetCollector(private val model: ThemeHubViewModel) : FlowCollector<List<InstalledTheme>> {
    override suspend fun emit(rows: List<InstalledTheme>) {
        // This is assigned before the update below so mergeLibrary sees the new ids. A pack whose
        // manifest is null or has no settings content is left out.
        model.installedSettingsPresetIds = rows
            .mapNotNull { row ->
                row.id.takeIf { model.themeRepository.loadResolvedManifest(row.id)?.hasSettingsContent == true }
            }
            .toSet()
        // Re-merge so the discover library picks up the updated preset ids.
        model._uiState.update {
            // This merges against the roster already in state, not these rows, so the library
            // stays consistent with the other UiState fields.
            it.copy(
                libraryItems = mergeLibrary(
                    it.installedThemes,
                    model.catalogEntries,
                    "0.6.0-alpha06",
                    model.installedSettingsPresetIds,
                ),
            )
        }
    }
}
