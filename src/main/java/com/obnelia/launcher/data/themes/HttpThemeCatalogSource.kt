package com.obnelia.launcher.data.themes

import com.obnelia.launcher.data.ServiceUrls
import java.io.ByteArrayOutputStream
import java.io.IOException
import javax.inject.Inject
import javax.inject.Singleton
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import okhttp3.OkHttpClient
import okhttp3.Request

/**
 * Reads the theme catalogue over HTTP. The registry URL is the setting "obnelia.url.themes"
 * ([ServiceUrls]); no registry is built in, so without that setting the catalogue fails to load
 * and the cached index is served. Bodies are capped at the manifest size limit.
 */
@Singleton
class HttpThemeCatalogSource @Inject constructor(
    private val okHttpClient: OkHttpClient,
) : ThemeCatalogSource {

    override val registryUrl: String
        get() = ServiceUrls.resolve("themes", "")

    override suspend fun fetchJson(url: String): String = withContext(Dispatchers.IO) {
        if (url.isBlank()) throw IOException("Theme registry URL is not set")
        val request = Request.Builder().url(url).header("User-Agent", "ObneLia").build()
        okHttpClient.newCall(request).execute().use { response ->
            if (!response.isSuccessful) throw IOException("Theme catalogue returned HTTP ${response.code}")
            val body = response.body ?: throw IOException("Empty theme catalogue response")
            body.byteStream().use { input ->
                ByteArrayOutputStream().use { output ->
                    ThemeTransferPolicy.copy(input, output, ThemeTransferPolicy.maxManifestBytes)
                    output.toString(Charsets.UTF_8.name())
                }
            }
        }
    }
}
