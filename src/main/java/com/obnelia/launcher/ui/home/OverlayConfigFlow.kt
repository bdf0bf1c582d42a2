/*
 * Drives overlay setup for one platform through a back stack of routes: the top route picks what
 * is shown, either the picker panel or the config dialog, and each screen's callbacks push, pop or
 * replace routes. The stack is cleared and reseeded with the entry route whenever the platform id
 * changes. Library entries are edited from a seed built from their stored values. Their save, fork
 * and rename actions go to the library callbacks on the request, and the top route is replaced
 * after a successful fork or rename.
 */
package com.obnelia.launcher.ui.home

import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateListOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import com.obnelia.launcher.R

internal const val OVERLAY_LIBRARY_FILTER_KEY = "__my_overlays__"

/** Width of the picker panel in the overlay-edit layout, as a fraction of the screen. */
private const val OVERLAY_PICKER_PANEL_WIDTH_FRACTION = 0.92f
/**
 * The two weights add up to 1.0, a 30/70 split.
 */
private const val OVERLAY_PICKER_SELECTED_WEIGHT = 0.3f
private const val OVERLAY_PICKER_CHOICES_WEIGHT = 0.7f

private const val OVERLAY_PICKER_REFOCUS_DELAY_MS = 50L

/**
 * Width over height, 2:3 or about 0.667.
 */
private const val DEFAULT_PICKER_CARD_ASPECT = 2f / 3f

private const val COVER_ASPECT_DECODE_SIZE = 256

private val THUMBNAIL_BLUR_FILL_RADIUS = 3.dp

/** How long a picker error stays on screen. */
private val OVERLAY_PICKER_ERROR_DISPLAY_MS = 4_000L

/** Picker grid column count. */
private const val OVERLAY_PICKER_GRID_COLUMNS = 3

/** Retry attempts for wrap-around focus moves in the picker grid. */
private const val OVERLAY_GRID_WRAP_FOCUS_ATTEMPTS = 4

/** Pause between wrap-focus retries. */
private const val OVERLAY_GRID_WRAP_FOCUS_RETRY_MS = 16L

/**
 * Outer overlay-config flow. Owns the back stack, which is reset to the entry route whenever the
 * platform id changes, and shows the picker panel or the config dialog for the top route.
 */
