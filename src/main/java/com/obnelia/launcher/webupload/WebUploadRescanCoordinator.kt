package com.obnelia.launcher.webupload

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock

/**
 * Debounces rescans per platform. `rescan` is invoked only after [debounceMs]
 * of no newer request for the same platform id.
 */
class WebUploadRescanCoordinator(
    private val scope: CoroutineScope,
    private val debounceMs: Long,
    private val rescan: suspend (String) -> Unit,
) {
    private val mutex = Mutex()
    private val pending = mutableMapOf<String, Job>()

    fun requestRescan(platformId: String) {
        scope.launch {
            mutex.withLock {
                // A newer request cancels the pending job and restarts the delay, even mid-rescan.
                pending.remove(platformId)?.cancel()
                var ref: Job? = null
                // Stored under the lock the job takes at its end, so ref is set before the
                // conditional remove reads it.
                ref = scope.launch {
                    delay(debounceMs)
                    rescan(platformId)
                    // Only drop the entry if it still belongs to this job.
                    mutex.withLock { ref?.let { pending.remove(platformId, it) } }
                }
                pending[platformId] = ref
            }
        }
    }
}
