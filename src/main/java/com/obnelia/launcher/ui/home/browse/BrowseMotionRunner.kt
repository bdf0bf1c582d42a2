package com.obnelia.launcher.ui.home.browse

import kotlin.math.abs

class BrowseMotionRunner {

    private val pursuit = BrowsePursuit()
    private var lastFrameNanos = 0L

    var retargets = 0
        private set
    var frames = 0
        private set
    var zeroTimeFrames = 0
        private set
    var sessions = 0
        private set

    val phase: PursuitPhase get() = pursuit.phase
    val armed: Boolean get() = pursuit.phase != PursuitPhase.Idle
    val settledOnTarget: Boolean get() = pursuit.settledOnTarget
    val cappedFrames: Int get() = pursuit.cappedFrames

    /** Current speed (px/s): the camera's while it drives, otherwise the pursuit's. */
    val velocityPxPerSec: Float get() = if (cameraDriving) cameraVelocityPxPerSec else pursuit.velocity

    // The commanded camera rate this frame (steps/sec). 0 = spring-following / idle.
    var cameraStepsPerSec: Float = 0f
        private set

    // True exactly while this frame's position came from the deterministic camera.
    var cameraDriving: Boolean = false
        private set

    private var cameraVelocityPxPerSec = 0f

    // Spring speed in steps/sec, handed to the next hold command as its launch rate.
    private var launchFromStepsPerSec = 0f

    // Discrete teleport command: null when none is waiting for a consumer.
    var pendingTeleport: BrowseTeleportRequest? = null
        private set

    fun requestTeleport(request: BrowseTeleportRequest) { pendingTeleport = request }

    /**
     * Clears on read, so each request reaches at most one consumer.
     */
    fun consumeTeleport(): BrowseTeleportRequest? = pendingTeleport.also { pendingTeleport = null }

    fun retarget() {
        pursuit.onTargetChanged()
        retargets++
    }

    /** Session boundary: forget the clock so no resumed gap becomes a jump. */
    fun onSessionStarted() {
        lastFrameNanos = 0L
        sessions++
    }

    fun onSessionEnded() {
        lastFrameNanos = 0L
    }

    fun onFrame(
        nowNanos: Long,
        errorPx: Float?,
        spec: BrowseMotionSpec,
        maxSpeedPxPerSec: Float,
    ): FollowStep? {
        val dtSec = advanceClock(nowNanos)
        // Plain pursuit frames are spring-owned, so velocityPxPerSec reads the pursuit's speed.
        cameraDriving = false
        return pursuit.onFrame(errorPx, dtSec, spec, maxSpeedPxPerSec)
    }

    /**
     * One frame of camera time. While the hold command is positive the camera drives at
     * command * [stepPx] in [directionSign]'s direction (null without a usable step); otherwise
     * the spring runs with [springErrorPx] and its speed becomes the next launch rate.
     */
    fun onCameraFrame(
        nowNanos: Long,
        heldMs: Long,
        stepPx: Float?,
        directionSign: Int,
        spec: BrowseMotionSpec,
        maxSpeedPxPerSec: Float,
        springErrorPx: Float?,
        rates: BrowseHoldRates = listHoldRates(spec),
    ): FollowStep? {
        val dtSec = advanceClock(nowNanos)
        val step = stepPx?.takeIf { it > 0f }
        // Samples the hold curve at the middle of this frame rather than its end. The previous
        // spring speed seeds the curve so a new hold starts from the current motion.
        val rate = browseHoldCommandAt(heldMs.midpointHeldMs(dtSec), spec, rates, launchFromStepsPerSec)
        cameraStepsPerSec = rate
        if (rate <= 0f) {
            cameraDriving = false
            val result = pursuit.onFrame(springErrorPx, dtSec, spec, maxSpeedPxPerSec)
            // Spring speed in px/s becomes steps/sec for the next hold. For example, 600 px/s with
            // a 200 px step gives 3. With no usable step the launch rate is 0.
            launchFromStepsPerSec = if (step == null) 0f else abs(pursuit.velocity) / step
            return result
        }
        cameraDriving = true
        // With no usable step the camera still owns the frame but moves nothing. cameraDriving
        // stays true, so a later hand-off still passes the camera velocity to the spring.
        if (step == null) return null
        val velocity = rate * step * directionSign
        cameraVelocityPxPerSec = velocity
        return FollowStep(
            deltaPx = velocity * dtSec,
            velocityPxPerSec = velocity,
            longFrame = dtSec * 1000f > spec.followMaxFrameDeltaMs,
        )
    }

    /** Camera-owned -> spring-owned: the spring inherits the camera velocity. */
    fun handOffCameraToSpring() {
        // Without this guard, a repeated hand-off would hand the spring the zeroed camera
        // velocity.
        if (!cameraDriving) return
        cameraDriving = false
        pursuit.resumeWith(cameraVelocityPxPerSec)
        cameraVelocityPxPerSec = 0f
        launchFromStepsPerSec = 0f
    }

    /** Frame delta (s) since the previous frame; 0 for the first frame of a session. */
    private fun advanceClock(nowNanos: Long): Float {
        val dtSec = frameDeltaSec(lastFrameNanos, nowNanos)
        lastFrameNanos = nowNanos
        frames++
        if (dtSec <= 0f) zeroTimeFrames++
        return dtSec
    }

    fun onDragStarted() {
        pursuit.onDragStarted()
        dropCamera()
        // Ending the session makes the first frame after the drag report zero time.
        onSessionEnded()
    }

    /** Stops pursuit and camera motion at once. */
    fun abandon() {
        pursuit.abandon()
        dropCamera()
        onSessionEnded()
    }

    private fun dropCamera() {
        cameraDriving = false
        cameraVelocityPxPerSec = 0f
        launchFromStepsPerSec = 0f
        cameraStepsPerSec = 0f
        // A waiting teleport is dropped along with the camera state.
        pendingTeleport = null
    }
}
