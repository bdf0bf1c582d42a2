/*
 * Admits or refuses requests under four caps at once: concurrent requests overall and per client,
 * and requests started per fixed window overall and per client. tryAcquire checks and raises all
 * counters under the instance lock and returns a Lease. Closing the lease gives back only the two
 * concurrency slots; the per-window counts stay spent until their window resets. Per-client state
 * lives in a bounded access-ordered map, so a new client is refused when every tracked client
 * still has a request in flight.
 */
package com.obnelia.launcher.webupload

import android.os.SystemClock

internal class WebUploadRequestLimiter(
    private val maxGlobalConcurrent: Int = DEFAULT_GLOBAL_CONCURRENCY,
    private val maxClientConcurrent: Int = DEFAULT_CLIENT_CONCURRENCY,
    private val maxGlobalRequestsPerWindow: Int = DEFAULT_GLOBAL_REQUESTS_PER_WINDOW,
    private val maxClientRequestsPerWindow: Int = DEFAULT_CLIENT_REQUESTS_PER_WINDOW,
    private val windowMs: Long = DEFAULT_WINDOW_MS,
    private val maxTrackedClients: Int = DEFAULT_TRACKED_CLIENTS,
    private val elapsedRealtimeMs: () -> Long = { SystemClock.elapsedRealtime() }
) {
    // Per-client counters: active drops in release, while requestCount resets only once
    // windowStartedMs is at least windowMs old.
    private data class ClientState(
        var active: Int,
        var requestCount: Int,
        var windowStartedMs: Long
    )

    private var globalActive = 0
    private var globalRequestCount = 0
    // The true flag orders entries by access, so each lookup, including the one in release, moves
    // that client to the end. Iteration then starts at the least recently used client, which
    // eviction relies on.
    private val clients = LinkedHashMap<String, ClientState>(maxTrackedClients, 0.75f, true)
    // The global window starts at construction, not at the first request.
    private var globalWindowStartedMs = elapsedRealtimeMs()

    init {
        require(maxGlobalConcurrent > 0)
        require(maxClientConcurrent > 0)
        require(maxGlobalRequestsPerWindow > 0)
        require(maxClientRequestsPerWindow > 0)
        require(windowMs > 0)
        require(maxTrackedClients > 0)
    }

    // Returns null when any cap is hit, and a refused call takes no slot or request count. The
    // global check runs before the client lookup, so a request refused globally adds no client
    // entry.
    @Synchronized
    fun tryAcquire(clientId: String): Lease? {
        val now = elapsedRealtimeMs()
        if (windowExpired(globalWindowStartedMs, now)) {
            globalWindowStartedMs = now
            globalRequestCount = 0
        }
        if (globalActive >= maxGlobalConcurrent ||
            globalRequestCount >= maxGlobalRequestsPerWindow
        ) {
            return null
        }
        // Null means the table is full and every tracked client has an active request.
        val state = findOrCreateClient(clientId, now) ?: return null
        if (windowExpired(state.windowStartedMs, now)) {
            state.windowStartedMs = now
            state.requestCount = 0
        }
        if (state.active >= maxClientConcurrent ||
            state.requestCount >= maxClientRequestsPerWindow
        ) {
            return null
        }
        // All four counters move together under the lock, so release can undo the two concurrency
        // counters without recounting.
        globalActive++
        globalRequestCount++
        state.active++
        state.requestCount++
        return Lease(this, clientId)
    }

    // Looks the client up by id; because eviction skips active clients, an entry with open leases
    // stays in the map until they close.
    @Synchronized
    private fun release(clientId: String) {
        val state = clients[clientId] ?: return
        // Keeps both counters from going negative when release is reached for a client with
        // nothing active.
        if (state.active <= 0) return
        state.active--
        globalActive--
    }

    @Synchronized
    internal fun trackedClientCountForTest(): Int = clients.size

    @Synchronized
    internal fun activeRequestCountForTest(): Int = globalActive

    class Lease(
        private val owner: WebUploadRequestLimiter,
        private val clientId: String
    ) : AutoCloseable {
        private var closed = false

        /**
         * The closed flag is guarded by the lease's own monitor, and release runs after leaving
         * it. A second or concurrent close returns early, and the limiter lock is never taken
         * while the lease lock is held.
         */
        override fun close() {
            synchronized(this) {
                if (closed) return
                closed = true
            }
            owner.release(clientId)
        }
    }

    companion object {
        private const val DEFAULT_GLOBAL_CONCURRENCY = 32
        private const val DEFAULT_TRANSFER_GLOBAL_CONCURRENCY = 1
        private const val DEFAULT_MEDIA_GLOBAL_CONCURRENCY = 24
        private const val DEFAULT_WEB_SOCKET_GLOBAL_CONCURRENCY = 8
        private const val DEFAULT_CLIENT_CONCURRENCY = 8
        private const val DEFAULT_TRANSFER_CLIENT_CONCURRENCY = 1
        private const val DEFAULT_MEDIA_CLIENT_CONCURRENCY = 12
        private const val DEFAULT_WEB_SOCKET_CLIENT_CONCURRENCY = 2
        private const val DEFAULT_GLOBAL_REQUESTS_PER_WINDOW = 600
        private const val DEFAULT_TRANSFER_GLOBAL_REQUESTS_PER_WINDOW = 120
        private const val DEFAULT_MEDIA_GLOBAL_REQUESTS_PER_WINDOW = 6000
        private const val DEFAULT_WEB_SOCKET_GLOBAL_REQUESTS_PER_WINDOW = 120
        private const val DEFAULT_CLIENT_REQUESTS_PER_WINDOW = 180
        private const val DEFAULT_TRANSFER_CLIENT_REQUESTS_PER_WINDOW = 60
        private const val DEFAULT_MEDIA_CLIENT_REQUESTS_PER_WINDOW = 3000
        private const val DEFAULT_WEB_SOCKET_CLIENT_REQUESTS_PER_WINDOW = 30
        private const val DEFAULT_WINDOW_MS = 60_000L
        private const val DEFAULT_TRACKED_CLIENTS = 32

        /**
         * Allows eight sockets in total and two per client, with 120 openings overall and 30 per
         * client in each 60-second window. This preset takes no clock parameter and always reads
         * SystemClock.
         */
        internal fun webSocketDefault(): WebUploadRequestLimiter = WebUploadRequestLimiter(
            maxGlobalConcurrent = DEFAULT_WEB_SOCKET_GLOBAL_CONCURRENCY,
            maxClientConcurrent = DEFAULT_WEB_SOCKET_CLIENT_CONCURRENCY,
            maxGlobalRequestsPerWindow = DEFAULT_WEB_SOCKET_GLOBAL_REQUESTS_PER_WINDOW,
            maxClientRequestsPerWindow = DEFAULT_WEB_SOCKET_CLIENT_REQUESTS_PER_WINDOW
        )

        /**
         * Allows one transfer at a time across all clients, with at most 120 per window overall
         * and 60 per client.
         */
        internal fun transferDefault(
            elapsedRealtimeMs: () -> Long = { SystemClock.elapsedRealtime() }
        ): WebUploadRequestLimiter = WebUploadRequestLimiter(
            maxGlobalConcurrent = DEFAULT_TRANSFER_GLOBAL_CONCURRENCY,
            maxClientConcurrent = DEFAULT_TRANSFER_CLIENT_CONCURRENCY,
            maxGlobalRequestsPerWindow = WebUploadRequestLimiter.DEFAULT_TRANSFER_GLOBAL_REQUESTS_PER_WINDOW,
            maxClientRequestsPerWindow = DEFAULT_TRANSFER_CLIENT_REQUESTS_PER_WINDOW,
            elapsedRealtimeMs = elapsedRealtimeMs
        )

        internal fun mediaDefault(
            elapsedRealtimeMs: () -> Long = { SystemClock.elapsedRealtime() }
        ): WebUploadRequestLimiter = WebUploadRequestLimiter(
            maxGlobalConcurrent = DEFAULT_MEDIA_GLOBAL_CONCURRENCY,
            maxClientConcurrent = DEFAULT_MEDIA_CLIENT_CONCURRENCY,
            maxGlobalRequestsPerWindow = DEFAULT_MEDIA_GLOBAL_REQUESTS_PER_WINDOW,
            maxClientRequestsPerWindow = DEFAULT_MEDIA_CLIENT_REQUESTS_PER_WINDOW,
            elapsedRealtimeMs = elapsedRealtimeMs
        )
    }

    // An existing entry is returned as is, and the caller resets its window; a new entry starts
    // its window at now with zero counts.
    private fun findOrCreateClient(clientId: String, now: Long): ClientState? {
        val existing = clients[clientId]
        if (existing != null) return existing
        if (clients.size >= maxTrackedClients) {
            // Evict the least recently used client without active requests; evicting an active
            // client would let it release against a newly created replacement state.
            val oldest = clients.entries.firstOrNull { it.value.active == 0 } ?: return null
            clients.remove(oldest.key)
        }
        return ClientState(0, 0, now).also { clients[clientId] = it }
    }

    // With windowMs 60000 and a start of 1000, now 60999 gives 59999 and the window stays open.
    // Now 61000 gives 60000 and the window resets.
    private fun windowExpired(startedMs: Long, nowMs: Long): Boolean {
        // A clock that moved backwards also counts as an expired window.
        return nowMs < startedMs || nowMs - startedMs >= windowMs
    }
}
