package com.obnelia.launcher.ui.home.browse

import kotlin.math.abs

/**
 * Commit delay for the touch slot settle, in milliseconds.
 */
internal const val BROWSE_TOUCH_SETTLE_COMMIT_MS: Long = 32

/**
 * Whether the Browse page still owes a slot snap: the error is larger than [tolerancePx] but no
 * more than [reachSteps] steps of [stepPx]. False when the error or step is missing, or the step is
 * not positive.
 */
internal fun browseNeedsSlotAlignment(
    errorPx: Float?,
    stepPx: Float?,
    tolerancePx: Float,
    reachSteps: Float = 1.5f,
): Boolean {
    val error = errorPx ?: return false
    val step = stepPx?.takeIf { it > 0f } ?: return false
    val magnitude = abs(error)
    // A negative tolerance counts as zero, so any nonzero error passes this check.
    if (magnitude <= tolerancePx.coerceAtLeast(0f)) return false
    // A snap is owed only within reach. Example: step 100 and reach 1.5 give 150, so an error of
    // 160 returns false.
    return magnitude <= reachSteps.coerceAtLeast(0f) * step
}

/**
 * Whether one watcher tick arms the touch slot settle: only with a slot, while no touch, hold or
 * running motion owns the page, and when [browseNeedsSlotAlignment] reports an owed snap.
 */
internal fun browseTouchSettleAction(
    hasSlot: Boolean,
    touchOwns: Boolean,
    holding: Boolean,
    running: Boolean,
    errorPx: Float?,
    stepPx: Float?,
    settleEpsilonPx: Float,
): Boolean = hasSlot && !touchOwns && !holding && !running &&
    browseNeedsSlotAlignment(errorPx, stepPx, settleEpsilonPx)
