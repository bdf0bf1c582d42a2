package com.obnelia.launcher.data.repositories

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.async
import kotlinx.coroutines.awaitAll
import kotlinx.coroutines.coroutineScope

/**
 * Delete a list of file URIs in parallel using IO dispatcher.
 * Processes in chunks of 50.
 */
private suspend fun ScrapingRepository.deleteSpecificFilesParallel(uris: List<String>) {
    if (uris.isEmpty()) return

    coroutineScope {
        // Each chunk of 50 finishes before the next starts, capping concurrent deletions at 50.
        uris.chunked(50).forEach { chunk ->
            chunk.map { uriString ->
                async(Dispatchers.IO) {
                    // deleteSpecificFile catches its own errors, so one failure never cancels
                    // sibling deletions.
                    deleteSpecificFile(uriString)
                }
            }.awaitAll()
        }
    }
}
