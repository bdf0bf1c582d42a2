/*
 * Builds the themes settings content: the theme window plus the layers that can open over it,
 * which are an export dialog, a theme detail overlay, an uninstall confirmation, an
 * import-overwrite confirmation and an apply sheet. The caller owns the state through the
 * bindings. This code reads the UI state and tab buttons, and its callbacks write the export flag,
 * the pending uninstall id and the detail theme id. User actions are passed to ThemeHubViewModel,
 * either directly or through small action and resolver objects built from it.
 */
package com.obnelia.launcher.ui.home.settings.sections

import android.net.Uri
import androidx.activity.compose.ManagedActivityResultLauncher
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.runtime.getValue
import androidx.compose.runtime.produceState
import androidx.compose.runtime.setValue
import androidx.compose.ui.res.stringResource
import com.obnelia.launcher.R
import com.obnelia.launcher.input.SettingsTabNavigationButtons
import com.obnelia.launcher.ui.home.viewmodels.ThemeHubViewModel

/**
 * Reading the binding values during composition makes this content recompose whenever any of them
 * changes. Only the three MutableState bindings are written here.
 */
@Composable
internal fun ThemesDialogContent(
    themeHubViewModel: ThemeHubViewModel,
    onDismissThemes: () -> Unit,
    importLauncher: ManagedActivityResultLauncher<Uri?, Uri?>,
    showExportDialogBinding: MutableState<Boolean>,
    onOpenThemesManageOverlay: () -> Unit,
    homeThemesUiStateBinding: State<ThemeHubViewModel.UiState>,
    homeThemesTabNavBinding: State<SettingsTabNavigationButtons>,
    homePendingUninstallThemeIdBinding: MutableState<String?>,
    homeThemeDetailThemeIdBinding: MutableState<String?>,
) {
    // Which theme is being inspected in the detail overlay (null = hidden).
    var detailThemeId by homeThemeDetailThemeIdBinding
    val themesState = homeThemesUiStateBinding.value
    val themesNav = homeThemesTabNavBinding.value
    // embedded is true while any other layer is active: the export dialog, a detail id that
    // matches a library item, a pending uninstall, an apply sheet or an import collision. For
    // example, if detailThemeId is "x" and no library item has id "x", the detail id does not make
    // embedded true.
    ThemeWindow(
        state = themesState,
        buttons = themesNav,
        onDismiss = onDismissThemes,
        onRequestUninstall = { themeId -> homePendingUninstallThemeIdBinding.value = themeId },
        onShowThemeDetail = { themeId -> detailThemeId = themeId },
        onImport = { importLauncher.launch(null) },
        onExport = {
            // Refresh the exported pack list before opening the export dialog.
            themeHubViewModel.refreshExportedPackIds()
            showExportDialogBinding.value = true
        },
        onRefresh = { themeHubViewModel.refreshCatalog() },
        onSetSource = { type, themeId ->
            if (themeId != null) themeHubViewModel.setSource(type, themeId) else themeHubViewModel.clearSource(type)
        },
        onClearSource = ClearSourceAction(themeHubViewModel),
        onRevert = RevertOverrideAction(themeHubViewModel),
        onRestoreSettings = UndoThemeSettingsAction(themeHubViewModel),
        onManageOverlays = onOpenThemesManageOverlay,
        previewResolver = InstalledPreviewResolver(themeHubViewModel),
        componentSampleResolver = ComponentSampleResolver(themeHubViewModel),
        manualSampleResolver = ManualSampleResolver(themeHubViewModel),
        overlaySampleResolver = OverlaySampleResolver(themeHubViewModel),
        platformManualAssetResolver = PlatformManualAssetResolver(themeHubViewModel),
        overlayRowsResolver = OverlayPlatformRowsResolver(themeHubViewModel),
        onDismissNotice = ConsumeNoticeAction(themeHubViewModel),
        embedded = showExportDialogBinding.value ||
            themesState.libraryItems.any { it.id == detailThemeId } ||
            homePendingUninstallThemeIdBinding.value != null ||
            themesState.pendingApplySheet != null ||
            themesState.pendingImportCollision != null,
    )

    // Export dialog, shown while the export flag is set.
    if (showExportDialogBinding.value) {
        // stringResource can only be called from composition, so the default name is resolved
        // inside this branch.
        val exportDisplayNameDefault = stringResource(R.string.theme_export_default_name)
        // onDismiss only hides the dialog, while onClose also calls consumeExportResult on the
        // view model.
        ThemeExportDialog(
            defaultName = exportDisplayNameDefault,
            defaultAuthor = "",
            existingIds = themesState.exportedPackIds,
            state = themesState.export,
            onConfirm = ExportCurrentLookAction(themeHubViewModel),
            onDismiss = { showExportDialogBinding.value = false },
            onClose = {
                showExportDialogBinding.value = false
                themeHubViewModel.consumeExportResult()
            },
        )
    }

    // The overlay is shown only when the id is set and also matches a current library item. If
    // that item leaves the list, the overlay disappears but detailThemeId stays set until onClose
    // clears it.
    detailThemeId?.let { inspectedId ->
        (themesState.libraryItems.firstOrNull { it.id == inspectedId })?.let { item ->
            val usage = themesState.usageState(item)
            val busy = inspectedId in themesState.busyThemeIds
            // transfer is null when the map has no entry for this theme.
            val transfer = themesState.transfers[inspectedId]
            // dialogOpen counts only a pending uninstall or an apply sheet. It does not count the
            // export dialog or an import collision.
            val dialogOpen = homePendingUninstallThemeIdBinding.value != null ||
                themesState.pendingApplySheet != null
            // onGetAndApply and onInstall do nothing when the item has no catalogEntry.
            ThemeDetailOverlay(
                item = item,
                usage = usage,
                busy = busy,
                dialogOpen = dialogOpen,
                onGetAndApply = {
                    item.catalogEntry?.let { themeHubViewModel.getAndApply(it) }
                },
                onApply = { themeHubViewModel.applyTheme(inspectedId) },
                onInstall = {
                    item.catalogEntry?.let { themeHubViewModel.install(it) }
                },
                onStopUsing = { themeHubViewModel.stopUsing(inspectedId) },
                onRequestUninstall = { homePendingUninstallThemeIdBinding.value = inspectedId },
                onClose = { detailThemeId = null },
                transfer = transfer,
                onCancelTransfer = { themeHubViewModel.cancelTransfer(inspectedId) },
                onRetryTransfer = { themeHubViewModel.retryTransfer(inspectedId) },
                screenshotResolver = InstalledScreenshotsResolver(themeHubViewModel),
                coverageResolver = AppearanceCoverageResolver(themeHubViewModel),
                overlayPlatformCountResolver = OverlayPlatformCountResolver(themeHubViewModel),
                attributionResolver = AttributionResolver(themeHubViewModel),
            )
        }
    }

    // The confirmation appears for any non-null pending id, even one that matches no library item.
    homePendingUninstallThemeIdBinding.value?.let { uninstallId ->
        val pendingItem = themesState.libraryItems.firstOrNull { it.id == uninstallId }
        // If no library item matches, the raw id is shown as the name.
        val pendingName = pendingItem?.name ?: uninstallId
        // The list starts empty and is filled by the produceState coroutine, which restarts when
        // uninstallId changes. Until that call returns, revertingPlatformCount is 0.
        val revertingNames by produceState(emptyList<String>(), uninstallId) {
            value = themeHubViewModel.revertingIfUninstalled(uninstallId)
        }
        // Both confirm and dismiss clear the pending id, which removes this confirmation. Confirm
        // calls uninstall first.
        ThemeUninstallConfirm(
            themeName = pendingName,
            revertingPlatformCount = revertingNames.size,
            onConfirm = {
                themeHubViewModel.uninstall(uninstallId)
                homePendingUninstallThemeIdBinding.value = null
            },
            onDismiss = {
                homePendingUninstallThemeIdBinding.value = null
            },
        )
    }

    // Confirm overwriting an existing theme when an import collides with it.
    themesState.pendingImportCollision?.let { collision ->
        ThemeImportOverwriteConfirm(
            confirmation = collision,
            onConfirm = themeHubViewModel::confirmImportOverwrite,
            onDismiss = themeHubViewModel::cancelImportOverwrite,
        )
    }

    // Sheet for choosing where a pending overlay is applied.
    themesState.pendingApplySheet?.let { sheet ->
        ThemeApplySheet(
            sheet = sheet,
            onToggleAppearance = themeHubViewModel::toggleApplySheetAppearance,
            onToggleSettings = themeHubViewModel::toggleApplySheetSettings,
            onToggleOverlays = themeHubViewModel::toggleApplySheetOverlays,
            onApply = themeHubViewModel::confirmApplySheet,
            onDismiss = themeHubViewModel::dismissApplySheet,
        )
    }
}
