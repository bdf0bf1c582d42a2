package com.obnelia.launcher.ui.home.browse

import android.os.SystemClock
import android.util.Log
import android.view.KeyEvent
import android.view.ViewConfiguration
import java.util.HashMap

/**
 * Optional field instrumentation for the D-pad navigation path. It records nothing
 * unless [enabled] is set, and writes logcat lines under [TAG] only when
 * [verboseLogging] is set as well.
 *
 * Every entry point below observes a behaviour only; none of them feeds back into
 * focus, container selection, focus sync, or playback.
 */
object BrowseProbe {
    const val TAG = "BROWSE_PROBE"

    /** Repeat deadlines later than this are worth a logcat line. */
    private const val REPEAT_LATENESS_LOG_THRESHOLD_MS = 16L

    /** The single recording gate, shared with [BrowseProbeRing]. */
    var enabled: Boolean
        get() = BrowseProbeRing.enabled
        set(value) {
            // There is no backing field, so this property and BrowseProbeRing.enabled can never
            // disagree.
            BrowseProbeRing.enabled = value
        }

    /**
     * This is volatile so a flip made on one thread is seen by the next check on any other.
     */
    @Volatile
    var verboseLogging = false

    /** Last DOWN eventTime per stage, used to derive the between-key gap. */
    private val lastDownEventTime = HashMap<String, Long>(4)

    /**
     * This is set once per process lifetime. reset() does not clear it, so the config line is
     * logged at most once.
     */
    private var configLogged = false

    fun logInputConfigOnce() {
        // The flag is set before logging, so a later call never logs the config a second time.
        if (!enabled || configLogged) return
        configLogged = true
        Log.d(
            TAG,
            "cfg keyRepeatTimeout=${ViewConfiguration.getKeyRepeatTimeout()} keyRepeatDelay=${ViewConfiguration.getKeyRepeatDelay()} longPress=${ViewConfiguration.getLongPressTimeout()}",
        )
    }

