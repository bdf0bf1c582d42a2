/*
 * Fetches link entries for ROM ids, calling getLinksForRomIds once per 900-id slice when there are
 * over 900 ids and concatenating results in slice order.
 */
package com.obnelia.launcher.domain.usecase.retroachievements

import com.obnelia.launcher.data.entities.RaLinkEntry

suspend fun PrefetchPlatformRaDataUseCase.bulkResolveUnlinkedRomsLinksChunked(ids: List<String>): List<RaLinkEntry> {
    return if (ids.size <= 900) {
        repo.getLinksForRomIds(ids)
    } else {
        ids.chunked(900).flatMap { repo.getLinksForRomIds(it) }
    }
}
