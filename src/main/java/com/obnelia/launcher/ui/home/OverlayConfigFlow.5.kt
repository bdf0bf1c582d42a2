/*
 * Wires the overlay picker's screen state to its actions. Thin read and write helpers wrap each
 * MutableState, and the handlers guard on a shared busy flag before either routing away or
 * launching a coroutine on the given scope. That coroutine hands the states to a domain-layer
 * function, which finishes the work. Selections go through applySelection, which bumps a request
 * counter and swaps the active entry before the asynchronous apply starts. Two composables build
 * header dropdown chips, one for filtering by pack and one for creating a new overlay.
 */
package com.obnelia.launcher.ui.home

import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.res.stringResource
import com.obnelia.launcher.R
import com.obnelia.launcher.audio.SoundManager
import com.obnelia.launcher.domain.theme.OverlayLibraryOption
import com.obnelia.launcher.domain.theme.OverlayPickerOption
import com.obnelia.launcher.domain.theme.OverlaySelection
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

/**
 * Each helper below only reads or assigns the value of the MutableState it is given, so each state
 * access in the handlers goes through one named function per state.
 */
private fun readPickerOptions(state: MutableState<List<OverlayPickerOption>>) =
    state.value
private fun readLibraryOptions(state: MutableState<List<OverlayLibraryOption>>) =
    state.value
private fun readSelection(state: MutableState<OverlaySelection>) =
    state.value
private fun readLibraryOption(state: MutableState<OverlayLibraryOption?>) =
    state.value
private fun readGridSize(state: MutableState<Pair<Int, Int>>) =
    state.value
private fun readShowPicker(state: MutableState<Boolean>) =
    state.value
private fun writeShowPicker(state: MutableState<Boolean>, value: Boolean) {
    state.value = value
}
private fun readSearchText(state: MutableState<String>) =
    state.value
private fun readPickerActive(state: MutableState<PickerActive?>) =
    state.value
private fun readIsLoading(state: MutableState<Boolean>) =
    state.value
private fun writeIsLoading(state: MutableState<Boolean>, value: Boolean) {
    state.value = value
}
private fun readShowDeleteConfirm(state: MutableState<Boolean>) =
    state.value
private fun writeShowDeleteConfirm(state: MutableState<Boolean>, value: Boolean) {
    state.value = value
}
private fun readIsBusy(state: MutableState<Boolean>) =
    state.value
private fun writeIsBusy(state: MutableState<Boolean>, value: Boolean) {
    state.value = value
}
private fun readFocusedGridKey(state: MutableState<String?>) =
    state.value
private fun readIsCustomMode(state: MutableState<Boolean>) =
    state.value
private fun writeIsCustomMode(state: MutableState<Boolean>, value: Boolean) {
    state.value = value
}
private fun readShowNewMenu(state: MutableState<Boolean>) =
    state.value
private fun writeShowNewMenu(state: MutableState<Boolean>, value: Boolean) {
    state.value = value
}
private fun readPendingTitle(state: MutableState<String>) =
    state.value
private fun readPendingKey(state: MutableState<String?>) =
    state.value
private fun readCopySources(state: MutableState<List<OverlayCopySourcePlatform>>) =
    state.value
private fun readRequestId(state: MutableState<Int>) =
    state.value
