/*
 * Callback run when a ROM scan finishes. It refreshes ROM counts, notifies the setup coordinator,
 * then resumes the waiting coroutine.
 */
package com.obnelia.launcher.ui

import com.obnelia.launcher.managers.SetupCoordinator
import com.obnelia.launcher.ui.home.viewmodels.SettingsViewModel
import kotlinx.coroutines.CancellableContinuation
import kotlin.coroutines.resume

internal class RomScanCompletedAction(
    private val settingsViewModel: SettingsViewModel,
    private val setupCoordinator: SetupCoordinator,
    private val cont: CancellableContinuation<Unit>
) : () -> Unit {

    override fun invoke() {
        settingsViewModel.refreshRomCounts()
        setupCoordinator.onSetupRomScanCompleted()
        // The resume runs last, so the waiting caller continues only after both updates have
        // returned.
        cont.resume(Unit)
    }
}
