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
import java.io.ByteArrayOutputStream
import java.io.DataInputStream
import java.io.DataOutputStream
import java.io.IOException
import kotlin.text.Charsets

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
            val fresh = entries.values.toList()
            entries.clear()
            loadedEntries.forEach(::put)
            // A fresh entry keeps the stored field it did not measure (aspect 0, verdict UNKNOWN).
            fresh.forEach { entry ->
                val stored = entries[entry.uri]
                put(
                    stored?.copy(
                        aspectRatio = if (entry.aspectRatio > 0f) entry.aspectRatio else stored.aspectRatio,
                        opacityVerdict = if (entry.opacityVerdict != ArtworkOpacityVerdict.UNKNOWN.code) entry.opacityVerdict else stored.opacityVerdict,
                    ) ?: entry,
                )
            }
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

/**
 * Binary codec and pruning for [ArtworkMetadataEntry] values.
 *
 * Binary format (versioned header byte):
 *   [version: 1 byte]  = 0x01
 *   repeated:
 *     [uriLen:  4 bytes (int big-endian)]
 *     [uri:     N bytes (UTF-8)]
 *     [aspect:  4 bytes (float big-endian)]
 *     [verdict: 1 byte]
 *
 * Capped at [ARTWORK_METADATA_CAPACITY] = 80 K entries. Pruning keeps one
 * entry per base URI (the one with the newest cache-bust stamp), then keeps
 * the tail of the list up to the capacity.
 */
internal const val ARTWORK_METADATA_CAPACITY = 80_000

/**
 * On-disk version byte. Data written with a different version decodes to an
 * empty list instead of being mis-decoded.
 */
internal const val ARTWORK_METADATA_FORMAT_VERSION = 1

/** Metadata file name. */
private const val ARTWORK_METADATA_FILE_NAME = "artwork_metadata.bin"

/** Metadata file subfolder. */
private const val ARTWORK_METADATA_FILE_DIR = "outline"

/** Debounce window: 3 s. */
private const val ARTWORK_METADATA_SAVE_DEBOUNCE_MS = 3_000L

/** Logcat tag. */
private const val TAG = "ArtworkMetadataStore"

/**
 * Cache-bust suffix in artwork URIs. Strings shaped
 * `"…jpg?ts=1700000000123"` share `"…jpg"` as their base and differ only in
 * the stamp.
 */
private const val ARTWORK_CACHE_BUST_PREFIX = "?ts="

/** Encode the full [entries] list to a fresh byte buffer. */
@Throws(IOException::class)
internal fun encodeArtworkMetadata(entries: List<ArtworkMetadataEntry>): ByteArray {
    val out = ByteArrayOutputStream()
    DataOutputStream(out).use { dataOut ->
        dataOut.writeByte(ARTWORK_METADATA_FORMAT_VERSION)
        for (entry in entries) {
            // The length prefix counts UTF-8 bytes, not characters. "é.jpg" has 5 characters but
            // takes 6 bytes.
            val uriBytes = entry.uri.toByteArray(Charsets.UTF_8)
            dataOut.writeInt(uriBytes.size)
            dataOut.write(uriBytes)
            dataOut.writeFloat(entry.aspectRatio)
            // Only the low 8 bits are written, so decode reads back the same Byte value.
            dataOut.writeByte(entry.opacityVerdict.toInt())
        }
    }
    return out.toByteArray()
}

/**
 * Decode [bytes] into an entries list. Any version mismatch or
 * EOF mid-record returns an empty list (same as empty input).
 */
