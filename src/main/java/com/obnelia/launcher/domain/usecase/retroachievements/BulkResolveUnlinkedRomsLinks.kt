/*
 * Gets link entries for ROM ids with one repo call for up to 900 ids, otherwise flattening
 * per-chunk results of 900 ids each.
 */
package com.obnelia.launcher.domain.usecase.retroachievements

import com.obnelia.launcher.data.entities.RaLinkEntry

suspend fun PrefetchPlatformRaDataUseCase.bulkResolveUnlinkedRomsLinks(ids: List<String>): List<RaLinkEntry> {
    return if (ids.size <= 900) {
        repo.getLinksForRomIds(ids)
    } else {
        ids.chunked(900).flatMap { repo.getLinksForRomIds(it) }
    }
}
