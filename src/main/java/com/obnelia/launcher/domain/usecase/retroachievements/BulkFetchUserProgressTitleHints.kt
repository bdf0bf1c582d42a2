/*
 * Looks up title hint rows by game id, splitting lists longer than 900 into 900-id chunks and
 * joining each chunk's rows in chunk order.
 */
package com.obnelia.launcher.domain.usecase.retroachievements

import com.obnelia.launcher.data.dao.RaGameTitleHintRow

suspend fun PrefetchPlatformRaDataUseCase.bulkFetchUserProgressTitleHints(ids: List<Int>): List<RaGameTitleHintRow> {
    return if (ids.size <= 900) {
        repo.getTitleHintsForRaGameIds(ids)
    } else {
        ids.chunked(900).flatMap { repo.getTitleHintsForRaGameIds(it) }
    }
}