internal fun decodeArtworkMetadata(bytes: ByteArray): List<ArtworkMetadataEntry> {
    // This check must come first, because reading the version byte from an empty array would
    // throw.
    if (bytes.isEmpty()) return emptyList()
    // Any throw, such as EOF mid-record or a negative length, discards the records already read.
    // The result is all or nothing.
    return runCatching {
        DataInputStream(bytes.inputStream()).use { dataIn ->
            val version = dataIn.readByte().toInt()
            if (version != ARTWORK_METADATA_FORMAT_VERSION) return@runCatching emptyList()
            val result = ArrayList<ArtworkMetadataEntry>()
            // The loop ends when the input is used up. A record cut short throws inside the loop
            // instead of ending it early.
            while (dataIn.available() > 0) {
                val uriLen = dataIn.readInt()
                val uriBytes = ByteArray(uriLen)
                dataIn.readFully(uriBytes)
                val uri = String(uriBytes, Charsets.UTF_8)
                val aspect = dataIn.readFloat()
                val verdict = dataIn.readByte()
                result.add(
                    ArtworkMetadataEntry(
                        uri = uri,
                        aspectRatio = aspect,
                        opacityVerdict = verdict,
                    ),
                )
            }
            result
        }
    }.getOrDefault(emptyList())
}

/**
 * Prune [entries] to at most [capacity], keeping only the entry with the
 * newest cache-bust stamp per base URI.
 */
internal fun pruneArtworkMetadata(
    entries: List<ArtworkMetadataEntry>,
    capacity: Int = ARTWORK_METADATA_CAPACITY,
): List<ArtworkMetadataEntry> {
    if (entries.isEmpty()) return entries
    // Dedupe variants: keep the entry with the highest cache-bust stamp for
    // each base URI. Walks the input once via a HashMap of base → winning
    // entry index; on equal stamps the later entry wins. Entries with no
    // `?ts=` fragment get the lowest possible stamp, so any stamped variant
    // of the same base replaces them.
    val winnerByBase = HashMap<String, Int>(entries.size)
    for ((i, entry) in entries.withIndex()) {
        val base = artworkBaseUri(entry.uri)
        val prev = winnerByBase[base]
        // `>=` lets the later entry win on equal stamps. Example: [a.jpg?ts=5, a.jpg, a.jpg?ts=9]
        // keeps index 2. The unstamped a.jpg never beats ts=5.
        if (prev == null || artworkCacheBustStamp(entry.uri) >= artworkCacheBustStamp(entries[prev].uri)) {
            winnerByBase[base] = i
        }
    }
    // The map holds one key per distinct base, so equal sizes mean every entry won its own base.
    val deduped = if (winnerByBase.size == entries.size) {
        // No collisions — same instance back, no allocation.
        entries
    } else {
        val keepSet = HashSet<Int>(winnerByBase.values)
        // filterIndexed keeps input order, so each winner stays at its own position: [a?ts=1, b,
        // a?ts=2] becomes [b, a?ts=2]. This order decides what takeLast drops.
        entries.filterIndexed { i, _ -> i in keepSet }
    }
    // capacity must not be negative, because takeLast throws on a negative count.
    if (deduped.size <= capacity) return deduped
    // Keep the last `capacity` entries (`takeLast` keeps the tail).
    return deduped.takeLast(capacity)
}

/** Base URI before any `?ts=` cache-bust fragment. */
private fun artworkBaseUri(uri: String): String {
    // Splits at the first "?ts=", so nothing after it is part of the base.
    val nIdx = uri.indexOf(ARTWORK_CACHE_BUST_PREFIX)
    return if (nIdx >= 0) uri.substring(0, nIdx) else uri
}

/**
 * Stamp from a `"…?ts=N"` URI; `Long.MIN_VALUE` when the URI has no
 * fragment or the stamp is not a number, so it sorts before any real stamp.
 */
private fun artworkCacheBustStamp(uri: String): Long {
    val nIdx = uri.indexOf(ARTWORK_CACHE_BUST_PREFIX)
    if (nIdx < 0) return Long.MIN_VALUE
    // The stamp must be the whole remainder. "x.jpg?ts=12&w=3", or a number past Long range,
    // parses as null and counts as unstamped.
    return uri.substring(nIdx + ARTWORK_CACHE_BUST_PREFIX.length).toLongOrNull() ?: Long.MIN_VALUE
}
