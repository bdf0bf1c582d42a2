package com.obnelia.launcher.ui.home

import androidx.activity.compose.BackHandler
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.BoxWithConstraints
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.rememberLazyListState
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.darkColorScheme
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateMapOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.ExperimentalComposeUiApi
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.dimensionResource
import androidx.compose.ui.unit.dp
import com.obnelia.launcher.R
import com.obnelia.launcher.data.models.InstalledApp
import com.obnelia.launcher.data.models.LauncherShortcutItem
import com.obnelia.launcher.data.models.ShortcutPlatformSelectionOption
import kotlinx.coroutines.launch

/**
 * The app drawer: a header (back, title, volume and system settings) above the collapsible
 * sections Pinned, Emulators, Games, Shortcuts and All apps. A click launches the app or shortcut;
 * a long press opens its options (pin / unpin, uninstall, delete shortcut, choose the platforms a
 * shortcut is offered on). The expanded flags live with the caller and change through the
 * onSet...Expanded callbacks.
 */
@OptIn(ExperimentalComposeUiApi::class)
@Composable
fun AppDrawerContent(
    installedApps: List<InstalledApp>,
    pinnedApps: List<InstalledApp>,
    pinnedShortcutApps: List<LauncherShortcutItem>,
    emulatorApps: List<InstalledApp>,
    gameApps: List<InstalledApp>,
    shortcutApps: List<LauncherShortcutItem>,
    otherApps: List<InstalledApp>,
    hasShortcutHostPermission: Boolean,
    pinnedSectionExpanded: Boolean,
    emulatorsSectionExpanded: Boolean,
    gamesSectionExpanded: Boolean,
    shortcutsSectionExpanded: Boolean,
    allAppsSectionExpanded: Boolean,
    onAppClick: (InstalledApp) -> Unit,
    onShortcutClick: (LauncherShortcutItem) -> Unit,
    onPinApp: (InstalledApp) -> Unit,
    onPinShortcut: (LauncherShortcutItem) -> Unit,
    onDeleteShortcut: (LauncherShortcutItem) -> Unit,
    onSetPinnedSectionExpanded: (Boolean) -> Unit,
    onSetEmulatorsSectionExpanded: (Boolean) -> Unit,
    onSetGamesSectionExpanded: (Boolean) -> Unit,
    onSetShortcutsSectionExpanded: (Boolean) -> Unit,
    onSetAllAppsSectionExpanded: (Boolean) -> Unit,
    onGetShortcutUsagePlatformNames: suspend (LauncherShortcutItem) -> List<String>,
    onGetShortcutPlatformSelectionOptions: suspend (LauncherShortcutItem) -> List<ShortcutPlatformSelectionOption>,
    onApplyShortcutPlatformSelections: (LauncherShortcutItem, Set<String>) -> Unit,
    onUninstallApp: (InstalledApp) -> Unit,
    onDismiss: () -> Unit,
    onOpenSystemSettings: () -> Unit,
    onVolumeAdjustStart: (Int) -> Unit,
    onVolumeAdjustStop: () -> Unit,
    modifier: Modifier = Modifier,
    isLaunching: Boolean = false,
    isVisible: Boolean = true,
    onAppLongClick: (InstalledApp) -> Unit = {},
    showExpandedDrawer: Boolean = false,
) {
    val scope = rememberCoroutineScope()
    val drawerListState = rememberLazyListState()

    val hasPinnedSection = pinnedApps.isNotEmpty() || pinnedShortcutApps.isNotEmpty()
    val hasEmulatorsSection = emulatorApps.isNotEmpty()
    val hasGamesSection = gameApps.isNotEmpty()
    val hasAllAppsSection = otherApps.isNotEmpty()
    // Shortcuts is always listed, so the permission / empty hint can show.
    val sections = buildList {
        if (hasPinnedSection) add(AppDrawerSection.Pinned)
        if (hasEmulatorsSection) add(AppDrawerSection.Emulators)
        if (hasGamesSection) add(AppDrawerSection.Games)
        add(AppDrawerSection.Shortcuts)
        if (hasAllAppsSection) add(AppDrawerSection.AllApps)
    }

    val attachedHeaders = remember { mutableStateMapOf<AppDrawerSection, Boolean>() }
    val attachedFirstItems = remember { mutableStateMapOf<AppDrawerSection, Boolean>() }
    val focusHandles = remember {
        AppDrawerSection.entries.associateWith { section ->
            AppDrawerSectionFocusHandle(
                headerFocusRequester = FocusRequester(),
                firstItemFocusRequester = FocusRequester(),
                onHeaderAttached = { attached -> attachedHeaders[section] = attached },
                onFirstItemAttached = { attached -> attachedFirstItems[section] = attached },
            )
        }
    }
    val header = { section: AppDrawerSection -> focusHandle(focusHandles, section).headerFocusRequester }
    val firstItem = { section: AppDrawerSection -> focusHandle(focusHandles, section).firstItemFocusRequester }
    val previousHeader = { section: AppDrawerSection ->
        sections.getOrNull(sections.indexOf(section) - 1)?.let(header) ?: FocusRequester.Default
    }
    val nextHeader = { section: AppDrawerSection ->
        sections.getOrNull(sections.indexOf(section) + 1)?.let(header) ?: FocusRequester.Cancel
    }
    val hasNext = { section: AppDrawerSection -> sections.indexOf(section) in 0 until sections.lastIndex }
    var focusedSection by remember { mutableStateOf<AppDrawerSection?>(null) }

    // Dialog state, shared with the section list through AppDrawerThemedContent.
    val selectedAppState = remember { mutableStateOf<InstalledApp?>(null) }
    val selectedShortcutState = remember { mutableStateOf<LauncherShortcutItem?>(null) }
    val pendingReturnSectionState = remember { mutableStateOf<AppDrawerSection?>(null) }
    val pendingReturnRequesterState = remember { mutableStateOf<FocusRequester?>(null) }
    val showAppOptionsState = remember { mutableStateOf(false) }
    val showShortcutOptionsState = remember { mutableStateOf(false) }
    val platformOptionsState = remember { mutableStateOf<List<ShortcutPlatformSelectionOption>>(emptyList()) }
    val platformPickerVisibleState = remember { mutableStateOf(false) }
    var selectedPlatformIds by remember { mutableStateOf<Set<String>>(emptySet()) }
    var confirmPlatformRemoval by remember { mutableStateOf(false) }
    var deleteShortcut by remember { mutableStateOf<LauncherShortcutItem?>(null) }
    var deleteUsagePlatforms by remember { mutableStateOf<List<String>>(emptyList()) }
    var volumeDownPressed by remember { mutableStateOf(false) }
    var volumeUpPressed by remember { mutableStateOf(false) }

    val anyDialogOpen = showAppOptionsState.value || showShortcutOptionsState.value ||
        platformPickerVisibleState.value || deleteShortcut != null
    val returnFocus: () -> Unit = {
        val requester = pendingReturnRequesterState.value
        pendingReturnRequesterState.value = null
        runCatching { requester?.requestFocus() }
    }

    BackHandler(enabled = isVisible && !anyDialogOpen, onBack = onDismiss)

    // The first listed section's header takes focus when the drawer opens.
    LaunchedEffect(isVisible, sections.firstOrNull(), attachedHeaders[sections.firstOrNull()]) {
        val first = sections.firstOrNull() ?: return@LaunchedEffect
        if (isVisible && focusedSection == null && attachedHeaders[first] == true) {
            runCatching { header(first).requestFocus() }
        }
    }

    val launchApp: (InstalledApp) -> Unit = { app -> if (!isLaunching) onAppClick(app) }
    val launchShortcut: (LauncherShortcutItem) -> Unit = { shortcut -> if (!isLaunching) onShortcutClick(shortcut) }
    val darkScheme = darkColorScheme(primary = readableDrawerPrimary(MaterialTheme.colorScheme.primary))
    val headerChipGap = dimensionResource(R.dimen.app_drawer_header_chip_gap)
    val headerChipPadding = dimensionResource(R.dimen.app_drawer_header_chip_padding)

    Column(modifier = modifier.background(Color.Black.copy(alpha = DRAWER_BACKDROP_ALPHA))) {
        Row(
            modifier = Modifier
                .fillMaxWidth()
                .padding(vertical = dimensionResource(R.dimen.app_drawer_header_title_padding_vertical)),
            verticalAlignment = Alignment.CenterVertically,
        ) {
            DrawerTitleBlock(
                showBackButton = true,
                onBack = onDismiss,
                headerChipGap = headerChipGap,
                headerChipPadding = headerChipPadding,
                titleHorizontalPadding = dimensionResource(R.dimen.app_drawer_header_title_padding_horizontal),
                titleVerticalPadding = dimensionResource(R.dimen.app_drawer_header_title_padding_vertical),
            )
            Spacer(Modifier.weight(1f))
            DrawerVolumeChip(
                headerChipGap = headerChipGap,
                headerChipPadding = headerChipPadding,
                volumeDownKeyPressed = volumeDownPressed,
                setVolumeDownKeyPressed = { volumeDownPressed = it },
                volumeUpKeyPressed = volumeUpPressed,
                setVolumeUpKeyPressed = { volumeUpPressed = it },
                onVolumeAdjustStart = onVolumeAdjustStart,
                onVolumeAdjustStop = onVolumeAdjustStop,
                onOpenSystemSettings = onOpenSystemSettings,
            )
        }
        BoxWithConstraints(modifier = Modifier.weight(1f).fillMaxWidth()) {
            val columns = (maxWidth / DRAWER_CELL_MIN_WIDTH_DP.dp).toInt().coerceIn(DRAWER_MIN_COLUMNS, DRAWER_MAX_COLUMNS)
            AppDrawerThemedContent(
                darkContentScheme = darkScheme,
                sectionOuterPadding = dimensionResource(R.dimen.app_drawer_section_outer_padding),
                sectionSpacing = dimensionResource(R.dimen.app_drawer_section_spacing),
                drawerListState = drawerListState,
                hasPinnedSection = hasPinnedSection,
                pinnedApps = pinnedApps,
                pinnedShortcutApps = pinnedShortcutApps,
                pinnedSectionCount = pinnedApps.size + pinnedShortcutApps.size,
                isPinnedSectionExpanded = pinnedSectionExpanded,
                columns = columns,
                gridSpacing = dimensionResource(R.dimen.app_drawer_grid_spacing),
                sectionFocusHandles = focusHandles,
                pinnedPreviousHeaderFocusRequester = previousHeader(AppDrawerSection.Pinned),
                pinnedNextHeaderFocusRequester = nextHeader(AppDrawerSection.Pinned),
                pinnedFirstItemNavigationFocusRequester = firstItem(AppDrawerSection.Pinned),
                pinnedHeaderNavigationFocusRequester = header(AppDrawerSection.Pinned),
                pinnedHasNextSection = hasNext(AppDrawerSection.Pinned),
                notifySectionFocused = { focusedSection = it },
                onPinnedSectionExpandedChange = onSetPinnedSectionExpanded,
                onAppClick = launchApp,
                onAppLongClick = onAppLongClick,
                onShortcutClick = launchShortcut,
                hasEmulatorsSection = hasEmulatorsSection,
                emulatorApps = emulatorApps,
                emulatorsSectionCount = emulatorApps.size,
                isEmulatorsSectionExpanded = emulatorsSectionExpanded,
                emulatorsPreviousHeaderFocusRequester = previousHeader(AppDrawerSection.Emulators),
                emulatorsNextHeaderFocusRequester = nextHeader(AppDrawerSection.Emulators),
                emulatorsFirstItemNavigationFocusRequester = firstItem(AppDrawerSection.Emulators),
                emulatorsHeaderNavigationFocusRequester = header(AppDrawerSection.Emulators),
                emulatorsHasNextSection = hasNext(AppDrawerSection.Emulators),
                onEmulatorsSectionExpandedChange = onSetEmulatorsSectionExpanded,
                hasGamesSection = hasGamesSection,
                gameApps = gameApps,
                gamesSectionCount = gameApps.size,
                isGamesSectionExpanded = gamesSectionExpanded,
                gamesPreviousHeaderFocusRequester = previousHeader(AppDrawerSection.Games),
                gamesNextHeaderFocusRequester = nextHeader(AppDrawerSection.Games),
                gamesFirstItemNavigationFocusRequester = firstItem(AppDrawerSection.Games),
                gamesHeaderNavigationFocusRequester = header(AppDrawerSection.Games),
                gamesHasNextSection = hasNext(AppDrawerSection.Games),
                onGamesSectionExpandedChange = onSetGamesSectionExpanded,
                shortcutApps = shortcutApps,
                shortcutsSectionCount = shortcutApps.size,
                hasShortcutHostPermission = hasShortcutHostPermission,
                isShortcutsSectionExpanded = shortcutsSectionExpanded,
                shortcutsPreviousHeaderFocusRequester = previousHeader(AppDrawerSection.Shortcuts),
                shortcutsNextHeaderFocusRequester = nextHeader(AppDrawerSection.Shortcuts),
                shortcutsFirstItemNavigationFocusRequester = firstItem(AppDrawerSection.Shortcuts),
                shortcutsHeaderNavigationFocusRequester = header(AppDrawerSection.Shortcuts),
                shortcutsHasNextSection = hasNext(AppDrawerSection.Shortcuts),
                onShortcutsSectionExpandedChange = onSetShortcutsSectionExpanded,
                hasAllAppsSection = hasAllAppsSection,
                otherApps = otherApps,
                allAppsSectionCount = otherApps.size,
                isAllAppsSectionExpanded = allAppsSectionExpanded,
                allAppsPreviousHeaderFocusRequester = previousHeader(AppDrawerSection.AllApps),
                allAppsNextHeaderFocusRequester = nextHeader(AppDrawerSection.AllApps),
                allAppsFirstItemNavigationFocusRequester = firstItem(AppDrawerSection.AllApps),
                allAppsHeaderNavigationFocusRequester = header(AppDrawerSection.AllApps),
                allAppsHasNextSection = hasNext(AppDrawerSection.AllApps),
                onAllAppsSectionExpandedChange = onSetAllAppsSectionExpanded,
                apps = installedApps,
                firstHeaderSection = sections.firstOrNull(),
                selectedAppState = selectedAppState,
                pendingDialogReturnFocusSectionState = pendingReturnSectionState,
                pendingDialogReturnFocusRequesterState = pendingReturnRequesterState,
                showAppOptionsDialogState = showAppOptionsState,
                selectedShortcutState = selectedShortcutState,
                showShortcutOptionsDialogState = showShortcutOptionsState,
            )()
        }
    }

    val selectedApp = selectedAppState.value
    if (showAppOptionsState.value && selectedApp != null) {
        val close = {
            showAppOptionsState.value = false
            returnFocus()
        }
        AppDrawerAppOptionsDialog(
            app = selectedApp,
            isPinned = pinnedApps.any { it.packageName == selectedApp.packageName },
            onPinApp = {
                onPinApp(selectedApp)
                close()
            },
            onUninstallApp = {
                onUninstallApp(selectedApp)
                close()
            },
            onDismiss = close,
        )
    }

    val selectedShortcut = selectedShortcutState.value
    if (showShortcutOptionsState.value && selectedShortcut != null) {
        AppDrawerShortcutOptionsDialog(
            shortcut = selectedShortcut,
            isPinned = pinnedShortcutApps.any { it.pinKey == selectedShortcut.pinKey },
            hasPlatformOptions = true,
            onTogglePinShortcut = {
                onPinShortcut(selectedShortcut)
                showShortcutOptionsState.value = false
                returnFocus()
            },
            onDeleteShortcut = {
                showShortcutOptionsState.value = false
                scope.launch {
                    deleteUsagePlatforms = loadShortcutUsagePlatformNames(selectedShortcut, onGetShortcutUsagePlatformNames)
                    deleteShortcut = selectedShortcut
                }
            },
            onManagePlatforms = {
                onShortcutPlatformsOption(
                    shortcut = selectedShortcut,
                    scope = scope,
                    focusRequester = pendingReturnRequesterState,
                    shortcutOptionsVisible = showShortcutOptionsState,
                    onGetShortcutPlatformSelectionOptions = onGetShortcutPlatformSelectionOptions,
                    platformOptions = platformOptionsState,
                    platformPickerVisible = platformPickerVisibleState,
                )
            },
            onDismiss = {
                showShortcutOptionsState.value = false
                returnFocus()
            },
        )
    }

    deleteShortcut?.let { shortcut ->
        AppDrawerShortcutDeleteDialog(
            shortcut = shortcut,
            usagePlatforms = deleteUsagePlatforms,
            onConfirmDelete = {
                onDeleteShortcut(shortcut)
                deleteShortcut = null
            },
            onDismiss = { deleteShortcut = null },
        )
    }

    if (platformPickerVisibleState.value && selectedShortcut != null) {
        val options = platformOptionsState.value
        val initiallyEnabled = remember(options) { options.filter { it.isEnabled }.map { it.platformId }.toSet() }
        LaunchedEffect(options) { selectedPlatformIds = initiallyEnabled }
        val removed = initiallyEnabled - selectedPlatformIds
        val apply = {
            onApplyShortcutPlatformSelections(selectedShortcut, selectedPlatformIds)
            confirmPlatformRemoval = false
            platformPickerVisibleState.value = false
        }
        AppDrawerShortcutPlatformSelectionDialog(
            shortcut = selectedShortcut,
            options = options,
            selectedPlatformIds = selectedPlatformIds,
            loading = false,
            removedPlatformIds = removed,
            onSelectedPlatformIdsChange = { selectedPlatformIds = it },
            // Taking a shortcut away from platforms is confirmed first.
            onApply = { if (removed.isNotEmpty()) confirmPlatformRemoval = true else apply() },
            onDismiss = { platformPickerVisibleState.value = false },
        )
        if (confirmPlatformRemoval) {
            AppDrawerShortcutPlatformRemovalConfirmDialog(
                removedPlatformNames = options.filter { it.platformId in removed }.map { it.platformDisplayName },
                onConfirm = apply,
                onDismiss = { confirmPlatformRemoval = false },
            )
        }
    }
}

private const val DRAWER_BACKDROP_ALPHA = 0.85f
private const val DRAWER_CELL_MIN_WIDTH_DP = 104
private const val DRAWER_MIN_COLUMNS = 3
private const val DRAWER_MAX_COLUMNS = 8
