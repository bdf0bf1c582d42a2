package com.obnelia.launcher.data.retroachievements

import android.content.ContentResolver
import android.net.Uri
import android.util.Log
import javax.inject.Inject
import javax.inject.Singleton
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * Computes the RetroAchievements hash for a ROM.
 *
 * The algorithm is selected by our internal platform `slug`, lowercased
 * before matching.
 *
 * Returns `null` for (a) unsupported platforms, (b) read errors, or
 * (c) ROMs larger than [MAX_HASH_FILE_SIZE] (checked first — no read I/O).
 *
 * Supported: arcade (filename stem MD5), whole-file MD5 platforms, NES/FDS,
 * SNES, Atari 7800, Lynx, PC Engine and Nintendo 64. Every other platform
 * yields `null`.
 */
@Singleton
class RetroAchievementsHasher @Inject constructor() {

    /**
     * Hash the bytes at [uri] for use with RA's `identify_game`.
     *
     * [platformInternalName] is the internal platform `slug`
     * (e.g. `"nes"`, `"megadrive"`); it is lowercased before matching.
     *
     * [fileSize] is the ROM's size in bytes. When non-null and greater than
     * [MAX_HASH_FILE_SIZE], returns null without opening/reading the file.
     * A null [fileSize] (size unknown) proceeds to hash normally; the cap only
     * applies when we can actually prove the file is too large.
     */
    suspend fun hash(
        contentResolver: ContentResolver,
        uri: Uri,
        platformInternalName: String,
        fileName: String,
        fileSize: Long?,
    ): String? = withContext(Dispatchers.IO) {
        if (fileSize != null && fileSize > MAX_HASH_FILE_SIZE) {
            Log.d(TAG, "Skipping hash for large file (${fileSize / 1024 / 1024}MB): $uri")
            return@withContext null
        }

        val platform = platformInternalName.lowercase()
        if (platform in ARCADE_PLATFORMS) return@withContext arcadeFilenameHash(fileName)

        try {
            when {
                platform in PLAIN_MD5_PLATFORMS ->
                    streamingMd5FromMaybeZip(contentResolver, uri, fileName)

                platform in NES_LIKE ->
                    hashWithHeaderSkip(
                        contentResolver, uri, fileName,
                        headerMagics = listOf(NES_MAGIC, FDS_MAGIC),
                        skipBytes = 16,
                    )

                platform in SNES_LIKE ->
                    // Skip the 512-byte header only when size % 8192 == 512 —
                    // the file size says whether there's a header.
                    hashWithSizeMatchedHeaderSkip(
                        contentResolver, uri, fileName, fileSize,
                        modulo = 8 * 1024, headerSize = 512,
                    )

                platform == "atari7800" ->
                    hashWithHeaderSkip(
                        contentResolver, uri, fileName,
                        headerMagics = listOf(ATARI7800_MAGIC),
                        skipBytes = 128,
                    )

                platform == "atarilynx" || platform == "lynx" ->
                    hashWithHeaderSkip(
                        contentResolver, uri, fileName,
                        headerMagics = listOf(LYNX_MAGIC),
                        skipBytes = 64,
                    )

                platform in PCE_LIKE ->
                    // PC Engine — skip the 512-byte header when size % 131072 == 512.
                    hashWithSizeMatchedHeaderSkip(
                        contentResolver, uri, fileName, fileSize,
                        modulo = 128 * 1024, headerSize = 512,
                    )

                platform == "n64" ->
                    hashN64(contentResolver, uri, fileName)

                else -> null  // unsupported platform
            }
        } catch (e: Exception) {
            Log.w(TAG, "Failed to compute RA hash for $uri ($platform): ${e.message}")
            null
        }
    }

    // ─── Arcade (filename stem MD5) ──────────────────────────────

    private fun arcadeFilenameHash(fileName: String): String {
        // Strip directory + extension before hashing.
        val base = fileName.substringAfterLast('/').substringBeforeLast('.')
        val md = java.security.MessageDigest.getInstance("MD5")
        md.update(base.toByteArray(Charsets.US_ASCII))
        return md.digest().toHexLower()
    }

    // ─── Whole-file streaming MD5 ────────────────────────────────

    private fun streamingMd5FromMaybeZip(
        contentResolver: ContentResolver,
        uri: Uri,
        fileName: String,
    ): String? =
        openRomStream(contentResolver, uri, fileName)?.use { stream ->
            val md = java.security.MessageDigest.getInstance("MD5")
            stream.streamMd5(md)
            md.digest().toHexLower()
        }

    // ─── NES / Atari7800 / Lynx: magic + skip ────────────────────

