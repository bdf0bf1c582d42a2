package com.obnelia.launcher.ui.home.viewmodels

import androidx.lifecycle.ViewModel
import com.obnelia.launcher.data.entities.InstalledTheme
import com.obnelia.launcher.data.themes.ThemeInstaller
import com.obnelia.launcher.data.themes.ThemeTransfer
import com.obnelia.launcher.domain.theme.OverlayPackApplyStatus
import com.obnelia.launcher.domain.theme.ThemeComponentType

class ThemeHubViewModel : ViewModel() {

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

    /**
     * Private, so only this view model builds or reads it.
     */
    private data class RoomState(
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
     * This is a plain class, not a data class, so there is no copy() and equality is by reference;
     * every change needs a fresh instance with all fields passed.
     */
    class UiState(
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
        val overlayPackStatus: Map<String, OverlayPackApplyStatus> = emptyMap(),
        val overlaySummary: OverlaySummary? = null,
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
            installedThemes.filter { it.containsCsv.split(",").contains(type.name) }
    }
}
