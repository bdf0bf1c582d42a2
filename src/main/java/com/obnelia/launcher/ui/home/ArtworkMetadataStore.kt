package com.obnelia.launcher.ui.home

import android.content.Context
import android.util.Log
import androidx.annotation.VisibleForTesting
import java.io.File
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.channels.Channel
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

internal object ArtworkMetadataStore {
    private val entries = LinkedHashMap<String, ArtworkMetadataEntry>()
    private val wake = Channel<Unit>(Channel.CONFLATED)

    @Volatile
    private var appContext: Context? = null
    @Volatile
    private var loaded = false

    @Synchronized
    fun initialize(scope: CoroutineScope, context: Context) {
        // Only the first call starts loading and saving. Later calls are ignored until the test
        // reset clears the context.
        if (appContext != null) return
        appContext = context.applicationContext
        scope.launch {
            loadAndSeed()
            saveLoop()
        }
    }

    private fun file(): File? {
        val context = appContext ?: return null
        return File(File(context.filesDir, "outline"), "artwork_metadata.bin")
    }

    private suspend fun loadAndSeed() {
        val source = file() ?: return
        val loadedEntries = withContext(Dispatchers.IO) {
            if (!source.isFile) return@withContext emptyList<ArtworkMetadataEntry>()
            // Unreadable or corrupt data loads as an empty set instead of failing start-up.
            val stored = runCatching { decodeArtworkMetadata(source.readBytes()) }.getOrDefault(emptyList())
            pruneArtworkMetadata(stored)
        }
        synchronized(entries) {
            loadedEntries.forEach(::put)
        }
        loadedEntries.forEach { entry ->
            CoverAspectRatioCache.put(entry.uri, entry.aspectRatio)
            if (ArtworkOpacityVerdict.fromCode(entry.opacityVerdict) == ArtworkOpacityVerdict.OPAQUE) {
                seedOpaqueCoverArtFromDisk(entry.uri)
            }
        }
        loaded = true
    }

    fun recordAspect(uri: String, aspectRatio: Float) {
        if (uri.isBlank() || !aspectRatio.isFinite() || aspectRatio <= 0f) return
        synchronized(entries) {
            val existing = entries[uri]
            val updated = existing?.copy(aspectRatio = aspectRatio)
                ?: ArtworkMetadataEntry(
                    uri = uri,
                    aspectRatio = aspectRatio,
                    opacityVerdict = ArtworkOpacityVerdict.UNKNOWN.code,
                )
            put(updated)
        }
        wake.trySend(Unit)
    }

    fun recordOpaque(uri: String) {
        if (uri.isBlank()) return
        synchronized(entries) {
            val existing = entries[uri]
            val updated = existing?.copy(opacityVerdict = ArtworkOpacityVerdict.OPAQUE.code)
                ?: ArtworkMetadataEntry(
                    uri = uri,
                    aspectRatio = 0f,
                    opacityVerdict = ArtworkOpacityVerdict.OPAQUE.code,
                )
            put(updated)
        }
        wake.trySend(Unit)
    }

    private suspend fun saveLoop() {
        // Nothing is written until the first record arrives. The conflated channel folds any
        // number of wakes into one pending signal, so a wake during the delay triggers one more
        // save and a burst gives at most one save per debounce period.
        wake.receive()
        while (true) {
            delay(SAVE_DEBOUNCE_MILLIS)
            saveSnapshot()
            wake.receive()
        }
    }

    private suspend fun saveSnapshot() {
        val target = file() ?: return
        withContext(Dispatchers.IO) {
            val snapshot = synchronized(entries) { pruneLocked() }
            runCatching {
                target.parentFile?.mkdirs()
                val bytes = encodeArtworkMetadata(snapshot)
                // Writing to a temporary file and renaming it over the target keeps a half-written
                // file from replacing the stored one. If the rename fails, the target is
                // overwritten directly.
                val temporary = File.createTempFile("artwork_metadata.bin", ".tmp", target.parentFile)
                try {
                    temporary.writeBytes(bytes)
                    if (!temporary.renameTo(target)) {
                        target.writeBytes(bytes)
                    }
                } finally {
                    // After a successful rename the temporary path is gone, so this delete only
                    // cleans up after a failed rename or a failed write.
                    temporary.delete()
                }
            }.onFailure { Log.w(LOG_TAG, "Failed to persist artwork metadata", it) }
        }
    }

    /** Aspect currently recorded for a URI, for testing only. */
    @VisibleForTesting
    internal fun recordedAspectForTest(uri: String): Float? =
        synchronized(entries) { entries[uri]?.aspectRatio }

    /** Snapshot of every retained entry, for testing only. */
    @VisibleForTesting
    internal fun snapshotForTest(): List<ArtworkMetadataEntry> =
        synchronized(entries) { entries.values.toList() }

    /** Drops the loaded set and detaches the store, for testing only. */
    @VisibleForTesting
    @Synchronized
    internal fun resetForTest() {
        synchronized(entries) { entries.clear() }
        appContext = null
        loaded = false
    }

    /** Prunes the current entries in place, for testing only. */
    @VisibleForTesting
    internal fun pruneNowForTest() {
        synchronized(entries) { pruneLocked() }
    }

    /**
     * Removing first moves a re-put key to the end of the map. Reassigning an existing key alone
     * would keep its old position.
     */
    private fun put(entry: ArtworkMetadataEntry) {
        entries.remove(entry.uri)
        entries[entry.uri] = entry
    }

    private fun pruneLocked(): List<ArtworkMetadataEntry> {
        val pruned = pruneArtworkMetadata(entries.values.toList())
        // The map is rebuilt only when pruning dropped entries. The rebuilt order follows the
        // pruned list.
        if (pruned.size != entries.size) {
            entries.clear()
            pruned.forEach { entries[it.uri] = it }
        }
        return pruned
    }

    private const val LOG_TAG = "ArtworkMetadataStore"
    private const val SAVE_DEBOUNCE_MILLIS = 3_000L
}
