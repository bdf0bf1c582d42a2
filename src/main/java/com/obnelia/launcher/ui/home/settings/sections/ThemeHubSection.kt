/*
 * Builds the theme hub's Compose UI: a settings row that opens a modal dialog, the dialog that
 * connects ThemeHubViewModel state to the window content, and the tabbed window with its discover
 * grid, footer hints, notice toasts and confirmation dialogs. Data flows one way. ThemesDialog
 * collects uiState and tab buttons from the view model and passes them on. ThemeWindow derives
 * sorted lists, the focused item and the remove-enabled flag from that state and hands them to
 * ThemeWindowContent. Focus is shared through three FocusRequesters and is always restored in the
 * same order: the focused card, then the first card, then the tab row. Pure helpers compute grid
 * column counts, cell widths, footer hint lists and notice durations, so they can be checked
 * without composition.
 */
package com.obnelia.launcher.ui.home.settings.sections

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.BoxScope
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.dimensionResource
import androidx.compose.ui.res.stringResource
import com.obnelia.launcher.R
import android.content.Context
import android.content.Intent
import android.net.Uri
import androidx.activity.compose.ManagedActivityResultLauncher
import androidx.activity.compose.rememberLauncherForActivityResult
import androidx.activity.result.contract.ActivityResultContracts
import androidx.compose.foundation.lazy.grid.GridCells
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.platform.LocalContext
import androidx.hilt.navigation.compose.hiltViewModel
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import com.obnelia.launcher.audio.SoundManager
import com.obnelia.launcher.ui.home.settings.SettingsOutlinedActionButton
import com.obnelia.launcher.ui.home.settings.SettingsSectionCard
import com.obnelia.launcher.ui.home.settings.SettingsTopLevelSectionTitle
import com.obnelia.launcher.ui.home.viewmodels.ThemeHubViewModel
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.saveable.rememberSaveable
import com.obnelia.launcher.ui.home.settings.SettingsModal
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.widthIn
import com.obnelia.launcher.audio.LocalSoundManager
import com.obnelia.launcher.data.themes.ThemeInstallState
import com.obnelia.launcher.domain.theme.ThemeComponentType
import com.obnelia.launcher.input.SettingsTabNavigationButtons
import com.obnelia.launcher.ui.designsystem.style.OverlaySurfaceVariant
import com.obnelia.launcher.ui.designsystem.style.ShoulderTab
import com.obnelia.launcher.ui.home.gameoptions.safeRequestFocus
import com.obnelia.launcher.ui.overlay.GamepadOverlayShell
import com.obnelia.launcher.ui.overlay.OverlayAnimation
import com.obnelia.launcher.ui.overlay.OverlayFocusGuardian
import com.obnelia.launcher.ui.overlay.SlideEdge
import com.obnelia.launcher.utils.getFloatCompat
import kotlinx.coroutines.delay
import androidx.compose.foundation.layout.Box
import androidx.compose.runtime.MutableState
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import com.obnelia.launcher.ui.designsystem.adaptive.currentScreenSizeClass
import com.obnelia.launcher.ui.designsystem.style.LauncherShoulderTabRow
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.lazy.grid.LazyVerticalGrid
import androidx.compose.ui.unit.dp
import com.obnelia.launcher.ui.modifiers.gamepadScroll
import kotlin.ranges.coerceAtLeast
import android.view.KeyEvent
import androidx.compose.ui.graphics.Color
import com.obnelia.launcher.ui.components.controllerPromptFor
import com.obnelia.launcher.ui.designsystem.adaptive.ContainerWidthDefaults
import com.obnelia.launcher.ui.overlay.OverlayHint
import com.obnelia.launcher.ui.overlay.OverlayHintFooter
import com.obnelia.launcher.ui.overlay.OverlayHintSide
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.runtime.rememberUpdatedState
import androidx.compose.ui.res.pluralStringResource
import androidx.compose.ui.semantics.LiveRegionMode
import androidx.compose.ui.semantics.liveRegion
import androidx.compose.ui.semantics.semantics
import com.obnelia.launcher.ui.designsystem.style.LauncherSettingsSurface
import com.obnelia.launcher.ui.designsystem.style.SettingsSurfaceRole
import com.obnelia.launcher.ui.home.ConfirmationDialogOverlay
import com.obnelia.launcher.ui.home.ConfirmationDialogRequest
import androidx.annotation.StringRes
import androidx.compose.ui.unit.Dp
import com.obnelia.launcher.data.themes.ThemeInstaller

// Header content placed inside the hub's column.
internal val themeHubInstalledHeader: @Composable ColumnScope.() -> Unit = {
    SettingsTopLevelSectionTitle(
        title = stringResource(R.string.theme_hub_installed_title),
    )
}

// Toast content shown while a theme import is running: spinner plus a short label.
internal val themeImportProgressToast: @Composable BoxScope.() -> Unit = {
    Row(
        modifier = Modifier.padding(
            horizontal = dimensionResource(R.dimen.theme_notice_toast_padding_h),
            vertical = dimensionResource(R.dimen.theme_notice_toast_padding_v),
        ),
        horizontalArrangement = Arrangement.spacedBy(dimensionResource(R.dimen.theme_import_progress_gap)),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        // The spinner uses the same inverseOnSurface color as the label next to it, so both read
        // as one element on the toast.
        CircularProgressIndicator(
            modifier = Modifier.size(dimensionResource(R.dimen.theme_import_progress_spinner)),
            color = MaterialTheme.colorScheme.inverseOnSurface,
            strokeWidth = dimensionResource(R.dimen.theme_import_progress_spinner_stroke),
        )
        // maxLines = 2 keeps a long translated label from making the toast taller than two lines.
        Text(
            text = stringResource(R.string.theme_import_in_progress),
            color = MaterialTheme.colorScheme.inverseOnSurface,
            maxLines = 2,
            style = MaterialTheme.typography.bodySmall,
        )
    }
}

