/*
 * Downloads theme files over HTTP, either into memory with a fixed size cap or into a destination
 * file with progress reporting. Both paths go through fetch, which runs a blocking OkHttp call on
 * the IO dispatcher. It rejects non-2xx responses, missing bodies and announced lengths above the
 * given limit, then passes the body stream and its announced length to a consumer. A watcher
 * coroutine cancels the call when the caller is cancelled, so a stalled read stops.
 */
package com.obnelia.launcher.data.themes

import java.io.ByteArrayOutputStream
import java.io.File
import java.io.IOException
import java.io.InputStream
import java.util.concurrent.TimeUnit
import javax.inject.Inject
import javax.inject.Singleton
import kotlinx.coroutines.CoroutineStart
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.awaitCancellation
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import okhttp3.OkHttpClient
import okhttp3.Request

/**
 * Downloader HTTP : un GET suivi d'une copie bornée du body.
 *
 *  - suspend, exécuté sur [Dispatchers.IO] ;
 *  - erreurs : IOException si HTTP non-2xx, body vide ou taille annoncée au-delà de la limite.
 *
 * Politique réseau de téléchargement :
 *  - Délai de lecture de [DOWNLOAD_READ_TIMEOUT_SECONDS] secondes.
 *  - Pas de redirection entre http et https.
 *  - L'appel HTTP est annulé si la coroutine appelante est annulée.
 */
@Singleton
class HttpThemeDownloader @Inject constructor(
    private val okHttpClient: OkHttpClient,
) : ThemeDownloader {

    private companion object {
        const val DOWNLOAD_READ_TIMEOUT_SECONDS: Long = 60L
    }

    /**
     * The 2_097_152-byte cap (2 MiB) is applied twice: fetch rejects a larger announced length up
     * front, and the copy enforces it again for bodies that announce no length (-1).
     */
    override suspend fun download(url: String): ByteArray =
        fetch(url, 2_097_152L) { input, _ ->
            ByteArrayOutputStream().use { out ->
                ThemeTransferPolicy.copy(input, out, 2_097_152L)
                out.toByteArray()
            }
        }

    override suspend fun downloadTo(url: String, destination: File): String =
        downloadTo(url, destination) { _, _ -> }

    override suspend fun downloadTo(
        url: String,
        destination: File,
        onProgress: (doneBytes: Long, totalBytes: Long?) -> Unit,
    ): String = try {
        fetch(url, ThemeTransferPolicy.maxDownloadBytes) { input, contentLength ->
            // Contrôle d'espace : on échoue tôt si la taille annoncée dépasse la place disponible.
            val needed = contentLength
            // The space check is skipped when there is no parent directory or usable space reads
            // 0. It is also skipped for an unknown length, since -1 is never greater than the
            // available space.
            val available = destination.parentFile?.usableSpace ?: 0L
            if (available > 0 && needed > available) {
                throw IOException("Not enough space to download this theme")
            }
            copyThemeDownload(input, destination) {
                // A length of 0 or -1 is reported to the callback as an unknown total (null).
                onProgress(it, if (contentLength > 0) contentLength else null)
            }
        }
    } catch (failure: Throwable) {
        // Any failure, including cancellation, removes the partly written file before rethrowing.
        destination.delete()
        throw failure
    }

    private suspend fun <T> fetch(
        url: String,
        limit: Long,
        consume: suspend (InputStream, contentLengthOrNegativeOne: Long) -> T,
    ): T = withContext(Dispatchers.IO) {
        coroutineScope {
            // The derived client shares the injected client's pool, but adds a 60-second read
            // timeout and refuses redirects between http and https for this call.
            val cancellableClient = okHttpClient.newBuilder()
                .followSslRedirects(false)
                .readTimeout(DOWNLOAD_READ_TIMEOUT_SECONDS, TimeUnit.SECONDS)
                .build()
            val call = cancellableClient.newCall(
                Request.Builder()
                    .url(url)
                    .header("User-Agent", "ObneLia")
                    .build()
            )
            // Starting undispatched registers the watcher before execute blocks the thread. When
            // the scope is cancelled, its finally block cancels the call, which makes the blocking
            // read fail.
            val cancellation = launch(start = CoroutineStart.UNDISPATCHED) {
                try {
                    awaitCancellation()
                } finally {
                    call.cancel()
                }
            }
            try {
                call.execute().use { response ->
                    if (!response.isSuccessful) {
                        throw IOException("HTTP ${response.code} downloading $url")
                    }
                    val body = response.body ?: throw IOException("Empty body downloading $url")
                    val contentLength = body.contentLength()
                    if (contentLength > limit) {
                        throw IOException("Theme download exceeds $limit bytes")
                    }
                    body.byteStream().use { consume(it, contentLength) }
                }
            } finally {
                // Without this, the watcher child would keep coroutineScope waiting forever after
                // a normal return or an error.
                cancellation.cancel()
            }
        }
    }
}
