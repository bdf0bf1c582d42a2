/*
 * Outcome of one cover-heal attempt, driving CoverArtHealer's loop.
 */
package com.obnelia.launcher.ui.home.viewmodels

internal enum class CoverHealStep {
    RETRY,
    STOP,
    APPLY_AND_CONTINUE,
    APPLY_AND_STOP,
}