/**
 * These indices match the positions in the tabs list built in ThemeWindow. ThemeWindow and
 * ThemeFooter compare the tab against the literals 0, 1 and 2, so changing a value here means
 * changing those comparisons too.
 */
private const val TAB_INSTALLED = 0
private const val TAB_DISCOVER = 1
private const val TAB_CUSTOMIZE = 2
/**
 * TAB_COUNT equals the number of ShoulderTab entries ThemeWindow creates.
 */
private const val TAB_COUNT = 3

/**
 * Has the same value as the literal delay(50) in ThemeWindow's tab-change effect.
 */
private const val TAB_FOCUS_DELAY_MS = 50L
/**
 * hubNoticeToastDurationMs returns the same 3,000 and 5,000 ms values as literals, not through
 * these constants.
 */
internal const val HUB_NOTICE_TOAST_DURATION_MS = 3_000L
internal const val HUB_NOTICE_TOAST_ERROR_DURATION_MS = 5_000L

/**
 * The lowest column count the discover grid aims for. It is the default for
 * discoverGridColumnCount and is passed to AdaptiveMinColumnsGridCells.
 */
private const val DISCOVER_GRID_MIN_COLUMNS = 2
private const val THEME_CARD_VERTICAL_CLEARANCE_EDGES = 2
const val THEME_PRESET_DIALOG_PADDING_EDGES = 2

/**
 * Resolves the focused theme id to an item in the list of the selected tab. It returns null on the
 * customize tab, when no id is focused, or when the id is not in that tab's list, for example
 * after the theme was removed.
 */
fun themeWindowFocusedItem(
    selectedTab: Int,
    focusedThemeId: String?,
    installedItems: List<ThemeHubViewModel.LibraryItem>,
    discoverItems: List<ThemeHubViewModel.LibraryItem>,
): ThemeHubViewModel.LibraryItem? {
    if (focusedThemeId == null) return null
    // Each browse tab searches only its own list, so an id focused on one tab does not resolve on
    // the other.
    return when (selectedTab) {
        TAB_INSTALLED -> installedItems.firstOrNull { it.id == focusedThemeId }
        TAB_DISCOVER -> discoverItems.firstOrNull { it.id == focusedThemeId }
        else -> null
    }
}

/**
 * Counts how many cells fit across availableSize. n cells with n-1 gaps fit when n*cell +
 * (n-1)*spacing <= available, which rearranges to n <= (available + spacing) / (cell + spacing).
 * Example: available 1000, spacing 16, preferred 240 gives 1016 / 256 = 3 columns. Since 3 >= 2,
 * the result is 3.
 */
fun discoverGridColumnCount(
    availableSize: Int,
    spacing: Int,
    preferredCellSize: Int,
    minColumns: Int = DISCOVER_GRID_MIN_COLUMNS,
    floorCellSize: Int = 0,
): Int {
    // Non-positive sizes cannot be divided meaningfully, so the minimum is returned. It is raised
    // to 1 so the grid never gets zero columns, even when minColumns is 0.
    if (preferredCellSize <= 0 || availableSize <= 0) {
        return minColumns.coerceAtLeast(1)
    }
    val preferredColumns =
        (availableSize + spacing) / (preferredCellSize + spacing)
    // preferredColumns can be 0 when minColumns <= 0, so coerceAtLeast(1) still keeps at least one
    // column.
    if (preferredColumns >= minColumns) return preferredColumns.coerceAtLeast(1)
    // Too few columns at the preferred size: fall back to the floor cell size, capped at minColumns.
    val floorColumns =
        if (floorCellSize <= 0) {
            // With no usable floor size, the grid takes minColumns even though the cells will be
            // narrower than the preferred width.
            minColumns
        } else {
            (availableSize + spacing) / (floorCellSize + spacing)
        }
    // The fallback lies between 1 and minColumns. Example: available 400, spacing 16, preferred
    // 240 gives 416 / 256 = 1, which is below 2. With floor 160, 416 / 176 = 2, giving 2 columns.
    // With floor 220, 416 / 236 = 1, giving 1 column.
    return floorColumns.coerceIn(1, minColumns.coerceAtLeast(1))
}

/**
 * Splits the width left after the gaps among count columns. The remainder pixels go one each to
 * the leftmost columns, so the widths add up exactly to the usable width. Example: available 1000,
 * spacing 16, count 3 gives usable 968, base 322, remainder 2, so the widths are 323, 323 and 322.
 */
fun discoverGridCellSizes(
    availableSize: Int,
    spacing: Int,
    count: Int,
): List<Int> {
    // A zero or negative count has no columns to size.
    if (count <= 0) return emptyList()
    // When the gaps alone exceed availableSize, usable width clamps to 0 and every column gets
    // width 0 instead of a negative value.
    val usableWidth = (availableSize - spacing * (count - 1)).coerceAtLeast(0)
    val baseWidth = usableWidth / count
    val extraPixels = usableWidth % count
    return List(count) { column ->
        baseWidth + if (column < extraPixels) 1 else 0
    }
}

/**
 * The GridCells object is remembered with both dimension values as keys. It is rebuilt only when a
 * resource value changes, such as after a configuration change, and not on every recomposition.
 */
@Composable
internal fun rememberThemeGridCells(): GridCells {
    val preferredMinWidth = dimensionResource(R.dimen.theme_discover_card_min_width)
    val hardFloorWidth = dimensionResource(R.dimen.theme_discover_card_floor_width)
    return remember(preferredMinWidth, hardFloorWidth) {
        AdaptiveMinColumnsGridCells(
            preferredCellSize = preferredMinWidth,
            minColumns = DISCOVER_GRID_MIN_COLUMNS,
            floorCellSize = hardFloorWidth,
        )
    }
}

