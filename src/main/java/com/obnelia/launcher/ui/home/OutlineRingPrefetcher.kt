package com.obnelia.launcher.ui.home

import android.content.Context
import android.util.Log
import coil.Coil
import java.util.concurrent.CancellationException
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.currentCoroutineContext
import kotlinx.coroutines.ensureActive
import kotlinx.coroutines.launch
import kotlinx.coroutines.channels.Channel

/**
 * Off-screen outline ring precomputation. As covers arrive, the matching
 * cover or overlay outline rings are warmed through Coil on a background
 * drain loop. Platform warms are served first, then held arrivals once card
 * geometry is known, then regular cover-arrival warms.
 */
object OutlineRingPrefetcher {

    /**
     * Separate, larger cap for warms whose platform geometry the caller already resolved.
     */
    private const val PLATFORM_WARM_QUEUE_CAPACITY = 128
    /**
     * Held arrivals share the cover-arrival queue cap, so parking them before geometry exists
     * takes no more room than queuing them.
     */
    private const val DEFERRED_ARRIVAL_CAPACITY = OUTLINE_WARM_QUEUE_CAPACITY

    @Volatile private var applicationContext: Context? = null

    private val pending = OutlineWarmQueue<PendingRingWarm>(OUTLINE_WARM_QUEUE_CAPACITY) {
        it.request.identity()
    }
    /**
     * Conflated: any number of trySend calls collapse into one pending signal and never suspend.
     * One signal is enough because the loop re-polls every queue after waking.
     */
    private val wake = Channel<Unit>(Channel.CONFLATED)
    private val deferredArrivals = OutlineWarmQueue<CoverArrival>(
        DEFERRED_ARRIVAL_CAPACITY
    ) { it.game.coverArtUri.orEmpty() }
    private val platformPending = OutlineWarmQueue<PendingRingWarm>(
        PLATFORM_WARM_QUEUE_CAPACITY
    ) {
        it.request.identity()
    }

    /** Idempotent. */
    @Synchronized
    fun initialize(scope: CoroutineScope, applicationContext: Context) {
        // Returning early keeps a second call from launching a second drain loop.
        if (this.applicationContext != null) return
        // Keeps only the application context, so a passed Activity is not retained by this object.
        this.applicationContext = applicationContext.applicationContext
        // Geometry becoming known wakes the loop so held arrivals can be promoted.
        LastOutlineCardGeometry.setAvailableListener { wake.trySend(Unit) }
        scope.launch { drainLoop() }
    }

    /**
     * Queues warms whose platform geometry is already resolved and wakes the
     * drain loop.
     */
    fun offerPlatformWarms(warms: List<PendingRingWarm>) {
        if (warms.isEmpty()) return
        synchronized(platformPending) { warms.forEach(platformPending::offer) }
        // Wake only after offering: a signal sent first could be consumed by a poll that still
        // finds nothing, stranding the warm.
        wake.trySend(Unit)
    }

    /**
     * Plans the outline ring warm for a freshly prefetched cover, or holds the
     * arrival until card geometry is known.
     */
    fun onCoverPrefetched(game: GameTile, coverAspectRatio: Float) {
        val arrival = CoverArrival(game, coverAspectRatio)
        val geometry = LastOutlineCardGeometry.current()
        if (geometry == null) {
            // No card geometry is known yet; hold the arrival and promote it
            // once geometry becomes available.
            synchronized(deferredArrivals) { deferredArrivals.offer(arrival) }
            // Geometry may have become known since the check above; wake after offering so the
            // held arrival is seen by the next poll.
            wake.trySend(Unit)
            return
        }
        val batch = planWarmsForArrivals(listOf(arrival), geometry)
        // Nothing was planned, so there is no need to wake the loop.
        if (batch.isEmpty()) return
        synchronized(pending) { batch.forEach(pending::offer) }
        wake.trySend(Unit)
    }

    /**
     * Priority is platform warms, then held arrivals, then regular warms. Each queue takes its own
     * lock, never two at once.
     */
    private fun nextWarm(): PendingRingWarm? = synchronized(platformPending) {
        platformPending.poll()
    } ?: promoteDeferredArrival() ?: synchronized(pending) { pending.poll() }

    private fun promoteDeferredArrival(): PendingRingWarm? {
        // Without geometry, held arrivals stay queued untouched.
        val geometry = LastOutlineCardGeometry.current() ?: return null
        while (true) {
            val arrival = synchronized(deferredArrivals) { deferredArrivals.poll() }
                ?: return null
            // Resolve only this oldest held arrival; its siblings remain first
            // in line for later drain iterations.
            val promoted = planWarmsForArrivals(listOf(arrival), geometry).firstOrNull()
            // Arrivals that plan no warm (blank cover, unknown aspect, zero size) are dropped and
            // the next one is tried.
            if (promoted != null) return promoted
        }
    }

    private suspend fun drainLoop() {
        while (true) {
            // Lets scope cancellation end the loop even while work keeps arriving.
            currentCoroutineContext().ensureActive()
            val warm = nextWarm()
            if (warm == null) {
                // A signal sent during processing survives in the conflated channel, so no arrival
                // is missed.
                wake.receive()
                continue
            }
            // A warm polled while no context is set is dropped, not requeued.
            applicationContext?.let { processQuietly(it, warm) }
        }
    }

    private suspend fun processQuietly(context: Context, warm: PendingRingWarm) {
        val loader = Coil.imageLoader(context)
        try {
            when (val request = warm.request) {
                is OutlineWarmRequest.Cover -> warmCoverOutlineRing(
                    context = context,
                    imageLoader = loader,
                    coverUri = request.coverUri,
                    targetSize = request.targetSize,
                    borderWidthPx = warm.borderWidthPx,
                    cornerRadiusPx = warm.cornerRadiusPx,
                    maxSilhouetteComponents = warm.maxSilhouetteComponents
                )
                is OutlineWarmRequest.Overlay -> warmOverlayOutlineRing(
                    context = context,
                    imageLoader = loader,
                    overlayUri = request.overlayUri,
                    coverMaskUri = request.coverMaskUri,
                    targetSize = request.targetSize,
                    borderWidthPx = warm.borderWidthPx,
                    cornerRadiusPx = warm.cornerRadiusPx
                )
            }
        } catch (ce: CancellationException) {
            // Rethrown so cancelling the scope stops the loop. Any other failure is only logged,
            // so one bad image never ends draining.
            throw ce
        } catch (t: Throwable) {
            Log.w(
                "OutlineRingPrefetcher",
                "Failed to precompute outline ring for ${warm.request.identity()}",
                t
            )
        }
    }

}
