/*
 * Keeps the app drawer's shared UI state in Compose MutableState holders, reached through small
 * get and set helpers, and drives section navigation, focus lookup and the option dialogs from it.
 * An app or shortcut long press stores the selected item and where focus should return, then shows
 * the options dialog. Each option clears the stored return-focus requester before it acts or
 * closes its dialog. The platform flow hides the shortcut dialog, loads and sorts the options in a
 * coroutine, then opens the picker, whose confirm and "all" handlers save through a callback. A
 * lifecycle observer raises a refresh flag on resume.
 */
package com.obnelia.launcher.ui.home

import androidx.compose.foundation.lazy.LazyListState
import androidx.compose.runtime.DisposableEffectResult
import androidx.compose.runtime.DisposableEffectScope
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.snapshots.SnapshotStateMap
import androidx.compose.ui.focus.FocusRequester
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleEventObserver
import androidx.lifecycle.LifecycleOwner
import com.obnelia.launcher.audio.SoundManager
import com.obnelia.launcher.data.models.InstalledApp
import com.obnelia.launcher.data.models.LauncherShortcutItem
import com.obnelia.launcher.data.models.ShortcutPlatformSelectionOption
import java.util.Locale
import java.util.concurrent.CancellationException
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

/**
 * Each getter and setter here only reads or writes its holder's value, so every caller writing the
 * same MutableState sees the change and Compose recomposes whatever read it.
 */
private fun selectedApp(state: MutableState<InstalledApp?>): InstalledApp? = state.value

private fun selectedShortcut(state: MutableState<LauncherShortcutItem?>): LauncherShortcutItem? = state.value

private fun appOptionsVisible(state: MutableState<Boolean>): Boolean = state.value

private fun setAppOptionsVisible(state: MutableState<Boolean>, visible: Boolean) {
    state.value = visible
}

private fun shortcutOptionsVisible(state: MutableState<Boolean>): Boolean = state.value

private fun setShortcutOptionsVisible(state: MutableState<Boolean>, visible: Boolean) {
    state.value = visible
}

private fun confirmVisible(state: MutableState<Boolean>): Boolean = state.value

private fun setConfirmVisible(state: MutableState<Boolean>, visible: Boolean) {
    state.value = visible
}

private fun sectionNames(state: MutableState<List<String>>): List<String> = state.value

private fun setSectionNames(state: MutableState<List<String>>, value: List<String>) {
    state.value = value
}

private fun platformPickerVisible(state: MutableState<Boolean>): Boolean = state.value

private fun setPlatformPickerVisible(state: MutableState<Boolean>, visible: Boolean) {
    state.value = visible
}

private fun platformOptions(state: MutableState<List<ShortcutPlatformSelectionOption>>): List<ShortcutPlatformSelectionOption> = state.value

private fun setPlatformOptions(
    state: MutableState<List<ShortcutPlatformSelectionOption>>,
    value: List<ShortcutPlatformSelectionOption>
) {
    state.value = value
}

private fun selectedPlatforms(state: MutableState<Set<String>>): Set<String> = state.value

private fun setSelectedPlatforms(state: MutableState<Set<String>>, value: Set<String>) {
    state.value = value
}

private fun usagePlatforms(state: MutableState<Set<String>>): Set<String> = state.value

private fun setUsagePlatforms(state: MutableState<Set<String>>, value: Set<String>) {
    state.value = value
}

private fun usageDialogVisible(state: MutableState<Boolean>): Boolean = state.value

private fun setUsageDialogVisible(state: MutableState<Boolean>, visible: Boolean) {
    state.value = visible
}

private fun multiPlatformDialogVisible(state: MutableState<Boolean>): Boolean = state.value

private fun setMultiPlatformDialogVisible(state: MutableState<Boolean>, visible: Boolean) {
    state.value = visible
}

private fun currentSection(state: MutableState<AppDrawerSection?>): AppDrawerSection? = state.value

private fun setCurrentSection(state: MutableState<AppDrawerSection?>, value: AppDrawerSection?) {
    state.value = value
}

private fun focusRequester(state: MutableState<FocusRequester?>): FocusRequester? = state.value

private fun setFocusRequester(state: MutableState<FocusRequester?>, value: FocusRequester?) {
    state.value = value
}

private fun lastSection(state: MutableState<AppDrawerSection?>): AppDrawerSection? = state.value

