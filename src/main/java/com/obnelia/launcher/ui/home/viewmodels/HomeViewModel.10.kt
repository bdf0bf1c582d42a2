package com.obnelia.launcher.ui.home.viewmodels

import androidx.lifecycle.ViewModel
import com.obnelia.launcher.data.entities.RomFolder
import com.obnelia.launcher.data.models.OverlaySaveRequest
import com.obnelia.launcher.data.models.UserOverlaySaveRequest
import com.obnelia.launcher.data.themes.GetOverlayPickerOptionsUseCase
import com.obnelia.launcher.domain.theme.OverlayLibraryOption
import com.obnelia.launcher.domain.theme.OverlayPickerOption
import com.obnelia.launcher.domain.theme.OverlaySelection
import javax.inject.Inject

/**
 * Holds no state of its own: every method hands straight to one of the three injected
 * collaborators, so the behaviour on invalid ids, duplicates or failures is whatever those
 * collaborators do. No call here launches on viewModelScope; the suspend methods run in the
 * caller's coroutine, so cancelling that scope cancels the save or selection in progress. Overlay
 * operations report failure as a Result that callers must inspect. The library create and
 * duplicate calls return a String inside it. setOverlayMuted is the one non-suspending overlay
 * call and returns the controller's value unchanged.
 */
class HomeViewModel @Inject constructor(
    private val getOverlayPickerOptionsUseCase: GetOverlayPickerOptionsUseCase,
    private val overlayController: OverlayController,
    private val platformCrudController: PlatformCrudController,
) : ViewModel() {

    /** Adds a ROM folder. */
    suspend fun addRomFolder(folder: RomFolder) {
        // Unlike the overlay operations, this returns Unit rather than a Result, so the caller
        // receives no success or failure value here. Any error handling for a duplicate or
        // unreadable folder happens entirely inside platformCrudController.
        platformCrudController.addRomFolder(folder)
    }

    /** Saves the platform's custom overlay. */
    suspend fun saveOverlayConfig(request: OverlaySaveRequest): Result<Unit> =
        overlayController.saveCustomOverlay(request)

    /** Saves an adjusted pack overlay as the platform's custom overlay. */
    suspend fun saveAdjustedPackAsCustom(request: OverlaySaveRequest): Result<Unit> =
        overlayController.saveAdjustedPackAsCustom(request)

    /** URI of a platform's current cover for the preview. */
    suspend fun getOverlayPreviewCoverUri(platformId: String): String? =
        overlayController.getOverlayPreviewCoverUri(platformId)

    /** Every overlay configuration available for one platform. */
    suspend fun loadOverlayPickerOptions(platformId: String): List<OverlayPickerOption> =
        getOverlayPickerOptionsUseCase(platformId)

    /** What is currently active for a platform. */
    suspend fun overlaySelectionFor(platformId: String): OverlaySelection =
        overlayController.overlaySelectionFor(platformId)

    /** Activate a pack configuration for a platform. */
    suspend fun selectPackOverlay(platformId: String, packId: String, entryId: String): Result<Unit> =
        overlayController.selectPackOverlay(platformId, packId, entryId)

    /** Activate a bundled default overlay. */
    suspend fun selectDefaultOverlay(platformId: String, presetId: String): Result<Unit> =
        overlayController.selectDefaultOverlay(platformId, presetId)

    /** Activate the user's custom overlay. */
    suspend fun selectCustomOverlay(platformId: String): Result<Unit> =
        overlayController.selectCustomOverlay(platformId)

    /** Turn the cover overlay off for a platform. */
    suspend fun selectNoOverlay(platformId: String): Result<Unit> =
        overlayController.selectNoOverlay(platformId)

    /** Delete the platform's custom overlay. */
    suspend fun deleteCustomOverlay(platformId: String): Result<Unit> =
        overlayController.deleteCustomOverlay(platformId)

    /** Per-platform mute / unmute toggle of the overlay's music. */
    fun setOverlayMuted(platformId: String, muted: Boolean) =
        overlayController.setOverlayMuted(platformId, muted)

    // ── Overlay library ────────────────────────

    /** Every saved library overlay. */
    suspend fun loadOverlayLibraryOptions(): List<OverlayLibraryOption> =
        overlayController.loadLibraryOptions()

    /** Activate a library overlay on one platform. */
    suspend fun selectLibraryOverlay(platformId: String, entryId: String): Result<Unit> =
        overlayController.selectLibraryOverlay(platformId, entryId)

    /** The suggested name for a new library overlay. */
    suspend fun nextLibraryOverlayName(): String = overlayController.nextLibraryOverlayName()

    /** Store the composed cover as a new library overlay and assign it to the
     *  given platform. */
    suspend fun createLibraryOverlay(
        request: OverlaySaveRequest,
        name: String,
        platformId: String
    ): Result<String> =
        overlayController.createLibraryOverlayAndSelect(request, name, platformId)

    /** Store the composed cover into an existing library overlay. */
    suspend fun saveLibraryOverlay(request: UserOverlaySaveRequest): Result<Unit> =
        overlayController.saveLibraryOverlay(request)

    /** Copy a library overlay under a new name. */
    suspend fun duplicateLibraryOverlay(
        entryId: String,
        name: String
    ): Result<String> =
        overlayController.duplicateLibraryOverlay(entryId, name)

}
