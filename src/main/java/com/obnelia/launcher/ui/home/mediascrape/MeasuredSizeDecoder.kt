package com.obnelia.launcher.ui.home.mediascrape

import coil.ImageLoader
import coil.decode.Decoder
import coil.fetch.SourceResult
import coil.request.Options

/**
 * Coil [Decoder] factory that reports the natural image size before delegating to the
 * decoders of the image loader's registry.
 */
object MeasuredSizeDecoder {
    class Factory(private val onMeasured: (width: Int, height: Int) -> Unit) : Decoder.Factory {
        /**
         * Returns null when no registry decoder accepts the source.
         */
        override fun create(
            result: SourceResult,
            options: Options,
            imageLoader: ImageLoader,
        ): Decoder? {
            // Called before delegation; onMeasured is skipped when bounds are unreadable or not
            // positive.
            peekImageBounds(result.source.source())?.let { size ->
                onMeasured(size.width, size.height)
            }
            // Delegate the actual decode to the registry's decoders.
            return imageLoader.components.newDecoder(result, options, imageLoader)?.first
        }
    }
}
