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
import androidx.compose.runtime.MutableState
import com.obnelia.launcher.data.models.OverlayPreset
import com.obnelia.launcher.data.models.OverlaySaveRequest
import com.obnelia.launcher.data.models.UserOverlaySaveRequest
import com.obnelia.launcher.domain.theme.OverlayLibraryOption
import com.obnelia.launcher.domain.theme.AppearanceSource
import com.obnelia.launcher.domain.theme.OverlayPickerOption
import com.obnelia.launcher.domain.theme.OverlaySelection
import android.net.Uri
import androidx.activity.compose.rememberLauncherForActivityResult
import androidx.activity.result.contract.ActivityResultContracts
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.widthIn
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Layers
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.withFrameNanos
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.focus.focusProperties
import androidx.compose.ui.input.InputMode
import androidx.compose.ui.input.key.KeyEventType
import androidx.compose.ui.input.key.onPreviewKeyEvent
import androidx.compose.ui.input.key.type
import androidx.compose.ui.platform.LocalInputModeManager
import androidx.compose.ui.res.dimensionResource
import com.obnelia.launcher.audio.LocalSoundManager
import com.obnelia.launcher.domain.theme.OverlayConfig
import com.obnelia.launcher.domain.theme.OverlayCoverWindow
import com.obnelia.launcher.ui.designsystem.style.OverlaySurfaceVariant
import com.obnelia.launcher.ui.home.gameoptions.safeRequestFocus
import com.obnelia.launcher.ui.overlay.GamepadOverlayShell
import com.obnelia.launcher.ui.overlay.OverlayAnimation
import com.obnelia.launcher.ui.overlay.SlideEdge
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import com.obnelia.launcher.audio.SoundManager
import kotlinx.coroutines.CoroutineScope
import androidx.annotation.DrawableRes
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.filled.Check
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Surface
import androidx.compose.ui.focus.focusRequester
import androidx.compose.ui.focus.onFocusChanged
import androidx.compose.ui.unit.Dp
import com.obnelia.launcher.ui.modifiers.settingsInteractiveClick
import androidx.compose.foundation.background
import androidx.compose.ui.draw.clip
import androidx.compose.foundation.ExperimentalFoundationApi
import androidx.compose.foundation.basicMarquee
import androidx.compose.material3.Text
import androidx.compose.ui.draw.clipToBounds
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.foundation.Image
import androidx.compose.foundation.layout.BoxWithConstraints
import androidx.compose.ui.graphics.painter.ColorPainter
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.res.painterResource
import coil.compose.AsyncImage
import coil.request.ImageRequest
import coil.size.Size
import android.view.KeyEvent as AndroidKeyEvent
import coil.Coil
import coil.request.SuccessResult
import com.obnelia.launcher.data.entities.Platform
import com.obnelia.launcher.domain.theme.OverlayFitMode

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

