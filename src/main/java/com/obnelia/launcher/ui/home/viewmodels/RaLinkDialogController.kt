package com.obnelia.launcher.ui.home.viewmodels

import android.util.Log

import com.obnelia.launcher.data.repository.PlatformRepository
import com.obnelia.launcher.domain.usecase.retroachievements.GetRaManualLinkCandidatesUseCase
import com.obnelia.launcher.domain.usecase.retroachievements.ManualLinkRaGameUseCase
import com.obnelia.launcher.domain.usecase.retroachievements.UnlinkRaGameUseCase
import com.obnelia.launcher.ui.home.retroachievements.RaLinkDialogUiState

import java.util.concurrent.CancellationException

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.update

/**
 * Drives the state machine for the long-press "Link / change DB
 * entry" dialog. Owns a `MutableStateFlow<RaLinkDialogUiState?>`
 * that the screen observes; null = dialog closed.
 *
 * Open flow:
 *  1. caller invokes [open] with the focused game's id + platform
 *     id + currently linked RA game id
 *  2. controller emits the dialog with the current link pre-selected
 *  3. [loadCandidates] marks the candidates as Loading, runs in the
 *     background and transitions to Loaded / Error(message)
 *
 * Submit flow: caller invokes [selectCandidate] then
 * [confirmSelection]. Controller links the selected RA game via
 * [ManualLinkRaGameUseCase] and dismisses the dialog.
 *
 * Unlink flow: caller invokes [unlink]. Controller removes the link
 * via [UnlinkRaGameUseCase] and dismisses.
 *
 * Single-flight: if [confirmSelection] or [unlink] is invoked while
 * a previous submit is still running, the second call is dropped.
 */
