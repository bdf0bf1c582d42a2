package com.obnelia.launcher.domain.theme

import android.util.Log
import androidx.compose.runtime.MutableState
import com.obnelia.launcher.ui.home.OverlayConfigRequest
import com.obnelia.launcher.ui.home.OverlayPickerGridItem
import com.obnelia.launcher.ui.home.PickerActive
import kotlin.coroutines.cancellation.CancellationException

/**
 * The overlay picker's actions. Each writes through the callbacks of the [OverlayConfigRequest],
 * so the same picker serves the platform and the game scope.
 */
private const val TAG = "OverlayPicker"

/**
 * Runs one selection. Only the newest selection ([requestId] still equal to the counter) may touch
 * the shared state: when its operation fails, the entry that was active before ([stale]) comes
 * back; when it ends, busy is cleared.
 */
internal suspend fun overlayPickerApplySelection(
    op: suspend () -> Unit,
    requestId: Int,
    stale: PickerActive?,
    key: String?,
    requestIdState: MutableState<Int>,
    activeState: MutableState<PickerActive?>,
    busy: MutableState<Boolean>,
) {
    busy.value = true
    val failure = try {
        op()
        null
    } catch (e: CancellationException) {
        throw e
    } catch (e: Exception) {
        e
    }
    if (requestIdState.value != requestId) return
    if (failure != null) {
        Log.w(TAG, "Overlay selection failed for key=$key", failure)
        activeState.value = stale
    }
    busy.value = false
}

/** Hands the choice back to the platform's overlay (game scope). */
internal suspend fun overlayPickerApplyUsePlatform(request: OverlayConfigRequest) {
    request.onUsePlatformOverlay().getOrThrow()
}

/** Applies a grid item; the entry that is already selected ([selectedKey]) is not written again. */
internal suspend fun overlayPickerApplyItem(
    item: OverlayPickerGridItem,
    request: OverlayConfigRequest,
    selectedKey: String?,
) {
    if (item.gridKey == selectedKey) return
    val platformId = request.platform.platform.id
    when (item) {
        OverlayPickerGridItem.Custom -> request.onSelectCustomOverlay(platformId)
        is OverlayPickerGridItem.Default -> request.onSelectDefaultOverlay(platformId, item.preset.id)
        is OverlayPickerGridItem.Pack ->
            request.onSelectPackOverlay(platformId, item.option.packId, item.option.entryId)
        is OverlayPickerGridItem.Library -> request.onSelectLibraryOverlay(item.option.entryId)
        OverlayPickerGridItem.UsePlatform -> request.onUsePlatformOverlay()
    }.getOrThrow()
}

/** Sets no overlay; nothing is written when no entry is selected. */
internal suspend fun overlayPickerClearToNoOverlay(request: OverlayConfigRequest, selectedKey: String?) {
    if (selectedKey == null) return
    request.onSelectNoOverlay(request.platform.platform.id).getOrThrow()
}

/** Opens the delete confirmation for a library overlay. */
internal suspend fun overlayPickerRequestLibraryDelete(
    request: OverlayConfigRequest,
    option: OverlayLibraryOption,
    showDelete: MutableState<Boolean>,
    libraryOption: MutableState<OverlayLibraryOption?>,
) {
    libraryOption.value = option
    showDelete.value = true
}

/**
 * Saves a copy of the library overlay [key] under [label] (or the next free library name) and
 * closes the copy dialog on success.
 */
internal suspend fun overlayPickerSubmitCopy(
    request: OverlayConfigRequest,
    key: String?,
    onDone: () -> Unit,
    onFailed: () -> Unit,
    label: String?,
    busy: MutableState<Boolean>,
    showCopy: MutableState<Boolean>,
    copyTitle: MutableState<String>,
) {
    if (key == null) {
        onFailed()
        return
    }
    busy.value = true
    val name = label?.trim()?.takeIf { it.isNotEmpty() } ?: request.onNextLibraryOverlayName()
    val result = request.onDuplicateLibraryOverlay(key, name)
    busy.value = false
    if (result.isSuccess) {
        showCopy.value = false
        copyTitle.value = ""
        onDone()
    } else {
        onFailed()
    }
}

/** Applies the chosen library overlay and closes the library and delete dialogs. */
internal suspend fun overlayPickerSubmitLibrary(
    request: OverlayConfigRequest,
    option: OverlayLibraryOption,
    onDone: () -> Unit,
    selectedKey: String?,
    busy: MutableState<Boolean>,
    showDelete: MutableState<Boolean>,
    showLibrary: MutableState<Boolean>,
    libraryOption: MutableState<OverlayLibraryOption?>,
) {
    busy.value = true
    val result = if (OverlayPickerGridItem.Library(option).gridKey == selectedKey) {
        Result.success(Unit)
    } else {
        request.onSelectLibraryOverlay(option.entryId)
    }
    busy.value = false
    if (result.isSuccess) {
        showDelete.value = false
        showLibrary.value = false
        libraryOption.value = null
        onDone()
    } else {
        Log.w(TAG, "Library overlay ${option.entryId} could not be applied", result.exceptionOrNull())
    }
}
