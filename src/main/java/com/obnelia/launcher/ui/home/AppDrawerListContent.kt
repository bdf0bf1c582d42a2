/*
 * Lays out the launcher's app drawer as one vertically scrolling lazy list of sections: pinned,
 * emulators, games, shortcuts and all apps, followed by a fallback grid. The caller works out
 * every list, count, expanded flag, focus requester and callback up front and passes them to the
 * constructor. It then calls Content during composition, which only reads those values and
 * forwards them to the section builders. Each long click goes through openAppOptionsDialog or
 * openShortcutOptionsDialog. All sections hand those helpers the same MutableState holders, so the
 * dialog selection and the pending return-focus target are shared across the drawer rather than
 * held per section.
 */
package com.obnelia.launcher.ui.home

import androidx.compose.foundation.focusGroup
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.LazyListState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.unit.Dp

import com.obnelia.launcher.R
import com.obnelia.launcher.data.models.InstalledApp
import com.obnelia.launcher.data.models.LauncherShortcutItem

/**
 * Holds one snapshot of drawer data for a single call to Content. Every section has the same group
 * of fields: its item list, a count, an expanded flag, four override focus requesters, a has-next
 * flag and an expand-change callback. The pinned section also has shortcuts, and the shortcuts
 * section also has a permission flag. The MutableState fields are the only values that may change
 * after construction. The rest are plain vals, so an instance shows only what it was built with
 * and the caller must build a new one to reflect new data.
 */
