/*
 * Persists ring alpha masks in the app cache directory and reads them back. Each key gets one
 * file, named by the SHA-256 hex of the key string, which holds a versioned big-endian header
 * followed by the deflated alpha bytes. initialize must run first: before it, read returns null
 * and writeBehind does nothing. Writes run on the supplied scope on the IO dispatcher and then
 * evict the oldest files until the directory fits within 64 MiB. Reads run on the IO dispatcher
 * and delete any file that fails to decode or carries a different key.
 */
package com.obnelia.launcher.ui.home

import android.content.Context
import android.util.Log
import java.io.File
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import java.io.ByteArrayInputStream
import java.io.ByteArrayOutputStream
import java.io.DataInputStream
import java.io.DataOutputStream
import java.security.MessageDigest
import java.util.zip.DataFormatException
import java.util.zip.Deflater
import java.util.zip.Inflater

internal object OutlineRingDiskCache {
    private const val MAX_BYTES = 64L * 1024L * 1024L

    @Volatile private var appContext: Context? = null
    @Volatile private var writeScope: CoroutineScope? = null

    /**
     * Only the first call takes effect. Later calls keep the original context and scope until
     * resetForTest clears them.
     */
    @Synchronized
    fun initialize(scope: CoroutineScope, context: Context) {
        if (appContext != null) return
        appContext = context.applicationContext
        writeScope = scope
    }

    /**
     * Returns null before initialize. Otherwise it creates the subdirectory on demand at each
     * call.
     */
    private fun directory(): File? {
        val base = appContext?.cacheDir ?: return null
        return File(base, "outline_rings").apply { mkdirs() }
    }

    suspend fun read(keyString: String): Pair<RingDiskCacheHeader, ByteArray>? =
        withContext(Dispatchers.IO) {
            val dir = directory() ?: return@withContext null
            val file = File(dir, sha256Hex(keyString))
            if (!file.isFile) return@withContext null
            // Any read or decode exception becomes null here.
            val decoded = runCatching {
                decodeRingDiskCacheEntry(file.readBytes())
            }.getOrNull()
            if (decoded == null) {
                runCatching { file.delete() }
                return@withContext null
            }
            // The stored key is compared in full, so a file whose name matches but whose key
            // differs is treated as invalid and removed.
            if (decoded.first.keyString != keyString) {
                runCatching { file.delete() }
                return@withContext null
            }
            decoded
        }

    /**
     * This call is fire-and-forget: it returns at once and skips the write without notice if
     * initialize has not run.
     */
    fun writeBehind(header: RingDiskCacheHeader, alphaBytes: ByteArray) {
        val scope = writeScope ?: return
        val dir = directory() ?: return
        scope.launch(Dispatchers.IO) {
            runCatching {
                val file = File(dir, sha256Hex(header.keyString))
                val encoded = encodeRingDiskCacheEntry(header, alphaBytes)
                // The entry is written to a temp file in the same directory and then renamed, so
                // the target appears only once fully written. If the rename fails, the bytes are
                // written straight to the target instead.
                val temp = File.createTempFile(file.name, ".tmp", dir)
                try {
                    temp.writeBytes(encoded)
                    if (!temp.renameTo(file)) file.writeBytes(encoded)
                } finally {
                    // After a successful rename the temp file no longer exists, so this delete
                    // matters only when the rename failed or writing threw.
                    temp.delete()
                }
                // The budget is enforced after every write and counts every file in the directory.
                enforceBudget(dir)
            }.onFailure { error ->
                Log.w("OutlineRingDiskCache", "Failed to persist ring to disk cache", error)
            }
        }
    }

    private fun enforceBudget(dir: File) {
        // A null listing skips eviction entirely.
        val files = dir.listFiles()
            ?.map { file ->
                DiskCacheFileInfo(
                    fileName = file.name,
                    sizeBytes = file.length(),
                    lastModifiedMs = file.lastModified(),
                )
            }
            ?: return
        selectFilesToEvict(files, MAX_BYTES).forEach { file ->
            runCatching { File(dir, file.fileName).delete() }
        }
    }

