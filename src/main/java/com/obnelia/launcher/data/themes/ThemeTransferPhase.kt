/*
 * Phases of a theme transfer, ending in READY, FAILED or CANCELLED.
 */
package com.obnelia.launcher.data.themes

enum class ThemeTransferPhase {
    QUEUED,
    DOWNLOADING,
    CHECKING,
    INSTALLING,
    FINALIZING,
    CANCELLING,
    READY,
    FAILED,
    CANCELLED,
}