/**
 * Blur radius for the blur fill behind thumbnails, passed straight to OverlayBlurFillImage.
 */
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
            onPick = { uri ->
                onPopForKeepPicker()
                backStack.add(OverlayConfigRoute.Editor(fileUri = uri.toString()))
            },
            onRoute = { route ->
                onPopForKeepPicker()
                backStack.add(route)
            },
            onOverlaysChanged = onPopForKeepPicker,
            customSlotOccupied = awaitingPickerInitial,
            onCustomDeleted = { awaitingPickerInitial = false },
            onCancel = onClosePicker,
        )
        is OverlayConfigRoute.Editor -> {
            // Seed priority: explicit packSeed wins; a library entry without one gets a seed
            // built from its own URIs and config.
            val libSeed = entry.librarySeed
            // A library seed gets an empty pack name and pack id, and keeps its own entry id.
            val seed = entry.packSeed ?: libSeed?.let { e ->
                PackOverlaySeed(
                    packName = "", entryId = e.entryId, packId = "",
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

/*
 * Provides the pure helpers and one suspend flow behind overlay configuration: naming checks,
 * forking a library entry, grid focus wrapping, back-stack collapse, and the picker's copy
 * sources. forkLibraryEntryWithLiveValues drives the request callbacks in order (duplicate, save,
 * select, reload) and builds its save payload with duplicateLibraryForkUpdateRequest on top of
 * libraryUserRequest. buildOverlayCopySources yields grid items, which overlayCopyTemplateRoute
 * turns into editor routes. Apart from the two flag helpers, the functions read only their
 * arguments and keep no state.
 */
private fun readOverlayFlag(state: MutableState<Boolean>): Boolean = state.value

private fun writeOverlayFlag(state: MutableState<Boolean>, value: Boolean) {
  state.value = value
}

/**
 * Forks the selected library entry, saves live values on the fork, and selects the fork.
 */
private suspend fun forkLibraryEntryWithLiveValues(
  request: OverlayConfigRequest,
  seed: OverlayLibraryOption,
  liveReq: OverlaySaveRequest,
  name: String
): Result<OverlayLibraryOption> {
  // If duplication fails, its failure is returned at once, so nothing is saved or selected.
  val forkId = request.onDuplicateLibraryOverlay(seed.entryId, name).getOrElse { return Result.failure(it) }
  // Save, select and reload run in this order, and any getOrThrow failure ends the chain as a
  // failed Result, so a failed save never selects the fork.
  return runCatching {
    request.onSaveLibraryOverlay(duplicateLibraryForkUpdateRequest(liveReq, forkId, name, seed)).getOrThrow()
    request.onSelectLibraryOverlay(forkId).getOrThrow()
    // Reloading returns the stored fork. If the fork is not listed, the seed is copied with the
    // fork's id and name instead.
    request.onLoadLibraryOptions().firstOrNull { it.entryId == forkId }
      ?: seed.copy(entryId = forkId, displayName = name)
  }
}

/**
 * Copies every overlay field unchanged. A null entryId becomes a null serverId.
 */
internal fun libraryUserRequest(
  req: OverlaySaveRequest,
  entryId: String?,
  name: String
): UserOverlaySaveRequest =
  UserOverlaySaveRequest(
    entryId = entryId,
    name = name,
    overlaySourceUri = req.overlaySourceUri,
    overlayPreset = req.overlayPreset,
    overlayMaskSourceUri = req.overlayMaskSourceUri,
    enabled = req.enabled,
    scaleX = req.scaleX,
    scaleY = req.scaleY,
    offsetX = req.offsetX,
    offsetY = req.offsetY,
    maskRoundness = req.maskRoundness,
    spinEnabled = req.spinEnabled,
    spinOverlayEnabled = req.spinOverlayEnabled,
    preserveAspectRatio = req.preserveAspectRatio,
    fitMode = req.fitMode,
    overlayCoverAspectRatio = req.overlayCoverAspectRatio,
    overlayAspectRatio = req.overlayAspectRatio
  )

internal fun duplicateLibraryForkUpdateRequest(
  req: OverlaySaveRequest,
  forkId: String,
  name: String,
  seed: OverlayLibraryOption
): UserOverlaySaveRequest {
  val base = libraryUserRequest(req, forkId, name)
  // A URI equal to the seed's own image or mask becomes null, so only URIs that differ are saved.
  // For example, a live source equal to seed.imageUri is stored as null.
  val resetSource = req.overlaySourceUri?.takeIf { it != seed.imageUri }
  val resetMask = req.overlayMaskSourceUri?.takeIf { it != seed.maskUri }
  return base.copy(
    overlaySourceUri = resetSource,
    overlayMaskSourceUri = resetMask
  )
}

/**
 * For example, entered "  " with placeholder "Overlay" resolves to "Overlay".
 */
internal fun resolveLibraryOverlayName(entered: String, placeholder: String): String =
  entered.trim().ifBlank { placeholder }

internal fun isLibraryOverlayNameTaken(
  entered: String,
  placeholder: String,
  takenNames: Collection<String>,
  excluding: String? = null
): Boolean {
  val resolved = resolveLibraryOverlayName(entered, placeholder)
  if (takenNames.isEmpty()) return false
  // Comparison trims and ignores case. A name matching excluding is skipped, so renaming an entry
  // does not clash with its own name. A null excluding skips nothing.
  return takenNames.any {
    !it.trim().equals(excluding?.trim(), ignoreCase = true) && it.trim().equals(resolved, ignoreCase = true)
  }
}

/**
 * Returns the trimmed base when it is free. Otherwise it appends the lowest free suffix from 2:
 * base "Neon" with taken ["neon", "Neon 2"] gives "Neon 3".
 */
internal fun uniqueLibraryOverlayName(base: String, takenNames: Collection<String>): String {
  val normalized = takenNames.map { it.trim().lowercase() }.toSet()
  val baseName = base.trim()
  if (baseName.lowercase() !in normalized) return baseName
  var n = 2
  while (true) {
    val candidate = "$baseName $n"
    if (candidate.lowercase() !in normalized) return candidate
    n += 1
  }
}

/**
 * Needs columnCount > 0. Forward wraps only from the last column, so with 4 columns index 3 goes
 * to 4 if 4 < itemCount. Backward wraps only from the first column past index 0, so index 4 goes
 * to 3. Any other case returns null.
 */
internal fun overlayGridWrapTarget(index: Int, columnCount: Int, itemCount: Int, forward: Boolean): Int? {
  if (forward) {
    if (index % columnCount != columnCount - 1) return null
    val next = index + 1
    return if (next < itemCount) next else null
  }
  if (index % columnCount != 0 || index <= 0) return null
  return index - 1
}

/** Keeps only the top route when the stack holds more than one. */
internal fun collapseOverlayBackStackToTop(stack: List<OverlayConfigRoute>): List<OverlayConfigRoute> =
  if (stack.size > 1) listOf(stack.last()) else stack

internal fun resolveOverlayEntryRoute(): OverlayConfigRoute =
  OverlayConfigRoute.Picker

/**
 * Custom and UsePlatform yield no route. Library entries reuse the pack seed with an empty pack id
 * and name.
 */
internal fun overlayCopyTemplateRoute(item: OverlayPickerGridItem): OverlayConfigRoute? =
  when (item) {
    is OverlayPickerGridItem.Pack -> OverlayConfigRoute.Editor(
      packSeed = PackOverlaySeed(
        packId = item.option.packId,
        entryId = item.option.entryId,
        packName = item.option.packName,
        displayName = item.option.displayName,
        imageUri = item.option.imageUri,
        maskUri = item.option.maskUri,
        config = item.option.config
      )
    )
    is OverlayPickerGridItem.Default -> OverlayConfigRoute.Editor(preset = item.preset)
    OverlayPickerGridItem.Custom -> null
    is OverlayPickerGridItem.Library -> OverlayConfigRoute.Editor(
      packSeed = PackOverlaySeed(
        packId = "",
        entryId = item.option.entryId,
        packName = "",
        displayName = item.option.displayName,
        imageUri = item.option.imageUri,
        maskUri = item.option.maskUri,
        config = item.option.config
      ),
      librarySeed = null
    )
    OverlayPickerGridItem.UsePlatform -> null
  }

/**
 * Builds the copy sources: defaults and library entries when the filter allows them, then the packs
 * of the current platform followed by those of the other platforms.
 */
internal fun buildOverlayCopySources(
  currentPlatformId: String,
  platforms: List<OverlayCopySourcePlatform>,
  defaults: List<OverlayPreset>,
  libraryOptions: List<OverlayLibraryOption> = emptyList(),
  packFilter: String? = null
): List<OverlayCopySource> {
  // With this filter value only library entries are produced, because the pack filter below
  // rejects every option when it is set.
  val myOverlaysFilter = packFilter == "__my_overlays__"
  val current = platforms.firstOrNull { it.platformId == currentPlatformId }
  // Other platforms are ordered by lowercase name, then by id for ties.
  val others = platforms
    .filter { it.platformId != currentPlatformId }
    .sortedWith(compareBy({ it.platformName.lowercase() }, { it.platformId }))

  // Options are deduplicated by the pack and entry pair, keeping the first, then sorted by
  // lowercase display name and entryId.
  fun packSourcesFor(platform: OverlayCopySourcePlatform): List<OverlayCopySource> =
    platform.options
      .filter { option ->
        packFilter == null || (!myOverlaysFilter && option.packId == packFilter)
      }
      .distinctBy { option -> option.packId to option.entryId }
      .sortedWith(compareBy({ it.displayName.lowercase() }, { it.entryId }))
      .map { option ->
        OverlayCopySource(
          platformLabel = platform.platformName,
          item = OverlayPickerGridItem.Pack(option)
        )
      }

  val sources = mutableListOf<OverlayCopySource>()

  // Defaults appear only with no filter, in their given order, ahead of everything else.
  if (packFilter == null) {
    for (preset in defaults) {
      sources.add(
        OverlayCopySource(
          platformLabel = null,
          item = OverlayPickerGridItem.Default(preset)
        )
      )
    }
  }

  if (packFilter == null || myOverlaysFilter) {
    // Library entries are deduplicated by entryId, keeping the first, before sorting.
    for (option in libraryOptions.distinctBy { it.entryId }
      .sortedWith(compareBy({ it.displayName.lowercase() }, { it.entryId }))) {
      sources.add(
        OverlayCopySource(
          platformLabel = null,
          item = OverlayPickerGridItem.Library(option)
        )
      )
    }
  }

  // The current platform's packs come first. If no platform matches currentPlatformId, only the
  // others are added.
  current?.let { sources.addAll(packSourcesFor(it)) }
  others.forEach { sources.addAll(packSourcesFor(it)) }

  return sources
}

/*
 * Pure helpers that turn overlay picker state into UI decisions: which filters the dropdown
 * offers, which cards the grid shows and in what order, what the Y button does, which card an
 * adjustment applies to, and which entry starts active. They keep no shared state, so callers pass
 * in options, filter keys and selections each time. The "__my_overlays__" filter key and the
 * "library_" grid-key prefix link the filter, grid and adjust logic, so each must match everywhere
 * it is used.
 */
/**
 * Custom, library and Use Platform cards all map to Manual; only pack cards carry their pack id,
 * and default cards carry their preset id.
 */
fun overlayPickerItemSource(item: OverlayPickerGridItem): AppearanceSource = when (item) {
    OverlayPickerGridItem.Custom -> AppearanceSource.Manual
    is OverlayPickerGridItem.Library -> AppearanceSource.Manual
    OverlayPickerGridItem.UsePlatform -> AppearanceSource.Manual
    is OverlayPickerGridItem.Pack -> AppearanceSource.Theme(item.option.packId)
    is OverlayPickerGridItem.Default -> AppearanceSource.Builtin(item.preset.id)
}

/**
 * Overlay filter keys in dropdown order.
 * `null` = All, then a synthetic library key, then overlay pack ids.
 */
fun overlayFilterDropdownKeys(
    packIds: List<String>,
    hasLibraryEntries: Boolean
): List<String?> = buildList {
    add(null)
    // This key must equal the check in buildOverlayPickerGridItems, which shows only library cards
    // and hides every pack option when it is selected.
    if (hasLibraryEntries) add("__my_overlays__")
    addAll(packIds)
}

fun resolveOverlayPickerYAction(
    copyMode: Boolean,
    customCardFocused: Boolean,
    libraryCardFocused: Boolean,
    hasActiveSelection: Boolean
): OverlayPickerYAction {
    // Copy mode turns Y off entirely; otherwise a focused card wins over the selection, a focused
    // custom card outranks a focused library card, and clearing happens only when neither is
    // focused.
    if (copyMode) return OverlayPickerYAction.None
    return when {
        customCardFocused -> OverlayPickerYAction.DeleteCustom
        libraryCardFocused -> OverlayPickerYAction.DeleteLibrary
        hasActiveSelection -> OverlayPickerYAction.ClearOverlay
        else -> OverlayPickerYAction.None
    }
}

/**
 * Grid items for the overlay picker.
 * With [includeUsePlatform], the Use Platform card leads the unfiltered grid and the order is
 * otherwise kept; without it, the entry matching [activeGridKey] is moved to the front.
 */
fun buildOverlayPickerGridItems(
    options: List<OverlayPickerOption>,
    packFilter: String?,
    customSlotOccupied: Boolean,
    activeGridKey: String? = null,
    includeUsePlatform: Boolean = false,
    libraryOptions: List<OverlayLibraryOption> = emptyList()
): List<OverlayPickerGridItem> {
    // A null filter yields Custom (if occupied), every preset, the library entries, then all pack
    // options; "__my_overlays__" yields only library entries; a pack id yields only that pack's
    // options.
    val myOverlays = packFilter == "__my_overlays__"
    val items = buildList {
        if (packFilter == null) {
            if (customSlotOccupied) add(OverlayPickerGridItem.Custom)

            OverlayPreset.ALL_PRESETS.forEach { add(OverlayPickerGridItem.Default(it)) }
        }
        if (packFilter == null || myOverlays) {
            libraryOptions.forEach { add(OverlayPickerGridItem.Library(it)) }
        }
        options.forEach { option ->
            if (myOverlays) return@forEach
            if (packFilter != null && option.packId != packFilter) return@forEach
            add(OverlayPickerGridItem.Pack(option))
        }
    }

    // This branch returns before the move-to-front step, so activeGridKey has no effect when Use
    // Platform is included.
    if (includeUsePlatform) return buildList {
        if (packFilter == null) add(OverlayPickerGridItem.UsePlatform)
        addAll(items)
    }

    // Move the active entry to the front of the grid.
    val activeIndex = items.indexOfFirst { it.gridKey == activeGridKey }
    // An index of -1 (not found) or 0 (already first) keeps the order; for example, an active
    // entry at index 2 of [a, b, c, d] gives [c, a, b, d].
    if (activeIndex <= 0) return items
    return buildList {
        add(items[activeIndex])
        items.forEachIndexed { index, item ->
            if (index != activeIndex) add(item)
        }
    }
}

/**
 * Editable targets are the Custom card, only when allowCustom is true, and any key starting with
 * "library_"; a null key never qualifies.
 */
private fun isEditableTarget(allowCustom: Boolean, gridKey: String?): Boolean =
    gridKey != null && (
        (allowCustom && gridKey == OverlayPickerGridItem.Custom.gridKey) ||
            gridKey.startsWith("library_")
        )

/**
 * A focused editable card is adjusted directly; any other focused card adjusts nothing.
 * Without focus, an editable active entry makes the selection the target.
 */
fun resolvePickerAdjustTarget(
    focusedGridKey: String?,
    activeGridKey: String?,
    allowCustom: Boolean = true
): PickerAdjustTarget = when {
    // The !! cannot fail because isEditableTarget is false for null; the flag is true when the
    // focused card differs from the active one.
    isEditableTarget(allowCustom, focusedGridKey) -> PickerAdjustTarget.Focused(
        focusedGridKey!!,
        focusedGridKey != activeGridKey
    )
    // Focusing a card that cannot be edited blocks the fallback to the active selection.
    focusedGridKey != null -> PickerAdjustTarget.None
    isEditableTarget(allowCustom, activeGridKey) -> PickerAdjustTarget.Selected
    else -> PickerAdjustTarget.None
}

/** Resolve the picker's active seed from the row selection, matching entries by id. */
fun resolvePickerActiveSeed(
    rowSelection: OverlaySelection,
    options: List<OverlayPickerOption>,
    hasCustomSlot: Boolean,
    libraryOptions: List<OverlayLibraryOption> = emptyList()
): PickerActiveSeed {
    return when (val selection = OverlaySelection.activeFor(rowSelection, hasCustomSlot)) {
        OverlaySelection.None -> PickerActiveSeed.None
        OverlaySelection.Custom -> {
            if (hasCustomSlot) PickerActiveSeed.Custom else PickerActiveSeed.None
        }
        is OverlaySelection.Pack -> {
            // Both pack id and entry id must match; if the pack entry is missing, the custom slot
            // is the fallback when present.
            val option = options.firstOrNull {
                it.packId == selection.packId && it.entryId == selection.entryId
            }
            when {
                option != null -> PickerActiveSeed.PackOption(option)
                hasCustomSlot -> PickerActiveSeed.Custom
                else -> PickerActiveSeed.None
            }
        }
        is OverlaySelection.Library -> {
            // Unlike pack entries, a missing library entry gives None, with no custom fallback.
            val option = libraryOptions.firstOrNull { it.entryId == selection.entryId }
            if (option != null) PickerActiveSeed.LibraryOption(option) else PickerActiveSeed.None
        }
        is OverlaySelection.Default -> PickerActiveSeed.DefaultPreset(selection.presetId)
    }
}

/*
 * Runs the overlay picker panel for one platform, or for a single game that can fall back to the
 * platform's overlay. When the platform id changes, the panel loads the current selection, the
 * library and pack options and a sample cover, then seeds the highlighted card. In normal mode a
 * card click updates the highlight at once and applies the choice in the background, and an apply
 * token keeps only the newest result. In copy mode a click opens the editor with that card as its
 * copy source. Effects move focus back after dialogs, dropdowns and copy mode close, delete
 * dialogs confirm removals, and errors clear after four seconds.
 */
// Picker panel: derives the active selection, the grid items and copy sources from the
// request and its state, wires the effects and dialogs, and lays out the panel.
@Composable
private fun OverlayPickerPanel(
    request: OverlayConfigRequest,
    onPick: (Uri) -> Unit,
    onRoute: (OverlayConfigRoute) -> Unit,
    onOverlaysChanged: () -> Unit,
    customSlotOccupied: Boolean,
    onCustomDeleted: () -> Unit,
    onCancel: () -> Unit,
) {
    val platform = request.platform.platform
    val platformId = platform.id
    // In game scope the grid also offers a use-platform card, and a null saved selection means the
    // game inherits the platform overlay.
    val isGameScope = request.scope is OverlayConfigScope.Game
    val coroutineScope = rememberCoroutineScope()
    val inputModeManager = LocalInputModeManager.current
    val firstCardFocus = remember { FocusRequester() }
    val newOverlayChipFocus = remember { FocusRequester() }
    // Null means the pack options are still loading, and the first-card focus effect waits on that
    // null check.
    var options by remember { mutableStateOf<List<OverlayPickerOption>?>(null) }
    val libraryOptionsState = remember { mutableStateOf<List<OverlayLibraryOption>>(emptyList()) }
    var libraryOptions by libraryOptionsState
    var source by remember { mutableStateOf<OverlaySelection?>(null) }
    val showDeleteLibraryConfirmState = remember { mutableStateOf<OverlayLibraryOption?>(null) }
    var showDeleteLibraryConfirm by showDeleteLibraryConfirmState
    // Pair of (sets, platforms) still using the library overlay that is about to be deleted,
    // fetched before its dialog opens.
    var libraryUsage by remember { mutableStateOf(0 to 0) }
    // Each had-flag lets its effect tell a real close from the first composition, where the
    // watched value is already false or null, so focus only moves after something was open.
    var hadDeleteLibraryConfirm by remember { mutableStateOf(false) }
    val sampleCoverState = remember { mutableStateOf<String?>(null) }
    var sampleCover by sampleCoverState
    // The card the panel treats as current, and null when nothing is selected; applyActive and the
    // delete handlers replace it.
    val activeState = remember { mutableStateOf<PickerActive?>(null) }
    var active by activeState
    val showDeleteCustomConfirmState = remember { mutableStateOf(false) }
    var showDeleteCustomConfirm by showDeleteCustomConfirmState
    var hadDeleteCustomConfirm by remember { mutableStateOf(false) }
    var navigatingAway by remember { mutableStateOf(false) }
    // Grid key of the focused card, read by adjustTarget, customFocused and focusedLibraryOption.
    val focusedKeyState = remember { mutableStateOf<String?>(null) }
    var focusedKey by focusedKeyState
    // Keyed on platformId, so copy mode, the pack filter, cross-platform copy sources and the
    // apply token all reset when the platform changes.
    val copyModeState = remember(platformId) { mutableStateOf(false) }
    var copyMode by copyModeState
    var hadCopyMode by remember(platformId) { mutableStateOf(false) }
    val errorMessageState = remember { mutableStateOf<String?>(null) }
    var errorMessage by errorMessageState
    val packFilterState = remember(platformId) { mutableStateOf<String?>(null) }
    var packFilter by packFilterState
    var allPlatformCopySources by remember(platformId) {
        mutableStateOf<List<OverlayCopySourcePlatform>?>(null)
    }
    var applyToken by remember(platformId) { mutableStateOf(0) }
    // Falls back to a portrait 2:3 cover when the platform has no ratio, so a null ratio gives
    // about 0.667.
    val coverAspectRatio = platform.aspectRatio ?: (2f / 3f)
    // Gets sampleCover, which stays null until the load effect fills it, together with the
    // fallback ratio.
    val decodedAspectRatio = rememberDecodedCoverAspect(sampleCover, coverAspectRatio)
    val customLabel = stringResource(R.string.overlay_picker_custom_label)
    val customStatus = stringResource(R.string.overlay_status_custom)
    val builtinSublabel = stringResource(R.string.overlay_picker_builtin_sublabel)
    val linkFailed = stringResource(R.string.overlay_picker_link_failed)
    val deleteFailed = stringResource(R.string.overlay_picker_delete_failed)
    // Maps a pack option to a card, using its URIs and working out the cover window from the
    // pack's theme source and config; without an edit action, onAdjust only selects it.
    val activeFromOption: (OverlayPickerOption) -> PickerActive = { option ->
        PickerActive(
            overlayImageUri = option.imageUri,
            overlayPresetDrawableRes = null,
            overlayMaskUri = option.maskUri,
            overlayMaskDrawableRes = null,
            config = option.config,
            coverWindowAspect = OverlayCoverWindow.windowForSource(
                AppearanceSource.Theme(option.packId),
                option.config,
                coverAspectRatio,
            ),
            title = option.displayName,
            subtitle = option.packName,
            gridKey = OverlayPickerGridItem.Pack(option).gridKey,
            buildAdjustRoute = null,
        )
    }
    // Built-in presets use drawable resources instead of URIs and keep the platform's cover ratio
    // unchanged.
    val presetActive: (OverlayPreset) -> PickerActive = { preset ->
        PickerActive(
            overlayImageUri = null,
            overlayPresetDrawableRes = preset.drawableRes,
            overlayMaskUri = null,
            overlayMaskDrawableRes = preset.maskDrawableRes,
            config = preset.toOverlayConfig(),
            coverWindowAspect = coverAspectRatio,
            title = preset.displayName,
            subtitle = builtinSublabel,
            gridKey = OverlayPickerGridItem.Default(preset).gridKey,
            buildAdjustRoute = null,
        )
    }
    // Reads the platform's own overlay and mask URIs, and toManualOverlayConfig runs twice, once
    // for the draft and once for its ratio. The edit action opens the editor with default
    // arguments.
    val customActive: () -> PickerActive = {
        PickerActive(
            overlayImageUri = platform.overlayUri,
            overlayPresetDrawableRes = null,
            overlayMaskUri = platform.overlayMaskUri,
            overlayMaskDrawableRes = null,
            config = platform.toManualOverlayConfig(),
            coverWindowAspect = platform.toManualOverlayConfig().coverAspectRatio,
            title = customLabel,
            subtitle = customStatus,
            gridKey = OverlayPickerGridItem.Custom.gridKey,
            buildAdjustRoute = { OverlayConfigRoute.Editor() },
        )
    }
    // Uses the same status string as customStatus, so library cards and the custom card share one
    // sublabel.
    val libraryStatus = stringResource(R.string.overlay_status_custom)
    // Library cards carry their own config ratio, and their edit action passes the option on to
    // the editor.
    val libraryActive: (OverlayLibraryOption) -> PickerActive = { option ->
        PickerActive(
            overlayImageUri = option.imageUri,
            overlayPresetDrawableRes = null,
            overlayMaskUri = option.maskUri,
            overlayMaskDrawableRes = null,
            config = option.config,
            coverWindowAspect = option.config.coverAspectRatio,
            title = option.displayName,
            subtitle = libraryStatus,
            gridKey = OverlayPickerGridItem.Library(option).gridKey,
            buildAdjustRoute = { OverlayConfigRoute.Editor(librarySeed = option) },
        )
    }
    val usePlatformTitle = stringResource(R.string.game_options_overlay_picker_use_platform)
    val usePlatformDesc = stringResource(R.string.game_options_overlay_picker_use_platform_desc)
    // The inherit-platform card has no image, an empty default OverlayConfig and the layers icon,
    // and it cannot be edited.
    val usePlatformActive: () -> PickerActive = {
        PickerActive(
            overlayImageUri = null,
            overlayPresetDrawableRes = null,
            overlayMaskUri = null,
            overlayMaskDrawableRes = null,
            config = OverlayConfig(),
            coverWindowAspect = coverAspectRatio,
            title = usePlatformTitle,
            subtitle = usePlatformDesc,
            gridKey = OverlayPickerGridItem.UsePlatform.gridKey,
            placeholderIcon = Icons.Filled.Layers,
            buildAdjustRoute = null,
        )
    }

    // Order matters: the sample cover loads in a child coroutine so it does not hold up the rest.
    // The selection and library options are assigned before the seed is resolved, because the seed
    // reads both. In game scope a null selection seeds the use-platform card.
    LaunchedEffect(platformId) {
        launch { sampleCover = request.onLoadPreviewCover(platformId) }
        source = request.onOverlaySelectionFor(platformId)
        libraryOptions = request.onLoadLibraryOptions()
        val loaded = request.onLoadPickerOptions(platformId)
        options = loaded
        active = if (isGameScope && source == null) {
            usePlatformActive()
        } else {
            // A DefaultPreset seed with an id findById does not know falls back to CARTRIDGE, and
            // None leaves no card active.
            when (val seeded = resolvePickerActiveSeed(source ?: OverlaySelection.None, loaded, customSlotOccupied, libraryOptions)) {
                is PickerActiveSeed.PackOption -> activeFromOption(seeded.option)
                is PickerActiveSeed.DefaultPreset ->
                    presetActive(OverlayPreset.findById(seeded.presetId) ?: OverlayPreset.CARTRIDGE)
                is PickerActiveSeed.LibraryOption -> libraryActive(seeded.option)
                PickerActiveSeed.Custom -> customActive()
                PickerActiveSeed.None -> null
            }
        }
    }

    // The effect is keyed on the boolean, not the list, so it fires once when loading ends and not
    // on later option updates.
    val optionsLoaded = options != null
    LaunchedEffect(optionsLoaded) {
        if (optionsLoaded) {
            // Wait one frame so the first card is laid out before focusing it.
            withFrameNanos { }
            firstCardFocus.safeRequestFocus()
        }
    }

    // The system content picker gives null on cancel, and that result is dropped without calling
    // onPick.
    val pickImage = rememberLauncherForActivityResult(
        ActivityResultContracts.GetContent(),
    ) { uri ->
        if (uri != null) onPick(uri)
    }
    val gridSpacing = dimensionResource(R.dimen.overlay_picker_grid_spacing)
    val cornerRadius = dimensionResource(R.dimen.overlay_picker_card_corner_radius)
    val labelSpacing = dimensionResource(R.dimen.overlay_picker_card_label_spacing)
    val horizontalPadding = dimensionResource(R.dimen.overlay_dialog_padding_horizontal)
    val footerGap = dimensionResource(R.dimen.overlay_footer_vertical_gap)

    val soundManager = LocalSoundManager.current

    val currentOptions = options
    val platformDisplayName = request.platform.platform.displayName
    // Pack filter choices, with one entry per pack: three options from two packs give two pairs,
    // and this is recomputed only when the options list changes.
    val packChoices = remember(currentOptions) {
        currentOptions?.map { it.packId to it.packName }?.distinct() ?: emptyList()
    }

    // Rebuilt on every recomposition, so filter, selection or library changes reach the grid at
    // once.
    val gridItems = buildOverlayPickerGridItems(
        currentOptions ?: emptyList(),
        packFilter,
        customSlotOccupied,
        active?.gridKey,
        isGameScope,
        libraryOptions,
    )

    // Until the cross-platform list arrives, the current platform's own options act as a one-entry
    // source list, so copy mode has something to show right away.
    val copySources = if (copyMode) {
        buildOverlayCopySources(
            platformId,
            allPlatformCopySources ?: listOf(
                OverlayCopySourcePlatform(
                    platformId,
                    platformDisplayName,
                    currentOptions ?: emptyList(),
                ),
            ),
            OverlayPreset.ALL_PRESETS,
            libraryOptions,
            packFilter,
        )
    } else {
        emptyList()
    }

    // Shows the new selection right away; only the latest request reports its outcome.
    val applyActive: (PickerActive?, suspend () -> Boolean) -> Unit = { next, apply ->
        val token = applyToken + 1
        applyToken = token
        active = next
        coroutineScope.launch {
            // If A is picked (token 1) and then B (token 2), A's result comes back while
            // applyToken is 2 and is ignored. Only B's result triggers onOverlaysChanged or the
            // link-failed message.
            val applied = apply()
            if (applyToken == token) {
                if (applied) onOverlaysChanged() else errorMessage = linkFailed
            }
        }
    }

    // Inheriting the platform overlay goes through onUsePlatformOverlay rather than the per-item
    // select call.
    val selectUsePlatform: () -> Unit = {
        applyActive(usePlatformActive()) { request.onUsePlatformOverlay().isSuccess }
    }

    val itemToActive: (OverlayPickerGridItem) -> PickerActive = { item ->
        when (item) {
            // Turns any grid item into its card data, shared by selection and by onAdjust.
            OverlayPickerGridItem.Custom -> customActive()
            is OverlayPickerGridItem.Default -> presetActive(item.preset)
            is OverlayPickerGridItem.Pack -> activeFromOption(item.option)
            is OverlayPickerGridItem.Library -> libraryActive(item.option)
            OverlayPickerGridItem.UsePlatform -> usePlatformActive()
        }
    }

    val selectItem: (OverlayPickerGridItem) -> Unit = { item ->
        if (item == OverlayPickerGridItem.UsePlatform) {
            selectUsePlatform()
        } else {
            // All other items are saved through onSelectOverlayItem with the platform id and the
            // item.
            applyActive(itemToActive(item)) { selectOverlayItem(request, platformId, item) }
        }
    }

    // The navigatingAway guard stops repeated presses from routing twice, and copy mode ends
    // before the editor route is pushed.
    val copyItem: (OverlayPickerGridItem) -> Unit = { item ->
        if (!navigatingAway) {
            navigatingAway = true
            copyMode = false
            onRoute(overlayCopyTemplateRoute(item) ?: OverlayConfigRoute.Editor())
        }
    }

    // One click handler serves both modes, and copyMode decides whether a card is copied or
    // selected.
    val onCardClick: (OverlayPickerGridItem) -> Unit = { item ->
        if (copyMode) copyItem(item) else selectItem(item)
    }

    val adjustTarget: () -> PickerAdjustTarget = {
        resolvePickerAdjustTarget(focusedKey, active?.gridKey, allowCustom = !isGameScope)
    }

    // Resolves the target from scope, focus and the active card, and does nothing if that key is
    // not in the current grid, for example when it is filtered out.
    val onAdjust: () -> Unit = {
        val target = adjustTarget()
        val targetKey = when (target) {
            is PickerAdjustTarget.Focused -> target.gridKey
            PickerAdjustTarget.Selected -> active?.gridKey
            PickerAdjustTarget.None -> null
        }
        val item = gridItems.firstOrNull { it.gridKey == targetKey }
        if (item != null && !navigatingAway) {
            // The target is selected first if it is not already active. Only custom and library
            // cards then open the editor; other cards are just selected.
            val next = itemToActive(item)
            if (next.gridKey != active?.gridKey) selectItem(item)
            next.buildAdjustRoute?.let { route ->
                navigatingAway = true
                onRoute(route())
            }
        }
    }

    // Clears the highlight at once and removes the saved selection in the background, under the
    // same token rule.
    val clearSelection: () -> Unit = {
        applyActive(null) { request.onSelectNoOverlay(platformId).isSuccess }
    }

    // The custom card offers delete only in platform scope and only while it has focus.
    val customFocused = !isGameScope && focusedKey == OverlayPickerGridItem.Custom.gridKey

    val requestDeleteCustom: () -> Unit = { showDeleteCustomConfirm = true }

    // Finds the library option whose grid key matches the focused card, or null when focus is
    // elsewhere.
    val focusedLibraryOption = libraryOptions.firstOrNull {
        OverlayPickerGridItem.Library(it).gridKey == focusedKey
    }

    // Usage counts load before the dialog flag is set, so the dialog opens with the counts already
    // there.
    val requestDeleteLibrary: (OverlayLibraryOption) -> Unit = { option ->
        coroutineScope.launch {
            libraryUsage = request.onLibraryOverlayUsage(option.entryId)
            showDeleteLibraryConfirm = option
        }
    }

    val dropdownHostState = rememberGamepadDropdownHostState()
    var lastDropdownTrigger by remember { mutableStateOf<FocusRequester?>(null) }

    // Return focus to the control that opened the dropdown once it closes.
    LaunchedEffect(dropdownHostState.isVisible) {
        if (dropdownHostState.isVisible) {
            // The trigger is saved while the dropdown is open, so the closing branch still knows
            // where to return focus.
            lastDropdownTrigger = dropdownHostState.current?.triggerFocusRequester
        } else {
            val trigger = lastDropdownTrigger
            if (trigger != null) {
                // The short delay lets the dropdown leave composition before focus is requested.
                delay(50)
                trigger.safeRequestFocus()
            }
            lastDropdownTrigger = null
        }
    }

    // After the custom delete dialog closes, either way, focus goes back to the first card.
    LaunchedEffect(showDeleteCustomConfirm) {
        if (showDeleteCustomConfirm) {
            hadDeleteCustomConfirm = true
        } else if (hadDeleteCustomConfirm) {
            hadDeleteCustomConfirm = false
            delay(50)
            firstCardFocus.safeRequestFocus()
        }
    }

    // Does the same for the library delete dialog, keyed on the option being shown.
    LaunchedEffect(showDeleteLibraryConfirm) {
        if (showDeleteLibraryConfirm != null) {
            hadDeleteLibraryConfirm = true
        } else if (hadDeleteLibraryConfirm) {
            hadDeleteLibraryConfirm = false
            delay(50)
            firstCardFocus.safeRequestFocus()
        }
    }

    LaunchedEffect(copyMode) {
        if (copyMode) {
            hadCopyMode = true
            // Keyboard input mode is requested before focus moves, so the focused card is
            // highlighted for gamepad use.
            inputModeManager.requestInputMode(InputMode.Keyboard)
            delay(50)
            firstCardFocus.safeRequestFocus()
        } else if (hadCopyMode) {
            hadCopyMode = false
            inputModeManager.requestInputMode(InputMode.Keyboard)
            delay(50)
            // When leaving copy mode, focus goes to the new-overlay chip, or to the first card if
            // that request returns false.
            if (!newOverlayChipFocus.safeRequestFocus()) {
                firstCardFocus.safeRequestFocus()
            }
        }
    }

    // Loads every platform's overlays once per platform, the first time copy mode opens, and
    // stores them in allPlatformCopySources.
    LaunchedEffect(copyMode) {
        if (copyMode && allPlatformCopySources == null) {
            allPlatformCopySources = request.onLoadAllPlatformOverlays()
        }
    }

    LaunchedEffect(errorMessage) {
        if (errorMessage != null) {
            // Each new message restarts the four-second timer because the key changes. Setting the
            // same text again while it shows changes nothing, so its timer keeps running.
            delay(4000)
            errorMessage = null
        }
    }

    Box(
        modifier = Modifier
            .fillMaxSize()
            // A fresh B press leaves copy mode instead of closing the panel.
            .onPreviewKeyEvent { keyEvent ->
                val isBackPress = keyEvent.type == KeyEventType.KeyDown &&
                    keyEvent.nativeKeyEvent.repeatCount == 0 &&
                    keyEvent.nativeKeyEvent.keyCode == android.view.KeyEvent.KEYCODE_BUTTON_B
                // The key is consumed only in copy mode, so otherwise B goes on to the shell's
                // dismiss handling.
                if (copyMode && isBackPress) {
                    copyMode = false
                    true
                } else {
                    false
                }
            },
    ) {
        val animation = OverlayAnimation.SlideFromEdge(SlideEdge.Top)
        // The shell owns dismissal and takes firstCardFocus, which all the focus effects above aim
        // at.
        GamepadOverlayShell(
            onDismiss = onCancel,
            defaultFocusRequester = firstCardFocus,
            animation = animation,
            alignment = Alignment.TopCenter,
            modifier = Modifier
                .padding(
                    top = dimensionResource(R.dimen.search_overlay_top_padding),
                    bottom = dimensionResource(R.dimen.search_overlay_bottom_padding),
                )
                .fillMaxWidth(0.92f)
                .widthIn(max = dimensionResource(R.dimen.overlay_picker_panel_max_width))
                .fillMaxHeight()
                // While a dropdown is open the panel must not take focus.
                .then(
                    if (dropdownHostState.isVisible) {
                        Modifier.focusProperties { canFocus = false }
                    } else {
                        Modifier
                    },
                ),
            cornerRadius = dimensionResource(R.dimen.search_overlay_corner_radius),
            variant = OverlaySurfaceVariant.LargePanel,
        ) { requestDismiss ->
            OverlayPickerContent(
                dropdownHostState = dropdownHostState,
                copyMode = copyModeState,
                currentAdjustTarget = adjustTarget,
                performAdjust = onAdjust,
                customCardFocused = customFocused,
                focusedLibraryOption = focusedLibraryOption,
                requestLibraryDelete = requestDeleteLibrary,
                clearToNoOverlay = clearSelection,
                contentPadding = horizontalPadding,
                footerVerticalGap = footerGap,
                gridSpacing = gridSpacing,
                showDeleteCustomConfirm = showDeleteCustomConfirmState,
                showDeleteLibraryConfirm = showDeleteLibraryConfirmState,
                requestCustomDelete = requestDeleteCustom,
                active = activeState,
                packs = currentOptions,
                errorMessage = errorMessageState,
                gameScope = isGameScope,
                displayName = platformDisplayName,
                cardCorner = cornerRadius,
                labelSpacing = labelSpacing,
                displayArtAspect = decodedAspectRatio,
                sampleCover = sampleCoverState,
                customSlotOccupied = customSlotOccupied,
                gridItems = gridItems,
                copySources = copySources,
                scope = coroutineScope,
                platformCoverAspect = coverAspectRatio,
                onCardActivate = onCardClick,
                builtinSublabel = builtinSublabel,
                librarySublabel = libraryStatus,
                usePlatformTitle = usePlatformTitle,
                usePlatformSubtitle = usePlatformDesc,
                platform = platform,
                customLabel = customLabel,
                customSublabel = customStatus,
                distinctPacks = packChoices,
                packFilter = packFilterState,
                soundManager = soundManager,
                filePickerLauncher = pickImage,
                newOverlayChipFocus = newOverlayChipFocus,
                libraryOptions = libraryOptionsState,
                firstCardFocus = firstCardFocus,
                focusedGridKey = focusedKeyState,
            )(requestDismiss)
        }

        // The dialog closes before deleting. On success, the highlight is cleared only if the
        // custom card was active, then both callbacks run; on failure the delete-failed message
        // shows.
        if (showDeleteCustomConfirm) {
            ConfirmationDialogOverlay(
                ConfirmationDialogRequest(
                    title = stringResource(R.string.overlay_delete_custom_confirm_title),
                    message = stringResource(
                        R.string.overlay_delete_custom_confirm_message,
                        platformDisplayName,
                    ),
                    confirmLabel = stringResource(R.string.overlay_delete_custom_confirm_action),
                    cancelLabel = stringResource(R.string.cancel),
                    destructive = true,
                    onConfirm = {
                        showDeleteCustomConfirm = false
                        coroutineScope.launch {
                            val deleted = request.onDeleteCustomOverlay(platformId).isSuccess
                            if (deleted) {
                                if (active?.gridKey == OverlayPickerGridItem.Custom.gridKey) {
                                    active = null
                                }
                                onCustomDeleted()
                                onOverlaysChanged()
                            } else {
                                errorMessage = deleteFailed
                            }
                        }
                    },
                ),
            ) { showDeleteCustomConfirm = false }
        }

        showDeleteLibraryConfirm?.let { toDelete ->
            val (inSets, inPlatforms) = libraryUsage
            // Picks the message: usage of (2, 0) counts as in use and shows both counts, while (0,
            // 0) uses the plain message.
            val inUse = inSets > 0 || inPlatforms > 0
            ConfirmationDialogOverlay(
                ConfirmationDialogRequest(
                    title = stringResource(R.string.overlay_delete_library_confirm_title),
                    message = if (inUse) {
                        stringResource(
                            R.string.overlay_delete_library_confirm_message_in_use,
                            toDelete.displayName,
                            inSets,
                            inPlatforms,
                        )
                    } else {
                        stringResource(
                            R.string.overlay_delete_library_confirm_message,
                            toDelete.displayName,
                        )
                    },
                    confirmLabel = stringResource(R.string.overlay_delete_custom_confirm_action),
                    cancelLabel = stringResource(R.string.cancel),
                    destructive = true,
                    onConfirm = {
                        showDeleteLibraryConfirm = null
                        coroutineScope.launch {
                            val deleted = request.onDeleteLibraryOverlay(toDelete.entryId).isSuccess
                            if (deleted) {
                                if (active?.gridKey == OverlayPickerGridItem.Library(toDelete).gridKey) {
                                    active = null
                                }
                                // The deleted option is removed from the local list by equality,
                                // so its card leaves the grid without a reload.
                                libraryOptions = libraryOptions.filterNot { it == toDelete }
                                onOverlaysChanged()
                            } else {
                                errorMessage = deleteFailed
                            }
                        }
                    },
                ),
            ) { showDeleteLibraryConfirm = null }
        }

        // The dropdown is drawn last inside the Box, so it appears above the panel and any dialog.
        if (dropdownHostState.isVisible) {
            GamepadDropdownInTreeOverlay(dropdownHostState)
        }
    }
}

/*
 * Wires the overlay picker's screen state to its actions. Thin read and write helpers wrap each
 * MutableState, and the handlers guard on a shared busy flag before either routing away or
 * launching a coroutine on the given scope. That coroutine hands the states to a domain-layer
 * function, which finishes the work. Selections go through applySelection, which bumps a request
 * counter and swaps the active entry before the asynchronous apply starts. Two composables build
 * header dropdown chips, one for filtering by pack and one for creating a new overlay.
 */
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
    activeState.value = active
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
                    isSelected = selectedKey == key,
                    onSelected = { onSelected(key) },
                )
            }
        }
    }
    OverlayHeaderDropdownChip(
        label = label,
        checked = isPicked,
        dropdownHostState = dropdownState ?: rememberGamepadDropdownHostState(),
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
                    isSelected = false,
                    onSelected = onFromFile,
                ),
                GamepadDropdownOption(
                    key = "copy_existing",
                    label = copyExistingLabel,
                    isSelected = false,
                    onSelected = onCopyExisting,
                ),
            )
        }
    }
    OverlayHeaderDropdownChip(
        label = createLabel,
        checked = false,
        dropdownHostState = dropdownState ?: rememberGamepadDropdownHostState(),
        soundManager = soundManager,
        options = options,
        modifier = modifier,
    )
}

