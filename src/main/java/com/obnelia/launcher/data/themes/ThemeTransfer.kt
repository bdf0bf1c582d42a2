/*
 * Holds the immutable state of one catalog theme transfer: its progress phase, the installed theme
 * or error, and whether an apply prompt is still pending. The pending flag starts equal to
 * applyAfterInstall.
 */
package com.obnelia.launcher.data.themes

import com.obnelia.launcher.data.entities.InstalledTheme
import com.obnelia.launcher.domain.theme.CatalogEntry

data class ThemeTransfer(
    val entry: CatalogEntry,
    val applyAfterInstall: Boolean,
    val progress: ThemeTransferProgress =
        ThemeTransferProgress(ThemeTransferPhase.QUEUED),
    val installed: InstalledTheme? = null,
    val error: Throwable? = null,
    val applyPromptPending: Boolean = applyAfterInstall
) {
    /**
     * Active until the phase reaches READY, FAILED or CANCELLED.
     */
    val active: Boolean
        get() = progress.phase !in setOf(
            ThemeTransferPhase.READY,
            ThemeTransferPhase.FAILED,
            ThemeTransferPhase.CANCELLED
        )

    /**
     * Cancellation is also refused once the transfer is finalizing or already cancelling.
     */
    val canCancel: Boolean
        get() = active && progress.phase != ThemeTransferPhase.FINALIZING &&
            progress.phase != ThemeTransferPhase.CANCELLING
}