private fun writeRequestId(state: MutableState<Int>, value: Int) {
    state.value = value
}
// Each selection gets a new request id; the previously active entry is handed to the apply coroutine.
private fun applySelection(
    onApplied: () -> Unit,
    scope: CoroutineScope,
    requestIdState: MutableState<Int>,
    activeState: MutableState<PickerActive?>,
    key: String?,
    busy: MutableState<Boolean>,
    active: PickerActive?,
    op: suspend () -> Unit,
) {
    // The counter is incremented before it is read, so the id passed on is the new one. Two quick
    // selections starting from 0 get ids 1 and 2, and afterwards only id 2 matches the counter.
    writeRequestId(requestIdState, readRequestId(requestIdState) + 1)
    val requestId = readRequestId(requestIdState)
    // The previous active entry has to be captured before setPickerActive replaces it; read
    // afterwards, it would already be the new entry.
    val stale = readPickerActive(activeState)
    setPickerActive(activeState, active)
    // onApplied runs before the coroutine is launched, so the caller acts on the new active entry
    // while the operation is still pending.
    onApplied()
    scope.launch {
        com.obnelia.launcher.domain.theme.overlayPickerApplySelection(
            op, requestId, stale, key, requestIdState, activeState, busy,
        )
    }
}
/**
 * Routes the platform choice through the shared applySelection callback, marking the entry
 * returned by platformActive as active.
 */
private fun applyUsePlatform(
    applySelection: (PickerActive?, suspend () -> Unit) -> Unit,
    platformActive: () -> PickerActive?,
    request: OverlayConfigRequest,
) {
    applySelection(platformActive()) {
        com.obnelia.launcher.domain.theme.overlayPickerApplyUsePlatform(request)
    }
}
/**
 * The UsePlatform item is diverted to onUsePlatform. Every other item is applied through applyItem
 * with its own active entry and the current selected key.
 */
private fun onPickerItemSelected(
    onUsePlatform: () -> Unit,
    applyItem: (PickerActive?, suspend () -> Unit) -> Unit,
    activeFor: (OverlayPickerGridItem) -> PickerActive?,
    request: OverlayConfigRequest,
    selectedKey: String?,
    item: OverlayPickerGridItem,
) {
    if (item == OverlayPickerGridItem.UsePlatform) {
        onUsePlatform()
    } else {
        applyItem(activeFor(item)) {
            com.obnelia.launcher.domain.theme.overlayPickerApplyItem(
                item, request, selectedKey,
            )
        }
    }
}
/**
 * Ignored while busy, and also when overlayCopyTemplateRoute gives no route for the item; in that
 * case busy and custom mode are left untouched.
 */
private fun onCopyTemplateClicked(
    busy: MutableState<Boolean>,
    onRoute: (OverlayConfigRoute) -> Unit,
    customModeState: MutableState<Boolean>,
    item: OverlayPickerGridItem,
) {
    if (readIsBusy(busy)) {
        return
    }
    val route = overlayCopyTemplateRoute(item) ?: return
    // busy is set before routing, so further copy-template or adjust requests hit the busy guards
    // until it is set back to false.
    writeIsBusy(busy, true)
    writeIsCustomMode(customModeState, false)
    onRoute(route)
}
/**
 * In custom mode a click goes to onCustomItem, otherwise to onStandardItem; the item is passed
 * through unchanged.
 */
private fun onGridItemClicked(
    onCustomItem: (OverlayPickerGridItem) -> Unit,
    onStandardItem: (OverlayPickerGridItem) -> Unit,
    customModeState: MutableState<Boolean>,
    item: OverlayPickerGridItem,
) {
    if (readIsCustomMode(customModeState)) {
        onCustomItem(item)
    } else {
        onStandardItem(item)
    }
}
/**
 * Combines the focused grid key with the active entry's grid key, which is null when nothing is
 * active. blockCustom is inverted into allowCustom, so true here forbids custom targets.
 */
