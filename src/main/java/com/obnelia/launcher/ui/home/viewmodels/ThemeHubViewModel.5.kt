package com.obnelia.launcher.ui.home.viewmodels

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.obnelia.launcher.data.entities.InstalledTheme
import com.obnelia.launcher.data.entities.Platform
import com.obnelia.launcher.data.repository.PlatformRepository
import com.obnelia.launcher.data.themes.ThemeRepository
import com.obnelia.launcher.data.themes.ThemeTransferManager
import com.obnelia.launcher.domain.theme.CatalogEntry
import com.obnelia.launcher.domain.theme.OverlayPackApplyStatus
import com.obnelia.launcher.domain.theme.OverlayPackStatus
import com.obnelia.launcher.ui.home.SystemCollections
import dagger.hilt.android.lifecycle.HiltViewModel
import javax.inject.Inject
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch

@HiltViewModel
class ThemeHubViewModel
    @Inject
    constructor(
        private val themeRepository: ThemeRepository,
        private val platformRepository: PlatformRepository,
        private val themeTransfers: ThemeTransferManager,
    ) : ViewModel() {
        private val _uiState = MutableStateFlow(UiState())

        /**
         * Derives the apply status of every installed theme that contains an Overlay Pack,
         * from its resolved manifest's overlay platforms and the platform list.
         */
        private suspend fun buildOverlayPackStatusMap(
            installed: List<InstalledTheme>,
            platforms: List<Platform>,
        ): Map<String, OverlayPackApplyStatus> {
            // Matches trimmed, case-sensitive tokens, so "THEME, OVERLAYS" counts but "overlays"
            // does not.
            val packs = installed.filter { it.containsCsv.split(",").any { v -> v.trim() == "OVERLAYS" } }
            // With no packs, the overlay sources are never queried.
            if (packs.isEmpty()) return emptyMap()
            val states = platforms.map { it.toOverlayApplyState() }
            val installedSources = themeRepository.overlaySourcesByPlatform()
            return buildMap {
                for (pack in packs) {
                    val theme = themeRepository.loadResolvedManifest(pack.id)
                    // A missing manifest or overlay component still yields a status entry, with no
                    // influenced platforms.
                    val influenced = theme?.overlayComponent()?.platforms?.keys ?: emptySet()
                    put(
                        pack.id,
                        OverlayPackStatus.applyStatus(
                            packId = pack.id,
                            influencedPlatforms = influenced,
                            platforms = states,
                            installedSources = installedSources,
                            resolveKeys = ThemeRepository.Companion::platformAliasCandidates,
                        ),
                    )
                }
            }
        }

        /** The user-facing platforms that can hold an overlay (excludes system collections). */
        private fun List<Platform>.overlayCapable(): List<Platform> =
            filterNot { SystemCollections.isSystemCollection(it.id) }

        private fun Platform.toOverlayApplyState() =
            com.obnelia.launcher.domain.theme.OverlayBulkApply.PlatformOverlayState(
                id = id,
                internalName = internalName,
                displayName = displayName,
                hasOverlay = !overlayUri.isNullOrBlank(),
            )

        /**
         * Selects [packId]'s entry for each chosen platform. Resolves the platform's
         * entry through its alias candidates and sets its selection; a platform with
         * no matching entry is skipped.
         */
        private suspend fun applyOverlayBulkSelection(
            packId: String,
            platformIds: Set<String>,
        ) {
            if (platformIds.isEmpty()) return
            val theme = themeRepository.loadResolvedManifest(packId) ?: return
            val component = theme.overlayComponent() ?: return
            val byId = platformRepository.getAllPlatformsList().associateBy { it.id }
            for (platformId in platformIds) {
                // Ids not in the platform list are skipped.
                val platform = byId[platformId] ?: continue
                // Candidates are tried in order and the first one with an entry wins; a platform
                // with none is skipped.
                val entryId =
                    ThemeRepository
                        .platformAliasCandidates(platform.internalName)
                        .firstNotNullOfOrNull { component.entryFor(it)?.id } ?: continue
                themeRepository.selectPackOverlay(platformId, packId, entryId)
            }
        }

        fun install(entry: CatalogEntry) {
            // A theme with a non-terminal transfer is ignored, so a second tap cannot start a
            // duplicate transfer.
            if (entry.id in _uiState.value.busyThemeIds) return
            themeTransfers.start(entry, false)
        }

        fun getAndApply(entry: CatalogEntry) {
            if (entry.id in _uiState.value.busyThemeIds) return
            themeTransfers.start(entry, true)
        }

        fun cancelTransfer(id: String) {
            themeTransfers.cancel(id)
        }

        fun retryTransfer(id: String) {
            if (id in _uiState.value.busyThemeIds) return
            themeTransfers.retry(id)
        }

        private fun observeTransfers() {
            viewModelScope.launch {
                // Busy ids from the previous emission; they start empty, so nothing is treated as
                // finished until a job has been seen busy.
                var previousBusyIds = emptySet<String>()
                themeTransfers.transfers.collect { transfers ->
                    val jobs = transfers.values.toList()
                    val busyIds =
                        jobs
                            .filter { it.stage !in TERMINAL_TRANSFER_STAGES }
                            .mapTo(mutableSetOf()) { it.id }
                    _uiState.update {
                        it.copy(
                            busyThemeIds = busyIds,
                            transferProgress = jobs.associate { job -> job.id to job.progress },
                            transferJobs = jobs,
                        )
                    }
                    // A job counts as finished only on the emission where it moves from busy to a
                    // terminal stage, so jobs that were already terminal on the first emission
                    // never trigger a refresh. Only the first such job per emission is handled.
                    val finished = jobs.firstOrNull { it.id in previousBusyIds && it.stage in TERMINAL_TRANSFER_STAGES }
                    if (finished != null) {
                        // Any message on a finished job is shown as the error and replaces an
                        // earlier one.
                        if (finished.message != null) _uiState.update { it.copy(error = finished.message) }
                        // Runs before refreshUpdateAvailability after every finished job, whether
                        // it carries a message or not.
                        themeRepository.invalidateSourceIndexCache()
                        refreshUpdateAvailability()
                    }
                    previousBusyIds = busyIds
                }
            }
        }

        fun uninstall(themeId: String) = mutate(themeId) { themeRepository.uninstall(themeId) }

        fun stopUsing(themeId: String) = mutate(themeId) { themeRepository.stopUsing(themeId) }
    }