/**
 * A settings card whose button opens the theme hub dialog. While any theme transfer is active, the
 * card's description shows that transfer's name and status in place of the static text.
 */
@Composable
fun ThemeHubSectionRow(
    soundManager: SoundManager,
    firstItemFocusRequester: FocusRequester? = null,
    onHubChanged: () -> Unit = {},
) {
    // Plain remember is used, so an open dialog is not restored after the activity is recreated.
    var showDialog by remember { mutableStateOf(false) }
    val transferManager: ThemeTransferStatusViewModel = hiltViewModel()
    val transfers by transferManager.manager.transfers.collectAsStateWithLifecycle()
    // Takes the first active entry in the map's iteration order. When several transfers run at
    // once, only one of them appears in the description.
    val activeTransfer = transfers.values.firstOrNull { transfer -> transfer.active }
    val context = LocalContext.current
    val title = stringResource(R.string.theme_hub_row_title)
    val description =
        activeTransfer?.let { transfer ->
            "${transfer.entry.name}: ${themeTransferText(context, transfer)}"
        } ?: stringResource(R.string.theme_hub_row_description)

    // The card's content lambda is empty, so the card consists only of its title, description and
    // the trailing button.
    SettingsSectionCard(
        title = title,
        description = description,
        headerTrailing = {
            SettingsOutlinedActionButton(
                text = stringResource(R.string.theme_hub_row_button),
                onClick = { showDialog = true },
                soundManager = soundManager,
                focusLabel = if (firstItemFocusRequester == null) null else "appearance.theme.first",
                requester = firstItemFocusRequester,
            )
        },
    ) {}

    // The dialog is composed only while the flag is set. Its settings callback clears the flag
    // before calling onHubChanged, so the dialog is already closed when the caller reacts.
    if (showDialog) {
        ThemesDialog(
            onDismiss = { showDialog = false },
            onSettingsClick = {
                showDialog = false
                onHubChanged()
            },
        )
    }
}

/**
 * Creates a folder picker launcher using OpenDocumentTree. A cancelled pick delivers null and does
 * nothing. A picked folder gets a persistable read grant and is then passed to onSelected as a
 * string.
 */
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
                // A persistable grant lets the folder URI be read again after the app restarts.
                // Without it, access ends when the granting session ends.
                context.contentResolver.takePersistableUriPermission(
                    uri,
                    Intent.FLAG_GRANT_READ_URI_PERMISSION,
                )
            }
            // onSelected runs whether or not the grant above succeeded.
            onSelected(uri.toString())
        }
    }
}

// The ThemesDialog composable wires the theme hub view model, the import launcher and the detail selection.
@Composable
private fun ThemesDialog(
    onDismiss: () -> Unit,
    onSettingsClick: () -> Unit,
    model: ThemeHubViewModel = hiltViewModel(),
) {
    val context = LocalContext.current
    val uiState by model.uiState.collectAsStateWithLifecycle()
    val tabButtons by model.tabNavigationButtons.collectAsStateWithLifecycle()
    // Created here so it outlives recompositions of the dialog content. This function only creates
    // it and passes it to ThemesDialogContent.
    val pendingThemeId = remember { mutableStateOf<String?>(null) }
    val detailThemeId = remember { mutableStateOf<String?>(null) }
    // model::importFromFolder receives the picked folder's URI string.
    val launcher = rememberThemeImportLauncher(context, model::importFromFolder)

    // The Unit key runs the catalog refresh once each time the dialog enters composition, not on
    // every recomposition.
    LaunchedEffect(Unit) {
        model.refreshCatalog()
    }

    // Clear the detail selection once its theme is no longer in the library.
    LaunchedEffect(uiState.libraryItems, detailThemeId.value) {
        val id = detailThemeId.value
        // The effect restarts whenever either the library list or the selected id changes. A null
        // id is left alone. Example: uninstalling the theme shown in detail removes it from
        // libraryItems, so the id resets to null.
        if (id != null && uiState.libraryItems.none { it.id == id }) {
            detailThemeId.value = null
        }
    }

    // rememberSaveable keeps the settings view state across activity recreation, unlike the dialog
    // flag in ThemeHubSectionRow.
    val showSettings = rememberSaveable { mutableStateOf(false) }
    // The arguments are positional, so their order must match ThemesDialogContent's parameters.
    // uiState and tabButtons are passed as State objects from rememberUpdatedState, so the content
    // always reads their latest values.
    SettingsModal(
        content = {
            ThemesDialogContent(
                model,
                onDismiss,
                launcher,
                showSettings,
                onSettingsClick,
                rememberUpdatedState(uiState),
                rememberUpdatedState(tabButtons),
                pendingThemeId,
                detailThemeId,
            )
        },
    )
}

/**
 * The theme hub window: tabbed theme library and customization shown inside a
 * gamepad overlay, with focus restoration for its tabs and cards.
 */
