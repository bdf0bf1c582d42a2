package com.obnelia.launcher.ui.home.viewmodels

import androidx.lifecycle.ViewModel
import com.obnelia.launcher.data.entities.InstalledTheme
import com.obnelia.launcher.data.themes.ThemeInstaller
import com.obnelia.launcher.data.themes.ThemeTransfer
import com.obnelia.launcher.domain.theme.OverlayPackApplyStatus
import com.obnelia.launcher.domain.theme.ThemeComponentType

class ThemeHubViewModel : ViewModel() {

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
         * A library pack is In Use when any appearance component selects
         * its id OR when its apply status has linked platforms.
         */
        fun usageState(item: LibraryItem): UsageState {
            // Only appearance components that the pack contains are checked, so its id selected
            // under any other component does not count. A pack with no recorded apply status
            // counts as zero linked platforms.
            val inUse = item.contains.any { it.isAppearance() && selections[it] == item.id }
                || (overlayPackStatus[item.id]?.linkedPlatformCount ?: 0) > 0
            // One linked platform is enough, and the count itself is dropped from the result.
            return if (inUse) UsageState.IN_USE else UsageState.NONE
        }

    }

    /** Usage level of a library pack. */
    enum class UsageState { NONE, IN_USE }

}
