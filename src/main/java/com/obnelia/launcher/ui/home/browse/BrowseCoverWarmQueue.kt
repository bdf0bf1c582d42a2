package com.obnelia.launcher.ui.home.browse

/** The anchors one warm pass is planned around. */
internal data class BrowseAnchors(
    val primary: Int,
    val scroll: Int,
    val travelling: Boolean,
)

/**
 * The in-flight image warms of a browse surface, one per cache key: a key already warming or
 * warmed is not requested again, [retain] cancels the warms of indices outside a span,
 * [sweepFinished] forgets completed warms and [cancelAll] cancels everything.
 */
internal class BrowseCoverWarmQueue {
    private class Entry(val index: Int, val handle: BrowseWarmHandle)

    private val entries = LinkedHashMap<String, Entry>()

    fun warm(key: String, index: Int, start: () -> BrowseWarmHandle) {
        if (entries.containsKey(key)) return
        entries[key] = Entry(index, start())
    }

    fun retain(span: IntRange) {
        val iterator = entries.values.iterator()
        while (iterator.hasNext()) {
            val entry = iterator.next()
            if (entry.index !in span) {
                entry.handle.cancel()
                iterator.remove()
            }
        }
    }

    fun sweepFinished() {
        entries.values.removeAll { it.handle.isFinished }
    }

    fun cancelAll() {
        entries.values.forEach { it.handle.cancel() }
        entries.clear()
    }
}