@Composable
fun OverlayConfigFlow(
    request: OverlayConfigRequest,
    onDismiss: () -> Unit,
) {
    // This id keys both the remembered flag and the effect below, so switching platform resets
    // both.
    val platformId = request.platform.platform.id
    // Not keyed by platform, so the same list survives a platform change; the effect below empties
    // and reseeds it.
    val backStack = remember { mutableStateListOf<OverlayConfigRoute>() }
    // Starts true when the platform already has a system overlay set.
    var awaitingPickerInitial by remember(platformId) {
        // A null, empty or whitespace-only overlay URI counts as no overlay, so the flag starts
        // false.
        mutableStateOf(!request.platform.platform.overlayUri.isNullOrBlank())
    }
    // Runs after the first composition, so the first frame sees an empty stack. Clearing before
    // adding leaves exactly one entry route after every platform change.
    LaunchedEffect(platformId) {
        backStack.clear()
        backStack.add(resolveOverlayEntryRoute())
    }

    // Pops one route when there is more than one; with only the entry route left, closing ends the
    // whole flow through onDismiss.
    val onClosePicker: () -> Unit = {
        if (backStack.size > 1) backStack.removeAt(backStack.lastIndex) else onDismiss()
    }
    // A single-route stack is left alone; otherwise the stack is rebuilt from
    // collapseOverlayBackStackToTop before a pick pushes its new route.
    val onPopForKeepPicker: () -> Unit = {
        if (backStack.size > 1) {
            val collapsed = collapseOverlayBackStackToTop(backStack)
            backStack.clear(); backStack.addAll(collapsed)
        }
    }

    // Draws nothing while the stack is still empty, before the effect has seeded it.
    val entry = backStack.lastOrNull() ?: return
    when (entry) {
        OverlayConfigRoute.Picker -> OverlayPickerPanel(
            request = request,
            onPickUri = { uri ->
                onPopForKeepPicker()
                backStack.add(OverlayConfigRoute.Editor(fileUri = uri.toString()))
            },
            onPickRoute = { route ->
                onPopForKeepPicker()
                backStack.add(route)
            },
            onSystemEntryRouted = onPopForKeepPicker,
            initialPreview = awaitingPickerInitial,
            onInitialPreviewLoaded = { awaitingPickerInitial = false },
            onClose = onClosePicker,
        )
        is OverlayConfigRoute.Editor -> {
            // Seed priority: explicit packSeed wins; a library entry without one gets a seed
            // built from its own URIs and config.
            val libSeed = entry.librarySeed
            // A library seed gets empty slug and pack id, and its entry id becomes the filter key.
            val seed = entry.packSeed ?: libSeed?.let { e ->
                PackOverlaySeed(
                    slug = "", filterKey = e.entryId, packId = "",
                    displayName = e.displayName, imageUri = e.imageUri,
                    maskUri = e.maskUri, config = e.config,
                )
            }
            OverlayConfigDialog(
                platform = request.platform,
                onDismiss = onDismiss,
                onSave = if (libSeed != null) { liveReq ->
                    val userReq = libraryUserRequest(liveReq, libSeed.entryId, libSeed.displayName)
                    request.onSaveLibraryOverlay(userReq)
                } else request.onSave,
                onLoadPreviewCover = request.onLoadPreviewCover,
                seedPreset = entry.preset,
                seedFileUri = entry.fileUri,
                packSeed = seed,
                hideDevBypassSoft = if (libSeed != null) false else awaitingPickerInitial,
                onSaveAdjustedPackAsCustom = when {
                    // Only library or pack edits offer an adjusted save; with neither seed the
                    // option is null.
                    libSeed != null -> { liveReq ->
                        request.onSaveLibraryOverlay(libraryUserRequest(liveReq, libSeed.entryId, libSeed.displayName))
                    }
                    seed != null -> { liveReq -> request.onSaveAdjustedPackAsCustom(liveReq) }
                    else -> null
                },
                onCreateLibraryOverlay = if (libSeed == null) { liveReq, name ->
                    request.onCreateLibraryOverlay(liveReq, name)
                } else null,
                onNextLibraryOverlayName = { request.onNextLibraryOverlayName() },
                onLoadLibraryOptions = { request.onLoadLibraryOptions().map { it.displayName } },
                onToggleSearch = {
                    val top = backStack.toList()
                    if (top.getOrNull(top.lastIndex - 1) == OverlayConfigRoute.Picker) {
                        // Stack [Picker, Editor] pops back to [Picker]; stack [Editor] becomes
                        // [Editor, Picker]. On a one-route stack the index is -1, getOrNull gives
                        // null, and the picker is pushed.
                        backStack.removeAt(top.lastIndex)
                    } else {
                        backStack.add(OverlayConfigRoute.Picker)
                    }
                },
                onForkLibraryOverlay = if (libSeed == null) null else { liveReq, newName ->
                    val forked = forkLibraryEntryWithLiveValues(request, libSeed, liveReq, newName)
                    // On success the top editor is swapped for one seeded from the forked entry,
                    // so later edits go to the fork.
                    if (forked.isSuccess) {
                        backStack[backStack.lastIndex] = OverlayConfigRoute.Editor(
                            librarySeed = forked.getOrNull(),
                        )
                    }
                    // Drops the new entry from the result, but a failure still carries its
                    // exception to the caller.
                    forked.map { }
                },
                duplicateNamePlaceholder = libSeed?.let {
                    stringResource(R.string.overlay_duplicate_name_placeholder, it.displayName)
                },
                nameOverride = libSeed?.displayName,
                onRenameLibraryOverlay = if (libSeed == null) null else { newName ->
                    val renamed = request.onRenameLibraryOverlay(libSeed.entryId, newName)
                    // A successful rename swaps in a seed copy with the new name, so nameOverride
                    // and the placeholder follow it; on failure the route stays as it was.
                    if (renamed.isSuccess) {
                        backStack[backStack.lastIndex] = OverlayConfigRoute.Editor(
                            librarySeed = libSeed.copy(displayName = newName),
                        )
                    }
                    renamed
                },
                onBack = onClosePicker,
            )
        }
    }
}