/*
 * Renders one selectable card for an overlay picker. It shows a fixed-height preview area drawn by
 * OverlayCardMedia, a round check badge in the preview's top-end corner when selected, and a title
 * and caption below. The whole column is one focus and click target. Its focus state is held
 * locally and passed to both labels, and it is also forwarded to the optional caller callback.
 */
// Picker card: a preview with a selection badge, followed by a title and a caption.
@Composable
internal fun OverlayPickerCard(
    name: String,
    badge: String,
    selected: Boolean,
    cardWindow: Float,
    aspectWidth: Float,
    aspectHeight: String?,
    config: OverlayConfig,
    onClick: () -> Unit,
    @DrawableRes drawableRes: Int? = null,
    @DrawableRes maskDrawableRes: Int? = null,
    artUri: String? = null,
    maskUri: String? = null,
    focusRequester: FocusRequester? = null,
    onFocusChanged: ((Boolean) -> Unit)? = null,
) {
    val soundManager = LocalSoundManager.current
    val cornerRadius = dimensionResource(R.dimen.overlay_picker_card_corner_radius)
    val cardPadding = dimensionResource(R.dimen.overlay_picker_card_padding)
    val previewHeight = dimensionResource(R.dimen.overlay_picker_card_preview_height)
    val labelSpacing = dimensionResource(R.dimen.overlay_picker_card_label_spacing)
    val selectedBadgeSize = dimensionResource(R.dimen.overlay_picker_selected_badge_size)
    val selectedBadgePadding = dimensionResource(R.dimen.overlay_picker_card_label_spacing)
    val shape = RoundedCornerShape(cornerRadius)
    // Each card keeps its own focus flag across recompositions; it stays false until the first
    // focus event arrives.
    var isFocused by remember { mutableStateOf(false) }
    // The focus requester is attached ahead of the focus listener and click handler, so requesting
    // focus targets this same column. Padding comes last, so the padded area is still inside the
    // clickable shape.
    Column(
        modifier = Modifier
            .fillMaxWidth()
            .then(focusRequester?.let { Modifier.focusRequester(it) } ?: Modifier)
            .onFocusChanged { state ->
                val hasFocus = state.hasFocus
                // Uses hasFocus rather than isFocused, so focus held by any child also counts as
                // the card being focused.
                isFocused = hasFocus
                // The same value is forwarded on every focus change; when no callback is given,
                // the card only tracks focus for its labels.
                onFocusChanged?.invoke(hasFocus)
            }
            .settingsInteractiveClick(
                soundManager = soundManager,
                shape = shape,
                onClick = { onClick() },
            )
            .padding(cardPadding),
        horizontalAlignment = Alignment.CenterHorizontally,
        verticalArrangement = Arrangement.spacedBy(labelSpacing),
    ) {
        // The preview height comes from resources, while the window and aspect parameters are
        // handed to the media as they are.
        Box(
            modifier = Modifier
                .fillMaxWidth()
                .height(previewHeight),
        ) {
            OverlayCardMedia(
                coverAspectRatio = cardWindow,
                cardAspectRatio = aspectWidth,
                coverUri = aspectHeight,
                overlayImageUri = artUri,
                overlayPresetDrawableRes = drawableRes,
                maskUri = maskUri,
                maskPresetRes = maskDrawableRes,
                config = config,
                cornerRadius = cornerRadius,
            )
            // The badge is declared after the media inside the same Box, so it is drawn on top of
            // the preview.
            if (selected) {
                // The 50 percent corner shape makes the badge a circle, since size gives it equal
                // width and height.
                Surface(
                    modifier = Modifier
                        .align(Alignment.TopEnd)
                        .padding(cardPadding)
                        .size(selectedBadgeSize),
                    shape = RoundedCornerShape(50),
                    color = MaterialTheme.colorScheme.primary,
                ) {
                    // The badge reuses the label spacing dimension as its inner padding, which
                    // insets the check mark from the badge edge.
                    Icon(
                        imageVector = Icons.Default.Check,
                        contentDescription = stringResource(R.string.overlay_picker_selected_description),
                        modifier = Modifier.padding(selectedBadgePadding),
                        tint = MaterialTheme.colorScheme.onPrimary,
                    )
                }
            }
        }
        // Both labels receive the shared focus flag, so they change together whenever the card
        // gains or loses focus.
        MarqueeLabel(
            text = name,
            style = MaterialTheme.typography.bodyMedium,
            marquee = isFocused,
        )
        // The caption uses a smaller type style and the onSurfaceVariant color so it reads as
        // secondary to the title.
        MarqueeLabel(
            text = badge,
            style = MaterialTheme.typography.labelSmall,
            marquee = isFocused,
            color = MaterialTheme.colorScheme.onSurfaceVariant,
        )
    }
}

