/*
 * Loads theme transfer limits once from a bundled properties resource and offers a size-bounded
 * stream copy that honours coroutine cancellation. Initialization throws if the resource is absent
 * or a value cannot be parsed.
 */
package com.obnelia.launcher.data.themes

import java.io.IOException
import java.io.InputStream
import java.io.OutputStream
import java.util.Properties
import kotlinx.coroutines.currentCoroutineContext
import kotlinx.coroutines.ensureActive

object ThemeTransferPolicy {
    private const val BUFFER_BYTES = 64 * 1024

    private val values = Properties().apply {
        requireNotNull(ThemeTransferPolicy::class.java.getResourceAsStream("/theme-transfer-limits.properties")) {
            "Missing theme transfer policy"
        }.use { load(it) }
    }
    val maxDownloadBytes = values.getProperty("maxDownloadBytes").toLong()
    val maxExpandedBytes = values.getProperty("maxExpandedBytes").toLong()
    val maxEntryBytes = values.getProperty("maxEntryBytes").toLong()
    val maxManifestBytes = values.getProperty("maxManifestBytes").toLong()
    val maxEntries = values.getProperty("maxEntries").toInt()
    val maxPathChars = values.getProperty("maxPathChars").toInt()
    val maxDepth = values.getProperty("maxDepth").toInt()
    const val maxCatalogImageBytes = 2L * 1024 * 1024

    suspend fun copy(
        input: InputStream,
        output: OutputStream,
        limit: Long,
        onProgress: (Long) -> Unit = {},
    ): Long {
        val buffer = ByteArray(BUFFER_BYTES)
        var total = 0L
        while (true) {
            // Checked before each read so a cancelled coroutine stops copying between chunks.
            currentCoroutineContext().ensureActive()
            val read = input.read(buffer)
            if (read < 0) return total
            if (read == 0) continue
            // Compares against the remaining allowance, so nothing past limit is written; e.g.
            // limit 100 with 90 copied rejects a 64-byte read.
            if (read.toLong() > limit - total) throw IOException("Theme transfer exceeds $limit bytes")
            output.write(buffer, 0, read)
            total += read
            // onProgress receives the running total after each chunk is written.
            onProgress(total)
        }
    }
}
