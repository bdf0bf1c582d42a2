package com.obnelia.launcher.data.scraping.provider

import android.graphics.BitmapFactory
import java.util.concurrent.CancellationException
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import okhttp3.Request

/**
 * Downloads the image at [url] and decodes only its bounds to read the real pixel dimensions.
 * Returns null on any error so the caller can fall back to estimated dimensions.
 */
internal suspend fun ScreenScraperProvider.fetchRealDimensions(url: String): Pair<Int, Int>? =
    withContext(Dispatchers.IO) {
        try {
            val request = Request.Builder().url(url).build()
            client.newCall(request).execute().use { response ->
                if (!response.isSuccessful) return@use null
                val stream = response.body?.byteStream() ?: return@use null
                val opts = BitmapFactory.Options().apply { inJustDecodeBounds = true }
                // With inJustDecodeBounds only outWidth and outHeight are filled and no bitmap is
                // allocated, so the null return is expected.
                BitmapFactory.decodeStream(stream, null, opts)
                // Both fields stay non-positive when the header cannot be decoded.
                if (opts.outWidth > 0 && opts.outHeight > 0) opts.outWidth to opts.outHeight else null
            }
        } catch (e: CancellationException) {
            // Rethrown so coroutine cancellation is not swallowed by the catch-all below.
            throw e
        } catch (e: Exception) {
            null
        }
    }