    private fun hashWithHeaderSkip(
        contentResolver: ContentResolver,
        uri: Uri,
        fileName: String,
        headerMagics: List<ByteArray>,
        skipBytes: Int,
    ): String? =
        openRomStream(contentResolver, uri, fileName)?.use { stream ->
            val md = java.security.MessageDigest.getInstance("MD5")
            val maxMagic = headerMagics.maxOf { it.size }
            val head = stream.readNBytesCompat(maxMagic)
            val matched = headerMagics.firstOrNull { magic ->
                head.size >= magic.size && head.copyOfRange(0, magic.size).contentEquals(magic)
            }
            if (matched != null) {
                val toSkip = skipBytes - head.size
                if (toSkip > 0) stream.skipFully(toSkip.toLong())
            } else {
                md.update(head, 0, head.size)
            }
            stream.streamMd5(md)
            md.digest().toHexLower()
        }

    // ─── SNES / PC Engine: header skipped only when size % modulo matches ─

    private fun hashWithSizeMatchedHeaderSkip(
        contentResolver: ContentResolver,
        uri: Uri,
        fileName: String,
        fileSize: Long?,
        modulo: Int,
        headerSize: Int,
    ): String? =
        openRomStream(contentResolver, uri, fileName)?.use { stream ->
            val md = java.security.MessageDigest.getInstance("MD5")
            // If file size is unknown (null), we can't be sure there's a header,
            // so hash without skipping.
            val sizeIsKnown = fileSize != null
            val hasHeader = sizeIsKnown &&
                    fileSize!! % modulo == headerSize.toLong()
            if (hasHeader) stream.skipFully(headerSize.toLong())
            stream.streamMd5(md)
            md.digest().toHexLower()
        }

    // ─── Nintendo 64 ─────────────────────────────────────────────

    private fun hashN64(
        contentResolver: ContentResolver,
        uri: Uri,
        fileName: String,
    ): String? {
        // Read first 4 bytes to detect byte order, then feed them through
        // the correct normaliser as part of the MD5 stream.
        return openRomStream(contentResolver, uri, fileName)?.use { stream ->
            val head = stream.readNBytesCompat(4)
            if (head.size < 4) return null
            val md = java.security.MessageDigest.getInstance("MD5")
            val buf = ByteArray(8192)
            when {
                head.contentEquals(N64_MAGIC_BE) -> {
                    md.update(head)
                    stream.streamMd5(md, buf)
                }
                head.contentEquals(N64_MAGIC_BYTESWAP) -> {
                    md.update(normalizeByteSwap(head))
                    stream.streamByteSwappedMd5(md, buf, ::normalizeByteSwap)
                }
                head.contentEquals(N64_MAGIC_LE) -> {
                    md.update(normalizeWordSwap(head))
                    stream.streamByteSwappedMd5(md, buf, ::normalizeWordSwap)
                }
                else -> {
                    // Unknown header — hash the bytes as they are.
                    md.update(head)
                    stream.streamMd5(md, buf)
                }
            }
            md.digest().toHexLower()
        }
    }

    private fun normalizeByteSwap(bytes: ByteArray): ByteArray {
        val out = ByteArray((bytes.size / 2) * 2)
        var i = 0
        while (i + 1 < bytes.size) {
            out[i] = bytes[i + 1]; out[i + 1] = bytes[i]; i += 2
        }
        return out
    }

    private fun normalizeWordSwap(bytes: ByteArray): ByteArray {
        val out = ByteArray((bytes.size / 4) * 4)
        var i = 0
        while (i + 3 < bytes.size) {
            out[i] = bytes[i + 3]; out[i + 1] = bytes[i + 2]
            out[i + 2] = bytes[i + 1]; out[i + 3] = bytes[i]
            i += 4
        }
        return out
    }

    // ─── Shared streaming helpers ────────────────────────────────

    /**
     * Open the ROM's decompressed byte stream. If [fileName]'s display name
     * ends with `.zip`, picks the first entry that is not a directory, not
     * hidden (name starting with `.`) and not `.txt/.nfo`. Returns null if
     * the zip has no such entry or is unreadable.
     */
    private fun openRomStream(
        contentResolver: ContentResolver,
        uri: Uri,
        fileName: String,
    ): java.io.InputStream? {
        val isZip = fileName.substringAfterLast('/').endsWith(".zip", ignoreCase = true)
        val raw = contentResolver.openInputStream(uri) ?: return null
        if (!isZip) return raw
        return try {
            val zis = java.util.zip.ZipInputStream(
                if (raw is java.io.BufferedInputStream) raw
                else java.io.BufferedInputStream(raw, 8192)
            )
            while (true) {
                val entry = zis.nextEntry ?: break
                if (entry.isDirectory) continue
                val name = entry.name.substringAfterLast('/')
                if (name.startsWith('.')) continue
                val lower = name.lowercase()
                if (lower.endsWith(".txt") || lower.endsWith(".nfo")) continue
                // First real entry — hand back the stream positioned at its data.
                return zis
            }
            zis.close(); null
        } catch (e: Exception) {
            Log.w(TAG, "Failed to open ZIP for hashing $uri: ${e.message}")
            runCatching { raw.close() }
            null
        }
    }