/*
 * Draws a focusable card with a layered-icon preview box, a check badge when selected, and a title
 * and subtitle beneath. The caller owns the selection and passes it in as selected. The card
 * itself tracks only whether it or a child holds focus, uses that flag for both labels and
 * forwards it through onFocused.
 */
/**
 * Never changes selected itself, so onClick must update the value the caller passes back in, or
 * the badge will not appear.
 */
@Composable
internal fun UsePlatformCard(
    title: String,
    subtitle: String,
    selected: Boolean,
    onClick: () -> Unit,
    focusRequester: FocusRequester? = null,
    onFocused: ((Boolean) -> Unit)? = null,
) {
    val sfx = LocalSoundManager.current
    val corner = dimensionResource(R.dimen.overlay_picker_card_corner_radius)
    val cardPadding = dimensionResource(R.dimen.overlay_picker_card_padding)
    val previewHeight = dimensionResource(R.dimen.overlay_picker_card_preview_height)
    val labelSpacing = dimensionResource(R.dimen.overlay_picker_card_label_spacing)
    val badgeSize = dimensionResource(R.dimen.overlay_picker_selected_badge_size)
    val shape = RoundedCornerShape(corner)
    // Kept across recompositions by remember and set only from onFocusChanged, so both labels get
    // selected = false until the first focus event.
    var cardFocused by remember { mutableStateOf(false) }

    Column(
        modifier = Modifier
            .fillMaxWidth()
            .then(if (focusRequester != null) Modifier.focusRequester(focusRequester) else Modifier)
            .onFocusChanged {
                // hasFocus also counts focus held by a child. The same value goes to onFocused, so
                // the caller sees exactly what the labels see.
                cardFocused = it.hasFocus
                onFocused?.invoke(it.hasFocus)
            }
            .settingsInteractiveClick(
                sfx,
                shape = shape,
                onClick = onClick,
            )
            .padding(cardPadding),
        verticalArrangement = Arrangement.spacedBy(labelSpacing),
        horizontalAlignment = Alignment.CenterHorizontally,
    ) {
        // Clipping comes before the background, so the surfaceVariant fill takes the card's
        // rounded corners.
        Box(
            modifier = Modifier
                .fillMaxWidth()
                .height(previewHeight)
                .clip(shape)
                .background(MaterialTheme.colorScheme.surfaceVariant),
            contentAlignment = Alignment.Center,
        ) {
            Icon(
                imageVector = Icons.Filled.Layers,
                contentDescription = null,
                modifier = Modifier.size(dimensionResource(R.dimen.overlay_picker_reset_icon_size)),
                tint = MaterialTheme.colorScheme.onSurfaceVariant,
            )
            // Box stacks its children, so the badge draws over the icon in the top-end corner.
            if (selected) {
                Surface(
                    modifier = Modifier
                        .align(Alignment.TopEnd)
                        .padding(cardPadding)
                        .size(badgeSize),
                    shape = androidx.compose.foundation.shape.RoundedCornerShape(50),
                    color = MaterialTheme.colorScheme.primary,
                ) {
                    // labelSpacing is reused as inner padding here, so the check shrinks inside
                    // the fixed badgeSize as that spacing grows.
                    Icon(
                        imageVector = Icons.Default.Check,
                        contentDescription = stringResource(R.string.overlay_picker_selected_description),
                        tint = MaterialTheme.colorScheme.onPrimary,
                        modifier = Modifier.padding(labelSpacing),
                    )
                }
            }
        }
        // Both labels take selected from focus rather than from the selected parameter, so they
        // follow the cursor while the badge follows the choice.
        MarqueeLabel(
            text = title,
            style = MaterialTheme.typography.bodyMedium,
            marquee = cardFocused,
        )
        MarqueeLabel(
            text = subtitle,
            style = MaterialTheme.typography.labelSmall,
            marquee = cardFocused,
            color = MaterialTheme.colorScheme.onSurfaceVariant,
        )
    }
}

