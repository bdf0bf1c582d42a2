/*
 * Loads game caches for the given ids in one repo call when there are at most 900; 2000 ids become
 * calls of 900, 900 and 200.
 */
package com.obnelia.launcher.domain.usecase.retroachievements

import com.obnelia.launcher.data.entities.RaGameCache

suspend fun PrefetchPlatformRaDataUseCase.bulkFetchUserProgressGameCaches(ids: List<Int>): List<RaGameCache> {
    return if (ids.size <= 900) {
        repo.getGameCachesForIds(ids)
    } else {
        ids.chunked(900).flatMap { repo.getGameCachesForIds(it) }
    }
}
