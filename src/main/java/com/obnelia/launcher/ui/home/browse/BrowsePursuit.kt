package com.obnelia.launcher.ui.home.browse

import kotlin.math.abs

/**
 * Phases go Pursuing, then Settling, then Idle. Idle is also reached through unmeasurable frames,
 * a drag, or abandon.
 */
class BrowsePursuit {

    var phase: PursuitPhase = PursuitPhase.Idle
        private set
    // True once the pursuit settled within epsilon; Idle without it means abandoned or never engaged.
    var settledOnTarget = false
        private set
    // Frames whose follow step hit the speed cap since the last target change.
    var cappedFrames = 0
        private set
    private var velocityPxPerSec = 0f
    val velocity: Float get() = velocityPxPerSec

    private var framesUnderEpsilon = 0
    private var framesWithoutError = 0

    fun onTargetChanged() {
        phase = PursuitPhase.Pursuing
        framesUnderEpsilon = 0
        framesWithoutError = 0
        // The velocity is kept, so a retarget during motion continues from the current speed.
        cappedFrames = 0
        settledOnTarget = false
    }

    fun onDragStarted() {
        phase = PursuitPhase.Idle
        framesUnderEpsilon = 0
        framesWithoutError = 0
        settledOnTarget = false
        // cappedFrames is left unchanged here, so it survives a drag until the next target change.
        velocityPxPerSec = 0f
    }

    /** Stops the pursuit; same as [onDragStarted]. */
    fun abandon() = onDragStarted()

    /**
     * Restarts pursuit like [onTargetChanged], but carries the given velocity instead of
     * keeping the previous one.
     */
    fun resumeWith(velocityPxPerSec: Float) {
        onTargetChanged()
        this.velocityPxPerSec = velocityPxPerSec
    }

    fun onFrame(
        errorPx: Float?,
        dtSec: Float,
        spec: BrowseMotionSpec,
        maxSpeedPxPerSec: Float,
    ): FollowStep? {
        // While Idle, frames are ignored and no counters advance.
        if (phase == PursuitPhase.Idle) return null
        if (errorPx == null) {
            // Null frames also count while Settling.
            framesWithoutError++
            if (framesWithoutError >= spec.followMaxUnmeasurableFrames) {
                // Error stayed unmeasurable too long: give up the pursuit.
                phase = PursuitPhase.Idle
                framesWithoutError = 0
                velocityPxPerSec = 0f
            }
            return null
        }
        // A measured frame resets this count, so only consecutive unmeasurable frames give up the
        // pursuit.
        framesWithoutError = 0
        if (abs(errorPx) <= spec.followSettleEpsilonPx) {
            phase = PursuitPhase.Settling
            // Settling needs followSettleFrames consecutive frames within epsilon; one frame
            // outside it resets the count below.
            framesUnderEpsilon++
            if (framesUnderEpsilon >= spec.followSettleFrames) {
                phase = PursuitPhase.Idle
                framesUnderEpsilon = 0
                velocityPxPerSec = 0f
                settledOnTarget = true
            }
            return null
        }
        phase = PursuitPhase.Pursuing
        framesUnderEpsilon = 0
        val step = followStep(errorPx, velocityPxPerSec, dtSec, spec, maxSpeedPxPerSec)
        velocityPxPerSec = step.velocityPxPerSec
        if (step.speedCapped) cappedFrames++
        return step
    }
}