/*
 * Shows a centered one-line label that ends in an ellipsis, and turns it into a scrolling marquee
 * once a layout pass reports that it overflows its full-width box.
 */
/**
 * Single-line text with ellipsis; when [marquee] is on and the label doesn't fit, it scrolls.
 * Overflow is only measured while the label isn't scrolling.
 */
@OptIn(ExperimentalFoundationApi::class)
@Composable
private fun MarqueeLabel(
    text: String,
    style: TextStyle,
    marquee: Boolean,
    modifier: Modifier = Modifier,
    color: Color = Color.Unspecified,
) {
    // Keyed on text, so a new string resets this to false: it is drawn with an ellipsis and
    // measured again before it may scroll.
    var overflows by remember(text) { mutableStateOf(false) }
    // Scroll only once the label actually overflows.
    val scroll = marquee && overflows
    // Freezing the flag while scrolling stops the marquee's own layout from feeding back into the
    // choice that started it; clipToBounds keeps the moving text inside the label.
    Text(
        text = text,
        style = style,
        color = color,
        textAlign = TextAlign.Center,
        overflow = TextOverflow.Ellipsis,
        maxLines = 1,
        onTextLayout = { result -> if (!scroll) overflows = result.hasVisualOverflow },
        modifier = modifier
            .fillMaxWidth()
            .clipToBounds()
            .then(if (scroll) Modifier.basicMarquee() else Modifier),
    )
}

