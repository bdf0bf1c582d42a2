/*
 * Writes the probe ring to logcat under the BROWSE_PROBE tag: a summary line, one line of
 * BrowseProbe counters, the formatted records in groups, then an end marker. summary and dump are
 * separate locked calls, so a record written between them can make the summary count differ from
 * the records listed.
 */
package com.obnelia.launcher.ui.home.browse

import android.util.Log

object BrowseProbeDump {

    /**
     * With the 1024-slot ring, a full dump takes 128 record lines.
     */
    private const val RECORDS_PER_DUMP_LINE = 8

    fun toLog() {
        Log.i("BROWSE_PROBE", "dump " + BrowseProbeRing.summary())
        Log.i("BROWSE_PROBE", countersLine())
        val records = BrowseProbeRing.dump()
        // The last chunk may be short: 13 records give one line of 8 and one of 5, each joined
        // with " ;; ".
        for (chunk in records.chunked(RECORDS_PER_DUMP_LINE)) {
            Log.i("BROWSE_PROBE", chunk.joinToString(" ;; "))
        }
        Log.i("BROWSE_PROBE", "dump end")
    }

    /**
     * Builds one space-separated key=value line, with each key a short name for a BrowseProbe
     * counter.
     */
    fun countersLine(): String = buildString {
        append("counters ")
        append("watchdogEnded=").append(BrowseProbe.repeatRunsEndedByWatchdog)
        append(" revivedByPing=").append(BrowseProbe.repeatRunsRestartedByPing)
        append(" teleports=").append(BrowseProbe.followerTeleports)
        append(" instantArrivals=").append(BrowseProbe.followerInstantArrivals)
        append(" speedCapped=").append(BrowseProbe.followerSpeedCappedPursuits)
        append(" preemptions=").append(BrowseProbe.followerPreemptions)
        append(" yieldsToTouch=").append(BrowseProbe.followerYieldsToTouch)
        append(" worstRepeatLatenessMs=").append(BrowseProbe.worstRepeatLatenessMs)
        append(" coalescedDeadlines=").append(BrowseProbe.coalescedRepeatDeadlines)
        append(" crossings=").append(BrowseProbe.crossings)
        append(" coalescedCrossingSteps=").append(BrowseProbe.coalescedCrossingSteps)
        append(" touchCrossings=").append(BrowseProbe.touchCrossings)
        append(" idleRealigns=").append(BrowseProbe.followerIdleRealigns)
        append(" touchSettles=").append(BrowseProbe.followerTouchSettles)
    }
}