@Composable
internal fun ThemeWindow(
    state: ThemeHubViewModel.UiState,
    buttons: SettingsTabNavigationButtons,
    onDismiss: () -> Unit,
    onRequestUninstall: (String) -> Unit,
    onShowThemeDetail: (String) -> Unit,
    onImport: () -> Unit,
    onExport: () -> Unit,
    onRefresh: () -> Unit,
    onSetSource: (ThemeComponentType, String?) -> Unit,
    onClearSource: (ThemeComponentType) -> Unit,
    onRevert: (String, ThemeComponentType) -> Unit,
    onRestoreSettings: () -> Unit,
    onManageOverlays: () -> Unit,
    previewResolver: suspend (String) -> String?,
    componentSampleResolver: suspend (String, ThemeComponentType) -> String?,
    manualSampleResolver: suspend (ThemeComponentType) -> String?,
    overlaySampleResolver: suspend () -> String?,
    platformManualAssetResolver: suspend (String, ThemeComponentType) -> String?,
    overlayRowsResolver: suspend () -> List<ThemeHubViewModel.OverlayPlatformRow>,
    onDismissNotice: () -> Unit,
    embedded: Boolean,
) {
    val soundManager = LocalSoundManager.current
    val context = LocalContext.current
    val cardCorner = dimensionResource(R.dimen.theme_card_corner)
    val innerGap = dimensionResource(R.dimen.spacing_small)
    val sectionSpacing = dimensionResource(R.dimen.theme_window_section_spacing)
    val headerToBodyGap = dimensionResource(R.dimen.theme_window_header_body_spacing)
    val resources = context.resources
    // A float read from a dimension resource, used as the fraction of the available width the
    // window takes before the max-width cap applies.
    val windowWidthFraction = resources.getFloatCompat(R.dimen.theme_window_width_fraction)

    // Saved across recreation. The window opens on index 0, the installed tab.
    val selectedTabState = rememberSaveable { mutableStateOf(0) }
    val selectedTab by selectedTabState

    // The three requesters form the focus fallback chain used by restoreWindowFocus: tab row last,
    // first card second, the focused card first.
    val tabFocus = remember { FocusRequester() }
    val firstCardFocus = remember { FocusRequester() }
    val focusedCardFocus = remember { FocusRequester() }

    // Passed on as the customize tab's scroll state, so its scroll position is kept while the
    // window stays composed.
    val detailScroll = rememberScrollState()

    // Flag shared with the window content; also gates the focus guardian.
    val cardBankRuleEscape = remember { mutableStateOf(false) }

    // Id of the theme the window's actions refer to.
    val focusedThemeIdState = remember { mutableStateOf<String?>(null) }
    // Read-only delegate over the same state that ThemeWindowContent receives as focusedThemeId
    // and writes to.
    val selectedDetailId by focusedThemeIdState

    // Both sorted lists are recomputed only when the libraryItems instance changes, not on every
    // recomposition.
    val installedSorted = remember(state.libraryItems) {
        ThemeHubViewModel.installedSorted(state.libraryItems)
    }
    val gallerySorted = remember(state.libraryItems) {
        ThemeHubViewModel.discoverSorted(state.libraryItems)
    }

    // Recomputed on every composition, so it follows tab switches and focus changes immediately.
    // It is null on the customize tab.
    val focusedItem = themeWindowFocusedItem(selectedTab, selectedDetailId, installedSorted, gallerySorted)

    val tabInstalledLabel = stringResource(R.string.theme_tab_installed)
    val tabDiscoverLabel = stringResource(R.string.theme_tab_discover)
    val tabCustomizeLabel = stringResource(R.string.theme_tab_customize)

    // The counts are keys, so the tab badges update when an install or removal changes a list's
    // size.
    val tabs = remember(tabInstalledLabel, tabDiscoverLabel, tabCustomizeLabel, installedSorted.size, gallerySorted.size) {
        listOf(
            ShoulderTab(tabInstalledLabel, count = installedSorted.size),
            ShoulderTab(tabDiscoverLabel, count = gallerySorted.size),
            ShoulderTab(tabCustomizeLabel),
        )
    }

    val themeIdForActions = selectedDetailId
    // isBusy is true only while the focused id is listed in busyThemeIds. With no focused id it is
    // false.
    val isBusy = themeIdForActions != null && themeIdForActions in state.busyThemeIds
    val isBrowseTab = selectedTab == 0 || selectedTab == 1
    // The remove action's state is derived from three facts: being on the installed tab, the
    // focused item not being NOT_INSTALLED, and that item not being busy.
    val removeEnabled = themeRemoveEnabled(
        installedTab = selectedTab == 0,
        focusedInstalled = focusedItem != null &&
            focusedItem.state != ThemeInstallState.NOT_INSTALLED,
        focusedBusy = isBusy,
    )

    // The window slides in from the top and takes the configured fraction of the width, capped at
    // a maximum width. Its default focus target is the first card.
    GamepadOverlayShell(
        onDismiss = onDismiss,
        defaultFocusRequester = firstCardFocus,
        animation = OverlayAnimation.SlideFromEdge(SlideEdge.Top),
        alignment = Alignment.TopCenter,
        modifier = Modifier
            .padding(
                top = dimensionResource(R.dimen.theme_window_top_padding),
                bottom = dimensionResource(R.dimen.theme_window_bottom_padding),
            )
            .fillMaxWidth(windowWidthFraction)
            .widthIn(max = dimensionResource(R.dimen.theme_window_max_width))
            .fillMaxHeight(),
        cornerRadius = dimensionResource(R.dimen.theme_window_corner_radius),
        variant = OverlaySurfaceVariant.LargePanel,
    ) {
        // ThemeWindowContent returns a function, which is invoked right away with the shell's
        // lambda parameter.
        ThemeWindowContent(
            tabNavButtons = buttons,
            selectedTab = selectedTabState,
            soundManager = soundManager,
            onImport = onImport,
            onExport = onExport,
            uninstallActionable = removeEnabled,
            focusedItem = focusedItem,
            onRequestUninstall = onRequestUninstall,
            windowHasFocus = cardBankRuleEscape,
            focusedThemeId = focusedThemeIdState,
            tabs = tabs,
            tabFocus = tabFocus,
            headerBodySpacing = headerToBodyGap,
            sectionSpacing = sectionSpacing,
            detailsAvailable = focusedItem != null,
            uiState = state,
            onOpenDetail = onShowThemeDetail,
            installedItems = installedSorted,
            previewResolver = previewResolver,
            firstCardFocus = firstCardFocus,
            focusedCardFocus = focusedCardFocus,
            discoverItems = gallerySorted,
            onRetry = onRefresh,
            customizeScrollState = detailScroll,
            innerSpacing = innerGap,
            cardCorner = cardCorner,
            onSetSource = onSetSource,
            onClearSource = onClearSource,
            onRevert = onRevert,
            onRestoreSettings = onRestoreSettings,
            onManageOverlaysPerPlatform = onManageOverlays,
            componentSampleResolver = componentSampleResolver,
            manualSampleResolver = manualSampleResolver,
            overlaySampleResolver = overlaySampleResolver,
            platformManualAssetResolver = platformManualAssetResolver,
            overlayRowsResolver = overlayRowsResolver,
            onDismissNotice = onDismissNotice,
        )(it)
    }

    // Restore focus shortly after the selected tab changes.
    LaunchedEffect(selectedTab) {
        // Restarting on each tab change cancels any pending restore from an earlier switch. The
        // short wait gives the new tab's content a chance to compose before focus is requested.
        delay(50)
        // Uses the focusedItem captured when this effect launched for the new tab.
        restoreWindowFocus(focusedItem, focusedCardFocus, firstCardFocus, tabFocus)
    }

    // Keeps focus inside the window while it is not paused; falls back to the
    // card focus when the tab header cannot take focus.
    OverlayFocusGuardian(
        active = !embedded,
        hasFocus = cardBankRuleEscape.value,
        restoreFocus = {
            restoreWindowFocus(focusedItem, focusedCardFocus, firstCardFocus, tabFocus)
        },
        restoreAfterTouch = {
            if (!safeRequestFocus(tabFocus)) {
                // After touch input the tab row is tried first. Only if it refuses focus does the
                // full card-first chain run.
                restoreWindowFocus(focusedItem, focusedCardFocus, firstCardFocus, tabFocus)
            }
        },
    )
}

