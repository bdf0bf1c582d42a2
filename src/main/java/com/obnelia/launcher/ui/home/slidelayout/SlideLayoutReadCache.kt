/*
 * Caches one layout override status tagged with a generation counter; invalidate bumps the counter
 * so the next read reloads, and a mutex lets only one loader run at a time.
 */
package com.obnelia.launcher.ui.home.slidelayout

import java.util.concurrent.atomic.AtomicInteger
import java.util.concurrent.atomic.AtomicReference
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock

class SlideLayoutReadCache {
    private data class Entry(
        val generation: Int,
        val status: SlideLayoutOverrideStatus,
    )

    private val generation = AtomicInteger()
    private val entry = AtomicReference<Entry?>()
    private val readMutex = Mutex()

    /**
     * Ignores the generation, so after invalidate it may return the older status until read
     * reloads.
     */
    fun snapshot(): SlideLayoutOverrideStatus? = entry.get()?.status

    fun invalidate() {
        generation.incrementAndGet()
    }

    suspend fun read(loader: suspend () -> SlideLayoutOverrideStatus): SlideLayoutOverrideStatus =
        readMutex.withLock {
            entry.get()?.takeIf { it.generation == generation.get() }?.let { return@withLock it.status }
            // Reload until no invalidation happened while the loader was running.
            while (true) {
                val startedAt = generation.get()
                val status = loader()
                // If invalidate ran during the load, for example moving the generation from 0 to
                // 1, the result is dropped and the loop reloads under generation 1.
                if (generation.get() == startedAt) {
                    entry.set(Entry(startedAt, status))
                    return@withLock status
                }
            }
            @Suppress("UNREACHABLE_CODE")
            error("unreachable")
        }
}