    private fun java.io.InputStream.streamMd5(
        md: java.security.MessageDigest,
        buf: ByteArray = ByteArray(BUFFER_BYTES),
    ) {
        while (true) {
            val n = read(buf)
            if (n == -1) break
            md.update(buf, 0, n)
        }
    }

    private fun java.io.InputStream.streamByteSwappedMd5(
        md: java.security.MessageDigest,
        buf: ByteArray,
        swapper: (ByteArray) -> ByteArray,
    ) {
        while (true) {
            var n = read(buf)
            if (n == -1) break
            while (n < buf.size) {
                val r = read(buf, n, buf.size - n)
                if (r == -1) break
                n += r
            }
            // A trailing partial chunk (< full buf) is copied out first; the
            // swapper drops any bytes left over from an incomplete pair/word.
            val chunk = if (n == buf.size) buf else buf.copyOf(n)
            md.update(swapper(chunk))
        }
    }

    private fun java.io.InputStream.skipFully(count: Long) {
        var remaining = count
        while (remaining > 0) {
            val skipped = skip(remaining)
            if (skipped <= 0) {
                // skip() made no progress — fall back to read-and-discard.
                val dummy = ByteArray(minOf(remaining, 8 * 1024).toInt())
                val n = read(dummy)
                if (n == -1) break
                remaining -= n
            } else {
                remaining -= skipped
            }
        }
    }

    /** Read up to [n] bytes; returns whatever was available. */
    private fun java.io.InputStream.readNBytesCompat(n: Int): ByteArray {
        val buf = ByteArray(n)
        var off = 0
        while (off < n) {
            val r = read(buf, off, n - off)
            if (r == -1) break
            off += r
        }
        return if (off == n) buf else buf.copyOf(off)
    }

    private fun ByteArray.toHexLower(): String {
        val sb = StringBuilder(size * 2)
        for (b in this) {
            val v = b.toInt() and 0xFF
            sb.append(HEX[v ushr 4])
            sb.append(HEX[v and 0x0F])
        }
        return sb.toString()
    }

    companion object {
        private const val TAG = "RetroAchievementsHasher"
        private const val BUFFER_BYTES = 64 * 1024
        const val MAX_HASH_FILE_SIZE = 100L * 1024 * 1024
        private val HEX = "0123456789abcdef".toCharArray()

        // ─── Header magic bytes ───────────────────────────────────
        private val NES_MAGIC = byteArrayOf(0x4E, 0x45, 0x53, 0x1A)        // "NES\x1A"
        private val FDS_MAGIC = byteArrayOf(0x46, 0x44, 0x53, 0x1A)        // "FDS\x1A"
        private val ATARI7800_MAGIC = byteArrayOf(                         // "\x01ATARI7800"
            0x01, 0x41, 0x54, 0x41, 0x52, 0x49, 0x37, 0x38, 0x30, 0x30
        )
        private val LYNX_MAGIC = byteArrayOf(0x4C, 0x59, 0x4E, 0x58, 0x00) // "LYNX\x00"

        private val N64_MAGIC_BE = byteArrayOf(0x80.toByte(), 0x37, 0x12, 0x40)  // big-endian
        private val N64_MAGIC_BYTESWAP = byteArrayOf(0x37, 0x80.toByte(), 0x40, 0x12)  // byte-swapped
        private val N64_MAGIC_LE = byteArrayOf(0x40, 0x12, 0x37, 0x80.toByte())  // little-endian

        // ─── Platform sets (keyed by internal slug) ──────────────
        /** Whole-file MD5. */
        private val PLAIN_MD5_PLATFORMS = setOf(
            "atari2600",
            "atarijaguar",
            "colecovision",
            "channelf",
            "gb", "gameboy",
            "gbc",
            "gba",
            "intellivision",
            "megadrive", "genesis",
            "megaduck",
            "ngp", "ngpc",
            "odyssey2",
            "pokemini",
            "sega32x",
            "gamegear",
            "mastersystem",
            "sg1000",
            "supervision",
            "tic80",
            "uzebox",
            "vectrex",
            "virtualboy",
            "wasm4",
            "wonderswan", "wonderswancolor",
        )

        private val NES_LIKE = setOf("nes", "famicom", "fds")
        private val SNES_LIKE = setOf("snes", "superfamicom", "satellaview", "sufami")
        private val PCE_LIKE = setOf("pcengine", "turbografx16")
        private val ARCADE_PLATFORMS = setOf("arcade", "mame", "fbneo")
    }
}
