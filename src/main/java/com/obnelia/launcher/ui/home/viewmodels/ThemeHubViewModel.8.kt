package com.obnelia.launcher.ui.home.viewmodels

import androidx.lifecycle.ViewModel
import com.obnelia.launcher.data.entities.InstalledTheme
import com.obnelia.launcher.data.themes.ThemeInstallState
import com.obnelia.launcher.domain.theme.CatalogEntry
import com.obnelia.launcher.domain.theme.ParsedTheme
import com.obnelia.launcher.domain.theme.SettingsGroup
import com.obnelia.launcher.domain.theme.ThemeComponentType
import com.obnelia.launcher.domain.theme.ThemeVersionGate

class ThemeHubViewModel : ViewModel() {

    /**
     * Reading this before assignment throws UninitializedPropertyAccessException.
     */
    lateinit var installedSettingsPresetIds: Set<String>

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
        private fun componentTypeOrNull(name: String): ThemeComponentType? =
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
    }
}
