@file:JvmName("MeasuredSizeDecoderKt")

package com.obnelia.launcher.ui.home.mediascrape

import android.graphics.BitmapFactory
import androidx.compose.ui.unit.IntSize
import java.util.concurrent.CancellationException
import okio.BufferedSource

/**
 * Reads the raw image bounds from the *peek* of a buffered source (does not consume it) so the
 * stream can still be decoded afterwards. Returns null when the stream has no decodable bounds
 * or cannot be read.
 */
fun peekImageBounds(source: BufferedSource): IntSize? {
    val options = BitmapFactory.Options().apply { inJustDecodeBounds = true }
    try {
        // Peeking leaves the source unread, so the real decode still starts from the first byte.
        source.peek().inputStream().use { BitmapFactory.decodeStream(it, null, options) }
    } catch (ce: CancellationException) {
        // Rethrown so cancellation is not turned into a null result.
        throw ce
    } catch (e: Exception) {
        return null
    }
    return if (options.outWidth > 0 && options.outHeight > 0) {
        IntSize(options.outWidth, options.outHeight)
    } else {
        null
    }
}
