/*
 * Lists the kinds of probe record. label is the name printed in each dumped record, and fieldNames
 * names the numeric slots a, b, c (and d, e) in order, with "-" marking a slot that carries no
 * named value.
 */
package com.obnelia.launcher.ui.home.browse

/**
 * The comma count of fieldNames sets how many values a dump prints: two commas print a,b,c, and
 * three or more also print d,e.
 */
enum class BrowseProbeEvent(val label: String, val fieldNames: String) {
    DirectionalKey("dir", "rc,dt,lat"),
    IndexWrite("idx", "prev,new,token"),
    IndexNoop("idx-noop", "index,-,-"),
    ViewModelDelivery("vm", "vmIndex,localIndex,-"),
    GridScrollDecision("grid", "index,elapsedMs,rowDistance"),
    TokenForcedSnap("snap", "index,token,-"),
    RepeatWatchdog("repeat-watchdog", "total,-,-"),
    RepeatRestartedByPing("repeat-revived", "total,-,-"),
    RepeatDeadline("repeat-deadline", "lateMs,coalesced,worstMs"),
    RepeatStep("repeat-step", "from,to,-"),
    FollowerTeleport("follower-teleport", "from,to,landAt"),
    FollowerGlide("follower-glide", "to,errorPx,-"),
    FollowerSpeedCapped("follower-capped", "frames,pursuits,-"),
    FollowerInstant("follower-instant", "to,seq,-"),
    FollowerPreempted("follower-preempted", "total,-,-"),
    FollowerYieldedToTouch("follower-yield", "target,total,-"),
    FollowerIdleRealign("follower-realign", "target,errorMilliPx,total"),
    FollowerTouchSettle("follower-touch-settle", "errorMilliPx,total,-"),
    TouchCrossing("touch-crossing", "from,to,coalesced"),
    OwnershipChanged("owner", "from,to,-"),
    CrossingClick("click", "played,periodMs,clockId"),
    NativeScroll("native-scroll", "inProgress,-,-"),
    HoldTierChanged("hold-tier", "stepsPerSec,heldMs,-"),
    /**
     * This is the only entry with four commas, so it is the only one whose dump includes d and e.
     */
    Crossing("crossing", "from,to,cameraSteps,offsetMilliItems,keylineShiftPx"),
    ListSize("list-size", "size,total,grew"),
    PageLoad("page-load", "offset,received,durationMs"),
}
