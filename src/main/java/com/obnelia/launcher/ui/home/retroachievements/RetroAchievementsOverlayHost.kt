package com.obnelia.launcher.ui.home.retroachievements

import androidx.compose.runtime.Composable
import com.obnelia.launcher.data.preferences.GameAchievementsViewMode

/**
 * Mount point for the RetroAchievements overlays.
 *
 * The achievements overlay, the info dialog and the link dialog are each shown
 * independently whenever their state is present. Stateless: all state flows in
 * from the caller.
 */
@Composable
@Suppress("LongParameterList")
internal fun RetroAchievementsOverlayHost(
    progressOverlayUiState: GameAchievementsOverlayUiState?,
    showAchievementsInfoDialog: Boolean,
    linkDialogUiState: RaLinkDialogUiState?,
    onDismissOverlay: () -> Unit,
    onRetryOverlay: () -> Unit,
    onSetViewMode: (GameAchievementsViewMode) -> Unit,
    onAchievementFocused: (Int) -> Unit,
    onSetRaSet: (Int) -> Unit,
    onOpenSettings: () -> Unit,
    onOpenLinkDialog: () -> Unit,
    onOpenAchievementsInfo: () -> Unit,
    onDismissInfoDialog: () -> Unit,
    onDismissLinkDialog: () -> Unit,
    onFilterChanged: (String) -> Unit,
    onSelectCandidate: (Int) -> Unit,
    onConfirmSelection: () -> Unit,
    onUnlink: () -> Unit,
    onRetryLinkDialog: () -> Unit,
) {
    // The overlay exists only while its state is non-null; a null state removes it entirely.
    if (progressOverlayUiState != null) {
        GameAchievementsOverlay(
            state = progressOverlayUiState,
            onDismiss = onDismissOverlay,
            onRetry = onRetryOverlay,
            onSetViewMode = onSetViewMode,
            onAchievementFocused = onAchievementFocused,
            onSetRaSet = onSetRaSet,
            onOpenSettings = onOpenSettings,
            onOpenLinkDialog = onOpenLinkDialog,
            onOpenAchievementsInfo = onOpenAchievementsInfo,
            // The overlay ignores input while the link or info dialog is open on top of it.
            isNestedDialogOpen = linkDialogUiState != null || showAchievementsInfoDialog,
        )
    }

    // Each dialog is gated only by its own state, so both dialogs may appear together and either
    // may appear without the overlay.
    if (showAchievementsInfoDialog) {
        RaInfoDialog(onDismiss = onDismissInfoDialog)
    }

    // Composed last, after the overlay and the info dialog.
    if (linkDialogUiState != null) {
        RaLinkDialog(
            state = linkDialogUiState,
            onDismiss = onDismissLinkDialog,
            onFilterChanged = onFilterChanged,
            onSelectCandidate = onSelectCandidate,
            onConfirmSelection = onConfirmSelection,
            onUnlink = onUnlink,
            onRetry = onRetryLinkDialog,
        )
    }
}
