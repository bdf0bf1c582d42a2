package com.obnelia.launcher.ui.image

import android.content.ContentResolver
import android.content.Context
import android.net.Uri
import coil.ImageLoader
import coil.decode.ContentMetadata
import coil.decode.DataSource
import coil.decode.ImageSource
import coil.fetch.FetchResult
import coil.fetch.Fetcher
import coil.fetch.SourceResult
import coil.request.Options
import okio.Source
import okio.buffer

/**
 * Fetches [ContentResolver] `content://` URIs for Coil.
 *
 * When a video frame is requested, the read is done lazily via [LazyContentSource]; other content
 * images are opened at fetch time.
 *
 * [openSource] opens the URI and defaults to [openContentSource].
 */
class ContentUriFetcher(
    private val data: Uri,
    private val options: Options,
    private val openSource: (Context, Uri) -> Source = ::openContentSource,
) : Fetcher {
    override suspend fun fetch(): FetchResult {
        // Video frames defer opening the stream (see [LazyContentSource]); other images are opened eagerly.
        val source =
            if (requestsVideoFrame(options.parameters)) {
                // openSource is not called here. It is handed to the lazy source instead.
                LazyContentSource(options.context, data, openSource)
            } else {
                // The stream opens now, so a failure to open is thrown from fetch itself.
                openSource(options.context, data)
            }
        // mimeType is whatever the provider reports, and may be null.
        return SourceResult(
            source =
                ImageSource(
                    source = source.buffer(),
                    context = options.context,
                    metadata = ContentMetadata(data),
                ),
            mimeType = options.context.contentResolver.getType(data),
            dataSource = DataSource.DISK,
        )
    }

    class Factory : Fetcher.Factory<Uri> {
        override fun create(
            data: Uri,
            options: Options,
            imageLoader: ImageLoader,
        ): Fetcher? {
            // Returning null leaves non-content schemes, such as file or http, to other fetchers.
            if (data.scheme != ContentResolver.SCHEME_CONTENT) return null
            // Factory-built fetchers always use the default openContentSource.
            return ContentUriFetcher(data, options)
        }
    }
}
