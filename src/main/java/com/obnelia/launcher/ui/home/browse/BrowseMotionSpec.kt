package com.obnelia.launcher.ui.home.browse

/**
 * Every tunable behind the browsing motion: the follower spring, the release settle,
 * the speed cap, the jump thresholds, the hold rates, the pane fades and the per-widget
 * flourishes. Each value is range-checked on construction.
 */
data class BrowseMotionSpec(
    // ---- The follower: click-to-click browsing's one motion model ----
    /** Stiffness of the follower spring. */
    val followStiffness: Float = 700f,
    /** Damping ratio of the follower spring; 1.0 is critical damping. */
    val followDampingRatio: Float = 1.0f,
    /** The follower's speed cap; it must never be the reason anything stops. */
    val followMaxSpeedScreensPerSec: Float = 24f,
    val followSettleEpsilonPx: Float = 0.5f,
    val followSettleFrames: Int = 3,
    /** Clamp on a single frame's time delta, so a resumed frame does not jump the spring. */
    val followMaxFrameDeltaMs: Long = 64L,
    /** Frames to wait for a view to become measurable before giving up. */
    val followMaxUnmeasurableFrames: Int = 120,
    /** Teleport-to-the-edge thresholds (list items / grid rows). */
    val followTeleportItems: Int = 40,
    val followTeleportRows: Int = 12,
    val followJumpArrivalItems: Int = 2,
    /** How many steps of travel a release carries, 0..4. */
    val followReleaseCarrySteps: Float = 1.0f,
    /** A gap between repeat pings above this ends the hold. */
    val repeatLivenessTimeoutMs: Long = 350L,
    /** The wider window only the first inter-ping gap gets, past the 500 ms stick repeat delay. */
    val repeatFirstPingTimeoutMs: Long = 650L,
    /** Whether opposite-direction pings reset the repeat. */
    val repeatResetOnDirectionChange: Boolean = true,
    /** Dwell before a hold takes over; at most the 200 ms manual tapping floor. */
    val holdDwellMs: Long = 200L,
    /** The held slew rate's launch (>= 2 x the 5 steps/s a tapper manages). */
    val holdLaunchStepsPerSec: Float = 10f,
    /** The held slew rate's ceiling. */
    val holdMaxStepsPerSec: Float = 18f,
    /** How long the rate takes from launch to ceiling. */
    val holdRampMs: Long = 1_600L,
    /** How long the launch velocity is blended in at the start of the ramp. */
    val holdLaunchBlendMs: Long = 130L,
    /** The carousel's own ceiling; never below the launch velocity. */
    val holdCarouselMaxStepsPerSec: Float = 16f,
    /** The grid's own launch row rate. */
    val holdGridLaunchRowsPerSec: Float = 3.6f,
    /** The grid's row-rate ceiling. */
    val holdGridMaxRowsPerSec: Float = 13.5f,
    /** The perpendicular axis's ceiling, between 5 steps/s and [holdMaxStepsPerSec]. */
    val holdCrossAxisMaxStepsPerSec: Float = 8f,
    /** Fraction of the viewport (0..0.5) a boundary hold yields before it stops. */
    val holdEdgeYieldViewportFraction: Float = 0.5f,
    val tickMaxPerSec: Float = 25f,
    /** Playback rate of the tick, 0.5..2.0. */
    val tickPlaybackRate: Float = 1.0f,
    // ---- The pane's movement ----
    val paneSwapMs: Int = 180,
    val paneSettleDelayMs: Long = 250L,
    val paneFadeOutMs: Int = 150,
    val paneFadeInMs: Int = 325,
    val paneFadeInFromAlpha: Float = 0.5f,
    val paneVideoSettleDelayMs: Long = 1_500L,
    // ---- Selected-card personality ----
    /** How many list items the roulette scale/alpha ramp spans. */
    val rouletteFalloffItems: Float = 2.5f,
    val rouletteMinScale: Float = 0.92f,
    val rouletteMinAlpha: Float = 0.7f,
    /** The grid's active-card pop. */
    val gridActiveCardScale: Float = 1.025f,
    /** Rates and amplitude of the grid focus wobble. */
    val cardWobbleXHz: Float = 1.047f,
    val cardWobbleYHz: Float = 0.849f,
    val cardWobbleAmplitudeDeg: Float = 1.9f,
    /** Angular speed of the outline sweep. */
    val outlineSweepDegreesPerSecond: Float = 90f,
    // ---- The logo wheel: magnification by nearness ----
    /** Scale of the centred logo and of a receded one. */
    val logoWheelCentreScale: Float = 1.5f,
    val logoWheelEdgeScale: Float = 0.55f,
    val logoWheelEdgeAlpha: Float = 0.2f,
    val logoWheelApexEmphasisScale: Float = 1.15f,
    /** How many item-distances the scale/alpha falloff spans beyond the centre. */
    val logoWheelFalloffItems: Float = 4f,
    // ---- The slot ----
    val slotVisibleRows: Int = 11,
    /** Slot height in rows, 1..3. */
    val slotHeightFactor: Float = 1.5f,
    /** Extra parting around the active row, in row pitches. */
    val slotPartingExtraPitch: Float = 0.5f,
    val slotTitleScale: Float = 1.2f,
    /** How long a truncated title holds still before the marquee moves. */
    val slotMarqueeStartDelayMs: Long = 2_000L,
    /** Target duration of one marquee pass. */
    val slotMarqueeMaxPassMs: Long = 5_000L,
    /** The marquee's velocity floor. */
    val slotMarqueeMinVelocityDpPerSec: Float = 30f,
    /** Gap between marquee passes as a fraction of the container: a third of it. */
    val slotMarqueeSpacingFraction: Float = 1f / 3f,
    /** Marquee passes per run. */
    val slotMarqueeIterations: Int = 1,
    // ---- Activation finish ----
    val gridActiveCardScaleTweenMs: Int = 300,
    val listActivationTweenMs: Int = 200,
) {
    // These checks run on every construction, copy() included, so a copy with one value out of
    // range throws IllegalArgumentException. Only the first failing check's message is reported.
    // Every Float check here also rejects NaN, since each comparison with NaN is false.
    init {
        require(followStiffness in 100f..4_000f) {
            "Follower stiffness must stay in a sane 100..4000 range, got $followStiffness"
        }
        require(followDampingRatio in 0.4f..2.0f) {
            "Follower damping ratio must stay in a sane 0.4..2 range, got $followDampingRatio"
        }
        require(followMaxSpeedScreensPerSec > 0f) {
            "Follower speed cap must be positive, got $followMaxSpeedScreensPerSec"
        }
        require(followSettleEpsilonPx > 0f) {
            "Settle epsilon must be positive, got $followSettleEpsilonPx"
        }
        // A single frame under epsilon is enough to pass.
        require(followSettleFrames >= 1) {
            "Settle needs at least one frame under epsilon, got $followSettleFrames"
        }
        require(followMaxUnmeasurableFrames in 30..600) {
            "Unmeasurable-frame budget must stay in a sane 30..600 frames, got $followMaxUnmeasurableFrames"
        }
        require(followMaxFrameDeltaMs in 16..500) {
            "Frame-delta clamp must stay in a sane 16..500 ms range, got $followMaxFrameDeltaMs"
        }
        // Both teleport thresholds must be at least one. The arrival offset may be zero.
        require(followTeleportItems >= 1) { "Teleport threshold must be at least one item" }
        require(followTeleportRows >= 1) { "Teleport threshold must be at least one row" }
        require(followJumpArrivalItems >= 0) { "Jump arrival offset cannot be negative" }
        require(followReleaseCarrySteps in 0f..4f) {
            "The release carry must stay in 0..4 steps, got $followReleaseCarrySteps"
        }
        require(repeatLivenessTimeoutMs in 250..2_000) {
            "Repeat liveness timeout must stay in a sane 250..2000 ms range"
        }
        // The comparison is strict, so exactly 500 is rejected.
        require(repeatFirstPingTimeoutMs > 500) {
            "First-ping timeout must exceed the 500ms stick repeat delay, " +
                "got $repeatFirstPingTimeoutMs"
        }
        // Together with the check above, the first-ping window must be over 500 ms and no tighter
        // than the liveness timeout: 650 against 350 by default. Lowering it below a raised
        // liveness timeout fails here.
        require(repeatFirstPingTimeoutMs >= repeatLivenessTimeoutMs) {
            "The first-ping window cannot be tighter than the steady-state one " +
                "($repeatFirstPingTimeoutMs vs $repeatLivenessTimeoutMs)"
        }
        require(repeatFirstPingTimeoutMs <= 3_000) {
            "First-ping timeout must stay under 3000 ms, got $repeatFirstPingTimeoutMs"
        }
        // The default 200 is the ceiling itself, so the dwell can only be shortened.
        require(holdDwellMs in 0..200) {
            "Hold dwell must stay at or below the 200ms manual tapping floor, got $holdDwellMs"
        }
        // The floor is 2 × 5 = 10, which the default sits on exactly, so the launch rate can only
        // be raised.
        require(holdLaunchStepsPerSec >= 2f * 5f) {
            "The hold's launch velocity must be at least 2.0 x the 5.0 steps/s a tapper manages, " +
                "got $holdLaunchStepsPerSec"
        }
        // The default ramp runs from 10 to 18 steps/s. An equal launch and ceiling is allowed,
        // which leaves a flat rate.
        require(holdMaxStepsPerSec >= holdLaunchStepsPerSec) {
            "The hold's top velocity cannot be below its launch velocity " +
                "($holdMaxStepsPerSec vs $holdLaunchStepsPerSec)"
        }
        require(holdMaxStepsPerSec <= 120f) {
            "Top velocity must stay at or below 120.0 steps/s, got $holdMaxStepsPerSec"
        }
        // A zero-length ramp is rejected. The launch blend below may be zero.
        require(holdRampMs > 0) { "The ramp must span a positive time, got $holdRampMs" }
        require(holdLaunchBlendMs in 0..600) {
            "The launch blend must stay in a sane 0..600 ms range, got $holdLaunchBlendMs"
        }
        // The carousel ceiling only has to clear the launch rate. Nothing here ties it to
        // holdMaxStepsPerSec, so it may sit above it.
        require(holdCarouselMaxStepsPerSec >= holdLaunchStepsPerSec) {
            "The carousel ceiling cannot sit below the launch velocity " +
                "($holdCarouselMaxStepsPerSec vs $holdLaunchStepsPerSec)"
        }
        require(holdGridLaunchRowsPerSec > 0f) {
            "A grid hold must move rows, got $holdGridLaunchRowsPerSec rows/s at launch"
        }
        // The grid ceiling is bound below by the grid's launch rate, not by the step launch rate:
        // 3.6 ≤ 13.5 ≤ 24 by default.
        require(
            holdGridLaunchRowsPerSec <= holdGridMaxRowsPerSec &&
                holdGridMaxRowsPerSec <= 24f,
        ) {
            "The grid's top row rate must sit in $holdGridLaunchRowsPerSec..24.0 rows/s, " +
                "got $holdGridMaxRowsPerSec"
        }
        // The upper bound follows holdMaxStepsPerSec, so lowering that ceiling can reject an
        // unchanged cross-axis value. The range is never empty, because the ceiling is already
        // held at or above the launch rate of at least 10.
        require(holdCrossAxisMaxStepsPerSec in 5f..holdMaxStepsPerSec) {
            "The cross-axis tick ceiling must sit in 5.0..$holdMaxStepsPerSec steps/s, " +
                "got $holdCrossAxisMaxStepsPerSec"
        }
        require(tickMaxPerSec in 1f..60f) {
            "The tick ceiling must stay in 1..60 per second, got $tickMaxPerSec"
        }
        require(tickPlaybackRate in 0.5f..2f) {
            "The tick playback rate must stay in 0.5..2.0, got $tickPlaybackRate"
        }
        // A zero fraction is accepted, so a boundary hold may yield nothing.
        require(holdEdgeYieldViewportFraction in 0f..0.5f) {
            "The edge yield must be 0..0.5 of the viewport, got $holdEdgeYieldViewportFraction"
        }
        // The speed cap must not sit below half the fastest hold rate, or it would govern
        // the release settle instead of only guarding it.
        val settleApproachBound =
            maxOf(holdMaxStepsPerSec, holdGridMaxRowsPerSec) * 0.5f
        // With the defaults the bound is max(18, 13.5) × 0.5 = 9, so the 24 cap clears it. Raising
        // either hold ceiling raises the floor under the cap: a grid ceiling of 24 with a step
        // ceiling of 60 needs a cap of at least 30.
        require(followMaxSpeedScreensPerSec >= settleApproachBound) {
            "The speed guard ($followMaxSpeedScreensPerSec screens/s) sits below what the camera " +
                "can hand the release settle ($settleApproachBound screens/s) — that makes it a " +
                "governor, which is the defect it used to be"
        }
        // Zero is accepted for each pane duration.
        require(paneSwapMs in 0..1_000) { "Pane swap must be at most 1000 ms" }
        require(paneSettleDelayMs in 0..1_000) { "Pane settle delay must be at most 1000 ms" }
        require(paneFadeOutMs in 0..1_000) { "Pane fade-out must be at most 1000 ms" }
        require(paneFadeInMs in 0..2_000) { "Pane fade-in must be at most 2000 ms" }
        require(paneFadeInFromAlpha in 0.1f..1f) {
            "The settle fade-in must start from a visible pane (0.1..1), got $paneFadeInFromAlpha"
        }
        // The lower bound is paneSettleDelayMs, so raising the plain settle delay above 1500
        // rejects the default video delay.
        require(paneVideoSettleDelayMs in paneSettleDelayMs..10_000) {
            "The video settle delay must sit in $paneSettleDelayMs..10000 ms, got $paneVideoSettleDelayMs"
        }
        require(rouletteFalloffItems > 0f) { "Roulette falloff must span at least part of an item" }
        require(rouletteMinScale in 0.1f..1f) { "Roulette min scale must be in 0.1..1" }
        require(rouletteMinAlpha in 0f..1f) { "Roulette min alpha must be in 0..1" }
        require(gridActiveCardScale in 1f..1.5f) { "Grid active card scale must be in 1..1.5" }
        require(cardWobbleXHz > 0f && cardWobbleYHz > 0f) { "Wobble rates must be positive" }
        require(cardWobbleAmplitudeDeg in 0f..3f) {
            "Wobble amplitude must stay at or below 3 degrees, got $cardWobbleAmplitudeDeg"
        }
        require(outlineSweepDegreesPerSecond > 0f) { "Outline sweep rate must be positive" }
        require(logoWheelCentreScale in 0.5f..3f) {
            "Logo wheel centre scale must be in 0.5..3, got $logoWheelCentreScale"
        }
        // The upper bound is the centre scale, so a receded logo may equal but never exceed it:
        // 0.55 against 1.5 by default.
        require(logoWheelEdgeScale in 0.1f..logoWheelCentreScale) {
            "A receded logo cannot be larger than the centre one ($logoWheelEdgeScale)"
        }
        require(logoWheelEdgeAlpha in 0f..1f) {
            "Logo wheel edge alpha must be in 0..1, got $logoWheelEdgeAlpha"
        }
        require(logoWheelApexEmphasisScale in 1f..2f) {
            "Logo wheel apex emphasis must be in 1..2, got $logoWheelApexEmphasisScale"
        }
        require(logoWheelFalloffItems in 1f..12f) {
            "Logo wheel falloff must be 1..12 items, got $logoWheelFalloffItems"
        }
        require(slotVisibleRows in 3..31) { "The slot needs 3..31 visible rows, got $slotVisibleRows" }
        require(slotHeightFactor in 1f..3f) { "The slot must be 1..3 rows tall, got $slotHeightFactor" }
        require(slotPartingExtraPitch in 0f..1f) {
            "The slot parting must be 0..1 row pitches, got $slotPartingExtraPitch"
        }
        require(slotTitleScale in 1f..2f) { "The slot title scale must be 1..2, got $slotTitleScale" }
        require(slotMarqueeStartDelayMs in 0..10_000) {
            "The marquee start delay must stay in 0..10000 ms, got $slotMarqueeStartDelayMs"
        }
        // The default 5000 is the ceiling, so a pass can only be made shorter.
        require(slotMarqueeMaxPassMs in 500..5_000) {
            "One marquee pass must complete within 500..5000 ms (WCAG 2.2.2), got $slotMarqueeMaxPassMs"
        }
        require(slotMarqueeMinVelocityDpPerSec in 1f..400f) {
            "The marquee velocity floor must stay in 1..400 dp/s, got $slotMarqueeMinVelocityDpPerSec"
        }
        require(slotMarqueeSpacingFraction in 0f..2f) {
            "The marquee gap must be 0..2 container widths, got $slotMarqueeSpacingFraction"
        }
        require(slotMarqueeIterations >= 1) {
            "A running marquee must make at least one pass, got $slotMarqueeIterations"
        }
        // Only negatives are rejected. There is no upper bound on either activation tween.
        require(gridActiveCardScaleTweenMs >= 0) {
            "Grid activation tween cannot be negative"
        }
        require(listActivationTweenMs >= 0) { "List activation tween cannot be negative" }
    }
}
