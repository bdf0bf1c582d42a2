/*
 * Provides the pure helpers and one suspend flow behind overlay configuration: naming checks,
 * forking a library entry, grid focus wrapping, back-stack collapse, and the picker's copy
 * sources. forkLibraryEntryWithLiveValues drives the request callbacks in order (duplicate, save,
 * select, reload) and builds its save payload with duplicateLibraryForkUpdateRequest on top of
 * libraryUserRequest. buildOverlayCopySources yields grid items, which overlayCopyTemplateRoute
 * turns into editor routes. Apart from the two flag helpers, the functions read only their
 * arguments and keep no state.
 */
package com.obnelia.launcher.ui.home

import androidx.compose.runtime.MutableState
import com.obnelia.launcher.data.models.OverlayPreset
import com.obnelia.launcher.data.models.OverlaySaveRequest
import com.obnelia.launcher.data.models.UserOverlaySaveRequest
import com.obnelia.launcher.domain.theme.OverlayLibraryOption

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
    serverId = entryId,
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
        catalogKey = item.option.entryId,
        packName = item.option.packName,
        displayName = item.option.displayName,
        originalImageUri = item.option.imageUri,
        originalMaskUri = item.option.maskUri,
        config = item.option.config
      )
    )
    is OverlayPickerGridItem.Default -> OverlayConfigRoute.Editor(entryRequest = item.preset)
    OverlayPickerGridItem.Custom -> null
    is OverlayPickerGridItem.Library -> OverlayConfigRoute.Editor(
      packSeed = PackOverlaySeed(
        packId = "",
        catalogKey = item.option.entryId,
        packName = "",
        displayName = item.option.displayName,
        originalImageUri = item.option.imageUri,
        originalMaskUri = item.option.maskUri,
        config = item.option.config
      ),
      librarySeedEntryId = null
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
          platformName = platform.platformName,
          item = OverlayPickerGridItem.Pack(option)
        )
      }

  val sources = mutableListOf<OverlayCopySource>()

  // Defaults appear only with no filter, in their given order, ahead of everything else.
  if (packFilter == null) {
    for (preset in defaults) {
      sources.add(
        OverlayCopySource(
          platformName = null,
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
          platformName = null,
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