    /** Stage-tagged D-pad key logging. A DOWN records the gap since the previous
     * DOWN seen at the same stage; every other event carries dt=-1. */
    fun onDirectionalKey(
        stage: String,
        event: KeyEvent,
    ) {
        // Non-D-pad keys are dropped before the config line or any DOWN time is touched.
        if (!enabled || !isDirectional(event.keyCode)) return
        logInputConfigOnce()
        val eventTime = event.eventTime
        val isDown = event.action == KeyEvent.ACTION_DOWN
        var dtMs = -1L
        if (isDown) {
            // put() returns the previous DOWN time for this stage, so the first DOWN seen at a
            // stage keeps dt=-1. Non-DOWN events never touch the map. reset() leaves the map as it
            // is, so a gap can span a reset.
            val prev = lastDownEventTime.put(stage, eventTime)
            if (prev != null) dtMs = eventTime - prev
        }
        // eventTime is on the uptimeMillis clock, so this is the delay before the probe saw the
        // key. For example, an event at 10_000 seen at 10_012 gives lat=12.
        val latencyMs = SystemClock.uptimeMillis() - eventTime
        BrowseProbeRing.record(
            BrowseProbeEvent.DirectionalKey,
            eventTime,
            stage,
            event.repeatCount.toLong(),
            dtMs,
            latencyMs,
        )
        // An action other than DOWN or UP prints as "A" plus its code, for example "A2".
        if (verboseLogging) Log.d(
            TAG,
            "dir stage=$stage code=${keyName(event.keyCode)} act=${if (isDown) {
                "DOWN"
            } else if (event.action == KeyEvent.ACTION_UP) {
                "UP"
            } else {
                "A" + event.action
            }} rc=${event.repeatCount} dt=$dtMs evt=$eventTime down=${event.downTime} lat=$latencyMs dev=${event.deviceId} src=0x${Integer.toHexString(
                event.source,
            )} scan=${event.scanCode} flags=0x${Integer.toHexString(event.flags)}",
        )
    }

    /** A write of the browse index. [bumpsToken] tells whether the write also
     * advances the token past [tokenBefore]. */
    fun onIndexWrite(
        site: String,
        previousIndex: Int,
        newIndex: Int,
        tokenBefore: Int,
        bumpsToken: Boolean,
    ) {
        if (!enabled) return
        BrowseProbeRing.record(
            BrowseProbeEvent.IndexWrite,
            SystemClock.uptimeMillis(),
            site,
            previousIndex.toLong(),
            newIndex.toLong(),
            tokenBefore.toLong(),
        )
        // tokenAfter and bump appear only in this line. The ring keeps tokenBefore alone. For
        // example, prev=5 new=3 logs delta=-2 backward=true.
        if (verboseLogging) Log.d(
            TAG,
            "idx site=$site prev=$previousIndex new=$newIndex delta=${newIndex - previousIndex} backward=${newIndex < previousIndex} tokenBefore=$tokenBefore tokenAfter=${if (bumpsToken) {
                tokenBefore + 1
            } else {
                tokenBefore
            }} bump=$bumpsToken up=${SystemClock.uptimeMillis()}",
        )
    }

    /** A handler invocation that produced no index write. */
    fun onIndexWriteNoop(
        site: String,
        index: Int,
    ) {
        if (!enabled) return
        BrowseProbeRing.record(
            BrowseProbeEvent.IndexNoop,
            SystemClock.uptimeMillis(),
            site,
            index.toLong(),
        )
        if (verboseLogging) Log.d(
            TAG,
            "idx site=$site noop index=$index up=${SystemClock.uptimeMillis()}",
        )
    }

    /** The ViewModel-collected index arriving. [viewModelIndex] is the delivered
     * value; [localIndex] is what the launcher row already holds. */
    fun onViewModelIndexDelivery(
        viewModelIndex: Int,
        localIndex: Int,
    ) {
        if (!enabled) return
        // There is no stage here, so the record's label slot is null.
        BrowseProbeRing.record(
            BrowseProbeEvent.ViewModelDelivery,
            SystemClock.uptimeMillis(),
            null,
            viewModelIndex.toLong(),
            localIndex.toLong(),
        )
        // backward is true when the delivered index is below the row's own index, for example vm=4
        // local=6.
        if (verboseLogging) Log.d(
            TAG,
            "vm activeGameIndex=$viewModelIndex local=$localIndex differs=${viewModelIndex != localIndex} backward=${viewModelIndex < localIndex} up=${SystemClock.uptimeMillis()}",
        )
    }

    /**
     * The grid auto-scroll decision: whether the jump was rapid and whether it was
     * served by the instant scroller.
     *
     * [elapsedMs] is the gap since the previous index change; [indexDistance] is the
     * jump in items; [rowDistance] is the same in grid rows.
     */
    fun onGridScrollDecision(
        activeIndex: Int,
        elapsedMs: Long,
        indexDistance: Int,
        rowDistance: Int,
        rapidNavigation: Boolean,
        useInstantScroll: Boolean,
    ) {
        if (!enabled) return
        // The ring's label slot carries "instant" or "animated". indexDistance and rapidNavigation
        // reach only the logcat line.
        BrowseProbeRing.record(
            BrowseProbeEvent.GridScrollDecision,
            SystemClock.uptimeMillis(),
            if (useInstantScroll) "instant" else "animated",
            activeIndex.toLong(),
            elapsedMs,
            rowDistance.toLong(),
        )
        if (verboseLogging) Log.d(
            TAG,
            "grid decision index=$activeIndex elapsedMs=$elapsedMs indexDistance=$indexDistance rowDistance=$rowDistance rapid=$rapidNavigation instant=$useInstantScroll up=${SystemClock.uptimeMillis()}",
        )
    }

    /**
     * A snap whose only reason was that the token moved. [activeIndex] is the
     * target; [token] is the token that forced it.
     */
    fun onTokenForcedSnap(
        view: String,
        activeIndex: Int,
        token: Int,
    ) {
        if (!enabled) return
        BrowseProbeRing.record(
            BrowseProbeEvent.TokenForcedSnap,
            SystemClock.uptimeMillis(),
            view,
            activeIndex.toLong(),
            token.toLong(),
        )
        if (verboseLogging) Log.d(
            TAG,
            "snap view=$view forcedByToken index=$activeIndex token=$token up=${SystemClock.uptimeMillis()}",
        )
    }

    /**
     * The repeat watchdog ending a run. Counted and logged regardless of
     * [enabled].
     */
    @Volatile
    var repeatRunsEndedByWatchdog = 0
        private set

    @Volatile
    var repeatRunsRestartedByPing = 0
        private set

    fun onRepeatRunEndedByWatchdog(direction: String) {
        // Unlike every other entry point, this one has no enabled check: the counter always
        // advances and the warning is always logged. Each record carries the running total.
        repeatRunsEndedByWatchdog++
        BrowseProbeRing.record(
            BrowseProbeEvent.RepeatWatchdog,
            SystemClock.uptimeMillis(),
            direction,
            repeatRunsEndedByWatchdog.toLong(),
        )
        Log.w(
            TAG,
            "repeat watchdog ended run dir=$direction total=$repeatRunsEndedByWatchdog up=${SystemClock.uptimeMillis()}",
        )
    }

    fun onRepeatRunRestartedByPing(direction: String) {
        // Unlike the watchdog counter, this one only advances while recording is enabled.
        if (!enabled) return
        repeatRunsRestartedByPing++
        BrowseProbeRing.record(
            BrowseProbeEvent.RepeatRestartedByPing,
            SystemClock.uptimeMillis(),
            direction,
            repeatRunsRestartedByPing.toLong(),
        )
        if (verboseLogging) Log.i(
            TAG,
            "repeat run restarted by ping dir=$direction total=$repeatRunsRestartedByPing up=${SystemClock.uptimeMillis()}",
        )
    }

    // ---- Motion controller ------------------------------------------------

    @Volatile
    var followerTeleports = 0
        private set

    /** Jumped instead of gliding. [fromIndex] is where the viewport stood;
     * [toIndex] is the target; [landAtIndex] is where it lands. */
    fun onFollowerTeleport(
        view: String,
        fromIndex: Int,
        toIndex: Int,
        landAtIndex: Int,
    ) {
        if (!enabled) return
        followerTeleports++
        BrowseProbeRing.record(
            BrowseProbeEvent.FollowerTeleport,
            SystemClock.uptimeMillis(),
            view,
            fromIndex.toLong(),
            toIndex.toLong(),
            landAtIndex.toLong(),
        )
        if (verboseLogging) Log.d(
            TAG,
            "follower teleport view=$view from=$fromIndex to=$toIndex landAt=$landAtIndex total=$followerTeleports up=${SystemClock.uptimeMillis()}",
        )
    }

    /** A glide to [toIndex]. [startErrorPx] is how far off the viewport stood, in
     * pixels; `null` when it was unmeasurable. */
    fun onFollowerGlide(
        view: String,
        toIndex: Int,
        startErrorPx: Float?,
    ) {
        if (!enabled) return
        BrowseProbeRing.record(
            BrowseProbeEvent.FollowerGlide,
            SystemClock.uptimeMillis(),
            view,
            toIndex.toLong(),
            startErrorPx?.toLong() ?: Long.MIN_VALUE,
        )
        if (verboseLogging) Log.d(
            TAG,
            "follower glide view=$view to=$toIndex errorPx=${startErrorPx?.toInt() ?: "unmeasurable"} up=${SystemClock.uptimeMillis()}",
        )
    }

    @Volatile
    var followerSpeedCappedPursuits = 0
        private set

    /** Pursuit hit its per-frame speed ceiling for [cappedFrames] frames. */
    fun onFollowerSpeedCapped(
        view: String,
        cappedFrames: Int,
    ) {
        if (!enabled) return
        followerSpeedCappedPursuits++
        BrowseProbeRing.record(
            BrowseProbeEvent.FollowerSpeedCapped,
            SystemClock.uptimeMillis(),
            view,
            cappedFrames.toLong(),
            followerSpeedCappedPursuits.toLong(),
        )
        if (verboseLogging) Log.w(
            TAG,
            "follower speed CAPPED view=$view frames=$cappedFrames pursuits=$followerSpeedCappedPursuits up=${SystemClock.uptimeMillis()}",
        )
    }

    @Volatile
    var followerPreemptions = 0
        private set

    /** An in-flight glide was cancelled. [reason] names what pre-empted it. */
    fun onFollowerPreempted(
        view: String,
        reason: String?,
    ) {
        if (!enabled) return
        // The reason is not stored in the ring. Only the logcat line carries it.
        followerPreemptions++
        BrowseProbeRing.record(
            BrowseProbeEvent.FollowerPreempted,
            SystemClock.uptimeMillis(),
            view,
            followerPreemptions.toLong(),
        )
        if (verboseLogging) Log.d(
            TAG,
            "follower preempted view=$view reason=${reason ?: "-"} total=$followerPreemptions up=${SystemClock.uptimeMillis()}",
        )
    }

    @Volatile
    var followerYieldsToTouch = 0
        private set

    /** Pursuit went quiet because a finger was on the surface. [targetIndex] is
     * what the controller was chasing. */
    fun onFollowerYieldedToTouch(
        view: String,
        targetIndex: Int,
    ) {
        if (!enabled) return
        followerYieldsToTouch++
        BrowseProbeRing.record(
            BrowseProbeEvent.FollowerYieldedToTouch,
            SystemClock.uptimeMillis(),
            view,
            targetIndex.toLong(),
            followerYieldsToTouch.toLong(),
        )
        if (verboseLogging) Log.d(
            TAG,
            "follower yielded to touch view=$view target=$targetIndex total=$followerYieldsToTouch up=${SystemClock.uptimeMillis()}",
        )
    }

    @Volatile
    var followerInstantArrivals = 0
        private set

    /** Snapped without animating. [seq] is the index sequence observed. */
    fun onFollowerInstantArrival(
        view: String,
        toIndex: Int,
        seq: Int,
    ) {
        if (!enabled) return
        followerInstantArrivals++
        BrowseProbeRing.record(
            BrowseProbeEvent.FollowerInstant,
            SystemClock.uptimeMillis(),
            view,
            toIndex.toLong(),
            seq.toLong(),
        )
        if (verboseLogging) Log.d(
            TAG,
            "follower instant view=$view to=$toIndex seq=$seq total=$followerInstantArrivals up=${SystemClock.uptimeMillis()}",
        )
    }

    // ---- Reconciling follower ----------------------------------------------

    @Volatile
    var followerIdleRealigns = 0
        private set

    /** A steady-state follower closed a settled residual on its own. [errorPx] is
     * the residual in pixels, recorded in thousandths. */
    fun onFollowerIdleRealign(
        view: String,
        targetIndex: Int,
        errorPx: Float?,
    ) {
        if (!enabled) return
        // The counter is bumped before the record so the record carries the new total. The
        // residual is stored in thousandths, so 1.2345 px becomes 1234. A null residual is stored
        // as 0 and looks the same as a zero residual.
        followerIdleRealigns++
        BrowseProbeRing.record(
            BrowseProbeEvent.FollowerIdleRealign,
            SystemClock.uptimeMillis(),
            view,
            targetIndex.toLong(),
            ((errorPx ?: 0f) * 1000).toLong(),
            followerIdleRealigns.toLong(),
        )
        if (verboseLogging) Log.d(
            TAG,
            "follower idle realign view=$view target=$targetIndex errorPx=$errorPx total=$followerIdleRealigns up=${SystemClock.uptimeMillis()}",
        )
    }

    @Volatile
    var followerTouchSettles = 0
        private set

    /** A steady-state follower re-seated after a touch. Counted separately from
     * [onFollowerIdleRealign]. */
    fun onFollowerTouchSettle(
        view: String,
        errorPx: Float?,
    ) {
        if (!enabled) return
        // As with idle realigns, a null residual is stored as 0 and 2.5 px becomes 2500.
        followerTouchSettles++
        BrowseProbeRing.record(
            BrowseProbeEvent.FollowerTouchSettle,
            SystemClock.uptimeMillis(),
            view,
            ((errorPx ?: 0f) * 1000).toLong(),
            followerTouchSettles.toLong(),
        )
        if (verboseLogging) Log.d(
            TAG,
            "follower touch settle view=$view errorPx=$errorPx total=$followerTouchSettles up=${SystemClock.uptimeMillis()}",
        )
    }

    // ---- Crossing source -----------------------------------------------------

    @Volatile
    var touchCrossings = 0
        private set

    /** One crossing from the gesture source. Counted apart from [onCrossing].
     * [view] names the surface the finger drove. */
    fun onTouchCrossing(
        view: String,
        crossing: BrowseCrossing,
    ) {
        if (!enabled) return
        // This is kept apart from crossings and does not add to coalescedCrossingSteps.
        touchCrossings++
        BrowseProbeRing.record(
            BrowseProbeEvent.TouchCrossing,
            SystemClock.uptimeMillis(),
            view,
            crossing.fromIndex.toLong(),
            crossing.toIndex.toLong(),
            crossing.coalescedSteps.toLong(),
        )
        if (verboseLogging) Log.d(
            TAG,
            "touch crossing view=$view from=${crossing.fromIndex} to=${crossing.toIndex} coalesced=${crossing.coalescedSteps} total=$touchCrossings up=${SystemClock.uptimeMillis()}",
        )
    }

    // ---- Motion owner ---------------------------------------------------------

    /** The owner of a motion episode changed. */
    fun onOwnershipChanged(
        view: String,
        from: BrowseMotionOwner,
        to: BrowseMotionOwner,
    ) {
        if (!enabled) return
        BrowseProbeRing.record(
            BrowseProbeEvent.OwnershipChanged,
            SystemClock.uptimeMillis(),
            view,
            from.ordinal.toLong(),
            to.ordinal.toLong(),
        )
        if (verboseLogging) Log.d(
            TAG,
            "ownership view=$view $from -> $to",
        )
    }

    // ---- Crossing-synchronous click clock --------------------------------------
    // One ring record per emission and no logcat line.

    /**
     * One crossing-synchronous click emission. [played] is whether a cue actually
     * fired; [quantised] labels the record as a tick rather than a crossing;
     * [periodMs] is the emission's cadence; [clockId] names the clock it was read
     * from; [atMs] is the emission time.
     */
    fun onCrossingClick(
        played: Boolean,
        quantised: Boolean,
        periodMs: Long,
        clockId: Long = 0L,
        atMs: Long = SystemClock.uptimeMillis(),
    ) {
        if (!enabled) return
        // played is stored as 1 or 0. The default atMs is taken when the call is made, so callers
        // pass their own emission time to place the record at the cue rather than at the call.
        BrowseProbeRing.record(
            BrowseProbeEvent.CrossingClick,
            atMs,
            if (quantised) "tick" else "crossing",
            if (played) 1L else 0L,
            periodMs,
            clockId,
        )
    }

    /** The launcher list's scrolling state as the crossing source received it. */
    fun onNativeScrollChanged(
        view: String,
        inProgress: Boolean,
    ) {
        // Only the ring sees this. The flag is stored as 1 or 0.
        if (!enabled) return
        // Intentionally not mirrored to Log.d: this fires for every native scroll.
        BrowseProbeRing.record(
            BrowseProbeEvent.NativeScroll,
            SystemClock.uptimeMillis(),
            view,
            if (inProgress) 1L else 0L,
        )
    }

    // ---- Platform repeat clock ---------------------------------------------------

    @Volatile
    var coalescedRepeatDeadlines = 0
        private set

    @Volatile
    var worstRepeatLatenessMs = 0L
        private set

    /** Milliseconds past its due time when the platform's repeat deadline fired. */
    fun onRepeatDeadline(
        latenessMs: Long,
        coalescedInRun: Int,
    ) {
        if (!enabled) return
        // This is a running maximum since the last reset(). It starts at 0, so a zero or negative
        // lateness never replaces it. It is updated before the record so the record's last slot
        // already includes this deadline.
        if (latenessMs > worstRepeatLatenessMs) worstRepeatLatenessMs = latenessMs
        // This is assigned, not summed: it holds the count reported by the most recent deadline,
        // not a total across runs.
        coalescedRepeatDeadlines = coalescedInRun
        BrowseProbeRing.record(
            BrowseProbeEvent.RepeatDeadline,
            SystemClock.uptimeMillis(),
            null,
            latenessMs,
            coalescedInRun.toLong(),
            worstRepeatLatenessMs,
        )
        // Only deadlines strictly later than 16 ms are logged. A 16 ms lateness is still recorded
        // in the ring but produces no line.
        if (verboseLogging && latenessMs > REPEAT_LATENESS_LOG_THRESHOLD_MS) Log.d(
            TAG,
            "repeat deadline LATE by=${latenessMs}ms coalesced=$coalescedInRun worst=$worstRepeatLatenessMs up=${SystemClock.uptimeMillis()}",
        )
    }

    /** One step applied on a held-repeat run. */
    fun onRepeatStep(
        direction: String,
        fromIndex: Int,
        toIndex: Int,
    ) {
        if (!enabled) return
        BrowseProbeRing.record(
            BrowseProbeEvent.RepeatStep,
            SystemClock.uptimeMillis(),
            direction,
            fromIndex.toLong(),
            toIndex.toLong(),
        )
        if (verboseLogging) Log.d(
            TAG,
            "repeat step dir=$direction from=$fromIndex to=$toIndex up=${SystemClock.uptimeMillis()}",
        )
    }

    // ---- Hold velocity ------------------------------------------------------------

    @Volatile
    var crossings = 0
        /**
         * This counter is advanced only by onCrossing. onTouchCrossing keeps its own count.
         */
        private set

    /**
     * This sums coalescedSteps across crossings seen by onCrossing.
     */
    @Volatile
    var coalescedCrossingSteps = 0
        private set

    fun onHoldVelocity(
        view: String,
        stepsPerSec: Float,
        heldMs: Long,
    ) {
        if (!enabled) return
        // These records use the HoldTierChanged kind. The speed is truncated, so 7.9 steps/s is
        // stored as 7, and the last slot is always 0.
        BrowseProbeRing.record(
            BrowseProbeEvent.HoldTierChanged,
            SystemClock.uptimeMillis(),
            view,
            stepsPerSec.toLong(),
            heldMs,
            0L,
        )
        if (verboseLogging) Log.d(
            TAG,
            "hold velocity view=$view stepsPerSec=$stepsPerSec heldMs=$heldMs up=${SystemClock.uptimeMillis()}",
        )
    }

    /** One crossing, with the offset in milli-items and the keyline shift in pixels
     * at which it was observed. */
    fun onCrossing(
        view: String,
        crossing: BrowseCrossing,
        offsetMilliItems: Long,
        keylineShiftPx: Long,
    ) {
        if (!enabled) return
        // This adds every coalesced step, so a crossing that folded 3 steps adds 1 to crossings
        // and 3 to this sum.
        crossings++
        coalescedCrossingSteps += crossing.coalescedSteps
        BrowseProbeRing.record(
            BrowseProbeEvent.Crossing,
            SystemClock.uptimeMillis(),
            view,
            crossing.fromIndex.toLong(),
            crossing.toIndex.toLong(),
            crossing.coalescedSteps.toLong(),
            offsetMilliItems,
            keylineShiftPx,
        )
        if (verboseLogging) Log.d(
            TAG,
            "crossing view=$view from=${crossing.fromIndex} to=${crossing.toIndex} coalesced=${crossing.coalescedSteps} offsetMilliItems=$offsetMilliItems keylineShiftPx=$keylineShiftPx total=$crossings up=${SystemClock.uptimeMillis()}",
        )
    }

    /** Clear the ring and zero the cumulative counters. */
    fun reset() {
        // The ring is cleared first, then every counter is zeroed. enabled, verboseLogging, the
        // per-stage DOWN times and configLogged are left as they are.
        BrowseProbeRing.reset()
        repeatRunsEndedByWatchdog = 0
        repeatRunsRestartedByPing = 0
        followerTeleports = 0
        followerInstantArrivals = 0
        followerSpeedCappedPursuits = 0
        followerPreemptions = 0
        followerYieldsToTouch = 0
        worstRepeatLatenessMs = 0
        coalescedRepeatDeadlines = 0
        crossings = 0
        coalescedCrossingSteps = 0
        touchCrossings = 0
        followerIdleRealigns = 0
        followerTouchSettles = 0
    }

    /**
     * Any code other than the four D-pad directions falls back to its number.
     */
    private fun keyName(keyCode: Int): String =
        when (keyCode) {
            KeyEvent.KEYCODE_DPAD_UP -> "UP"
            KeyEvent.KEYCODE_DPAD_DOWN -> "DOWN"
            KeyEvent.KEYCODE_DPAD_LEFT -> "LEFT"
            KeyEvent.KEYCODE_DPAD_RIGHT -> "RIGHT"
            else -> keyCode.toString()
        }

    private fun isDirectional(keyCode: Int): Boolean =
        keyCode == KeyEvent.KEYCODE_DPAD_UP ||
            keyCode == KeyEvent.KEYCODE_DPAD_DOWN ||
            keyCode == KeyEvent.KEYCODE_DPAD_LEFT ||
            keyCode == KeyEvent.KEYCODE_DPAD_RIGHT
}

/**
 * Converts a pixel error into thousandths of an item step. Returns 0 when either value is
 * missing or not finite, or when the step is zero.
 */
fun crossingOffsetMilliItems(errorPx: Float?, stepPx: Float?): Long =
    if (errorPx == null || stepPx == null || stepPx == 0f || !stepPx.isFinite() || !errorPx.isFinite()) 0L
    else (errorPx / stepPx * MILLI_PER_ITEM).toLong()

/**
 * For example, errorPx 30 and stepPx 120 give 250; toLong truncates toward zero.
 */
private const val MILLI_PER_ITEM = 1000f
