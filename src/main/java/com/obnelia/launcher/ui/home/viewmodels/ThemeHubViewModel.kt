package com.obnelia.launcher.ui.home.viewmodels

import android.util.Log
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.obnelia.launcher.data.repositories.AppSettingsRepository
import com.obnelia.launcher.data.repository.PlatformRepository
import com.obnelia.launcher.data.themes.ApplyThemeSettingsUseCase
import com.obnelia.launcher.data.themes.ThemeCatalogRepository
import com.obnelia.launcher.data.themes.ThemeInstaller
import com.obnelia.launcher.data.themes.ThemeRepository
import com.obnelia.launcher.data.themes.ThemeTransferManager
import com.obnelia.launcher.domain.theme.CatalogEntry
import com.obnelia.launcher.domain.usecase.ExportThemePackUseCase
import com.obnelia.launcher.input.SettingsTabNavigationButtons
import java.util.concurrent.CancellationException
import javax.inject.Inject
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch
import kotlin.coroutines.intrinsics.suspendCoroutineUninterceptedOrReturn
import com.obnelia.launcher.domain.theme.ParsedTheme
import com.obnelia.launcher.domain.theme.SettingsGroup
import com.obnelia.launcher.domain.theme.ThemeApplyCoverage
import com.obnelia.launcher.domain.theme.ThemeApplySamples
import com.obnelia.launcher.domain.theme.ThemeComponentType
import com.obnelia.launcher.domain.theme.ThemeSettingsGroups
import com.obnelia.launcher.domain.usecase.ExportThemePackResult
import com.obnelia.launcher.data.entities.InstalledTheme
import com.obnelia.launcher.domain.theme.OverlayBulkApply
import com.obnelia.launcher.domain.theme.OverlayPackStatus
import com.obnelia.launcher.domain.theme.hasSettingsContent
import com.obnelia.launcher.data.entities.Platform
import com.obnelia.launcher.domain.theme.OverlayPackApplyStatus
import com.obnelia.launcher.ui.home.SystemCollections
import dagger.hilt.android.lifecycle.HiltViewModel
import com.obnelia.launcher.data.themes.ThemeIncompatibleAppVersionException
import com.obnelia.launcher.domain.theme.OverlaySelection
import com.obnelia.launcher.domain.theme.ThemeAttribution
import com.obnelia.launcher.data.themes.ThemeInstallState
import com.obnelia.launcher.domain.theme.ThemeVersionGate
import com.obnelia.launcher.domain.theme.ParsedOverlayComponent
import com.obnelia.launcher.domain.theme.ThemeComponent
import com.obnelia.launcher.data.themes.ThemeTransfer

/**
 * Screen state for the theme hub: installed themes, the merged library, catalog load status,
 * active overlay files and exported pack ids, all kept in one UiState flow.
 * Central ViewModel for the Theme Hub feature.
 */