private fun readAdjustTarget(
    blockCustom: Boolean,
    focusedGridKey: MutableState<String?>,
    activeState: MutableState<PickerActive?>,
): PickerAdjustTarget {
    val focused = readFocusedGridKey(focusedGridKey)
    val active = readPickerActive(activeState)
    return resolvePickerAdjustTarget(
        focusedGridKey = focused,
        activeGridKey = active?.gridKey,
        allowCustom = !blockCustom,
    )
}
private fun onAdjustRequested(
    adjustTarget: () -> PickerAdjustTarget,
    items: List<OverlayPickerGridItem>,
    busy: MutableState<Boolean>,
    activeFor: (OverlayPickerGridItem) -> PickerActive,
    applyFirst: (OverlayPickerGridItem) -> Unit,
    onRoute: (OverlayConfigRoute) -> Unit,
    activeState: MutableState<PickerActive?>,
) {
    if (readIsBusy(busy)) {
        return
    }
    val target = adjustTarget()
    when (target) {
        // None means there is nothing to adjust, so the request is dropped without touching busy.
        PickerAdjustTarget.None -> Unit
        PickerAdjustTarget.Selected -> {
            // Uses the active entry's adjust route builder. With no active entry, or an entry
            // without a builder, nothing happens and busy stays false.
            val route = readPickerActive(activeState)?.buildAdjustRoute ?: return
            writeIsBusy(busy, true)
            onRoute(route())
        }

        is PickerAdjustTarget.Focused -> {
            // Looks up the grid item with the focused key. A missing item, or one without an
            // adjust route, ends the request silently.
            val entry = items.firstOrNull { it.gridKey == target.gridKey } ?: return
            val route = activeFor(entry).buildAdjustRoute ?: return
            // When the target asks for it, the entry is applied as the selection before busy is
            // set and the route is built.
            if (target.applyFirst) {
                applyFirst(entry)
            }
            writeIsBusy(busy, true)
            onRoute(route())
        }
    }
}
/**
 * Clearing passes null as the new active entry, so after this selection no grid item is active.
 */
private fun clearToNoOverlayClicked(
    onClear: (PickerActive?, suspend () -> Unit) -> Unit,
    request: OverlayConfigRequest,
    selectedKey: String?,
) {
    onClear(null) {
        com.obnelia.launcher.domain.theme.overlayPickerClearToNoOverlay(
            request, selectedKey,
        )
    }
}
/**
 * The delete-dialog flag and chosen option are passed as states rather than values, so the domain
 * function can change them from inside the coroutine.
 */
private fun onLibraryDeleteRequested(
    scope: CoroutineScope,
    request: OverlayConfigRequest,
    showDelete: MutableState<Boolean>,
    libraryOption: MutableState<OverlayLibraryOption?>,
    option: OverlayLibraryOption,
) {
    scope.launch {
        com.obnelia.launcher.domain.theme.overlayPickerRequestLibraryDelete(
            request, option, showDelete, libraryOption,
        )
    }
}
private fun readFocusRequester(state: MutableState<FocusRequester>) =
    state.value
/**
 * This handler changes no state itself: busy, the copy-dialog flag and its title state go to the
 * domain function along with both callbacks.
 */
private fun onCopySubmitted(
    scope: CoroutineScope,
    request: OverlayConfigRequest,
    key: String?,
    onDone: () -> Unit,
    onFailed: () -> Unit,
    label: String?,
    busy: MutableState<Boolean>,
    showCopy: MutableState<Boolean>,
    copyTitle: MutableState<String>,
) {
    scope.launch {
        com.obnelia.launcher.domain.theme.overlayPickerSubmitCopy(
            request, key, onDone, onFailed, label, busy, showCopy, copyTitle,
        )
    }
}
/**
 * Like the copy submit, all state changes for the library flow happen inside the launched domain
 * call, which receives busy and both dialog flags.
 */
private fun onLibrarySubmitted(
    scope: CoroutineScope,
    request: OverlayConfigRequest,
    option: OverlayLibraryOption,
    onDone: () -> Unit,
    selectedKey: String?,
    busy: MutableState<Boolean>,
    showDelete: MutableState<Boolean>,
    showLibrary: MutableState<Boolean>,
    libraryOption: MutableState<OverlayLibraryOption?>,
) {
    scope.launch {
        com.obnelia.launcher.domain.theme.overlayPickerSubmitLibrary(
            request, option, onDone, selectedKey, busy, showDelete, showLibrary,
            libraryOption,
        )
    }
}
/**
 * A null key is the all filter, "__my_overlays__" maps to myOverlaysLabel, and any other key is
 * looked up among the (id, label) pairs. For example, key p2 with [(p1, A), (p2, B)] gives B, and
 * an unknown key falls back to the all label.
 */