private fun setLastSection(state: MutableState<AppDrawerSection?>, value: AppDrawerSection?) {
    state.value = value
}

private fun deleteDialogVisible(state: MutableState<Boolean>): Boolean = state.value

private fun setDeleteDialogVisible(state: MutableState<Boolean>, visible: Boolean) {
    state.value = visible
}

private fun renameDialogVisible(state: MutableState<Boolean>): Boolean = state.value

private fun setRenameDialogVisible(state: MutableState<Boolean>, visible: Boolean) {
    state.value = visible
}

/**
 * The flag is only ever set to true in this file, by the resume observer; nothing here clears it.
 */
private fun resumeRefreshPending(state: MutableState<Boolean>): Boolean = state.value

private fun setResumeRefreshPending(state: MutableState<Boolean>, value: Boolean) {
    state.value = value
}

private fun scrollToSectionTop(
    sections: List<AppDrawerSection>,
    scope: CoroutineScope,
    state: LazyListState,
    section: AppDrawerSection
) {
    // The section's position in sections is used directly as the lazy-list item index. A section
    // not in the list gives -1, and nothing scrolls.
    val index = sections.indexOf(section)
    if (index >= 0) {
        // scrollToItem is a suspend call that jumps without animation, so it runs in the caller's
        // scope and this function returns before the scroll happens.
        scope.launch {
            state.scrollToItem(index)
        }
    }
}

private fun onSectionSelected(
    soundManager: SoundManager,
    onSectionSelected: (AppDrawerSection) -> Unit,
    lastSection: MutableState<AppDrawerSection?>,
    section: AppDrawerSection
) {
    // With no earlier selection the first pick is silent. For example, null then A plays nothing,
    // A then B plays the sound, and B then B plays nothing but still calls back.
    val previous = lastSection(lastSection)
    // Only play the switch sound when moving away from an already selected section
    if (previous != null && previous != section) {
        soundManager.playPlatformSwitchSound()
    }
    // The record is updated before the callback runs, so a later selection compares against this
    // section.
    setLastSection(lastSection, section)
    onSectionSelected(section)
}

private fun previousSection(sections: List<AppDrawerSection>, current: AppDrawerSection): AppDrawerSection? {
    val index = sections.indexOf(current)
    // An index of 0 (first section) or -1 (not found) both give null, so navigation stops at the
    // top.
    return if (index <= 0) null else sections[index - 1]
}

private fun nextSection(sections: List<AppDrawerSection>, current: AppDrawerSection): AppDrawerSection? {
    val index = sections.indexOf(current)
    // The range 0 until lastIndex leaves out the last index and -1. With three sections (lastIndex
    // 2), index 1 gives sections[2], while index 2 or -1 gives null.
    return if (index !in 0 until sections.lastIndex) null else sections[index + 1]
}

internal fun focusHandle(
    focusHandles: Map<AppDrawerSection, AppDrawerSectionFocusHandle>,
    section: AppDrawerSection
): AppDrawerSectionFocusHandle = focusHandles.getValue(section)

private fun headerFocusRequester(
    focusHandles: Map<AppDrawerSection, AppDrawerSectionFocusHandle>,
    section: AppDrawerSection
): FocusRequester = focusHandle(focusHandles, section).headerFocusRequester

private fun firstItemFocusRequester(
    focusHandles: Map<AppDrawerSection, AppDrawerSectionFocusHandle>,
    section: AppDrawerSection
): FocusRequester = focusHandle(focusHandles, section).firstItemFocusRequester

private fun attachedHeaderFocusRequester(
    attachedFocusSections: SnapshotStateMap<AppDrawerSection, Boolean>,
    focusHandles: Map<AppDrawerSection, AppDrawerSectionFocusHandle>,
    section: AppDrawerSection?
): FocusRequester? = section
    ?.takeIf { attachedFocusSections[it] == true }
    ?.let { headerFocusRequester(focusHandles, it) }

private fun attachedFirstItemFocusRequester(
    attachedFocusSections: SnapshotStateMap<AppDrawerSection, Boolean>,
    focusHandles: Map<AppDrawerSection, AppDrawerSectionFocusHandle>,
    section: AppDrawerSection?
): FocusRequester? = section
    ?.takeIf { attachedFocusSections[it] == true }
    ?.let { firstItemFocusRequester(focusHandles, it) }