/*
 * Draws a card preview: a cover image sits inside a framed, masked area, with optional overlay
 * artwork drawn over it. rememberOverlayRenderState turns the config, the aspect ratios and the
 * URIs into flags and modifiers. The composable then fits a frame to its constraints using the
 * state's frame aspect, clips that frame to rounded corners, and draws its layers in order. An
 * optional blurred fill and the cover come first, inside the content mask. The overlay is drawn
 * last, outside that mask, so it stays on top.
 */
// Card preview: the cover image inside the masked frame, with the overlay artwork drawn on top.
@Composable
fun OverlayCardMedia(
    coverAspectRatio: Float,
    cardAspectRatio: Float,
    coverUri: String?,
    overlayImageUri: String?,
    overlayPresetDrawableRes: Int?,
    maskUri: String?,
    maskPresetRes: Int?,
    config: OverlayConfig,
    cornerRadius: Dp,
    animateSpin: Boolean = false
) {
    val context = LocalContext.current
    val density = LocalDensity.current
    // A blank URI alone does not count as an overlay, but a non-null preset resource does. For
    // example, an overlayImageUri of "" with a preset set still gives true, and the preset branch
    // below draws it.
    val hasOverlay = !overlayImageUri.isNullOrBlank() || overlayPresetDrawableRes != null
    val surfaceVariant = MaterialTheme.colorScheme.surfaceVariant
    // Keyed on the colour, so the painter is rebuilt only when the theme's surfaceVariant changes.
    val fallbackPainter = remember(surfaceVariant) { ColorPainter(surfaceVariant) }
    val maskRoundness = config.maskRoundness
    // Aspect handling is forced on whenever frameAspectRatio is set, and the frame aspect falls
    // back to the cover aspect when it is null. The last argument is the URI if it is non-null,
    // even if blank, and otherwise the preset resource.
    val state = rememberOverlayRenderState(
        hasOverlay,
        maskUri,
        maskPresetRes,
        maskRoundness,
        OverlayTransforms(config.scaleX, config.scaleY, config.offsetX, config.offsetY),
        config.frameAspectRatio != null || config.preserveAspectRatio,
        config.fitMode,
        config.frameAspectRatio ?: coverAspectRatio,
        cardAspectRatio,
        coverAspectRatio,
        config.spinEnabled,
        config.spinOverlayEnabled,
        animateSpin,
        overlayImageUri ?: overlayPresetDrawableRes
    )

    BoxWithConstraints(
        modifier = Modifier.fillMaxSize(),
        contentAlignment = Alignment.Center
    ) {
        // The frame's width and height are plain numbers that the code below reads as dp.
        val layout = resolveContainedFrameSize(maxWidth.value, maxHeight.value, state.frameAspect)
        // Pixel size of the frame's shorter side, used as the square size of the blur-fill request.
        val blurFillSize = with(density) {
            val shortSide = minOf(layout.width.dp, layout.height.dp)
            // The floor of 1 keeps the blur request non-empty when the frame collapses to zero,
            // for example under zero constraints.
            shortSide.roundToPx().coerceAtLeast(1)
        }

        // This clip and backdrop are shared by every layer, so the overlay is also cut to the
        // rounded corners.
        Box(
            modifier = Modifier
                .size(layout.width.dp, layout.height.dp)
                .clip(RoundedCornerShape(cornerRadius))
                .background(surfaceVariant),
            contentAlignment = Alignment.Center
        ) {
            // The content mask applies only to the layers in this box, so the overlay drawn later
            // is never masked.
            Box(
                modifier = Modifier
                    .fillMaxSize()
                    .then(state.contentMaskModifier),
                contentAlignment = Alignment.Center
            ) {
                // Blurred copy of the cover behind the frame when the render state asks for it.
                if (state.needsBlurFill && !coverUri.isNullOrBlank()) {
                    OverlayBlurFillImage(
                        Uri.parse(coverUri),
                        Size(blurFillSize, blurFillSize),
                        state.blurFillModifier,
                        THUMBNAIL_BLUR_FILL_RADIUS,
                        animateSpin
                    )
                }
                if (!coverUri.isNullOrBlank()) {
                    // The same colour painter serves as placeholder and error image, so a loading
                    // cover and a failed cover both show the backdrop colour.
                    AsyncImage(
                        model = ImageRequest.Builder(context)
                            .data(Uri.parse(coverUri))
                            .crossfade(false)
                            .build(),
                        contentDescription = null,
                        modifier = state.coverModifier,
                        placeholder = fallbackPainter,
                        error = fallbackPainter,
                        contentScale = ContentScale.Fit
                    )
                } else {
                    // No cover: fill the cover area with the backdrop colour.
                    Box(
                        modifier = state.coverModifier.background(surfaceVariant)
                    )
                }
            }

            // The URI is checked before the preset. If neither branch matches, nothing is drawn.
            // FillBounds stretches the artwork to the bounds set by overlayModifier, whatever its
            // own aspect.
            if (state.overlayActive) {
                when {
                    !overlayImageUri.isNullOrBlank() -> AsyncImage(
                        model = ImageRequest.Builder(context)
                            .data(Uri.parse(overlayImageUri))
                            .crossfade(false)
                            .build(),
                        contentDescription = null,
                        modifier = state.overlayModifier,
                        contentScale = ContentScale.FillBounds
                    )
                    overlayPresetDrawableRes != null -> Image(
                        painter = painterResource(overlayPresetDrawableRes),
                        contentDescription = null,
                        modifier = state.overlayModifier,
                        contentScale = ContentScale.FillBounds
                    )
                }
            }
        }
    }
}