/**
 * Lays out the hub title and the shoulder tab row in one line. On compact screens the title uses a
 * smaller style and the tab row runs in compact mode without button hints.
 */
@Composable
internal fun ThemeWindowHeader(
    tabs: List<ShoulderTab>,
    tabIndex: Int,
    onTabSelected: (Int) -> Unit,
    firstFocusRequester: FocusRequester,
    leftHint: String,
    rightHint: String,
    modifier: Modifier = Modifier,
) {
    val isCompact = currentScreenSizeClass().isCompact
    Row(
        modifier = modifier.fillMaxWidth(),
        verticalAlignment = Alignment.CenterVertically,
        horizontalArrangement = Arrangement.spacedBy(
            dimensionResource(R.dimen.theme_window_header_spacing)
        ),
    ) {
        Text(
            text = stringResource(R.string.theme_hub_title),
            style = if (isCompact) {
                MaterialTheme.typography.titleMedium
            } else {
                MaterialTheme.typography.titleLarge
            },
            color = MaterialTheme.colorScheme.onSurface,
            fontWeight = FontWeight.Bold,
            maxLines = 1,
            overflow = TextOverflow.Ellipsis,
        )
        // weight(1f) gives the tab row all the width the title leaves. CenterEnd pins the row to
        // the right edge.
        Box(modifier = Modifier.weight(1f), contentAlignment = Alignment.CenterEnd) {
            LauncherShoulderTabRow(
                tabs = tabs,
                selectedIndex = tabIndex,
                onSelect = onTabSelected,
                requester = firstFocusRequester,
                leftHint = leftHint,
                rightHint = rightHint,
                showHints = !isCompact,
                compact = isCompact,
            )
        }
    }
}

/**
 * Thin accessors that read or write MutableState.value directly, with no other effects.
 */
private fun readTabIndex(state: MutableState<Int>): Int = state.value

private fun writeTabIndex(state: MutableState<Int>, value: Int) {
    state.value = value
}

private fun readFlag(state: MutableState<Boolean>): Boolean = state.value

private fun writeFlag(state: MutableState<Boolean>, value: Boolean) {
    state.value = value
}

private fun readText(state: MutableState<String?>): String? = state.value

/**
 * The tab switch sound plays only when the target differs from the current tab. The index is still
 * assigned, and the search value is always cleared, even when re-selecting the same tab.
 */
internal fun switchTab(
    soundManager: SoundManager,
    tabIndex: MutableState<Int>,
    search: MutableState<String?>,
    target: Int,
) {
    if (target != tabIndex.value) soundManager.playTabSwitchSound()
    tabIndex.value = target
    search.value = null
}

// Tries the selected item first, then the library list, and falls back to the tabs.
private fun restoreWindowFocus(
    selected: ThemeHubViewModel.LibraryItem?,
    selectedRequester: FocusRequester,
    libraryRequester: FocusRequester,
    tabRequester: FocusRequester,
) {
    // The when short-circuits. The selected card's requester is tried only if an item is selected.
    // The first card is tried only if that attempt returned false.
    val focused = when {
        selected != null && selectedRequester.safeRequestFocus() -> true
        libraryRequester.safeRequestFocus() -> true
        else -> false
    }
    // The tab row is the last resort. Its result is not checked, so if it also fails, focus stays
    // where it was.
    if (!focused) tabRequester.safeRequestFocus()
}