internal fun openAppOptionsDialog(
    onAppLongClick: (InstalledApp) -> Unit,
    selectedAppState: MutableState<InstalledApp?>,
    pendingDialogReturnFocusSectionState: MutableState<AppDrawerSection?>,
    pendingDialogReturnFocusRequesterState: MutableState<FocusRequester?>,
    showAppOptionsDialogState: MutableState<Boolean>,
    app: InstalledApp,
    section: AppDrawerSection?,
    triggerFocusRequester: FocusRequester?
) {
    // The long-click callback runs first. The selected item and return-focus target are stored
    // before the visibility flag, so the dialog has its data when it appears.
    onAppLongClick(app)
    setSelectedApp(selectedAppState, app)
    // The section is nullable here, unlike the shortcut path, so an app dialog may have no section
    // to return focus to.
    setCurrentSection(pendingDialogReturnFocusSectionState, section)
    setFocusRequester(pendingDialogReturnFocusRequesterState, triggerFocusRequester)
    setAppOptionsVisible(showAppOptionsDialogState, true)
}

internal fun openShortcutOptionsDialog(
    selectedShortcutState: MutableState<LauncherShortcutItem?>,
    pendingDialogReturnFocusSectionState: MutableState<AppDrawerSection?>,
    pendingDialogReturnFocusRequesterState: MutableState<FocusRequester?>,
    showShortcutOptionsDialogState: MutableState<Boolean>,
    shortcut: LauncherShortcutItem,
    section: AppDrawerSection,
    triggerFocusRequester: FocusRequester?
) {
    setSelectedShortcut(selectedShortcutState, shortcut)
    setCurrentSection(pendingDialogReturnFocusSectionState, section)
    setFocusRequester(pendingDialogReturnFocusRequesterState, triggerFocusRequester)
    setShortcutOptionsVisible(showShortcutOptionsDialogState, true)
}

private fun observeResumeRefresh(
    lifecycleOwner: LifecycleOwner,
    enabled: Boolean,
    resumeRefreshPending: MutableState<Boolean>,
    disposableEffectScope: DisposableEffectScope
): DisposableEffectResult {
    val observer = LifecycleEventObserver { _, event ->
        if (event == Lifecycle.Event.ON_RESUME && enabled) {
            setResumeRefreshPending(resumeRefreshPending, true)
        }
    }
    lifecycleOwner.lifecycle.addObserver(observer)
    return disposableEffectScope.onDispose {
        lifecycleOwner.lifecycle.removeObserver(observer)
    }
}

private fun onAppPrimaryOption(
    onLaunch: (InstalledApp) -> Unit,
    app: InstalledApp,
    focusRequester: MutableState<FocusRequester?>,
    appOptionsVisible: MutableState<Boolean>
) {
    // Clearing the stored return-focus requester happens before the launch callback and before the
    // dialog is hidden.
    setFocusRequester(focusRequester, null)
    onLaunch(app)
    setAppOptionsVisible(appOptionsVisible, false)
}

private fun onAppSecondaryOption(
    onGoogleSearch: (InstalledApp) -> Unit,
    app: InstalledApp,
    focusRequester: MutableState<FocusRequester?>,
    appOptionsVisible: MutableState<Boolean>
) {
    // Follows the same order as the primary option: clear the return focus, run the search
    // callback, then hide the dialog.
    setFocusRequester(focusRequester, null)
    onGoogleSearch(app)
    setAppOptionsVisible(appOptionsVisible, false)
}

private fun onShortcutPrimaryOption(
    onDelete: (LauncherShortcutItem) -> Unit,
    shortcut: LauncherShortcutItem,
    focusRequester: MutableState<FocusRequester?>,
    shortcutOptionsVisible: MutableState<Boolean>
) {
    // The delete callback gets the shortcut passed in, and the options dialog is hidden after it
    // returns.
    setFocusRequester(focusRequester, null)
    onDelete(shortcut)
    setShortcutOptionsVisible(shortcutOptionsVisible, false)
}