/*
 * Supports the overlay configuration screen with a cover aspect-ratio resolver, a left/right grid
 * wrap key handler, conversions from a platform or a preset into OverlayConfig, and plain setters
 * for MutableState holders. The aspect composable first shows the cached or fallback ratio, then
 * decodes the cover in the background and updates its state, which recomposes the caller.
 */
@Composable
fun rememberDecodedCoverAspect(
    coverCacheUri: String?,
    fallbackAspect: Float
): Float {
    val context = LocalContext.current
    // Keyed on both inputs, so a new uri or fallback resets the state, and starting from the cache
    // avoids briefly showing the fallback for covers already measured.
    val aspect = remember(coverCacheUri, fallbackAspect) {
        mutableStateOf(CoverAspectRatioCache.get(coverCacheUri) ?: fallbackAspect)
    }
    // Keyed only on the uri, so a changed fallback alone does not trigger another decode.
    LaunchedEffect(coverCacheUri) {
        // A null or blank uri keeps the initial value and skips decoding entirely.
        val uri = coverCacheUri?.takeIf { it.isNotBlank() } ?: return@LaunchedEffect
        CoverAspectRatioCache.get(uri)?.let {
            aspect.value = it
            return@LaunchedEffect
        }

        // Decode a small version of the cover to learn its aspect ratio; any failure leaves the current value.
        val result = runCatching {
            val imageLoader = Coil.imageLoader(context)
            val request = ImageRequest.Builder(context)
                .data(Uri.parse(uri))
                .size(256)
                .build()
            imageLoader.execute(request)
        }.getOrNull() as? SuccessResult
        val drawable = result?.drawable ?: return@LaunchedEffect
        // The ratio is read back from the cache rather than computed here, so the state only takes
        // what the cache actually stored; if nothing is stored, the value stays as it was.
        CoverAspectRatioCache.record(uri, drawable.intrinsicWidth, drawable.intrinsicHeight)
        CoverAspectRatioCache.get(uri)?.let { cachedAspect -> aspect.value = cachedAspect }
    }
    // Reading the state value here subscribes the caller, so it recomposes when the background
    // decode updates it.
    return aspect.value
}

