/*
 * Fetches compatible-set entries for ROM ids through repo: one call for up to 900 ids, otherwise
 * 900-id chunks whose results are concatenated in order.
 */
package com.obnelia.launcher.domain.usecase.retroachievements

import com.obnelia.launcher.data.entities.RaCompatibleSetEntry

suspend fun PrefetchPlatformRaDataUseCase.bulkFetchUserProgressCompatibleSets(ids: List<String>): List<RaCompatibleSetEntry> {
    return if (ids.size <= 900) {
        repo.getCompatibleSetsForRomIds(ids)
    } else {
        ids.chunked(900).flatMap { repo.getCompatibleSetsForRomIds(it) }
    }
}
