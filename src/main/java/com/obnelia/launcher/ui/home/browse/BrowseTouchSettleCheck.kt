package com.obnelia.launcher.ui.home.browse

import kotlinx.coroutines.delay

/**
 * Once the native scroll stops, waits 32ms and, if the follower still owes travel,
 * re-targets and wakes the follower.
 */
private class BrowseTouchSettleCheck(
    private val errorPx: () -> Float,
    private val ownership: BrowseOwnership,
    private val holding: () -> Boolean,
    private val runner: BrowseMotionRunner,
    private val stepPx: () -> Float,
    private val probeView: String,
    private val wake: BrowseMotionWake,
) {
    suspend fun settle(value: Boolean) {
        if (value) return // scroll still in progress
        // Ownership, holding, armed and error are all read after this 32ms wait.
        delay(32)
        // Captured once, so the probe logs the same error the decision used.
        val errPx = errorPx()
        // settled is always true here, since the in-progress case returned above.
        if (browseTouchSettleAction(
                hasSlot = true,
                touchOwns = ownership.touchOwns,
                holding = holding(),
                running = runner.armed,
                errorPx = errPx,
                stepPx = stepPx(),
                settleEpsilonPx = BrowseMotionTuning.DEFAULT.followSettleEpsilonPx,
            )
        ) {
            BrowseProbe.onFollowerTouchSettle(probeView, errPx)
            // Retarget before waking, so the follower resumes toward the new target.
            runner.retarget()
            wake.bump()
        }
    }
}