// Draws the discover tab: its count header, the catalog status banners, and the grid of theme cards.
@Composable
internal fun DiscoverTabContent(
    modifier: Modifier,
    discoverItems: List<ThemeHubViewModel.LibraryItem>,
    state: ThemeHubViewModel.UiState,
    manager: SoundManager,
    previewResolver: suspend (String) -> String?,
    detachedFocusRequester: FocusRequester,
    focusedThemeId: String?,
    focusRequester: FocusRequester,
    onOpenDetail: (String) -> Unit,
    onFocusItem: (ThemeHubViewModel.LibraryItem) -> Unit,
    onRetry: () -> Unit,
) {
    val list = discoverItems
    Column(modifier = modifier) {
        // The count header shows the list size in every state, including 0 while the catalog is
        // still loading.
        TabSubHeader(stringResource(R.string.theme_discover_count, list.size))
        // The stale banner is hidden when there is an error, so at most one banner appears. The
        // error banner replaces the grid, while the stale banner sits above it.
        if (state.catalogStale && !state.catalogError) {
            CatalogRefreshBanner(
                stringResource(R.string.theme_library_stale),
                MaterialTheme.colorScheme.onSurfaceVariant,
                manager,
                onRetry,
            )
        }
        if (state.catalogError) {
            CatalogRefreshBanner(
                stringResource(R.string.theme_library_error),
                MaterialTheme.colorScheme.error,
                manager,
                onRetry,
            )
        } else if (state.catalogLoading && list.isEmpty()) {
            // The loading text shows only while the list is empty. If items are already present
            // during a refresh, the grid stays visible.
            Text(stringResource(R.string.theme_library_loading), style = MaterialTheme.typography.bodyMedium)
        } else if (list.isEmpty()) {
            Text(stringResource(R.string.theme_library_empty), style = MaterialTheme.typography.bodyMedium)
        } else {
            // Remembered inside this branch, so the scroll position resets whenever the branch
            // leaves composition, for example when an error appears.
            val gridState = androidx.compose.foundation.lazy.grid.rememberLazyGridState()
            val gridSpacing = dimensionResource(R.dimen.theme_discover_grid_spacing)
            val detachedRingClearance = themeCardFocusRingClearance(
                ringGap = dimensionResource(R.dimen.settings_focus_detached_ring_gap),
                borderWidth = dimensionResource(R.dimen.settings_focus_border_width),
            )
            // Row pitch shrinks by the focus-ring clearance on both sides of a card, so the
            // visible vertical gap between rows matches the horizontal gap.
            val rowSpacing = (gridSpacing - detachedRingClearance * 2).coerceAtLeast(0.dp)
            // Row spacing is the grid spacing minus the focus-ring clearance on each side.
            // Example: 16dp spacing and 4dp clearance give 8dp between rows. A clearance above 8dp
            // clamps the spacing to 0dp. weight(1f) lets the grid fill the column height left
            // below the header and banners.
            LazyVerticalGrid(
                columns = rememberThemeGridCells(),
                modifier = Modifier
                    .weight(1f)
                    .fillMaxWidth()
                    .gamepadScroll(gridState),
                state = gridState,
                contentPadding = PaddingValues(bottom = dimensionResource(R.dimen.theme_window_list_bottom_padding)),
                verticalArrangement = Arrangement.spacedBy(rowSpacing),
                horizontalArrangement = Arrangement.spacedBy(gridSpacing),
            ) {
                // The discover tab always passes discoverTab as true.
                themeCards(
                    items = list,
                    ui = state,
                    soundManager = manager,
                    previewResolver = previewResolver,
                    firstCardFocus = detachedFocusRequester,
                    focusedThemeId = focusedThemeId,
                    focusedCardFocus = focusRequester,
                    discoverTab = true,
                    onOpenDetail = onOpenDetail,
                    onItemFocused = onFocusItem,
                )
            }
        }
    }
}

/**
 * Shared by the stale and error banners, which differ only in text and color. The message takes
 * the remaining width, and the retry button sits at the end.
 */
@Composable
private fun CatalogRefreshBanner(
    text: String,
    color: Color,
    soundManager: SoundManager,
    onRetry: () -> Unit,
) = Row(
    verticalAlignment = Alignment.CenterVertically,
    horizontalArrangement = Arrangement.spacedBy(dimensionResource(R.dimen.spacing_small)),
    modifier = Modifier.fillMaxWidth(),
) {
    Text(
        text = text,
        color = color,
        style = MaterialTheme.typography.bodySmall,
        modifier = Modifier.weight(1f),
    )
    SettingsOutlinedActionButton(
        text = stringResource(R.string.theme_library_retry),
        onClick = onRetry,
        soundManager = soundManager,
    )
}

/**
 * Small secondary-color caption with bottom spacing, used above tab content.
 */
@Composable
internal fun TabSubHeader(text: String) = Text(
    text = text,
    color = MaterialTheme.colorScheme.onSurfaceVariant,
    style = MaterialTheme.typography.bodySmall,
    modifier = Modifier
        .fillMaxWidth()
        .padding(
            bottom =
                dimensionResource(R.dimen.theme_subheader_spacing),
        ),
)

/** The footer hints worth showing for the current context, in leading/trailing order. */
internal fun themeFooterHintSpecs(
    installedTab: Boolean,
    detailsAvailable: Boolean,
    customizeTab: Boolean = false,
): List<ThemeFooterHintSpec> = buildList {
    // Example: the installed tab with details gives IMPORT and REMOVE on the leading side, then
    // BACK and DETAILS on the trailing side. The customize tab gives EXPORT and BACK. The discover
    // tab without details gives BACK only. REMOVE is listed whether or not removal is currently
    // enabled.
    if (installedTab) {
        add(ThemeFooterHintSpec(ThemeFooterAction.IMPORT, OverlayHintSide.Leading))
        add(ThemeFooterHintSpec(ThemeFooterAction.REMOVE, OverlayHintSide.Leading))
    }
    if (customizeTab) add(ThemeFooterHintSpec(ThemeFooterAction.EXPORT, OverlayHintSide.Leading))
    add(ThemeFooterHintSpec(ThemeFooterAction.BACK, OverlayHintSide.Trailing))
    if (detailsAvailable) { add(ThemeFooterHintSpec(ThemeFooterAction.DETAILS, OverlayHintSide.Trailing)) }
}