internal fun onShortcutPlatformsOption(
    shortcut: LauncherShortcutItem,
    scope: CoroutineScope,
    focusRequester: MutableState<FocusRequester?>,
    shortcutOptionsVisible: MutableState<Boolean>,
    onGetShortcutPlatformSelectionOptions: suspend (LauncherShortcutItem) -> List<ShortcutPlatformSelectionOption>,
    platformOptions: MutableState<List<ShortcutPlatformSelectionOption>>,
    platformPickerVisible: MutableState<Boolean>
) {
    setFocusRequester(focusRequester, null)
    // The options dialog closes at once, before the options load; the picker opens only once
    // loading in the coroutine has finished.
    setShortcutOptionsVisible(shortcutOptionsVisible, false)
    scope.launch {
        setPlatformOptions(
            platformOptions,
            loadShortcutPlatformSelectionOptions(shortcut, onGetShortcutPlatformSelectionOptions)
        )
        // The picker opens even when loading failed and the list is empty.
        setPlatformPickerVisible(platformPickerVisible, true)
    }
}

private fun onShortcutPlatformsConfirm(
    platforms: Set<String>,
    onSavePlatformSelection: (LauncherShortcutItem, Set<String>) -> Unit,
    shortcut: LauncherShortcutItem,
    multiPlatformDialogVisible: MutableState<Boolean>,
    selectedPlatforms: MutableState<Set<String>>,
    platformPickerVisible: MutableState<Boolean>
) {
    // A non-empty set saves nothing yet; it is stored in selectedPlatforms and opens the
    // multi-platform dialog. An empty set saves the value held in selectedPlatforms, not the
    // argument, and closes both dialogs.
    if (platforms.isNotEmpty()) {
        setSelectedPlatforms(selectedPlatforms, platforms)
        setMultiPlatformDialogVisible(multiPlatformDialogVisible, true)
    } else {
        // This branch saves whatever an earlier non-empty confirm stored, or the holder's initial
        // value if none did.
        onSavePlatformSelection(shortcut, selectedPlatforms(selectedPlatforms))
        setPlatformPickerVisible(platformPickerVisible, false)
        setMultiPlatformDialogVisible(multiPlatformDialogVisible, false)
    }
}

private fun onShortcutPlatformsAll(
    onSavePlatformSelection: (LauncherShortcutItem, Set<String>) -> Unit,
    shortcut: LauncherShortcutItem,
    selectedPlatforms: MutableState<Set<String>>,
    multiPlatformDialogVisible: MutableState<Boolean>,
    platformPickerVisible: MutableState<Boolean>
) {
    // Saves the stored set and closes both dialogs, clearing the multi-platform flag before the
    // picker flag, the reverse of the confirm path.
    onSavePlatformSelection(shortcut, selectedPlatforms(selectedPlatforms))
    setMultiPlatformDialogVisible(multiPlatformDialogVisible, false)
    setPlatformPickerVisible(platformPickerVisible, false)
}

private suspend fun loadShortcutPlatformSelectionOptions(
    shortcut: LauncherShortcutItem,
    onGetShortcutPlatformSelectionOptions: suspend (LauncherShortcutItem) -> List<ShortcutPlatformSelectionOption>
): List<ShortcutPlatformSelectionOption> {
    // Cancellation is passed on; any other failure yields an empty list
    return try {
        // Sorting uses lowercase names with Locale.ROOT, so case does not affect order and the
        // device locale does not change it. For example, "alpha", "Beta", "gamma" stay in that
        // order. sortedBy is stable, so equal names keep the callback's order.
        onGetShortcutPlatformSelectionOptions(shortcut)
            .sortedBy { it.platformDisplayName.lowercase(Locale.ROOT) }
    } catch (e: CancellationException) {
        throw e
    } catch (e: Exception) {
        emptyList()
    }
}

internal suspend fun loadShortcutUsagePlatformNames(
    shortcut: LauncherShortcutItem,
    onGetShortcutUsagePlatformNames: suspend (LauncherShortcutItem) -> List<String>
): List<String> {
    return try {
        // Cancellation is passed on and any other exception gives an empty list, as with the
        // options loader, but these names are returned unsorted, in the callback's order.
        onGetShortcutUsagePlatformNames(shortcut)
    } catch (e: CancellationException) {
        throw e
    } catch (e: Exception) {
        emptyList()
    }
}

private fun setSelectedApp(state: MutableState<InstalledApp?>, value: InstalledApp?) {
    state.value = value
}

private fun setSelectedShortcut(state: MutableState<LauncherShortcutItem?>, value: LauncherShortcutItem?) {
    state.value = value
}
