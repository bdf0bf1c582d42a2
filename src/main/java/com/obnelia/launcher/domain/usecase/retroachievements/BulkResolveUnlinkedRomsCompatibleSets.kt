/*
 * Gets compatible-set entries for ROM ids; an empty or 900-id list takes one repo call, while 901
 * ids take two calls (900 and 1).
 */
package com.obnelia.launcher.domain.usecase.retroachievements

import com.obnelia.launcher.data.entities.RaCompatibleSetEntry

suspend fun PrefetchPlatformRaDataUseCase.bulkResolveUnlinkedRomsCompatibleSets(ids: List<String>): List<RaCompatibleSetEntry> {
    return if (ids.size <= 900) {
        repo.getCompatibleSetsForRomIds(ids)
    } else {
        ids.chunked(900).flatMap { repo.getCompatibleSetsForRomIds(it) }
    }
}
