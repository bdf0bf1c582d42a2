package com.obnelia.launcher.ui.home

import android.content.Context
import android.util.Log
import java.io.File
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

internal object OutlineRingDiskCache {
    /**
     * 64 MiB, i.e. 67,108,864 bytes, checked after each write.
     */
    private const val MAX_BYTES = 64L * 1024L * 1024L

    @Volatile private var appContext: Context? = null
    @Volatile private var writeScope: CoroutineScope? = null

    @Synchronized
    fun initialize(scope: CoroutineScope, context: Context) {
        // Only the first call takes effect until resetForTest clears the state.
        if (appContext != null) return
        // The application context is kept, so no Activity is held by this object.
        appContext = context.applicationContext
        writeScope = scope
    }

    private fun directory(): File? {
        val base = appContext?.cacheDir ?: return null
        return File(base, "outline_rings").apply { mkdirs() }
    }

    suspend fun read(keyString: String): Pair<RingDiskCacheHeader, ByteArray>? =
        withContext(Dispatchers.IO) {
            val dir = directory() ?: return@withContext null
            // The SHA-256 hex of the key gives a fixed-length file name for any key string.
            val file = File(dir, sha256Hex(keyString))
            if (!file.isFile) return@withContext null
            val decoded = runCatching {
                decodeRingDiskCacheEntry(file.readBytes())
            }.getOrNull()
            // An unreadable entry is deleted and treated as a miss.
            if (decoded == null) {
                runCatching { file.delete() }
                return@withContext null
            }
            // A stored key that differs from the requested one is treated as stale and deleted.
            if (decoded.first.keyString != keyString) {
                runCatching { file.delete() }
                return@withContext null
            }
            decoded
        }

    fun writeBehind(header: RingDiskCacheHeader, alphaBytes: ByteArray) {
        // Writes made before initialize are dropped silently.
        val scope = writeScope ?: return
        val dir = directory() ?: return
        scope.launch(Dispatchers.IO) {
            runCatching {
                val file = File(dir, sha256Hex(header.keyString))
                val encoded = encodeRingDiskCacheEntry(header, alphaBytes)
                // Writing to a temp file and then renaming keeps readers from seeing a partial
                // file. If the rename fails, the target is written directly.
                val temp = File.createTempFile(file.name, ".tmp", dir)
                try {
                    temp.writeBytes(encoded)
                    if (!temp.renameTo(file)) file.writeBytes(encoded)
                } finally {
                    // After a successful rename this deletes nothing. Otherwise it removes the
                    // leftover temp file.
                    temp.delete()
                }
                enforceBudget(dir)
            }.onFailure { error ->
                Log.w("OutlineRingDiskCache", "Failed to persist ring to disk cache", error)
            }
        }
    }

    private fun enforceBudget(dir: File) {
        val files = dir.listFiles()
            ?.map { file ->
                DiskCacheFileInfo(
                    fileName = file.name,
                    byteSize = file.length(),
                    lastModifiedMs = file.lastModified(),
                )
            }
            ?: return
        // Deletion failures are ignored; the next write checks the budget again.
        selectFilesToEvict(files, MAX_BYTES).forEach { file ->
            runCatching { File(dir, file.fileName).delete() }
        }
    }

    @Synchronized
    internal fun resetForTest() {
        appContext = null
        writeScope = null
    }
}
