package com.obnelia.launcher.ui.home.settings.sections

import android.content.Context
import android.content.Intent
import android.net.Uri
import androidx.activity.compose.ManagedActivityResultLauncher
import androidx.activity.compose.rememberLauncherForActivityResult
import androidx.activity.result.contract.ActivityResultContracts
import androidx.compose.foundation.lazy.grid.GridCells
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.dimensionResource
import androidx.compose.ui.res.stringResource
import androidx.hilt.navigation.compose.hiltViewModel
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import com.obnelia.launcher.R
import com.obnelia.launcher.audio.SoundManager
import com.obnelia.launcher.ui.home.settings.SettingsOutlinedActionButton
import com.obnelia.launcher.ui.home.settings.SettingsSectionCard
import com.obnelia.launcher.ui.home.viewmodels.ThemeHubViewModel

private const val TAB_INSTALLED = 0
private const val TAB_DISCOVER = 1
private const val TAB_CUSTOMIZE = 2
private const val TAB_COUNT = 3

private const val TAB_FOCUS_DELAY_MS = 50L
private const val HUB_NOTICE_TOAST_DURATION_MS = 3_000L
private const val HUB_NOTICE_TOAST_ERROR_DURATION_MS = 5_000L

private const val DISCOVER_GRID_MIN_COLUMNS = 2
private const val THEME_CARD_VERTICAL_CLEARANCE_EDGES = 2
const val THEME_PRESET_DIALOG_PADDING_EDGES = 2

fun themeWindowFocusedItem(
    selectedTab: Int,
    focusedThemeId: String?,
    installedItems: List<ThemeHubViewModel.LibraryItem>,
    discoverItems: List<ThemeHubViewModel.LibraryItem>,
): ThemeHubViewModel.LibraryItem? {
    if (focusedThemeId == null) return null
    // Only the installed and discover tabs have focusable theme items, so the customize tab yields
    // null.
    return when (selectedTab) {
        TAB_INSTALLED -> installedItems.firstOrNull { it.id == focusedThemeId }
        TAB_DISCOVER -> discoverItems.firstOrNull { it.id == focusedThemeId }
        else -> null
    }
}

fun discoverGridColumnCount(
    availableSize: Int,
    spacing: Int,
    preferredCellSize: Int,
    minColumns: Int = DISCOVER_GRID_MIN_COLUMNS,
    floorCellSize: Int = 0,
): Int {
    // With no usable width or cell size, fall back to minColumns, but never fewer than one column.
    if (preferredCellSize <= 0 || availableSize <= 0) {
        return minColumns.coerceAtLeast(1)
    }
    // Adding one spacing to both sides counts n cells with only n - 1 gaps. For example, 1000 wide
    // with spacing 16 and cells of 300 gives 1016 / 316 = 3 columns.
    val preferredColumns =
        (availableSize + spacing) / (preferredCellSize + spacing)
    if (preferredColumns >= minColumns) return preferredColumns.coerceAtLeast(1)
    // Too few columns at the preferred size: fall back to the floor cell size, capped at minColumns.
    val floorColumns =
        if (floorCellSize <= 0) {
            minColumns
        } else {
            (availableSize + spacing) / (floorCellSize + spacing)
        }
    // The floor size can only reach minColumns, never more, and the result is at least 1. For
    // example, 500 wide with spacing 16 fits 516 / 316 = 1 preferred cell, so a floor of 200 gives
    // 516 / 216 = 2.
    return floorColumns.coerceIn(1, minColumns.coerceAtLeast(1))
}

fun discoverGridCellSizes(
    availableSize: Int,
    spacing: Int,
    count: Int,
): List<Int> {
    if (count <= 0) return emptyList()
    // Gaps wider than the space leave zero-width cells instead of negative ones.
    val usableWidth = (availableSize - spacing * (count - 1)).coerceAtLeast(0)
    val baseWidth = usableWidth / count
    // Leftover pixels go one each to the leading columns so the cells fill the width exactly. For
    // example, 968 usable over 3 gives 323, 323, 322.
    val extraPixels = usableWidth % count
    return List(count) { column ->
        baseWidth + if (column < extraPixels) 1 else 0
    }
}

@Composable
private fun rememberThemeGridCells(): GridCells {
    val preferredMinWidth = dimensionResource(R.dimen.theme_discover_card_min_width)
    val hardFloorWidth = dimensionResource(R.dimen.theme_discover_card_floor_width)
    // Keyed on both dimensions so the grid cells are rebuilt when either resource value changes.
    return remember(preferredMinWidth, hardFloorWidth) {
        AdaptiveMinColumnsGridCells(
            minSize = preferredMinWidth,
            preferredColumns = DISCOVER_GRID_MIN_COLUMNS,
            hardMinSize = hardFloorWidth,
        )
    }
}

@Composable
fun ThemeHubSectionRow(
    soundManager: SoundManager,
    firstItemFocusRequester: FocusRequester? = null,
    onHubChanged: () -> Unit = {},
) {
    var showDialog by remember { mutableStateOf(false) }
    val transferManager: ThemeTransferStatusViewModel = hiltViewModel()
    val transfers by transferManager.manager.transfers.collectAsStateWithLifecycle()
    // Only one active transfer is shown in the row description, even when several are running.
    val activeTransfer = transfers.values.firstOrNull { transfer -> transfer.active }
    val context = LocalContext.current
    val title = stringResource(R.string.theme_hub_row_title)
    val description =
        activeTransfer?.let { transfer ->
            "${transfer.entry.name}: ${themeTransferText(context, transfer)}"
        } ?: stringResource(R.string.theme_hub_row_description)

    SettingsSectionCard(
        title = title,
        description = description,
        actions = {
            SettingsOutlinedActionButton(
                text = stringResource(R.string.theme_hub_row_button),
                onClick = { showDialog = true },
                soundManager = soundManager,
                testTag = if (firstItemFocusRequester == null) null else "appearance.theme.first",
                focusRequester = firstItemFocusRequester,
            )
        },
    ) {}

    if (showDialog) {
        ThemesDialog(
            onDismiss = { showDialog = false },
            onChanged = {
                showDialog = false
                onHubChanged()
            },
        )
    }
}

@Composable
private fun rememberThemeImportLauncher(
    context: Context,
    onSelected: (String) -> Unit,
): ManagedActivityResultLauncher<Uri?, Uri?> {
    return rememberLauncherForActivityResult(
        ActivityResultContracts.OpenDocumentTree(),
    ) { treeUri ->
        treeUri?.let { uri ->
            // Keep read access to the picked folder; a failure here does not block the import.
            runCatching {
                context.contentResolver.takePersistableUriPermission(
                    uri,
                    Intent.FLAG_GRANT_READ_URI_PERMISSION,
                )
            }
            // The import runs whether or not the persistable grant succeeded. A cancelled picker
            // returns null and does nothing.
            onSelected(uri.toString())
        }
    }
}