    /**
     * Clears both fields so that initialize can take effect again.
     */
    @Synchronized
    internal fun resetForTest() {
        appContext = null
        writeScope = null
    }
}

// Bump when encode/decode layout changes; entries with another version are rejected.
const val RING_DISK_CACHE_FORMAT_VERSION: Int = 3

private const val TAG: String = "OutlineRingDiskCache"
private const val RING_DISK_CACHE_DIR_NAME: String = "outline_rings"
private const val RING_DISK_CACHE_MAX_BYTES: Long = 64L * 1024L * 1024L
private const val RING_DISK_CACHE_MAX_ALPHA_BYTES: Int = 8 * 1024 * 1024
private const val RING_DISK_CACHE_COMPRESSION_LEVEL: Int = Deflater.BEST_SPEED
private const val RING_DISK_CACHE_ZIP_CHUNK: Int = 16 * 1024

/**
 * Compresses at the fastest level in 16 KiB chunks. The output buffer starts at one sixteenth of
 * the input size, at least 64 bytes. The finally block frees the deflater's native memory even on
 * exception.
 */
internal fun deflateRingAlpha(alphaBytes: ByteArray): ByteArray {
    val deflater = Deflater(RING_DISK_CACHE_COMPRESSION_LEVEL)
    try {
        deflater.setInput(alphaBytes)
        deflater.finish()
        val output = ByteArrayOutputStream(maxOf(64, alphaBytes.size / 16))
        val buffer = ByteArray(RING_DISK_CACHE_ZIP_CHUNK)
        while (!deflater.finished()) {
            val count = deflater.deflate(buffer)
            if (count <= 0) break
            output.write(buffer, 0, count)
        }
        return output.toByteArray()
    } finally {
        deflater.end()
    }
}

/**
 * Returns null for a size outside 0..8 MiB, for malformed or truncated data, or for data that
 * inflates to more than uncompressedSize bytes. A size of zero returns an empty array without
 * reading the compressed bytes.
 */
internal fun inflateRingAlpha(compressed: ByteArray, uncompressedSize: Int): ByteArray? {
    if (uncompressedSize < 0 || uncompressedSize > RING_DISK_CACHE_MAX_ALPHA_BYTES) return null
    if (uncompressedSize == 0) return ByteArray(0)
    val inflater = Inflater()
    return try {
        inflater.setInput(compressed)
        val destination = ByteArray(uncompressedSize)
        if (!fillExactly(inflater, destination)) return null
        // Probing for one more byte catches a payload longer than the declared size.
        if (!inflater.finished()) {
            val leftover = ByteArray(1)
            if (inflater.inflate(leftover) > 0) return null
        }
        destination
    } catch (error: DataFormatException) {
        Log.w(TAG, "Ring disk cache payload is not valid deflate data", error)
        null
    } finally {
        inflater.end()
    }
}

/**
 * Fills the destination completely. It returns false when the inflater produces nothing and is
 * finished, needs input or needs a dictionary, which means the stream is shorter than expected.
 */
private fun fillExactly(inflater: Inflater, destination: ByteArray): Boolean {
    var offset = 0
    while (offset < destination.size) {
        val count = inflater.inflate(destination, offset, destination.size - offset)
        if (count == 0) {
            if (streamExhausted(inflater)) return false
        }
        offset += count
    }
    return true
}

private fun streamExhausted(inflater: Inflater): Boolean =
    inflater.finished() || inflater.needsInput() || inflater.needsDictionary()

/**
 * Each byte becomes two lowercase hex digits, giving a 64-character string used as the file name.
 */
internal fun sha256Hex(value: String): String =
    MessageDigest.getInstance("SHA-256")
        .digest(value.toByteArray(Charsets.UTF_8))
        .joinToString("") { "%02x".format(it) }