@Composable
internal fun ThemeFooter(
    tab: Int = 0,
    detailsAvailable: Boolean = false,
    importing: Boolean = false,
    onDetails: () -> Unit = {},
    onImport: () -> Unit = {},
    onExport: () -> Unit = {},
    onRemove: () -> Unit = {},
    onBack: () -> Unit = {},
    modifier: Modifier = Modifier,
) {
    // Tab index 0 is the installed tab, 2 the customize tab.
    val specs = themeFooterHintSpecs(tab == 0, detailsAvailable, tab == 2)
    // Each spec maps to a controller button prompt, a label and a callback. The hints keep the
    // list's order and side.
    OverlayHintFooter(
        hints = specs.map { spec ->
            when (spec.action) {
                ThemeFooterAction.DETAILS -> OverlayHint(
                    controllerPromptFor(KeyEvent.KEYCODE_BUTTON_A),
                    stringResource(R.string.theme_footer_details),
                    onDetails,
                    spec.side,
                )
                ThemeFooterAction.REMOVE -> OverlayHint(
                    controllerPromptFor(KeyEvent.KEYCODE_BUTTON_Y),
                    stringResource(R.string.theme_action_remove),
                    onRemove,
                    spec.side,
                )
                // IMPORT and EXPORT both use the X button. They never appear together, because the
                // installed and customize flags come from different tab values.
                ThemeFooterAction.IMPORT -> OverlayHint(
                    controllerPromptFor(KeyEvent.KEYCODE_BUTTON_X),
                    stringResource(
                        if (importing) R.string.theme_footer_importing else R.string.theme_footer_import,
                    ),
                    if (importing) {
                        {}
                    } else {
                        // While an import runs, the label switches to the importing text and the
                        // hint gets an empty action, so pressing it again does nothing.
                        onImport
                    },
                    spec.side,
                )
                ThemeFooterAction.EXPORT -> OverlayHint(
                    controllerPromptFor(KeyEvent.KEYCODE_BUTTON_X),
                    stringResource(R.string.theme_export_footer),
                    onExport,
                    spec.side,
                )
                ThemeFooterAction.BACK -> OverlayHint(
                    controllerPromptFor(KeyEvent.KEYCODE_BUTTON_B),
                    stringResource(R.string.theme_footer_back),
                    onBack,
                    spec.side,
                )
            }
        },
        hintSpacing = dimensionResource(R.dimen.theme_footer_hint_spacing),
        compactThreshold = ContainerWidthDefaults.ThemeHintFooterSqueezed,
        modifier = modifier,
    )
}

/** Whether the notice reports an error. */
internal fun hubNoticeIsError(notice: ThemeHubViewModel.HubNotice): Boolean = when (notice) {
    is ThemeHubViewModel.HubNotice.InstalledWithMissing,
    ThemeHubViewModel.HubNotice.ImportFailed,
    is ThemeHubViewModel.HubNotice.GetFailed,
    ThemeHubViewModel.HubNotice.Incompatible,
    -> true
    is ThemeHubViewModel.HubNotice.Installed,
    is ThemeHubViewModel.HubNotice.SettingsRestored,
    is ThemeHubViewModel.HubNotice.Applied,
    -> false
}

/** Toast duration for a notice: errors stay on-screen longer. */
internal fun hubNoticeToastDurationMs(notice: ThemeHubViewModel.HubNotice): Long =
    if (hubNoticeIsError(notice)) 5_000L else 3_000L

/**
 * Uses context.getString instead of stringResource, so it is a plain function. It builds one
 * message for each notice kind.
 */
private fun hubNoticeMessage(
    context: Context,
    notice: ThemeHubViewModel.HubNotice
): String =
    when (notice) {
        is ThemeHubViewModel.HubNotice.Installed ->
            context.getString(R.string.theme_import_success, notice.name)
        is ThemeHubViewModel.HubNotice.InstalledWithMissing ->
            context.getString(R.string.theme_import_missing, notice.name, notice.missingCount)
        ThemeHubViewModel.HubNotice.ImportFailed ->
            context.getString(R.string.theme_import_failed)
        is ThemeHubViewModel.HubNotice.GetFailed ->
            context.getString(R.string.theme_get_failed, notice.name)
        // For Applied, each applied component is mapped through labelRes and joined with a
        // localized separator. Example: BACKGROUNDS and LOGOS become their two labels separated by
        // that string.
        ThemeHubViewModel.HubNotice.Incompatible ->
            context.getString(R.string.theme_library_incompatible)
        is ThemeHubViewModel.HubNotice.Applied ->
            context.getString(
                R.string.theme_applied_notice,
                notice.name,
                notice.components.joinToString(
                    separator = context.getString(R.string.theme_applied_component_separator),
                ) { context.getString(it.labelRes()) },
            )
        is ThemeHubViewModel.HubNotice.SettingsRestored ->
            context.getString(R.string.theme_settings_restored_notice, notice.themeName)
    }

/**
 * The notice toast for a hub notice. A polite live region so it both renders and announces.
 */
@Composable
internal fun HubNoticeToast(
    notice: ThemeHubViewModel.HubNotice,
    modifier: Modifier = Modifier,
) {
    val context = LocalContext.current
    // Recomputed on every composition, so a new notice replaces the text immediately.
    val message = hubNoticeMessage(context, notice)

    // RoundedCornerShape(50) rounds the corners by 50 percent, giving a pill shape. Width is
    // capped so long messages wrap within the two-line limit.
    LauncherSettingsSurface(
        role = SettingsSurfaceRole.Banner,
        modifier =
            modifier
                .widthIn(max = dimensionResource(R.dimen.theme_notice_toast_max_width))
                .semantics { liveRegion = LiveRegionMode.Polite },
        shape = RoundedCornerShape(50),
        containerColor = MaterialTheme.colorScheme.inverseSurface,
        contentColor = MaterialTheme.colorScheme.inverseOnSurface,
    ) {
        Text(
            text = message,
            color = MaterialTheme.colorScheme.inverseOnSurface,
            maxLines = 2,
            style = MaterialTheme.typography.bodySmall,
            modifier =
                Modifier.padding(
                    horizontal = dimensionResource(R.dimen.theme_notice_toast_padding_h),
                    vertical = dimensionResource(R.dimen.theme_notice_toast_padding_v),
                ),
        )
    }
}

