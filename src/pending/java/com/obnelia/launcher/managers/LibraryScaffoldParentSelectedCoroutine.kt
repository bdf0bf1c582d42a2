/*
 * Invoking this object records the chosen parent Uri and its candidate platforms in one update of
 * the coordinator's setup state, stops loading and opens the scaffold confirmation.
 */
package com.obnelia.launcher.managers

import android.net.Uri
import com.obnelia.launcher.utils.PlatformDetector
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.flow.update

internal class LibraryScaffoldParentSelectedCoroutine(
    private val coordinator: SetupCoordinator,
    private val parentUri: Uri,
    private val candidates: List<PlatformDetector.DetectedPlatform>,
) {
    suspend operator fun invoke(scope: CoroutineScope) {
        // The step is derived from the current step and StorageLocationSelected inside the same
        // update, so it sees the latest state; the selection starts empty, so the user picks
        // platforms afresh.
        coordinator._setupState.update {
            it.copy(
                librarySourceStep = reduceLibrarySourceStep(
                    it.librarySourceStep,
                    LibrarySourceEvent.StorageLocationSelected,
                ),
                isLoading = false,
                scaffoldParentUri = parentUri,
                selectedScaffoldPlatforms = emptyList(),
                showScaffoldConfirmation = true,
                scaffoldCandidates = candidates,
            )
        }
    }
}