private fun packFilterLabel(
    fallback: String,
    myOverlaysLabel: String,
    packOptions: List<Pair<String, String>>,
    key: String?,
): String {
    if (key == null) return fallback
    if (key == "__my_overlays__") {
        return myOverlaysLabel
    }
    return packOptions.firstOrNull { it.first == key }?.second ?: fallback
}
@Composable
internal fun OverlayPackFilterDropdown(
    packOptions: List<Pair<String, String>>,
    hasLibraryEntries: Boolean,
    selectedKey: String?,
    onSelected: (String?) -> Unit,
    allLabel: String,
    myOverlaysLabel: String,
    soundManager: SoundManager,
    dropdownState: GamepadDropdownHostState?,
    modifier: Modifier = Modifier,
) {
    // The label lambda is remembered per label set and pack list, and is itself a key of the
    // options lambda below.
    val labelFor = remember(myOverlaysLabel, allLabel, packOptions) {
        { key: String? -> packFilterLabel(allLabel, myOverlaysLabel, packOptions, key) }
    }
    val label = labelFor(selectedKey)
    // Any filter other than all counts as picked, including the my-overlays key.
    val isPicked = selectedKey != null
    // options is a lambda, not a list, so building the entries waits until it is invoked. Each
    // entry's selected flag compares against selectedKey, which is why selectedKey is a remember
    // key.
    val options = remember(packOptions, hasLibraryEntries, labelFor, selectedKey, onSelected) {
        {
            // The null key for all needs a non-null option key, so it becomes "all"; onClick still
            // passes the original null back to onSelected.
            overlayFilterDropdownKeys(
                packIds = packOptions.map { it.first },
                hasLibraryEntries = hasLibraryEntries,
            ).map { key ->
                GamepadDropdownOption(
                    key = key ?: "all",
                    label = labelFor(key),
                    selected = selectedKey == key,
                    onClick = { onSelected(key) },
                )
            }
        }
    }
    OverlayHeaderDropdownChip(
        label = label,
        isPicked = isPicked,
        dropdownState = dropdownState,
        soundManager = soundManager,
        options = options,
        modifier = modifier,
    )
}
/**
 * Offers two fixed creation paths in a chip that never shows a pick, and neither option is ever
 * marked selected.
 */
@Composable
internal fun NewOverlayDropdown(
    onFromFile: () -> Unit,
    onCopyExisting: () -> Unit,
    soundManager: SoundManager,
    dropdownState: GamepadDropdownHostState?,
    modifier: Modifier = Modifier,
) {
    // The strings are resolved during composition and the two option labels serve as remember
    // keys, so a change in the resolved text rebuilds the options.
    val fromFileLabel = stringResource(R.string.overlay_picker_new_from_file)
    val copyExistingLabel = stringResource(R.string.overlay_picker_new_copy_existing)
    val createLabel = stringResource(R.string.overlay_picker_new_overlay_label)
    val options = remember(onFromFile, onCopyExisting, fromFileLabel, copyExistingLabel) {
        {
            listOf(
                GamepadDropdownOption(
                    key = "from_file",
                    label = fromFileLabel,
                    selected = false,
                    onClick = onFromFile,
                ),
                GamepadDropdownOption(
                    key = "copy_existing",
                    label = copyExistingLabel,
                    selected = false,
                    onClick = onCopyExisting,
                ),
            )
        }
    }
    OverlayHeaderDropdownChip(
        label = createLabel,
        isPicked = false,
        dropdownState = dropdownState,
        soundManager = soundManager,
        options = options,
        modifier = modifier,
    )
}