/**
 * Only KeyDown events for D-pad right or left are considered, and the event is consumed only when
 * a wrap target exists, so all other keys and moves fall through to normal focus traversal.
 */
internal fun Modifier.overlayGridWrapKeys(
    index: Int,
    itemCount: Int,
    onWrapFocus: (Int) -> Unit
): Modifier = onPreviewKeyEvent { event ->
    if (event.type != KeyEventType.KeyDown) return@onPreviewKeyEvent false
    val forward = when (event.nativeKeyEvent.keyCode) {
        AndroidKeyEvent.KEYCODE_DPAD_RIGHT -> true
        AndroidKeyEvent.KEYCODE_DPAD_LEFT -> false
        else -> return@onPreviewKeyEvent false
    }
    // The grid is treated as three columns wide, so this must match the column count of the grid
    // using this modifier.
    val target = overlayGridWrapTarget(index, 3, itemCount, forward)
    if (target != null) {
        onWrapFocus(target)
        true
    } else {
        false
    }
}

/** [overlayGridWrapKeys] applied to [mod], for grid cells that count [cells] entries. */
@JvmName("overlayGridWrapKeysOf")
internal fun overlayGridWrapKeys(
    mod: Modifier,
    index: Int,
    cells: Int,
    focusGridIndex: (Int) -> Unit
): Modifier = mod.overlayGridWrapKeys(index, cells, focusGridIndex)

fun Platform.toManualOverlayConfig(): OverlayConfig {
    // Cover aspect falls back from the overlay-specific value to the platform's aspect and then to
    // 2:3 portrait.
    val coverAspect = overlayCoverAspectRatio ?: aspectRatio ?: 0.6666667f
    return OverlayConfig(
        enabled = overlayEnabled,
        frameAspectRatio = overlayAspectRatio,
        coverAspectRatio = coverAspect,
        scaleX = overlayScaleX,
        scaleY = overlayScaleY,
        offsetX = overlayOffsetX,
        offsetY = overlayOffsetY,
        maskRoundness = overlayMaskRoundness,
        spinEnabled = overlaySpinEnabled,
        spinOverlayEnabled = overlaySpinOverlayEnabled,
        preserveAspectRatio = overlayPreserveAspectRatio,
        fitMode = OverlayFitMode.fromStorage(overlayFitMode)
    )
}

/**
 * Only scale and offset come from the preset, with aspect preservation forced on; every other
 * field takes the OverlayConfig default.
 */
internal fun OverlayPreset.toOverlayConfig(): OverlayConfig = OverlayConfig(
    scaleX = scaleX,
    scaleY = scaleY,
    offsetX = offsetX,
    offsetY = offsetY,
    preserveAspectRatio = true
)

/**
 * Assigning the value notifies any composable reading this state, and the same holds for the
 * setters below.
 */
internal fun setPickerOptions(state: MutableState<List<OverlayPickerOption>>, value: List<OverlayPickerOption>) {
    state.value = value
}

internal fun setLibraryOptions(state: MutableState<List<OverlayLibraryOption>>, value: List<OverlayLibraryOption>) {
    state.value = value
}

internal fun setSelection(state: MutableState<OverlaySelection>, value: OverlaySelection) {
    state.value = value
}

internal fun setLibraryOption(state: MutableState<OverlayLibraryOption?>, value: OverlayLibraryOption?) {
    state.value = value
}

internal fun setPagePair(state: MutableState<Pair<Int, Int>>, value: Pair<Int, Int>) {
    state.value = value
}

internal fun setStringStateA(state: MutableState<String>, value: String) {
    state.value = value
}

internal fun setActivePicker(state: MutableState<PickerActive>, value: PickerActive) {
    state.value = value
}

internal fun setStringStateB(state: MutableState<String>, value: String) {
    state.value = value
}

internal fun setStringStateC(state: MutableState<String>, value: String) {
    state.value = value
}

internal fun setCopySourcePlatforms(
    state: MutableState<List<OverlayCopySourcePlatform>>,
    value: List<OverlayCopySourcePlatform>
) {
    state.value = value
}

internal fun setStringStateD(state: MutableState<String>, value: String) {
    state.value = value
}

/**
 * Takes a non-null requester, so this setter cannot clear the state back to null.
 */
internal fun setRequester(state: MutableState<FocusRequester?>, value: FocusRequester) {
    state.value = value
}

/**
 * Saves the chosen grid item as the platform's overlay through the matching request callback and
 * reports whether it was applied.
 */
private suspend fun selectOverlayItem(
    request: OverlayConfigRequest,
    platformId: String,
    item: OverlayPickerGridItem,
): Boolean = when (item) {
    is OverlayPickerGridItem.Pack ->
        request.onSelectPackOverlay(platformId, item.option.packId, item.option.entryId)
    is OverlayPickerGridItem.Default -> request.onSelectDefaultOverlay(platformId, item.preset.id)
    OverlayPickerGridItem.Custom -> request.onSelectCustomOverlay(platformId)
    is OverlayPickerGridItem.Library -> request.onSelectLibraryOverlay(item.option.entryId)
    OverlayPickerGridItem.UsePlatform -> request.onUsePlatformOverlay()
}.isSuccess
