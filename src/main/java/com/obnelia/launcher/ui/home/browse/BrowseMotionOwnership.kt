package com.obnelia.launcher.ui.home.browse

import androidx.compose.runtime.staticCompositionLocalOf

/**
 * Reports whether a browse touch input is currently live. The default is a no-op.
 */
val LocalBrowseTouchReport = staticCompositionLocalOf<(Boolean) -> Unit> { {} }

/**
 * How long after a touch ends before touch may drive again — the fling handoff window.
 */
const val BROWSE_FLING_HANDOFF_MS: Long = 64

/**
 * Records a possible target change on this ownership. [isDeliberate] distinguishes motion the user
 * actively caused from passive motion.
 *
 * @return whether motion may be applied
 */
internal fun BrowseOwnership.admitsTarget(isDeliberate: Boolean): Boolean {
    // Record the input before reading mayScroll, so the answer reflects this change rather than
    // the previous state.
    if (isDeliberate) onDeliberateInput() else onPassiveTargetChange()
    return mayScroll
}
