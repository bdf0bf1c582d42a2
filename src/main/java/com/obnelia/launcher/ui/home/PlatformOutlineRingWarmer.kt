package com.obnelia.launcher.ui.home

/**
 * Turns published configs and decoded artwork aspects into warm offers for
 * [OutlineRingPrefetcher].
 */
internal object PlatformOutlineRingWarmer {

    /** Bounds the aspect tracker so a long session can't grow it unboundedly. */
    private const val LEARNED_ASPECT_CAPACITY = 256

    /**
     * Volatile so a config published on one thread is seen by onArtworkDecoded running on another.
     */
    @Volatile
    private var config: PlatformOutlineWarmConfig? = null
    /**
     * accessOrder is false, so eviction removes the oldest inserted entry. Re-putting an existing
     * key does not refresh its position.
     */
    private val learned = object : LinkedHashMap<String, PlatformArtworkAspect>(
        0,
        0.75f,
        false,
    ) {
        override fun removeEldestEntry(
            eldest: MutableMap.MutableEntry<String, PlatformArtworkAspect>,
        ): Boolean = size > LEARNED_ASPECT_CAPACITY
    }

    /**
     * Install the warm config snapshot, or stop warming (null). Publishing a
     * different config replays the learned aspects through the new plan.
     */
    fun publishConfig(next: PlatformOutlineWarmConfig?) {
        // Republishing an equal config is skipped, so no learned warms are replayed. Publishing
        // null only stops warming, and the learned aspects stay for a later config.
        if (config == next) return
        config = next
        if (next != null) {
            // The entries are copied under the lock, and planning and offering run outside it.
            val snapshot = synchronized(learned) { learned.values.toList() }
            offer(planPlatformOutlineWarms(snapshot, next))
            return
        }
    }

    /**
     * Record [uri]'s decoded ratio for [role]; offer its warm now when a
     * config is active. Blank uris and non-finite or non-positive aspects
     * are ignored.
     */
    fun onArtworkDecoded(role: String, uri: String, artworkAspect: Float) {
        if (uri.isBlank() || !artworkAspect.isFinite() || artworkAspect <= 0f) return
        val artwork = PlatformArtworkAspect(role, uri, artworkAspect)
        synchronized(learned) {
            learned[artwork.key] = artwork
        }
        // The aspect is recorded even with no config, so a later publishConfig replays it.
        val current = config ?: return
        offer(planPlatformOutlineWarms(listOf(artwork), current))
    }

    private fun offer(warms: List<PendingRingWarm>) {
        OutlineRingPrefetcher.offerPlatformWarms(warms)
    }

    /** Test-only: clear tracker + config between cases. */
    internal fun clearForTest() {
        synchronized(learned) {
            learned.clear()
        }
        config = null
    }
}
