package com.obnelia.launcher.domain.usecase.retroachievements

/**
 * Max ids per fetch call; longer lists are split into chunks of this size.
 */
private const val BULK_CHUNK = 900

private suspend fun <T, R> chunkedFetch(
    ids: List<T>,
    fetch: suspend (List<T>) -> List<R>,
): List<R> {
    if (ids.size <= BULK_CHUNK) return fetch(ids)
    // 2000 ids give calls of 900, 900 and 200; results keep id order.
    return ids.chunked(BULK_CHUNK).flatMap { fetch(it) }
}