/**
 * The layout is: format version, key byte length, key UTF-8 bytes, seven header ints, raw alpha
 * length, compressed length, then the compressed bytes. The version written comes from the header,
 * but decode accepts only RING_DISK_CACHE_FORMAT_VERSION.
 */
internal fun encodeRingDiskCacheEntry(header: RingDiskCacheHeader, alphaBytes: ByteArray): ByteArray {
    val compressedAlpha = deflateRingAlpha(alphaBytes)
    val buffer = ByteArrayOutputStream()
    DataOutputStream(buffer).use { out ->
        out.writeInt(header.formatVersion)
        val keyBytes = header.keyString.toByteArray(Charsets.UTF_8)
        out.writeInt(keyBytes.size)
        out.write(keyBytes)
        out.writeInt(header.originalWidth)
        out.writeInt(header.originalHeight)
        out.writeInt(header.dilateRadius)
        out.writeInt(header.componentCount)
        out.writeInt(header.holeCount)
        out.writeInt(header.alphaWidth)
        out.writeInt(header.alphaHeight)
        out.writeInt(alphaBytes.size)
        out.writeInt(compressedAlpha.size)
        out.write(compressedAlpha)
    }
    return buffer.toByteArray()
}

internal fun decodeRingDiskCacheEntry(bytes: ByteArray): Pair<RingDiskCacheHeader, ByteArray>? {
    if (bytes.isEmpty()) return null
    // Any exception, such as data ending early or a negative key length, yields null through
    // runCatching.
    return runCatching {
        DataInputStream(ByteArrayInputStream(bytes)).use { input ->
            val version = input.readInt()
            if (version != RING_DISK_CACHE_FORMAT_VERSION) return@use null
            val keyLength = input.readInt()
            val keyBytes = ByteArray(keyLength).also(input::readFully)
            val header = RingDiskCacheHeader(
                formatVersion = version,
                keyString = String(keyBytes, Charsets.UTF_8),
                originalWidth = input.readInt(),
                originalHeight = input.readInt(),
                dilateRadius = input.readInt(),
                componentCount = input.readInt(),
                holeCount = input.readInt(),
                alphaWidth = input.readInt(),
                alphaHeight = input.readInt(),
            )
            val alphaByteCount = input.readInt()
            val compressedLength = input.readInt()
            // Lengths are checked before allocating. The compressed length may not exceed the
            // whole entry, the raw length is capped at 8 MiB, and the raw length must equal width
            // times height. For example, 100 x 50 requires exactly 5000 bytes.
            if (compressedLength < 0 || compressedLength > bytes.size) return@use null
            if (alphaByteCount < 0 || alphaByteCount > RING_DISK_CACHE_MAX_ALPHA_BYTES) return@use null
            if (header.alphaWidth <= 0 || header.alphaHeight <= 0) return@use null
            if (alphaByteCount != header.alphaWidth * header.alphaHeight) return@use null
            val compressedAlpha = ByteArray(compressedLength).also(input::readFully)
            val alphaBytes = inflateRingAlpha(compressedAlpha, alphaByteCount) ?: return@use null
            header to alphaBytes
        }
    }.getOrNull()
}

/**
 * Picks the oldest files first, by modification time, until the remaining total is at most the
 * limit. Example: files of 40, 30 and 10 MiB, oldest first, with a 64 MiB limit total 80, so only
 * the 40 MiB file is chosen, leaving 40. Returns empty when the files are already within the
 * limit, including for an empty list.
 */
internal fun selectFilesToEvict(files: List<DiskCacheFileInfo>, maxTotalBytes: Long): List<DiskCacheFileInfo> {
    val totalBytes = files.sumOf { it.sizeBytes }
    if (totalBytes <= maxTotalBytes) return emptyList()
    var remaining = totalBytes
    return buildList {
        for (file in files.sortedBy { it.lastModifiedMs }) {
            if (remaining <= maxTotalBytes) break
            add(file)
            remaining -= file.sizeBytes
        }
    }
}