class RaLinkDialogController(
    private val scope: CoroutineScope,
    private val platformRepository: PlatformRepository,
    private val getRaManualLinkCandidates: GetRaManualLinkCandidatesUseCase,
    private val manualLinkRaGame: ManualLinkRaGameUseCase,
    private val unlinkRaGame: UnlinkRaGameUseCase,
) {
    private val _state = MutableStateFlow<RaLinkDialogUiState?>(null)
    val state: StateFlow<RaLinkDialogUiState?> = _state.asStateFlow()

    /**
     * Open the link dialog for the focused game. Resolves the
     * display name of [platformId] from the local platform catalogue
     * (falls back to `internalName` when displayName is null) and
     * kicks off the candidate fetch via [loadCandidates].
     */
    fun open(romId: String, platformId: String, romTitle: String, currentlyLinkedRaGameId: Int?) {
        scope.launch {
            val platform = platformRepository.getPlatformById(platformId)
            // displayName wins over internalName; an unknown platform id leaves both null.
            val platformDisplayName = platform?.displayName ?: platform?.internalName ?: ""
            _state.value = RaLinkDialogUiState(
                romId = romId,
                platformId = platformId,
                romTitle = romTitle,
                consoleName = platformDisplayName,
                currentlyLinkedRaGameId = currentlyLinkedRaGameId,
                selectedRaGameId = currentlyLinkedRaGameId,
            )
            // Called after the state is set, so loadCandidates sees a non-null dialog and does not
            // return early.
            loadCandidates()
        }
    }

    /**
     * Close the dialog.
     */
    fun dismiss() {
        // An in-flight candidate load is not stopped here; its result is dropped when it finds the
        // state null.
        _state.value = null
    }

    /**
     * When the dialog is closed (state null), the update leaves it null.
     */
    fun setFilter(text: String) {
        _state.update { current ->
            current?.copy(filterText = text)
        }
    }

    /**
     * Does not check that raGameId is among the loaded candidates; any id is accepted.
     */
    fun selectCandidate(raGameId: Int) {
        _state.update { current ->
            current?.copy(selectedRaGameId = raGameId)
        }
    }

    fun retryCandidates() {
        loadCandidates()
    }

    private fun loadCandidates() {
        // With the dialog closed nothing is fetched, so retryCandidates is a no-op then.
        val current = _state.value ?: return
        // Loading is set synchronously, before the fetch starts, so a retry clears a previous
        // Error at once.
        _state.update { existing ->
            existing?.copy(loading = RaLinkDialogUiState.LoadingState.Loading)
        }
        scope.launch {
            // `current` is the snapshot taken before launching; its rom and platform ids decide
            // below whether this result still belongs to the open dialog.
            val result = getRaManualLinkCandidates(current.platformId)
            _state.update { existing ->
                if (existing == null || !existing.isForGame(current.romId, current.platformId)) {
                    // The user dismissed the dialog or opened a
                    // different one while we were loading. Drop the
                    // result on the floor.
                    return@update existing
                }
                result.fold(
                    onSuccess = { candidates ->
                        existing.copy(
                            loading = RaLinkDialogUiState.LoadingState.Loaded,
                            candidates = candidates,
                        )
                    },
                    onFailure = { failure ->
                        existing.copy(
                            loading = RaLinkDialogUiState.LoadingState.Error(
                                message = failure.message ?: failure::class.java.simpleName,
                            ),
                        )
                    },
                )
            }
        }
    }

    /**
     * Commit the user's selection as a manual link via
     * [ManualLinkRaGameUseCase]. On success the dialog dismisses; on
     * failure the dialog stays open with a
     * [RaLinkDialogUiState.SubmitError.SaveFailed] surface.
     */
    fun confirmSelection() {
        val state = _state.value ?: return
        // Without a selection there is nothing to link, so the call does nothing and the dialog
        // stays open.
        val target = state.selectedRaGameId ?: return
        // Save-no-op guard: if the user picks the same RA id they
        // already have linked, just dismiss instead of re-running the
        // manual link. The dialog opens with the current link
        // pre-selected, so this happens when the user saves without
        // changing anything.
        val current = state.currentlyLinkedRaGameId
        if (current != null && target == current) {
            Log.d(TAG, "confirmSelection: target=$target matches current link; dismissing.")
            dismiss()
            return
        }
        // The unchanged-selection guard above runs before this single-flight check, so saving an
        // unchanged selection dismisses even while another submit is still running.
        if (state.isSubmitting) return
        Log.d(TAG, "confirmSelection rom=${state.romId} platform=${state.platformId} current=${state.currentlyLinkedRaGameId} -> target=$target")
        // Set before launching so a second confirmSelection or unlink sees isSubmitting and
        // returns.
        _state.update { existing -> existing?.copy(isSubmitting = true) }
        scope.launch {
            try {
                manualLinkRaGame(state.romId, state.platformId, target)
                dismiss()
            } catch (cancel: CancellationException) {
                throw cancel
            } catch (t: Throwable) {
                Log.w(TAG, "confirmSelection failed", t)
                _state.update { existing ->
                    if (existing == null || !existing.isForGame(state.romId, state.platformId)) {
                        existing
                    } else {
                        existing.copy(
                            isSubmitting = false,
                            submitError = RaLinkDialogUiState.SubmitError.SaveFailed(t.message),
                        )
                    }
                }
            }
        }
    }

    /**
     * Wipe an existing manual link. If there is no current link the
     * dialog is simply closed.
     */
    fun unlink() {
        val state = _state.value ?: return
        if (state.currentlyLinkedRaGameId == null) {
            // Nothing to unlink; just close the dialog.
            dismiss()
            return
        }
        // Same single-flight rule as confirmSelection; the nothing-linked case above dismisses
        // even while a submit is running.
        if (state.isSubmitting) return
        Log.d(TAG, "unlink rom=${state.romId} platform=${state.platformId} currentlyLinked=${state.currentlyLinkedRaGameId}")
        _state.update { existing -> existing?.copy(isSubmitting = true) }
        scope.launch {
            try {
                unlinkRaGame(state.romId, state.platformId)
                dismiss()
            } catch (cancel: CancellationException) {
                throw cancel
            } catch (t: Throwable) {
                Log.w(TAG, "unlink failed", t)
                _state.update { existing ->
                    if (existing == null || !existing.isForGame(state.romId, state.platformId)) {
                        existing
                    } else {
                        existing.copy(
                            isSubmitting = false,
                            submitError = RaLinkDialogUiState.SubmitError.UnlinkFailed(t.message),
                        )
                    }
                }
            }
        }
    }

    /**
     * Test-only: sets the dialog state directly, without going
     * through the open → load → choose flow.
     */
    internal fun setStateForTest(state: RaLinkDialogUiState?) {
        _state.value = state
    }

    private companion object {
        const val TAG = "RaLinkDialogCtrl"
    }
}