/**
 * The toast shown while a download is imported. A polite live region so TalkBack hears that the
 * import started.
 */
@Composable
internal fun HubImportProgressToast(modifier: Modifier = Modifier) {
    // Shows only a spinner, with no text, using its own size and stroke resources distinct from
    // themeImportProgressToast.
    LauncherSettingsSurface(
        role = SettingsSurfaceRole.Banner,
        modifier =
            modifier
                .widthIn(max = dimensionResource(R.dimen.theme_notice_toast_max_width))
                .semantics { liveRegion = LiveRegionMode.Polite },
        shape = RoundedCornerShape(50),
        containerColor = MaterialTheme.colorScheme.inverseSurface,
        contentColor = MaterialTheme.colorScheme.inverseOnSurface,
    ) {
        CircularProgressIndicator(
            modifier = Modifier.size(dimensionResource(R.dimen.theme_import_progress_size)),
            strokeWidth = dimensionResource(R.dimen.theme_import_progress_stroke),
            color = MaterialTheme.colorScheme.inverseOnSurface,
        )
    }
}

/** Modal confirmation before uninstalling a theme, with an optional warning about overlay reversion. */
@Composable
internal fun ThemeUninstallConfirm(
    themeName: String,
    revertingPlatformCount: Int,
    onConfirm: () -> Unit,
    onDismiss: () -> Unit,
) {
    val title = stringResource(R.string.theme_uninstall_confirm_title)
    val body = stringResource(R.string.theme_uninstall_confirm_message, themeName)
    val warning: String? =
        when (val revert = uninstallOverlayRevert(revertingPlatformCount)) {
            UninstallOverlayRevert.None -> null
            is UninstallOverlayRevert.Reverting ->
                pluralStringResource(
                    R.plurals.theme_uninstall_overlay_revert_count,
                    revert.platformCount,
                    revert.platformCount,
                )
        }
    val confirmLabel = stringResource(R.string.theme_uninstall_confirm_action)
    val cancelLabel = stringResource(R.string.dialog_cancel)
    // The remembered request calls currentOnConfirm, so it always runs the latest onConfirm. This
    // holds even though the request is rebuilt only when title, body or warning change.
    val currentOnConfirm by rememberUpdatedState(onConfirm)
    val request =
        remember(title, body, warning) {
            // Marked destructive. The import-overwrite confirmation does not set this flag.
            ConfirmationDialogRequest(
                title = title,
                message = body,
                secondaryMessage = warning,
                confirmLabel = confirmLabel,
                cancelLabel = cancelLabel,
                destructive = true,
                onConfirm = { currentOnConfirm() },
            )
        }
    ConfirmationDialogOverlay(request = request, onDismiss = onDismiss)
}

/**
 * Asks whether an imported theme should replace the installed one with the same identity,
 * showing name, author and version of both side by side.
 */
@Composable
internal fun ThemeImportOverwriteConfirm(
    confirmation: ThemeInstaller.LocalImportOutcome.CollisionRequiresConfirmation,
    onConfirm: () -> Unit,
    onDismiss: () -> Unit,
) {
    val title = stringResource(R.string.theme_import_replace_title)
    val message = stringResource(R.string.theme_import_replace_message)
    // The six format arguments must stay in this order: existing name, author and version, then
    // incoming name, author and version.
    val detail = stringResource(
        R.string.theme_import_replace_compare,
        confirmation.existing.name,
        importAuthorDisplay(confirmation.existing.author),
        confirmation.existing.version,
        confirmation.incoming.name,
        importAuthorDisplay(confirmation.incoming.author),
        confirmation.incoming.version,
    )
    val confirmLabel = stringResource(R.string.theme_import_replace_action)
    val cancelLabel = stringResource(R.string.dialog_cancel)
    val currentOnConfirm by rememberUpdatedState(onConfirm)
    // Keyed on the resolved strings, so a different collision produces a new request. The confirm
    // callback goes through rememberUpdatedState as in the uninstall dialog.
    val request = remember(title, message, detail) {
        ConfirmationDialogRequest(
            title = title,
            message = message,
            secondaryMessage = detail,
            confirmLabel = confirmLabel,
            cancelLabel = cancelLabel,
            onConfirm = { currentOnConfirm() },
        )
    }
    ConfirmationDialogOverlay(request = request, onDismiss = onDismiss)
}

/**
 * An empty or whitespace-only author shows the unknown-author label. It must be composable because
 * it calls stringResource.
 */
@Composable
private fun importAuthorDisplay(author: String): String =
    if (author.isBlank()) {
        stringResource(R.string.theme_import_replace_author_unknown)
    } else {
        author
    }

/** Maps the number of platforms still reverting to the uninstall overlay's revert state. */
internal fun uninstallOverlayRevert(revertingPlatformCount: Int): UninstallOverlayRevert =
    if (revertingPlatformCount > 0) UninstallOverlayRevert.Reverting(revertingPlatformCount)
    else UninstallOverlayRevert.None

/**
 * The when has no else branch, so adding a component type fails to compile until it is given a
 * label here.
 */
@StringRes
fun ThemeComponentType.labelRes(): Int =
    when (this) {
        ThemeComponentType.BACKGROUNDS -> R.string.theme_component_backgrounds
        ThemeComponentType.LOGOS -> R.string.theme_component_logos
        ThemeComponentType.ICONS -> R.string.theme_component_icons
        ThemeComponentType.OVERLAYS -> R.string.theme_component_overlays
    }

/**
 * Space for a theme card's focus ring: ring gap plus stroke width outside the card shape.
 */
fun themeCardFocusRingClearance(ringGap: Dp, borderWidth: Dp): Dp =
    ringGap + borderWidth
