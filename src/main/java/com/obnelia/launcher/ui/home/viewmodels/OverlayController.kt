package com.obnelia.launcher.ui.home.viewmodels

import com.obnelia.launcher.data.entities.UserOverlay
import com.obnelia.launcher.data.models.OverlaySaveRequest
import com.obnelia.launcher.data.models.UserOverlaySaveRequest
import com.obnelia.launcher.data.repositories.OverlayRepository
import com.obnelia.launcher.data.themes.ThemeRepository
import com.obnelia.launcher.data.themes.libraryOverlayEntryFor
import com.obnelia.launcher.domain.theme.OverlayLibraryOption
import com.obnelia.launcher.domain.theme.OverlaySelection
import com.obnelia.launcher.domain.usecase.GetHomeDataUseCase
import com.obnelia.launcher.ui.home.libraryUserRequest
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * Owns the overlay slot + library flows.
 *
 * Every operation here ends the same way: the overlay-identity keyed caches are cleared
 * for the affected platform (and, for library edits, all of them), so the invalidation
 * is folded into each operation rather than left to callers.
 */
class OverlayController(
    private val scope: CoroutineScope,
    private val overlayRepository: OverlayRepository,
    private val getHomeDataUseCase: GetHomeDataUseCase,
    private val themeRepository: ThemeRepository,
    private val invalidateVisualCaches: () -> Unit,
    private val invalidateSystemCollections: () -> Unit,
    private val clearPlatformCache: (platformId: String) -> Unit,
    private val clearAllPlatformCaches: () -> Unit,
    private val reloadActivePlatform: () -> Unit,
    private val ioDispatcher: CoroutineDispatcher = Dispatchers.IO,
) {
    /**
     * Online-search save: write to the platform custom slot, explicitly select
     * it, and clear the stale render.
     */
    suspend fun saveCustomOverlay(request: OverlaySaveRequest): Result<Unit> {
        // Selection and invalidation run only if the save succeeded. An exception thrown inside
        // this block propagates to the caller instead of becoming a failed Result.
        return overlayRepository.savePlatformOverlayConfig(request)
            .onSuccess {
                themeRepository.selectCustomOverlay(request.platformId)
                invalidateOverlayCache(request.platformId)
            }
    }

    /**
     * Adjusted-Pack → Custom: copy the selected curated pack's config into the platform
     * custom slot and select it.
     */
    suspend fun saveAdjustedPackAsCustom(request: OverlaySaveRequest): Result<Unit> {
        // The copy runs while the curated pack is still the platform's selection. Only after it
        // succeeds does the selection switch to custom.
        return overlayRepository.saveOverlayConfigCopyingThemeSource(request)
            .onSuccess {
                themeRepository.selectCustomOverlay(request.platformId)
                invalidateOverlayCache(request.platformId)
            }
    }

    /** Cover image for the overlay editor's live preview, or null if none is found. */
    suspend fun getOverlayPreviewCoverUri(platformId: String): String? =
        withContext(ioDispatcher) { getHomeDataUseCase.getFirstGameCoverUri(platformId) }

    /** The platform's current selection. */
    suspend fun overlaySelectionFor(platformId: String): OverlaySelection =
        themeRepository.overlaySelectionFor(platformId) ?: OverlaySelection.None

    /** Select a curated pack entry. Selection-only — the slot and library stay untouched. */
    suspend fun selectPackOverlay(
        platformId: String,
        packId: String,
        entryId: String,
    ): Result<Unit> =
        invalidatingAfter(platformId) {
            themeRepository.selectPackOverlay(platformId, packId, entryId)
        }

    /** Select a one-tap Default chip. */
    suspend fun selectDefaultOverlay(
        platformId: String,
        presetId: String,
    ): Result<Unit> =
        invalidatingAfter(platformId) {
            themeRepository.selectDefaultOverlay(platformId, presetId)
        }

    /** Select the platform's custom slot. */
    suspend fun selectCustomOverlay(platformId: String): Result<Unit> =
        invalidatingAfter(platformId) { themeRepository.selectCustomOverlay(platformId) }

    /** Select "no overlay". */
    suspend fun selectNoOverlay(platformId: String): Result<Unit> =
        invalidatingAfter(platformId) { themeRepository.selectNoneOverlay(platformId) }

    /** Edit-mode delete: clear the custom slot; selection stays put. */
    suspend fun deleteCustomOverlay(platformId: String): Result<Unit> =
        clearCustomSlot(platformId).onSuccess { invalidateOverlayCache(platformId) }

    /** Per-selection mute toggle. */
    fun setOverlayMuted(
        platformId: String,
        muted: Boolean,
    ) {
        // Mute the *current* overlay. Pack, Default and Library selections keep the mute
        // on the selection row; any other selection toggles it on the custom slot.
        scope.launch {
            // The selection is read inside the launched coroutine, so the mute goes to whatever
            // selection is stored when it runs. The caller gets no Result, and the caches below
            // are cleared whichever branch ran.
            when (overlayMuteTarget(overlaySelectionFor(platformId))) {
                OverlayMuteTarget.SelectionRow -> {
                    themeRepository.setOverlayMuted(platformId, muted)
                }

                OverlayMuteTarget.CustomSlot -> {
                    // The custom slot is shown while it is enabled, so muting disables it.
                    overlayRepository.updatePlatformOverlay(
                        platformId = platformId,
                        enabled = !muted,
                    )
                }
            }
            // This runs after both branches, so the active platform reloads whichever place held
            // the mute.
            invalidateOverlayCache(platformId)
        }
    }

    /** Where a mute toggle should go for the platform's current selection. */
    internal enum class OverlayMuteTarget {
        /** Pack, Default or Library selection: the mute hangs off the selection row. */
        SelectionRow,

        /** Any other selection: the mute is written to the platform custom slot. */
        CustomSlot,
    }

    /** Saved-library list for the picker. */
    suspend fun loadLibraryOptions(): List<OverlayLibraryOption> =
        withContext(ioDispatcher) {
            // Runs on the IO dispatcher. An empty library yields an empty option list.
            themeRepository.userOverlays().map { libraryOptionOf(it) }
        }

    /** Apply a library entry to a platform. */
    suspend fun selectLibraryOverlay(
        platformId: String,
        entryId: String,
    ): Result<Unit> =
        invalidatingAfter(platformId) {
            themeRepository.selectLibraryOverlay(platformId, entryId)
        }

    /** Next non-colliding name for a fresh library entry, based on the existing entry names. */
    suspend fun nextLibraryOverlayName(): String {
        // Names come from every library entry. An empty library passes an empty list.
        val taken = themeRepository.userOverlays().map { it.name }
        return overlayRepository.nextLibraryOverlayName(taken)
    }

    /**
     * Library-mode save: mint a user_overlays entry from the adjusted request and
     * select it for [platformId]. The entry is built through [libraryUserRequest].
     * Returns the new entry's id.
     */
    suspend fun createLibraryOverlayAndSelect(
        request: OverlaySaveRequest,
        name: String,
        platformId: String,
    ): Result<String> {
        // The entry's id only exists after creation, so selecting it has to follow this call. A
        // failed create skips both the selection and the invalidation.
        return overlayRepository.createLibraryOverlay(libraryUserRequest(request, null, name))
            .onSuccess { entry ->
                themeRepository.selectLibraryOverlay(platformId, entry.id)
                invalidateOverlayCache(platformId)
            }
            .map { it.id }
    }

    /**
     * Write user edits into an existing library entry. Any platform may reference the
     * entry, so all overlay caches are cleared on success.
     */
    suspend fun saveLibraryOverlay(request: UserOverlaySaveRequest): Result<Unit> {
        // The repository's return value is dropped to produce Result<Unit>.
        return overlayRepository.updateLibraryOverlay(request).map { }
            .onSuccess { invalidateAllOverlayCaches() }
    }

    /** Duplicate a library entry; returns the copy's id. */
    suspend fun duplicateLibraryOverlay(
        entryId: String,
        name: String,
    ): Result<String> = overlayRepository.duplicateLibraryOverlay(entryId, name).map { it.id }

    /** Rename a library entry and clear all overlay caches on success. */
    suspend fun renameLibraryOverlay(
        entryId: String,
        name: String,
    ): Result<Unit> {
        return overlayRepository.renameLibraryOverlay(entryId, name)
            .onSuccess { invalidateAllOverlayCaches() }
    }

    /** Delete a library entry and clear all overlay caches on success. */
    suspend fun deleteLibraryOverlay(entryId: String): Result<Unit> {
        return overlayRepository.deleteLibraryOverlay(entryId)
            .onSuccess { invalidateAllOverlayCaches() }
    }

    /** How many custom slots and library selections use the entry (pure read). */
    suspend fun libraryOverlayUsage(entryId: String): Pair<Int, Int> = overlayRepository.libraryOverlayUsage(entryId)

    /**
     * The config comes from libraryOverlayEntryFor, so the picker shows the same config a library
     * selection would apply.
     */
    private fun libraryOptionOf(entry: UserOverlay): OverlayLibraryOption =
        OverlayLibraryOption(
            entryId = entry.id,
            displayName = entry.name,
            imageUri = entry.imageUri,
            maskUri = entry.maskUri,
            config = libraryOverlayEntryFor(entry).config,
        )

    /** Clears the whole overlay-identity cache set, for library edits that can touch any platform. */
    private fun invalidateAllOverlayCaches() {
        // Same order as the single-platform path. Every cache is dropped before the reload, so the
        // active platform is rebuilt from fresh data.
        invalidateVisualCaches()
        clearAllPlatformCaches()
        invalidateSystemCollections()
        reloadActivePlatform()
    }

    /**
     * Clear the platform's custom slot. Selection is deliberately untouched: whatever was
     * rendering keeps rendering.
     */
    private suspend fun clearCustomSlot(platformId: String): Result<Unit> {
        // The overlay and mask images are dropped (each null paired with its changed flag) and
        // the slot is switched off.
        return overlayRepository.updatePlatformOverlay(
            platformId = platformId,
            overlayUri = null,
            overlayUriChanged = true,
            overlayMaskUri = null,
            overlayMaskUriChanged = true,
            enabled = false,
        )
    }

    /** Apply a selection change, then invalidate the platform's caches if it succeeded. */
    private suspend fun invalidatingAfter(
        platformId: String,
        op: suspend () -> Unit,
    ): Result<Unit> =
        runCatching { op() }.onSuccess {
            invalidateOverlayCache(platformId)
        }

    /**
     * Clears the overlay-keyed caches for one platform and reloads. Must run AFTER the
     * awaited write so the reload observes the new data.
     */
    private fun invalidateOverlayCache(platformId: String) {
        // The reload comes last so that nothing it rebuilds reads a cache entry that is about to
        // be dropped.
        invalidateVisualCaches()
        clearPlatformCache(platformId)
        invalidateSystemCollections()
        reloadActivePlatform()
    }

    companion object {
        /** Pack, Default and Library selections mute on the selection row; anything else on the custom slot. */
        internal fun overlayMuteTarget(selection: OverlaySelection): OverlayMuteTarget {
            // This list must stay in step with OverlaySelection. A subtype that isn't listed here,
            // including one added later, falls into else and sends its mute to the custom slot.
            return when (selection) {
                is OverlaySelection.Default, is OverlaySelection.Pack, is OverlaySelection.Library -> {
                    OverlayMuteTarget.SelectionRow
                }

                else -> {
                    OverlayMuteTarget.CustomSlot
                }
            }
        }
    }
}