@HiltViewModel
class ThemeHubViewModel @Inject constructor(
    internal val themeRepository: ThemeRepository,
    private val catalogRepository: ThemeCatalogRepository,
    private val installer: ThemeInstaller,
    private val platformRepository: PlatformRepository,
    private val appSettingsRepository: AppSettingsRepository,
    private val applyThemeSettingsUseCase: ApplyThemeSettingsUseCase,
    private val exportThemePack: ExportThemePackUseCase,
    private val themeTransfers: ThemeTransferManager,
) : ViewModel() {
    private val TAG = "ThemeHubViewModel"

    internal val _uiState = MutableStateFlow(UiState())
    val uiState: StateFlow<UiState> = _uiState.asStateFlow()

    val tabNavigationButtons: StateFlow<SettingsTabNavigationButtons> =
        appSettingsRepository.settingsTabNavigationButtons

    /**
     * Plain fields shared by refreshCatalog and the library collector; the flow does not watch
     * them, so changes show up only on the next merge.
     */
    internal var catalogEntries: List<CatalogEntry> = emptyList()
    internal var installedSettingsPresetIds: Set<String> = emptySet()

    /** App version passed to theme recovery, catalog loading and library merging. */
    private val CURRENT_VERSION = "0.6.0-alpha06"

    init {
        observeTransfers()
        viewModelScope.launch {
            refreshSettingsUndo()
        }
        // Combine installed themes, selections, overrides and platforms.
        viewModelScope.launch {
            // Platforms only supply the display names of the override rows.
            combine(
                themeRepository.observeInstalledThemes(),
                themeRepository.observeSelections(),
                themeRepository.observeOverrides(),
                platformRepository.getAllPlatforms(),
            ) { localInstalledThemes, selections, overrides, platforms ->
                // RoomStateCombiner builds the snapshot at once and never suspends.
                suspendCoroutineUninterceptedOrReturn<RoomState> { continuation ->
                    RoomStateCombiner().invoke(localInstalledThemes, selections, overrides, platforms, continuation)
                }
            }.collect(UiStateCollector(this@ThemeHubViewModel))
        }
        viewModelScope.launch {
            // Merges with whatever catalogEntries holds at this emission, which is empty until the
            // first successful load.
            themeRepository.observeInstalledThemes().collect { themes ->
                // Keep the merged library in step with the installed themes.
                _uiState.update { state ->
                    state.copy(
                        libraryItems = mergeLibrary(themes, catalogEntries, CURRENT_VERSION, installedSettingsPresetIds),
                    )
                }
            }
        }
    }

    /**
     * Recover bundled themes, load the catalog, merge the library and cache media
     * for installed catalog themes. Ignored while a load is already running.
     */
    fun refreshCatalog() {
        // Returns before launching, so a second call during a load starts no parallel load and
        // leaves the flags untouched.
        if (_uiState.value.catalogLoading) return
        _uiState.update { it.copy(catalogLoading = true, catalogError = false, catalogStale = false) }
        viewModelScope.launch {
            // Recover themes from the assets folder; failures are only logged.
            try {
                themeRepository.recoverInstalledThemes(CURRENT_VERSION, System.currentTimeMillis())
            } catch (ce: CancellationException) {
                // Rethrow so that coroutine cancellation is not swallowed by the catch below;
                // other recovery failures do not stop the catalog load.
                throw ce
            } catch (e: Exception) {
                Log.w(TAG, "Unable to recover themes from the assets folder", e)
            }
            val result = catalogRepository.loadCatalog(CURRENT_VERSION)
            if (result.isSuccess) {
                // Replaced only on success; after a failure the last loaded entries stay and are
                // merged again.
                catalogEntries = result.getOrThrow().items.map { it.entry }
            }
            val loaded = result.getOrNull()
            _uiState.update { state ->
                state.copy(
                    catalogLoading = false,
                    catalogError = result.isFailure,
                    catalogStale = loaded?.fromCache == true,
                    libraryItems = mergeLibrary(
                        installed = state.installedThemes,
                        catalog = catalogEntries,
                        appVersion = CURRENT_VERSION,
                        installedSettingsPresetIds = installedSettingsPresetIds,
                    ),
                )
            }
            // Cache media for installed catalog themes.
            if (result.isSuccess) {
                // Read after the state update, so it uses the installed list current at this
                // point.
                val installedIds = _uiState.value.installedThemes.map { it.id }.toSet()
                for (entry in catalogEntries.filter { it.id in installedIds }) {
                    installer.cacheCatalogMediaIfMissing(entry)
                }
            }
        }
    }

    fun refreshExportedPackIds() {
        viewModelScope.launch {
            // Any failure shows as no exported packs.
            val packIds = runCatching { themeRepository.exportedPackIds() }.getOrDefault(emptySet())
            _uiState.update { it.copy(exportedPackIds = packIds) }
        }
    }


    /**
     * Export the current look as a theme pack. Ignored while an export is
     * already running; progress is published as [ExportState.Running].
     */
    fun exportCurrentLook(request: ExportThemePackUseCase.ExportRequest) {
        // Only one export runs at a time; a second request while one is in progress is dropped
        // rather than queued.
        if (_uiState.value.exportInProgress) return
        // The state is set before the coroutine starts, so a repeated call that arrives straight
        // after already sees it. Counts read 0 of 0 until the first progress callback.
        _uiState.update { it.copy(export = ExportState.Running(0, 0)) }
        viewModelScope.launch {
            val result = exportThemePack(request) { progress ->
                _uiState.update { state ->
                    // Only advance progress while the export is still marked running.
                    if (state.export is ExportState.Running) {
                        state.copy(export = ExportState.Running(progress.filesWritten, progress.fileCount))
                    } else {
                        state
                    }
                }
            }
            val export = when (result) {
                is ExportThemePackResult.Success -> {
                    // Warnings are logged and also kept on the Done state, so a successful export
                    // can still report them.
                    result.warnings.forEach { Log.w("ThemeHubViewModel", "Export warning: $it") }
                    ExportState.Done(result.exportId, result.assetCount, result.warnings)
                }
                is ExportThemePackResult.Failure -> ExportState.Failed(result.reason)
            }
            _uiState.update { it.copy(export = export) }
            // Runs after both success and failure, so the exported pack list is reloaded either
            // way.
            refreshExportedPackIds()
        }
    }

    /** Clear a finished export's result; does nothing while an export is running. */
    fun consumeExportResult() {
        // Clearing during an export would also stop progress, because the callback only advances a
        // Running state, and the guard on exports would no longer hold.
        if (!_uiState.value.exportInProgress) {
            _uiState.update { it.copy(export = null) }
        }
    }

    /**
     * Set which pack a component type draws from. Editor appearance only;
     * overlays are per-platform.
     */
    fun setSource(type: ThemeComponentType, themeId: String) {
        // Overlay sources are chosen per platform through overrides, so this call only accepts
        // appearance types.
        if (!type.isAppearance) {
            Log.w("ThemeHubViewModel", "setSource ignored for non-appearance type $type (overlays are per-platform)")
            return
        }
        viewModelScope.launch {
            themeRepository.setSelection(type, themeId)
        }
    }

    /** Clear the selection for a component type. */
    fun clearSource(type: ThemeComponentType) {
        viewModelScope.launch {
            themeRepository.clearSelection(type)
        }
    }

    /** Disable the per-platform override for [type] on [platformId]. */
    fun revertOverride(platformId: String, type: ThemeComponentType) {
        viewModelScope.launch {
            themeRepository.setOverride(platformId, type, active = false)
        }
    }

    /**
     * Open the apply confirmation sheet for [themeId]. Ignored when the theme
     * is unknown, carries no recognised component types, or is already busy.
     */
    fun applyTheme(themeId: String) {
        val theme = _uiState.value.installedThemes.firstOrNull { it.id == themeId } ?: return
        // Entries that don't map to a component type are dropped. A pack left with no types never
        // opens a sheet.
        val types = theme.containsCsv.split(",").mapNotNull { Companion.componentTypeOrNull(it) }
        if (types.isEmpty() || themeId in _uiState.value.busyThemeIds) return
        // The theme is marked busy before the load starts, so repeated taps on the same theme are
        // ignored until its sheet is ready.
        _uiState.update { it.copy(busyThemeIds = it.busyThemeIds + themeId) }
        viewModelScope.launch {
            // Build the sheet from the pack's resolved manifest; fall back to the
            // installed-theme record when the manifest can't be loaded.
            val pack = themeRepository.loadResolvedManifest(themeId)
            val sheet = pack?.let { buildApplySheet(it) } ?: buildApplySheetFallback(theme)
            _uiState.update {
                it.copy(
                    busyThemeIds = it.busyThemeIds - themeId,
                    pendingApplySheet = sheet,
                )
            }
        }
    }

    /** Assemble the confirmation sheet from the pack's manifest. */
    private suspend fun buildApplySheet(manifest: ParsedTheme): ApplySheetState {
        val coverage = ThemeApplyCoverage.appearanceCoverage(manifest)
        val appearanceRows = coverage.map { c ->
            ApplySheetState.AppearanceRow(
                type = c.type,
                platformCount = c.platformCount,
                hasGlobal = c.hasGlobal,
                checked = true,
                sampleUris = ThemeApplySamples.appearanceSamples(manifest.component(c.type)),
            )
        }
        val hasOverlay = manifest.overlayComponent() != null
        // Groups from the settings preset, plus custom layouts for a canvas and
        // appearance for a wallpaper or font.
        val preset = manifest.settingsPreset
        val settingGroups = (
            preset?.let { ThemeSettingsGroups.presentIn(it) }.orEmpty()
            ) +
            (setOf(SettingsGroup.CUSTOM_LAYOUTS).takeIf { manifest.canvas != null }.orEmpty()) +
            (setOf(SettingsGroup.APPEARANCE)
                .takeIf { manifest.wallpaper != null || manifest.font != null }
                .orEmpty())
        // Overlay platforms are only looked up when the manifest carries an overlay component.
        val overlayPlatformIds = if (hasOverlay) {
            buildOverlayBulkApplyRows(manifest.id).map { it.platformId }
        } else {
            emptyList()
        }
        // These arguments are positional, so their order must match the constructor. The groups
        // and the overlay flag each fill two slots.
        return ApplySheetState(
            manifest.id,
            manifest.name,
            manifest,
            appearanceRows,
            settingGroups,
            settingGroups,
            hasOverlay,
            hasOverlay,
            overlayPlatformIds,
            ThemeApplySamples.overlaySamples(manifest.overlayComponent()),
        )
    }



    // =========================================================================
    // Inspect / Apply-Sheet
    // =========================================================================

    /**
     * Build a fallback [ApplySheetState] from just an installed theme's
     * component CSV. Unknown labels are dropped and only appearance types
     * become rows, each pre-checked.
     */
    private fun buildApplySheetFallback(theme: InstalledTheme): ApplySheetState {
        // Split does not remove duplicates, so "a,a" yields two rows that toggle together.
        val rows = theme.containsCsv.split(",")
            .mapNotNull { componentTypeOrNull(it) }
            .filter { it.isAppearance }
            .map { type -> ApplySheetState.AppearanceRow(type, 0, false, true) }
        // With no settings groups and the overlays flag false, the settings and overlay toggles do
        // nothing on a fallback sheet.
        return ApplySheetState(theme.id, theme.name, null, rows, emptySet(), emptySet(), false)
    }

    fun toggleApplySheetAppearance(type: ThemeComponentType) =
        _uiState.update { s ->
            val sheet = s.pendingApplySheet ?: return@update s
            val next = sheet.appearanceRows.map { row ->
                if (row.type == type) row.copy(checked = !row.checked) else row
            }
            s.copy(pendingApplySheet = sheet.copy(appearanceRows = next))
        }

    fun toggleApplySheetSettings(group: SettingsGroup) =
        _uiState.update { s ->
            val sheet = s.pendingApplySheet ?: return@update s
            // Groups the theme does not offer are ignored, so the checked set always stays within
            // settingsGroups.
            if (group !in sheet.settingsGroups) return@update s
            val nextChecked = if (group in sheet.checkedSettingsGroups) {
                sheet.checkedSettingsGroups - group
            } else {
                sheet.checkedSettingsGroups + group
            }
            s.copy(pendingApplySheet = sheet.copy(checkedSettingsGroups = nextChecked))
        }

    /**
     * Undo the last theme settings apply. Surfaces a
     * [HubNotice.SettingsRestored] notice when a snapshot was restored.
     */
    fun undoThemeSettings() {
        viewModelScope.launch {
            // A failed undo is logged and treated like having no snapshot. The undo card is still
            // refreshed, but no notice is shown.
            val snapshot = runCatching { applyThemeSettingsUseCase.undoLastApply() }
                .onFailure { Log.w("ThemeHubViewModel", "undoThemeSettings failed", it) }
                .getOrNull()
            // Reflect the cleared snapshot on the persistent UNDO section
            // card immediately.
            refreshSettingsUndo()
            if (snapshot != null) {
                _uiState.update {
                    it.copy(notice = HubNotice.SettingsRestored(snapshot.themeName))
                }
            }
        }
    }

    /** Refresh [UiState.settingsUndo] from the persisted undo snapshot. */
    private suspend fun refreshSettingsUndo() {
        // If the read fails, settingsUndo becomes null and the undo card is hidden rather than
        // left showing old data.
        val undo = runCatching { applyThemeSettingsUseCase.pendingUndo() }.getOrNull()
        _uiState.update {
            it.copy(
                settingsUndo = undo?.let { s ->
                    SettingsUndoInfo(s.themeName, s.capturedAtMs)
                }
            )
        }
    }

    fun toggleApplySheetOverlays() = _uiState.update { s ->
        val sheet = s.pendingApplySheet ?: return@update s
        // Without overlays the flag cannot be switched on.
        if (!sheet.hasOverlays) return@update s
        s.copy(pendingApplySheet = sheet.copy(overlaysChecked = !sheet.overlaysChecked))
    }

    fun dismissApplySheet() {
        // Acknowledge the pending apply, then close the sheet.
        _uiState.value.pendingApplySheet?.themeId?.let { themeTransfers.acknowledgeApply(it) }
        _uiState.update { it.copy(pendingApplySheet = null) }
    }



    /**
     * Confirm the apply sheet: applies only the checked components (appearance types one by
     * one, settings groups as one batch, overlays for the checked platforms), records the apply
     * on the theme transfer card and shows a notice naming what applied.
     */
    fun confirmApplySheet() {
        val sheet = _uiState.value.pendingApplySheet ?: return
        // With nothing checked there is no record, no busy mark and no notice.
        if (!sheet.anyChecked) return
        // Record the apply on the theme transfer card.
        themeTransfers.acknowledgeApply(sheet.themeId)
        // The busy mark is removed in the final state update, which runs whether or not any step
        // failed, so a failure never leaves the theme stuck busy.
        _uiState.update { it.copy(busyThemeIds = it.busyThemeIds + sheet.themeId) }
        viewModelScope.launch {
            val appliedNow = mutableListOf<AppliedComponent>()
            // Steps run in order and stop at the first exception. Earlier components stay applied
            // and are listed in the notice, and later ones are skipped.
            runCatching {
                // Backgrounds / logos / icons — one setSelection per type.
                for (type in sheet.checkedAppearanceTypes) {
                    themeRepository.setSelection(type, sheet.themeId)
                    appliedNow += type.toAppliedComponent()
                }
                // Settings groups — one batch, only while the manifest still has settings content.
                val groups = sheet.appliedSettingsGroups
                if (groups.isNotEmpty() && sheet.manifest?.hasSettingsContent == true) {
                    // Duplicate groups are collapsed, so each group is applied at most once.
                    applyThemeSettingsUseCase(sheet.manifest, groups.toSet())
                    appliedNow += groups.map { it.toAppliedComponent() }
                }
                // Overlays — link this theme's overlay pack to the checked platforms.
                if (sheet.hasOverlayChanges && sheet.manifest?.overlayComponent() != null) {
                    // The same holds for platforms: a duplicate id links the pack only once.
                    applyOverlayBulkSelection(sheet.themeId, sheet.overlayPlatformIds.toSet())
                    appliedNow += AppliedComponent.OVERLAYS
                }
            }.onFailure {
                // Whatever applied before the failure is still reported below.
                Log.w("ThemeHubViewModel", "confirmApplySheet(${sheet.themeId}) failed", it)
            }
            // This runs after a failure too, since a settings batch may already have been applied.
            refreshSettingsUndo()
            // Notify only when something was actually applied.
            _uiState.update { state ->
                state.copy(
                    busyThemeIds = state.busyThemeIds - sheet.themeId,
                    notice = if (appliedNow.isNotEmpty()) {
                        HubNotice.Applied(sheet.themeName, appliedNow)
                    } else {
                        // When nothing was applied, for example because the first step failed, the
                        // existing notice is kept rather than cleared.
                        state.notice
                    }
                )
            }
        }
    }

    /**
     * Names of the overlay-capable platforms whose current overlay source is the pack `packId`.
     */
    suspend fun linkedOverlayPlatformNames(packId: String): List<String> =
        OverlayPackStatus.linkedPlatformNames(
            packId,
            platformRepository.getAllPlatformsList().overlayCapable().map { platform ->
                platform.toOverlayApplyState()
            },
            themeRepository.overlaySourcesByPlatform()
        )

    private fun SettingsGroup.toAppliedComponent(): AppliedComponent = when (this) {
        SettingsGroup.APPEARANCE -> AppliedComponent.APPEARANCE_SETTINGS
        SettingsGroup.GAME_VIEWS -> AppliedComponent.GAME_VIEW_SETTINGS
        SettingsGroup.PLATFORM_BROWSER -> AppliedComponent.PLATFORM_BROWSER_SETTINGS
        SettingsGroup.CUSTOM_LAYOUTS -> AppliedComponent.CUSTOM_LAYOUTS
    }

    private fun ThemeComponentType.toAppliedComponent(): AppliedComponent = when (this) {
        ThemeComponentType.BACKGROUNDS -> AppliedComponent.BACKGROUNDS
        ThemeComponentType.LOGOS -> AppliedComponent.LOGOS
        ThemeComponentType.ICONS -> AppliedComponent.ICONS
        ThemeComponentType.OVERLAYS -> AppliedComponent.OVERLAYS
    }

    /**
     * The overlay bulk-apply checklist for one theme: the overlay-capable platforms, set against
     * the platform slugs the theme's overlay component covers and the current overlay sources.
     * Empty when the theme has no resolved manifest or no overlay component.
     */
    private suspend fun buildOverlayBulkApplyRows(packId: String): List<OverlayBulkApply.Row> {
        // A missing manifest and a manifest without an overlay component both give an empty
        // checklist.
        val overlay = themeRepository.loadResolvedManifest(packId)?.overlayComponent()
            ?: return emptyList()
        return OverlayBulkApply.checklist(
            packId,
            overlay.platforms.keys,
            platformRepository.getAllPlatformsList().overlayCapable()
                .map { it.toOverlayApplyState() },
            themeRepository.overlaySourcesByPlatform(),
            ThemeRepository.Companion::platformAliasCandidates
        )
    }



        /**
         * Derives the apply status of every installed theme that contains an Overlay Pack,
         * from its resolved manifest's overlay platforms and the platform list.
         */
        internal suspend fun buildOverlayPackStatusMap(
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
                            packOverlayKeys = influenced,
                            installedPlatforms = states,
                            sources = installedSources,
                            aliasCandidates = ThemeRepository.Companion::platformAliasCandidates,
                        ),
                    )
                }
            }
        }

        /** The user-facing platforms that can hold an overlay (excludes system collections). */
        internal fun List<Platform>.overlayCapable(): List<Platform> =
            filterNot { SystemCollections.isSystemCollection(it.id) }

        internal fun Platform.toOverlayApplyState() =
            com.obnelia.launcher.domain.theme.OverlayBulkApply.PlatformOverlayState(
                id = id,
                internalName = internalName,
                displayName = displayName,
                hasManualOverlay = !overlayUri.isNullOrBlank(),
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
                    val busyIds = transfers.filterValues { it.active }.keys
                    _uiState.update {
                        it.copy(
                            busyThemeIds = (it.busyThemeIds - previousBusyIds) + busyIds,
                            transfers = transfers,
                        )
                    }
                    // A job counts as finished only on the emission where it moves from busy to a
                    // finished phase, so jobs that were already finished on the first emission
                    // never raise a notice. Only the first failed such job per emission is handled.
                    val finished = previousBusyIds.firstNotNullOfOrNull { id -> transfers[id]?.takeIf { !it.active && it.error != null } }
                    if (finished?.error != null) {
                        // A failed download replaces any earlier notice.
                        _uiState.update { it.copy(notice = HubNotice.GetFailed(finished.entry.name)) }
                    }
                    previousBusyIds = busyIds
                }
            }
        }

        fun uninstall(themeId: String) = mutate(themeId) { themeRepository.uninstall(themeId) }

        /**
         * What falls back to its default when [themeId] is uninstalled: the components selected
         * from it, then the platforms whose overlay comes from its pack.
         */
        suspend fun revertingIfUninstalled(themeId: String): List<String> {
            val components = _uiState.value.selections.filterValues { it == themeId }.keys.map { it.name }
            val platforms = themeRepository.overlaySourcesByPlatform()
                .filterValues { (it as? OverlaySelection.Pack)?.packId == themeId }
                .keys
            return components + platforms
        }

        fun stopUsing(themeId: String) = mutate(themeId) { themeRepository.stopUsing(themeId) }


    /**
     * Import the on-device folder at [sourceFolderUri]. A collision that needs
     * confirmation is held for a prompt; otherwise the installed theme goes
     * through the shared import finish.
     */
    fun importFromFolder(sourceFolderUri: String) {
        // The flag is set before the coroutine is launched, so a repeated call before the first
        // one finishes returns here instead of starting a second import.
        if (_uiState.value.importInProgress) return
        _uiState.update { it.copy(importInProgress = true) }
        viewModelScope.launch {
            installer.prepareLocalImport(
                sourceFolderUri = sourceFolderUri,
                installedAtEpochMs = System.currentTimeMillis(),
            )
                .onSuccess { outcome ->
                    when (outcome) {
                        is ThemeInstaller.LocalImportOutcome.Installed ->
                            finishLocalImport(outcome.theme)
                        is ThemeInstaller.LocalImportOutcome.CollisionRequiresConfirmation ->
                            _uiState.update {
                                // The collision is kept whole so that confirmImportOverwrite can
                                // reuse its sourceFolderUri.
                                it.copy(importInProgress = false, pendingImportCollision = outcome)
                            }
                    }
                }
                .onFailure { error ->
                    _uiState.update {
                        it.copy(importInProgress = false, notice = importFailureNotice(error))
                    }
                }
        }
    }

    /**
     * User confirmed the pending import collision: install from the same
     * folder, overwriting the existing theme.
     */
    fun confirmImportOverwrite() {
        val collision = _uiState.value.pendingImportCollision ?: return
        // This is checked after the collision lookup, so a call during another import returns
        // early and leaves the prompt pending.
        if (_uiState.value.importInProgress) return
        _uiState.update {
            // The prompt is cleared before the install runs, and a failed install does not restore
            // it, so the user must import again to retry.
            it.copy(importInProgress = true, pendingImportCollision = null)
        }
        viewModelScope.launch {
            installer.installFromLocalFolder(
                sourceFolderUri = collision.sourceFolderUri,
                installedAtEpochMs = System.currentTimeMillis(),
            )
                .onSuccess { theme -> finishLocalImport(theme) }
                .onFailure { error ->
                    _uiState.update {
                        it.copy(importInProgress = false, notice = importFailureNotice(error))
                    }
                }
        }
    }

    /** User dismissed the overwrite confirmation prompt. */
    fun cancelImportOverwrite() {
        _uiState.update {
            it.copy(pendingImportCollision = null)
        }
    }

    /** Shared success tail for an import once an install actually happened. */
    private suspend fun finishLocalImport(theme: InstalledTheme) {
        // Missing assets do not fail the import; the theme stays installed and the notice reports
        // only the count, for example 3 unresolved paths give missingCount = 3.
        val missing = themeRepository.unresolvedAssetPaths(theme.id)
        val manifest = themeRepository.loadResolvedManifest(theme.id)
        val sheet = if (manifest == null) {
            buildApplySheetFallback(theme)
        } else {
            // buildApplySheet may return null even with a manifest, so both paths end in the
            // fallback and an installed theme always gets an apply sheet.
            buildApplySheet(manifest) ?: buildApplySheetFallback(theme)
        }
        _uiState.update {
            it.copy(
                importInProgress = false,
                notice = if (missing.isEmpty()) {
                    null
                } else {
                    HubNotice.InstalledWithMissing(
                        name = theme.name,
                        missingCount = missing.size,
                    )
                },
                pendingApplySheet = sheet,
                pendingImportCollision = null,
            )
        }
    }

    /** Incompatible-version failures get their own notice, everything else is generic. */
    private fun importFailureNotice(error: Throwable): HubNotice =
        if (error is ThemeIncompatibleAppVersionException) {
            HubNotice.Incompatible
        } else {
            HubNotice.ImportFailed
        }

    /**
     * A notice is shown once; the UI clears it here so the same notice is not shown again.
     */
    fun consumeNotice() {
        _uiState.update { it.copy(notice = null) }
    }

    /** Run a per-theme mutation, keeping that card disabled while it is in flight. */
    private fun mutate(themeId: String, action: suspend () -> Unit) {
        // busyThemeIds is a set, so a second call for the same theme is dropped and does not
        // queue.
        if (themeId in _uiState.value.busyThemeIds) return
        // A theme with an active transfer is treated as busy even though it is not in
        // busyThemeIds, so no mutation starts while that transfer runs.
        if (themeTransfers.transfers.value[themeId]?.active == true) return
        _uiState.update { it.copy(busyThemeIds = it.busyThemeIds + themeId) }
        viewModelScope.launch {
            // A failed mutation must not leave the card disabled or crash;
            // it is logged and the busy flag is cleared regardless.
            runCatching { action() }
                .onFailure { error ->
                    Log.w("ThemeHubViewModel", "mutate($themeId) failed", error)
                }
            _uiState.update { it.copy(busyThemeIds = it.busyThemeIds - themeId) }
        }
    }

    suspend fun resolveInstalledPreview(themeId: String): String? =
        themeRepository.installedThemePreviewUri(themeId)

    suspend fun resolveInstalledScreenshots(themeId: String): List<String> =
        themeRepository.installedThemeScreenshotUris(themeId)

    /**
     * The capability sections a theme declares, with each section's per-appearance
     * coverage, read from the resolved manifest. Empty when the manifest is unavailable.
     */
    suspend fun resolveAppearanceCoverage(
        themeId: String,
    ): List<ThemeApplyCoverage.AppearanceCoverage> =
        themeRepository.loadResolvedManifest(themeId)
            ?.let { ThemeApplyCoverage.appearanceCoverage(it) }
            .orEmpty()



    /** Resolve how many systems a theme's overlay pack covers (null when
     *  unknown). Reads the resolved manifest. */
    suspend fun resolveOverlayPlatformCount(themeId: String): Int? {
        val theme = themeRepository.loadResolvedManifest(themeId)
        // An empty platform list gives 0, not null. Null means the manifest or its overlay
        // component is absent.
        return theme?.overlayComponent()?.platforms?.size
    }

    /** Resolve a theme's attribution credits (null when none). Reads the
     *  resolved manifest. */
    suspend fun resolveAttribution(themeId: String): ThemeAttribution? {
        val theme = themeRepository.loadResolvedManifest(themeId) ?: return null
        // An attribution with nothing in it is returned as null, the same as having none.
        return ThemeAttribution.from(theme)?.takeIf { it.hasAny }
    }

    /** Resolve a sample preview URI for one component of a theme (null when
     *  nothing matches). Reads the resolved manifest. */
    suspend fun resolveComponentSample(
        themeId: String,
        type: ThemeComponentType
    ): String? =
        componentSampleUri(themeRepository.loadResolvedManifest(themeId)?.component(type))

    /** Pick a manual sample URI of the given type from all platforms. */
    suspend fun resolveManualSample(type: ThemeComponentType): String? =
        manualSampleUri(platformRepository.getAllPlatformsList(), type)

    // ---- Overlays ---------------------------------------------------------

    /** Resolve a sample overlay preview URI from all platforms and their
     *  current overlay selections. Pack entries resolve through the
     *  selected pack's own manifest. */
    suspend fun resolveOverlaySample(): String? {
        val platforms = platformRepository.getAllPlatformsList()
        val sources = themeRepository.overlaySourcesByPlatform()
        return overlaySampleUri(platforms, sources, packImageResolver(sources))
    }

    /** Build an in-memory image resolver over the given pack selections.
     *  Only the distinct packs those selections reference are each read —
     *  one manifest lookup per pack, never per platform — resolved once so
     *  the resolver does no suspend work of its own. */
    private suspend fun packImageResolver(
        sources: Map<String, OverlaySelection>
    ): (packId: String, entryId: String, internalName: String) -> String? {
        // Each distinct pack id is read once, even if many platforms select it. A pack whose
        // manifest or overlay component is missing maps to null, so the resolver returns null for
        // its entries.
        val componentByPack = sources.values
            .filterIsInstance<OverlaySelection.Pack>()
            .map { it.packId }
            .toSet()
            .associateWith {
                themeRepository.loadResolvedManifest(it)?.overlayComponent()
            }
        // This lambda does no suspend work. It only looks up the map built above, so it can be
        // called from plain code.
        return { packId, entryId, internalName ->
            componentByPack[packId]?.let {
                overlayEntryImagePath(
                    it, ThemeRepository.platformAliasCandidates(internalName), entryId
                )
            }
        }
    }

    /** Resolve a manual preview URI of the given type for the platform with
     *  the given id (null when no platform matches). */
    suspend fun resolvePlatformManualAsset(
        platformId: String,
        type: ThemeComponentType
    ): String? =
        manualSampleForPlatform(
            platformRepository.getAllPlatformsList().firstOrNull { it.id == platformId }, type
        )

    /** Rows for the overlay-capable platforms with their current overlay
     *  selections, the installed themes' names and a pack image resolver. */
    suspend fun resolveOverlayPlatformRows(): List<OverlayPlatformRow> {
        val platforms = platformRepository.getAllPlatformsList()
        val capable = platforms.overlayCapable()
        // The same selections feed both the rows and the resolver, so every pack a row names has
        // been pre-read.
        val sources = themeRepository.overlaySourcesByPlatform()
        // Names come from whatever the UI state holds right now. If no installed themes are loaded
        // yet, the map is empty. With duplicate ids, the last entry wins.
        val themeNames = _uiState.value.installedThemes.associate { it.id to it.name }
        return overlayPlatformRows(
            capable, sources, themeNames, packImageResolver(sources)
        )
    }


    // ---- apply-sheet ----

    data class ApplySheetState(
        val themeId: String,
        val themeName: String,
        val manifest: ParsedTheme?,
        val appearanceRows: List<AppearanceRow>,
        val settingsGroups: Set<SettingsGroup>,
        // Per-group opt-in: user-toggled subset of `settingsGroups` that they
        // want applied.
        val checkedSettingsGroups: Set<SettingsGroup>,
        // True iff the theme ships per-platform overlays.
        val hasOverlays: Boolean,
        val overlaysChecked: Boolean = false,
        val overlayPlatformIds: List<String> = emptyList(),
        /** Example overlay image URIs for the apply sheet's Custom overlays
         *  sub-section. */
        val overlaySampleUris: List<String> = emptyList(),
    ) {
        // This follows the order of appearanceRows.
        val checkedAppearanceTypes: List<ThemeComponentType>
            get() = appearanceRows.filter { it.checked }.map { it.type }

        val overlayPlatformCount: Int
            get() = overlayPlatformIds.size

        /** True iff the overlay section is enabled AND has at least one
         *  platform to apply. */
        val hasOverlayChanges: Boolean
            get() = hasOverlays && overlaysChecked && overlayPlatformIds.isNotEmpty()

        /** True iff the theme carries any settings groups. */
        val hasSettings: Boolean
            get() = settingsGroups.isNotEmpty()

        /** The subset of settings groups BOTH shipped by the theme AND
         *  opted in by the user. */
        val appliedSettingsGroups: List<SettingsGroup>
            get() = SettingsGroup.entries.filter {
                // Iterating enum entries keeps the result in declaration order, independent of set
                // iteration order.
                it in settingsGroups && it in checkedSettingsGroups
            }

        /** True iff the apply-sheet has at least one thing to apply: any
         *  appearance row ticked, any settings group opted in, or overlays
         *  checked. */
        val anyChecked: Boolean
            get() = appearanceRows.any { it.checked } ||
                appliedSettingsGroups.isNotEmpty() ||
                hasOverlayChanges

        data class AppearanceRow(
            val type: ThemeComponentType,
            val platformCount: Int,
            val hasGlobal: Boolean,
            val checked: Boolean,
            /** Example preview image URIs for this component type, shown in
             *  the apply-sheet row. */
            val sampleUris: List<String> = emptyList(),
        )
    }

    companion object {
        /** Map a theme-component enum name to its [ThemeComponentType].
         *  Returns null for unknown names. */
        internal fun componentTypeOrNull(name: String): ThemeComponentType? =
            ThemeComponentType.entries.firstOrNull { it.name == name.trim() }

        /**
         * Merge the locally-installed themes from [installed] with the
         * remote [catalog] into a single sorted [LibraryItem] list.
         *
         * State derivation per item id:
         *   - not installed → [ThemeInstallState.NOT_INSTALLED]
         *   - installed and version < catalog version → [UPDATE_AVAILABLE]
         *   - installed, no catalog match or version ≥ catalog → [INSTALLED]
         */
        internal fun mergeLibrary(
            installed: List<InstalledTheme>,
            catalog: List<CatalogEntry>,
            appVersion: String,
            installedSettingsPresetIds: Set<String> = emptySet(),
        ): List<LibraryItem> {
            val installedById = installed.associateBy { it.id }
            // associateBy keeps the last entry for a repeated id, so duplicates in either list
            // collapse to one item.
            val catalogById = catalog.associateBy { it.id }
            // Each id appears once even when both installed and in the catalog. The name sort
            // below sets the final order.
            val allIds = (installed.map { it.id } + catalog.map { it.id }).distinct()
            // sortedBy is stable and case-insensitive here, so "alpha" and "Alpha" keep their
            // relative order from allIds.
            return allIds.map { id ->
                val local = installedById[id]
                val remote = catalogById[id]
                // The local check comes first, so a catalog-only theme is always NOT_INSTALLED,
                // whatever its version.
                val state = when {
                    local == null -> ThemeInstallState.NOT_INSTALLED
                    remote != null && local.version < remote.version ->
                        ThemeInstallState.UPDATE_AVAILABLE
                    else -> ThemeInstallState.INSTALLED
                }
                // The catalog wins over local data. The id is the last resort, so name is never
                // null.
                val name = remote?.name ?: local?.name ?: id
                // This is empty only when neither source gives an author.
                val author = remote?.author ?: local?.author.orEmpty()
                val description = remote?.description
                    ?: local?.description
                // Entries are split on commas and trimmed before matching, and unknown names are
                // dropped, so " A,bogus" yields {A} when A is a known type.
                val contains = remote?.contains
                    ?: local?.containsCsv?.split(",")
                        ?.mapNotNull { componentTypeOrNull(it) }
                        ?.toSet()
                    ?: emptySet()
                val previewImageUrl = remote?.previewImageUrl
                // With no screenshots, the preview image becomes a one-element list; with neither,
                // the list is empty.
                val screenshots = remote?.screenshots?.takeIf { it.isNotEmpty() }
                    ?: listOfNotNull(remote?.previewImageUrl)
                val sizeBytes = remote?.sizeBytes ?: local?.sizeBytes
                val version = remote?.version ?: local?.version
                // Themes absent from the catalog have no minimum version, so they count as
                // compatible.
                val compatible = remote?.let {
                    ThemeVersionGate.meetsMinAppVersion(appVersion, it.minAppVersion)
                } ?: true
                LibraryItem(
                    id,
                    name,
                    author,
                    description,
                    contains,
                    previewImageUrl,
                    screenshots,
                    sizeBytes,
                    version,
                    state,
                    compatible,
                    remote,
                    local?.installedAtEpochMs,
                    local?.lastAppliedEpochMs,
                    // True when the catalog declares a preset OR one is
                    // already installed for this theme.
                    (remote?.hasSettingsPreset == true) ||
                        id in installedSettingsPresetIds,
                )
            }.sortedBy { it.name.lowercase() }
        }

        /**
         * Each platform lands in exactly one counter, so pack + custom + def + none always equals
         * platforms.size.
         */
        internal fun overlaySelectionSummary(
            platforms: List<OverlayBulkApply.PlatformOverlayState>,
            sources: Map<String, OverlaySelection>,
            packNameById: Map<String, String>
        ): OverlaySummary {
            var pack = 0
            // Library selections are counted together with custom ones.
            var custom = 0
            var def = 0
            var none = 0
            // Only Pack selections yield an id, and toSet drops repeats, so many platforms on one
            // pack count as one pack here.
            val packIds = platforms
                .mapNotNull { platform ->
                    when (val active = OverlaySelection.activeFor(sources[platform.id], platform.hasManualOverlay)) {
                        is OverlaySelection.Pack -> {
                            pack++
                            active.packId
                        }
                        OverlaySelection.Custom, is OverlaySelection.Library -> {
                            custom++
                            null
                        }
                        is OverlaySelection.Default -> {
                            def++
                            null
                        }
                        OverlaySelection.None -> {
                            none++
                            null
                        }
                    }
                }
                .toSet()
            // The name is shared only when exactly one distinct pack is in use. With two platforms
            // on pack "a" and one on "b", the set is {a, b}, so the name is null. It is also null
            // when no platform uses a pack, or when the id is missing from packNameById.
            val sharedPackName = packIds.singleOrNull()?.let { packNameById[it] }
            return OverlaySummary(
                pack,
                sharedPackName,
                custom,
                def,
                none
            )
        }

        internal fun componentSampleUri(component: ThemeComponent?): String? {
            if (component == null) return null
            // A global image takes precedence over every per-platform one.
            component.global?.let { return it }
            // Sorting by key makes the pick independent of map iteration order, and an empty map
            // gives null.
            return component.platforms.entries
                .sortedBy { it.key }
                .firstOrNull()?.value
        }

        /**
         * First non-blank manual image of [type] across [platforms], in a stable platform order.
         */
        internal fun manualSampleUri(platforms: List<Platform>, type: ThemeComponentType): String? =
            platforms
                .sortedBy { it.id }
                .firstNotNullOfOrNull { manualAssetField(it, type)?.takeIf(String::isNotBlank) }

        private fun manualAssetField(platform: Platform, type: ThemeComponentType): String? =
            when (type) {
                ThemeComponentType.BACKGROUNDS -> platform.backgroundImageUri
                ThemeComponentType.LOGOS -> platform.logoUri
                ThemeComponentType.ICONS -> platform.iconUri
                // Overlays have no single manual field here, so the manual sample lookups give
                // null for them.
                ThemeComponentType.OVERLAYS -> null
            }

        /** The manual asset [type] for one known [platform], or null. */
        internal fun manualSampleForPlatform(
            platform: Platform?,
            type: ThemeComponentType
        ): String? = platform?.let { manualAssetField(it, type) }?.takeIf(String::isNotBlank)

        /**
         * The overlay image of the first platform that has one under its active source:
         * PACK is resolved by [resolvePackImage], CUSTOM uses the platform's own overlay;
         * LIBRARY/DEFAULT/NONE give no sample.
         */
        internal fun overlaySampleUri(
            platforms: List<Platform>,
            sources: Map<String, OverlaySelection>,
            resolvePackImage: (packId: String, entryId: String, internalName: String) -> String?
        ): String? {
            // Id order keeps the sample the same between calls. A pack that resolves to null, or a
            // Custom with a blank overlayUri, falls through to the next platform.
            for (platform in platforms.sortedBy { it.id }) {
                // A blank overlayUri counts as having no own overlay when the active source is
                // chosen.
                val hasOwn = !platform.overlayUri.isNullOrBlank()
                when (val active = OverlaySelection.activeFor(sources[platform.id], hasOwn)) {
                    is OverlaySelection.Pack ->
                        resolvePackImage(active.packId, active.entryId, platform.internalName)
                            ?.let { return it }
                    OverlaySelection.Custom -> platform.overlayUri?.takeIf(String::isNotBlank)
                        ?.let { return it }
                    is OverlaySelection.Library, is OverlaySelection.Default, OverlaySelection.None -> Unit
                }
            }
            return null
        }

        internal fun overlayEntryImagePath(
            overlays: ParsedOverlayComponent,
            aliasKeys: List<String>,
            entryId: String
        ): String? {
            // Aliases are tried in order, and the first key with any entries decides. If entryId
            // is not among them, that key's entryFor is used and later aliases are never
            // consulted.
            for (key in aliasKeys) {
                val entries = overlays.entriesFor(key)
                if (entries.isNotEmpty()) {
                    return (entries.firstOrNull { it.id == entryId }
                        ?: overlays.entryFor(key))?.imagePath
                }
            }
            // Reached only when no alias key has entries.
            return null
        }

        /**
         * System collections get no row, and rows are ordered by display name, not by id as the
         * samples are.
         */
        internal fun overlayPlatformRows(
            platforms: List<Platform>,
            sources: Map<String, OverlaySelection>,
            packNameById: Map<String, String>,
            resolvePackImage: (packId: String, entryId: String, internalName: String) -> String?
        ): List<OverlayPlatformRow> =
            platforms
                .filterNot { SystemCollections.isSystemCollection(it.id) }
                .sortedBy { it.displayName }
                .map { platform ->
                    val hasOwn = !platform.overlayUri.isNullOrBlank()
                    when (val active = OverlaySelection.activeFor(sources[platform.id], hasOwn)) {
                        is OverlaySelection.Pack -> OverlayPlatformRow(
                            platform.id,
                            platform.displayName,
                            OverlaySourceKind.PACK,
                            packNameById[active.packId],
                            resolvePackImage(active.packId, active.entryId, platform.internalName)
                        )
                        OverlaySelection.Custom -> OverlayPlatformRow(
                            platform.id,
                            platform.displayName,
                            OverlaySourceKind.CUSTOM,
                            null,
                            platform.overlayUri
                        )
                        is OverlaySelection.Library -> OverlayPlatformRow(
                            platform.id,
                            platform.displayName,
                            OverlaySourceKind.LIBRARY,
                            null,
                            null
                        )
                        is OverlaySelection.Default -> OverlayPlatformRow(
                            platform.id,
                            platform.displayName,
                            OverlaySourceKind.DEFAULT,
                            null,
                            null
                        )
                        OverlaySelection.None -> OverlayPlatformRow(
                            platform.id,
                            platform.displayName,
                            OverlaySourceKind.NONE,
                            null,
                            null
                        )
                    }
                }

        /**
         * Hides NOT_INSTALLED items, then sorts by most recent apply, then by case-insensitive
         * name.
         */
        internal fun installedSorted(items: List<LibraryItem>): List<LibraryItem> =
            items
                .filter { it.state != ThemeInstallState.NOT_INSTALLED }
                .sortedWith(InstalledNameThenComparator(LastAppliedDescendingComparator()))

        /**
         * Ignores install state, so installed catalog items appear here as well.
         */
        internal fun discoverSorted(items: List<LibraryItem>): List<LibraryItem> =
            items
                .filter { it.catalogEntry != null }
                .sortedBy { it.name.lowercase() }
    }


    /** Progress and outcome of an export. */
    sealed interface ExportState {
        data class Running(val filesWritten: Int, val fileCount: Int) : ExportState
        data class Done(val exportId: String, val fileCount: Int, val warnings: List<String>) : ExportState
        data class Failed(val reason: String) : ExportState
    }

    // ── UI state ─────────────────────────────────────────────────────────────

    /** Categories of a theme that can be applied. */
    enum class AppliedComponent {
        /**
         * Declaration order sets ordinal and values() order, so reordering changes anything sorted
         * or stored by them.
         */
        BACKGROUNDS,
        LOGOS,
        ICONS,
        APPEARANCE_SETTINGS,
        GAME_VIEW_SETTINGS,
        PLATFORM_BROWSER_SETTINGS,
        CUSTOM_LAYOUTS,
        OVERLAYS
    }

    /** Notices the hub can raise. */
    sealed interface HubNotice {
        /**
         * HubNotice is sealed, so a when expression over it must cover every case here. A new
         * notice forces each such when to handle it. Components is a List, so it keeps build order
         * and can hold repeats.
         */
        data class Applied(
            val name: String,
            val components: List<AppliedComponent>
        ) : HubNotice

        data class Installed(val name: String) : HubNotice
        data class InstalledWithMissing(val name: String, val missingCount: Int) : HubNotice
        data class SettingsRestored(val themeName: String) : HubNotice
        /**
         * These carry no theme name, so their message cannot name the theme involved.
         */
        data object Incompatible : HubNotice
        data object ImportFailed : HubNotice
        data class GetFailed(val name: String) : HubNotice
    }

    /** One item in the theme library, joining theme facts with catalog data. */
    data class LibraryItem(
        val id: String,
        val name: String,
        val author: String,
        val description: String?,
        val contains: Set<ThemeComponentType>,
        val previewImageUrl: String?,
        val galleryImageUrls: List<String> = emptyList(),
        val sizeBytes: Long?,
        val version: Int? = null,
        val state: ThemeInstallState,
        val compatible: Boolean,
        val catalogEntry: CatalogEntry?,
        val installedAtEpochMs: Long? = null,
        val lastAppliedEpochMs: Long? = null,
        val hasSettingsPreset: Boolean = false
    )

    /* ---------- public models ---------- */

    // One system's overlay line: the kind of source behind it, plus the pack name and a
    // sample URI when there is one.
    data class OverlayPlatformRow(
        val platformId: String,
        val displayName: String,
        val kind: OverlaySourceKind,
        val packName: String?,
        val sampleUri: String?,
    )

    /**
     * OverlaySummary keeps counts for PACK, CUSTOM, DEFAULT and NONE only; LIBRARY has no counter.
     */
    enum class OverlaySourceKind { PACK, CUSTOM, DEFAULT, NONE, LIBRARY }

    // Tally of which kind of source backs the systems.
    data class OverlaySummary(
        val packPlatformCount: Int,
        val singlePackName: String?,
        val customCount: Int,
        val defaultCount: Int,
        val noneCount: Int,
    ) {
        /**
         * False only when all four counts are zero; singlePackName does not count.
         */
        val hasAny: Boolean
            get() = packPlatformCount + customCount + defaultCount + noneCount > 0
    }

    data class OverrideRow(
        val platformId: String,
        val platformName: String,
        val type: ThemeComponentType
    )

    internal data class RoomState(
        val installed: List<InstalledTheme>,
        val selections: Map<ThemeComponentType, String>,
        val overrides: List<OverrideRow>,
    )

    /**
     * Theme name and capture time of the settings snapshot that can be undone.
     */
    data class SettingsUndoInfo(
        val themeName: String,
        val capturedAtMs: Long,
    )

    /**
     * Every field has a default, so UiState() is an empty hub with nothing loaded and no export,
     * sheet, notice or undo pending.
     */
    data class UiState(
        val installedThemes: List<InstalledTheme> = emptyList(),
        val selections: Map<ThemeComponentType, String> = emptyMap(),
        val overrides: List<OverrideRow> = emptyList(),
        val libraryItems: List<LibraryItem> = emptyList(),
        val catalogLoading: Boolean = false,
        val catalogError: Boolean = false,
        val catalogStale: Boolean = false,
        val exportedPackIds: Set<String> = emptySet(),
        val export: ExportState? = null,
        val busyThemeIds: Set<String> = emptySet(),
        val transfers: Map<String, ThemeTransfer> = emptyMap(),
        val importInProgress: Boolean = false,
        val notice: HubNotice? = null,
        val pendingApplySheet: ApplySheetState? = null,
        /**
         * Apply status per library pack id; its linked-platform count
         * feeds [usageState].
         */
        val overlayPackStatus: Map<String, OverlayPackApplyStatus> = emptyMap(),
        val overlaySummary: OverlaySummary? = null,
        /** A local import collision awaiting the user's confirmation. */
        val pendingImportCollision: ThemeInstaller.LocalImportOutcome.CollisionRequiresConfirmation? = null,
        val settingsUndo: SettingsUndoInfo? = null,
    ) {
        /**
         * Only the Running state counts; a null export is false.
         */
        val exportInProgress: Boolean get() = export is ExportState.Running

        /** Display name of the pick for [type], or null if unset/unknown. */
        fun selectedThemeName(type: ThemeComponentType): String? {
            val id = selections[type] ?: return null
            // A selection whose id matches no installed theme yields null, the same as an unset
            // one; if ids repeat, the first match wins.
            return installedThemes.firstOrNull { it.id == id }?.name
        }

        /** Installed themes whose contents list [type]. */
        fun themesProviding(type: ThemeComponentType): List<InstalledTheme> =
            installedThemes.filter { it.containsCsv.split(",").any { v -> v.trim() == type.name } }

        /**
         * A library pack is In Use when any appearance component selects
         * its id OR when its apply status has linked platforms.
         */
        fun usageState(item: LibraryItem): UsageState {
            // Only appearance components that the pack contains are checked, so its id selected
            // under any other component does not count. A pack with no recorded apply status
            // counts as zero linked platforms.
            val inUse = item.contains.any { it.isAppearance && selections[it] == item.id }
                || (overlayPackStatus[item.id]?.linkedPlatformCount ?: 0) > 0
            // One linked platform is enough, and the count itself is dropped from the result.
            return if (inUse) UsageState.IN_USE else UsageState.NONE
        }

    }

    /** Usage level of a library pack. */
    enum class UsageState { NONE, IN_USE }
}