internal class AppDrawerListContent(
    private val sectionOuterPadding: Dp,
    private val sectionSpacing: Dp,
    private val drawerListState: LazyListState,
    private val hasPinnedSection: Boolean,
    private val pinnedApps: List<InstalledApp>,
    private val pinnedShortcutApps: List<LauncherShortcutItem>,
    private val pinnedSectionCount: Int,
    private val isPinnedSectionExpanded: Boolean,
    private val columns: Int,
    private val gridSpacing: Dp,
    private val sectionFocusHandles: Map<AppDrawerSection, AppDrawerSectionFocusHandle>,
    private val pinnedPreviousHeaderFocusRequester: FocusRequester,
    private val pinnedNextHeaderFocusRequester: FocusRequester,
    private val pinnedFirstItemNavigationFocusRequester: FocusRequester,
    private val pinnedHeaderNavigationFocusRequester: FocusRequester,
    private val pinnedHasNextSection: Boolean,
    private val notifySectionFocused: (AppDrawerSection) -> Unit,
    private val onPinnedSectionExpandedChange: (Boolean) -> Unit,
    private val onAppClick: (InstalledApp) -> Unit,
    private val onAppLongClick: (InstalledApp) -> Unit,
    private val onShortcutClick: (LauncherShortcutItem) -> Unit,
    private val hasEmulatorsSection: Boolean,
    private val emulatorApps: List<InstalledApp>,
    private val emulatorsSectionCount: Int,
    private val isEmulatorsSectionExpanded: Boolean,
    private val emulatorsPreviousHeaderFocusRequester: FocusRequester,
    private val emulatorsNextHeaderFocusRequester: FocusRequester,
    private val emulatorsFirstItemNavigationFocusRequester: FocusRequester,
    private val emulatorsHeaderNavigationFocusRequester: FocusRequester,
    private val emulatorsHasNextSection: Boolean,
    private val onEmulatorsSectionExpandedChange: (Boolean) -> Unit,
    private val hasGamesSection: Boolean,
    private val gameApps: List<InstalledApp>,
    private val gamesSectionCount: Int,
    private val isGamesSectionExpanded: Boolean,
    private val gamesPreviousHeaderFocusRequester: FocusRequester,
    private val gamesNextHeaderFocusRequester: FocusRequester,
    private val gamesFirstItemNavigationFocusRequester: FocusRequester,
    private val gamesHeaderNavigationFocusRequester: FocusRequester,
    private val gamesHasNextSection: Boolean,
    private val onGamesSectionExpandedChange: (Boolean) -> Unit,
    private val shortcutApps: List<LauncherShortcutItem>,
    private val shortcutsSectionCount: Int,
    private val hasShortcutHostPermission: Boolean,
    private val isShortcutsSectionExpanded: Boolean,
    private val shortcutsPreviousHeaderFocusRequester: FocusRequester,
    private val shortcutsNextHeaderFocusRequester: FocusRequester,
    private val shortcutsFirstItemNavigationFocusRequester: FocusRequester,
    private val shortcutsHeaderNavigationFocusRequester: FocusRequester,
    private val shortcutsHasNextSection: Boolean,
    private val onShortcutsSectionExpandedChange: (Boolean) -> Unit,
    private val hasAllAppsSection: Boolean,
    private val otherApps: List<InstalledApp>,
    private val allAppsSectionCount: Int,
    private val isAllAppsSectionExpanded: Boolean,
    private val allAppsPreviousHeaderFocusRequester: FocusRequester,
    private val allAppsNextHeaderFocusRequester: FocusRequester,
    private val allAppsFirstItemNavigationFocusRequester: FocusRequester,
    private val allAppsHeaderNavigationFocusRequester: FocusRequester,
    private val allAppsHasNextSection: Boolean,
    private val onAllAppsSectionExpandedChange: (Boolean) -> Unit,
    private val apps: List<InstalledApp>,
    private val firstHeaderSection: AppDrawerSection?,
    private val selectedAppState: MutableState<InstalledApp?>,
    private val pendingDialogReturnFocusSectionState: MutableState<AppDrawerSection?>,
    private val pendingDialogReturnFocusRequesterState: MutableState<FocusRequester?>,
    private val showAppOptionsDialogState: MutableState<Boolean>,
    private val selectedShortcutState: MutableState<LauncherShortcutItem?>,
    private val showShortcutOptionsDialogState: MutableState<Boolean>,
) {
    // Emits the sections into one LazyColumn in a fixed order: Pinned, Emulators, Games,
    // Shortcuts, All apps, then the fallback grid. That is the order in which they scroll and are
    // traversed. The has-section flags gate four of the sections, while the shortcuts section is
    // always requested. Each section's header and first-item requesters and attach callbacks come
    // from focusHandle, looked up by its AppDrawerSection key in sectionFocusHandles.
    @Composable
    fun Content() {
        // The list fills the available space and is marked as a focus group, so its children are
        // treated as one unit when focus moves in or out. Padding is applied on the start, end and
        // bottom edges but not the top. spacedBy places sectionSpacing between adjacent lazy
        // items, not around the outer edges. The shared drawerListState lets the caller read or
        // drive the scroll position of this list.
        LazyColumn(
            modifier = Modifier
                .fillMaxSize()
                .focusGroup(),
            state = drawerListState,
            contentPadding = PaddingValues(
                start = sectionOuterPadding,
                end = sectionOuterPadding,
                bottom = sectionOuterPadding,
            ),
            verticalArrangement = Arrangement.spacedBy(sectionSpacing),
        ) {
            // The pinned block is emitted only when hasPinnedSection is true, whatever pinnedApps
            // and pinnedShortcutApps contain. The flag and the lists are kept in step by the
            // caller, not here.
            if (hasPinnedSection) {
                // The pinned section is the only one given both apps and shortcuts, so it wires
                // both the app and the shortcut long-click paths. Both paths tag the dialog with
                // AppDrawerSection.Pinned, so closing either dialog returns focus within the
                // pinned section. The onToggle lambda captures isPinnedSectionExpanded as this
                // instance received it. If the section was built expanded, a toggle reports false,
                // and the opposite holds when it was built collapsed. onAnyItemFocused reports
                // Pinned through notifySectionFocused so the caller can track which section holds
                // focus.
                pinnedDrawerSection(
                    apps = pinnedApps,
                    shortcuts = pinnedShortcutApps,
                    sectionCount = pinnedSectionCount,
                    isExpanded = isPinnedSectionExpanded,
                    columns = columns,
                    gridSpacing = gridSpacing,
                    headerFocusRequester = focusHandle(sectionFocusHandles, AppDrawerSection.Pinned).headerFocusRequester,
                    firstItemFocusRequester = focusHandle(sectionFocusHandles, AppDrawerSection.Pinned).firstItemFocusRequester,
                    previousHeaderFocusRequesterOverride = pinnedPreviousHeaderFocusRequester,
                    nextHeaderFocusRequesterOverride = pinnedNextHeaderFocusRequester,
                    firstItemNavigationFocusRequesterOverride = pinnedFirstItemNavigationFocusRequester,
                    headerNavigationFocusRequesterOverride = pinnedHeaderNavigationFocusRequester,
                    hasNextSection = pinnedHasNextSection,
                    onHeaderFocusRequesterReady = focusHandle(sectionFocusHandles, AppDrawerSection.Pinned).onHeaderAttached,
                    onFirstItemFocusRequesterReady = focusHandle(sectionFocusHandles, AppDrawerSection.Pinned).onFirstItemAttached,
                    onAnyItemFocused = { notifySectionFocused(AppDrawerSection.Pinned) },
                    onToggle = { onPinnedSectionExpandedChange(!isPinnedSectionExpanded) },
                    onAppClick = onAppClick,
                    onAppLongClick = { app, triggerFocusRequester ->
                        openAppOptionsDialog(
                            app = app,
                            section = AppDrawerSection.Pinned,
                            triggerFocusRequester = triggerFocusRequester,
                            onAppLongClick = onAppLongClick,
                            selectedAppState = selectedAppState,
                            pendingDialogReturnFocusSectionState = pendingDialogReturnFocusSectionState,
                            pendingDialogReturnFocusRequesterState = pendingDialogReturnFocusRequesterState,
                            showAppOptionsDialogState = showAppOptionsDialogState,
                        )
                    },
                    onShortcutClick = onShortcutClick,
                    onShortcutLongClick = { shortcut, triggerFocusRequester ->
                        openShortcutOptionsDialog(
                            shortcut = shortcut,
                            section = AppDrawerSection.Pinned,
                            triggerFocusRequester = triggerFocusRequester,
                            selectedShortcutState = selectedShortcutState,
                            pendingDialogReturnFocusSectionState = pendingDialogReturnFocusSectionState,
                            pendingDialogReturnFocusRequesterState = pendingDialogReturnFocusRequesterState,
                            showShortcutOptionsDialogState = showShortcutOptionsDialogState,
                        )
                    },
                )
            }
            // The emulators section follows pinned and is emitted only when hasEmulatorsSection is
            // true.
            if (hasEmulatorsSection) {
                // The emulators section uses the generic apps section builder with its own key
                // string and title resource. Only app click and long-click handlers are passed,
                // with no shortcut callbacks. A long click calls openAppOptionsDialog with
                // AppDrawerSection.Emulators, the requester of the item that was pressed, the
                // caller's onAppLongClick and the shared dialog states, so the dialog knows which
                // section and item to return focus to. The toggle sends the inverse of
                // isEmulatorsSectionExpanded.
                appsDrawerSection(
                    key = "emulators_section",
                    titleRes = R.string.app_drawer_emulators,
                    apps = emulatorApps,
                    sectionCount = emulatorsSectionCount,
                    isExpanded = isEmulatorsSectionExpanded,
                    columns = columns,
                    gridSpacing = gridSpacing,
                    headerFocusRequester = focusHandle(sectionFocusHandles, AppDrawerSection.Emulators).headerFocusRequester,
                    firstItemFocusRequester = focusHandle(sectionFocusHandles, AppDrawerSection.Emulators).firstItemFocusRequester,
                    previousHeaderFocusRequesterOverride = emulatorsPreviousHeaderFocusRequester,
                    nextHeaderFocusRequesterOverride = emulatorsNextHeaderFocusRequester,
                    firstItemNavigationFocusRequesterOverride = emulatorsFirstItemNavigationFocusRequester,
                    headerNavigationFocusRequesterOverride = emulatorsHeaderNavigationFocusRequester,
                    hasNextSection = emulatorsHasNextSection,
                    onHeaderFocusRequesterReady = focusHandle(sectionFocusHandles, AppDrawerSection.Emulators).onHeaderAttached,
                    onFirstItemFocusRequesterReady = focusHandle(sectionFocusHandles, AppDrawerSection.Emulators).onFirstItemAttached,
                    onAnyItemFocused = { notifySectionFocused(AppDrawerSection.Emulators) },
                    onToggle = { onEmulatorsSectionExpandedChange(!isEmulatorsSectionExpanded) },
                    onAppClick = onAppClick,
                    onAppLongClick = { app, triggerFocusRequester ->
                        openAppOptionsDialog(
                            app = app,
                            section = AppDrawerSection.Emulators,
                            triggerFocusRequester = triggerFocusRequester,
                            onAppLongClick = onAppLongClick,
                            selectedAppState = selectedAppState,
                            pendingDialogReturnFocusSectionState = pendingDialogReturnFocusSectionState,
                            pendingDialogReturnFocusRequesterState = pendingDialogReturnFocusRequesterState,
                            showAppOptionsDialogState = showAppOptionsDialogState,
                        )
                    },
                )
            }
            // The games section is emitted only when hasGamesSection is true and sits between
            // emulators and shortcuts in scroll and focus order.
            if (hasGamesSection) {
                // The games section is built the same way as the emulators one but with the games
                // key, title, list and Games focus handle. Its override requesters and
                // gamesHasNextSection come from the caller, which sets where focus goes when
                // navigating past this section's header or first item.
                appsDrawerSection(
                    key = "games_section",
                    titleRes = R.string.app_drawer_games,
                    apps = gameApps,
                    sectionCount = gamesSectionCount,
                    isExpanded = isGamesSectionExpanded,
                    columns = columns,
                    gridSpacing = gridSpacing,
                    headerFocusRequester = focusHandle(sectionFocusHandles, AppDrawerSection.Games).headerFocusRequester,
                    firstItemFocusRequester = focusHandle(sectionFocusHandles, AppDrawerSection.Games).firstItemFocusRequester,
                    previousHeaderFocusRequesterOverride = gamesPreviousHeaderFocusRequester,
                    nextHeaderFocusRequesterOverride = gamesNextHeaderFocusRequester,
                    firstItemNavigationFocusRequesterOverride = gamesFirstItemNavigationFocusRequester,
                    headerNavigationFocusRequesterOverride = gamesHeaderNavigationFocusRequester,
                    hasNextSection = gamesHasNextSection,
                    onHeaderFocusRequesterReady = focusHandle(sectionFocusHandles, AppDrawerSection.Games).onHeaderAttached,
                    onFirstItemFocusRequesterReady = focusHandle(sectionFocusHandles, AppDrawerSection.Games).onFirstItemAttached,
                    onAnyItemFocused = { notifySectionFocused(AppDrawerSection.Games) },
                    onToggle = { onGamesSectionExpandedChange(!isGamesSectionExpanded) },
                    onAppClick = onAppClick,
                    onAppLongClick = { app, triggerFocusRequester ->
                        openAppOptionsDialog(
                            app = app,
                            section = AppDrawerSection.Games,
                            triggerFocusRequester = triggerFocusRequester,
                            onAppLongClick = onAppLongClick,
                            selectedAppState = selectedAppState,
                            pendingDialogReturnFocusSectionState = pendingDialogReturnFocusSectionState,
                            pendingDialogReturnFocusRequesterState = pendingDialogReturnFocusRequesterState,
                            showAppOptionsDialogState = showAppOptionsDialogState,
                        )
                    },
                )
            }
            // The shortcuts section has no has-section guard, so it is requested on every call
            // even when shortcutApps is empty. It also receives pinnedShortcutApps and
            // hasShortcutHostPermission, which leaves the decision about what to show in those
            // cases to shortcutsDrawerSection. Long clicks open the shortcut dialog tagged with
            // AppDrawerSection.Shortcuts. Unlike the app path, no extra caller callback is passed,
            // so the only effect is through the shared shortcut selection and dialog states.
            shortcutsDrawerSection(
                shortcuts = shortcutApps,
                pinnedShortcuts = pinnedShortcutApps,
                sectionCount = shortcutsSectionCount,
                hasShortcutHostPermission = hasShortcutHostPermission,
                isExpanded = isShortcutsSectionExpanded,
                columns = columns,
                gridSpacing = gridSpacing,
                headerFocusRequester = focusHandle(sectionFocusHandles, AppDrawerSection.Shortcuts).headerFocusRequester,
                firstItemFocusRequester = focusHandle(sectionFocusHandles, AppDrawerSection.Shortcuts).firstItemFocusRequester,
                previousHeaderFocusRequesterOverride = shortcutsPreviousHeaderFocusRequester,
                nextHeaderFocusRequesterOverride = shortcutsNextHeaderFocusRequester,
                firstItemNavigationFocusRequesterOverride = shortcutsFirstItemNavigationFocusRequester,
                headerNavigationFocusRequesterOverride = shortcutsHeaderNavigationFocusRequester,
                hasNextSection = shortcutsHasNextSection,
                onHeaderFocusRequesterReady = focusHandle(sectionFocusHandles, AppDrawerSection.Shortcuts).onHeaderAttached,
                onFirstItemFocusRequesterReady = focusHandle(sectionFocusHandles, AppDrawerSection.Shortcuts).onFirstItemAttached,
                onAnyItemFocused = { notifySectionFocused(AppDrawerSection.Shortcuts) },
                onToggle = { onShortcutsSectionExpandedChange(!isShortcutsSectionExpanded) },
                onShortcutClick = onShortcutClick,
                onShortcutLongClick = { shortcut, triggerFocusRequester ->
                    openShortcutOptionsDialog(
                        shortcut = shortcut,
                        section = AppDrawerSection.Shortcuts,
                        triggerFocusRequester = triggerFocusRequester,
                        selectedShortcutState = selectedShortcutState,
                        pendingDialogReturnFocusSectionState = pendingDialogReturnFocusSectionState,
                        pendingDialogReturnFocusRequesterState = pendingDialogReturnFocusRequesterState,
                        showShortcutOptionsDialogState = showShortcutOptionsDialogState,
                    )
                },
            )
            // The all-apps section is emitted only when hasAllAppsSection is true. Its flag is
            // also one of the conditions checked for the fallback below, so the fallback grid
            // never appears while this section is requested.
            if (hasAllAppsSection) {
                // The all-apps section shows otherApps, not the full apps list, under the all-apps
                // key and title. Long clicks are tagged with AppDrawerSection.AllApps, so after
                // the options dialog closes, focus is steered back into this section. The toggle
                // reports the inverse of isAllAppsSectionExpanded.
                appsDrawerSection(
                    key = "all_apps_section",
                    titleRes = R.string.app_drawer_all_apps,
                    apps = otherApps,
                    sectionCount = allAppsSectionCount,
                    isExpanded = isAllAppsSectionExpanded,
                    columns = columns,
                    gridSpacing = gridSpacing,
                    headerFocusRequester = focusHandle(sectionFocusHandles, AppDrawerSection.AllApps).headerFocusRequester,
                    firstItemFocusRequester = focusHandle(sectionFocusHandles, AppDrawerSection.AllApps).firstItemFocusRequester,
                    previousHeaderFocusRequesterOverride = allAppsPreviousHeaderFocusRequester,
                    nextHeaderFocusRequesterOverride = allAppsNextHeaderFocusRequester,
                    firstItemNavigationFocusRequesterOverride = allAppsFirstItemNavigationFocusRequester,
                    headerNavigationFocusRequesterOverride = allAppsHeaderNavigationFocusRequester,
                    hasNextSection = allAppsHasNextSection,
                    onHeaderFocusRequesterReady = focusHandle(sectionFocusHandles, AppDrawerSection.AllApps).onHeaderAttached,
                    onFirstItemFocusRequesterReady = focusHandle(sectionFocusHandles, AppDrawerSection.AllApps).onFirstItemAttached,
                    onAnyItemFocused = { notifySectionFocused(AppDrawerSection.AllApps) },
                    onToggle = { onAllAppsSectionExpandedChange(!isAllAppsSectionExpanded) },
                    onAppClick = onAppClick,
                    onAppLongClick = { app, triggerFocusRequester ->
                        openAppOptionsDialog(
                            app = app,
                            section = AppDrawerSection.AllApps,
                            triggerFocusRequester = triggerFocusRequester,
                            onAppLongClick = onAppLongClick,
                            selectedAppState = selectedAppState,
                            pendingDialogReturnFocusSectionState = pendingDialogReturnFocusSectionState,
                            pendingDialogReturnFocusRequesterState = pendingDialogReturnFocusRequesterState,
                            showAppOptionsDialogState = showAppOptionsDialogState,
                        )
                    },
                )
            }
            // Show every app in a plain grid when no categorized section has content.
            if (
                apps.isNotEmpty() &&
                !hasAllAppsSection &&
                pinnedApps.isEmpty() &&
                pinnedShortcutApps.isEmpty() &&
                emulatorApps.isEmpty() &&
                gameApps.isEmpty() &&
                shortcutApps.isEmpty()
            ) {
                // The fallback condition checks the item lists themselves, not the has-section
                // flags, apart from hasAllAppsSection. For example, with apps = [A, B, C], every
                // category list empty and hasAllAppsSection false, all three apps appear here. If
                // gameApps held only B, this grid would be skipped. The fallback gets no header,
                // key or focus requesters. Its long click tags the dialog with firstHeaderSection,
                // which may be null when no header section exists.
                fallbackDrawerSection(
                    apps = apps,
                    columns = columns,
                    gridSpacing = gridSpacing,
                    onAppClick = onAppClick,
                    onAppLongClick = { app, triggerFocusRequester ->
                        openAppOptionsDialog(
                            app = app,
                            section = firstHeaderSection,
                            triggerFocusRequester = triggerFocusRequester,
                            onAppLongClick = onAppLongClick,
                            selectedAppState = selectedAppState,
                            pendingDialogReturnFocusSectionState = pendingDialogReturnFocusSectionState,
                            pendingDialogReturnFocusRequesterState = pendingDialogReturnFocusRequesterState,
                            showAppOptionsDialogState = showAppOptionsDialogState,
                        )
                    },
                )
            }
        }
    }
}
