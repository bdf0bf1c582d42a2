/*
 * Keeps the most recent 1024 probe records in a fixed array of reusable slots, overwriting the
 * oldest once full, and formats them on request. record checks the volatile enabled flag, then
 * writes under the object lock. dump, summary and reset take the same lock, so a dump never sees a
 * half-written slot.
 */
package com.obnelia.launcher.ui.home.browse

object BrowseProbeRing {

    const val CAPACITY = 1024

    @Volatile
    var enabled: Boolean = false

    @Volatile
    var totalRecorded: Long = 0
        private set

    private val records = Array(CAPACITY) { Record() }
    /**
     * The slot the next write fills. Once the ring has wrapped, it is also the oldest record.
     */
    private var writeIndex = 0

    private const val EXTRA_FIELD_COMMAS = 3

    /**
     * Gate at the call sites when even argument computation costs — [record] still re-checks
     * [enabled], so an ungated call is correct.
     */
    fun record(
        event: BrowseProbeEvent,
        atMs: Long,
        tag: String? = null,
        a: Long = 0,
        b: Long = 0,
        c: Long = 0,
        d: Long = 0,
        e: Long = 0,
    ) {
        // The check happens before taking the lock, so disabled calls cost no locking.
        if (!enabled) return
        write(event, atMs, tag, a, b, c, d, e)
    }

    @Synchronized
    private fun write(
        event: BrowseProbeEvent,
        atMs: Long,
        tag: String?,
        a: Long,
        b: Long,
        c: Long,
        d: Long,
        e: Long,
    ) {
        records[writeIndex].apply {
            this.event = event
            this.atMs = atMs
            this.tag = tag
            this.a = a
            this.b = b
            this.c = c
            this.d = d
            this.e = e
        }
        // Wraps around, so slot 1023 is followed by slot 0.
        writeIndex = (writeIndex + 1) % CAPACITY
        totalRecorded++
    }

    @Synchronized
    fun dump(): List<String> {
        val count = minOf(totalRecorded, CAPACITY.toLong()).toInt()
        if (count == 0) return emptyList()
        // Until the ring wraps, the oldest record is slot 0. After 1030 writes, writeIndex is 6,
        // so slots 6..1023 and then 0..5 are listed.
        val start = if (totalRecorded <= CAPACITY) 0 else writeIndex
        return (0 until count).mapNotNull { i ->
            val r = records[(start + i) % CAPACITY]
            // Skips any slot that has no event.
            val ev = r.event ?: return@mapNotNull null
            buildString {
                append("at=").append(r.atMs)
                append(' ').append(ev.label)
                append(" tag=").append(r.tag ?: "-")
                append(" [").append(ev.fieldNames).append("]=")
                append(r.a).append(',').append(r.b).append(',').append(r.c)
                if (ev.fieldNames.count { it == ',' } >= EXTRA_FIELD_COMMAS) {
                    append(',').append(r.d).append(',').append(r.e)
                }
            }
        }
    }

    @Synchronized
    fun summary(): String =
        "records=$totalRecorded capacity=$CAPACITY overwritten=${(totalRecorded - CAPACITY).coerceAtLeast(0)}"

    /** Wipes all records and counters. */
    @Synchronized
    fun reset() {
        // Clearing event marks slots empty. The other fields stay until overwritten.
        records.forEach { it.event = null }
        writeIndex = 0
        totalRecorded = 0
    }

    /**
     * A mutable slot that is reused by every write landing on its index.
     */
    private class Record {
        var event: BrowseProbeEvent? = null
        var atMs: Long = 0
        var tag: String? = null
        var a: Long = 0
        var b: Long = 0
        var c: Long = 0
        var d: Long = 0
        var e: Long = 0
    }
}
