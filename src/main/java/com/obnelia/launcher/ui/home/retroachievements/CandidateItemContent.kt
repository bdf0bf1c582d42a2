/*
 * Renders one candidate row of a lazy list by index. It looks up the candidate, then takes that
 * game's FocusRequester from the shared map, or creates one there. It then passes the selection
 * and link flags and a select callback to CandidateRow.
 */
package com.obnelia.launcher.ui.home.retroachievements

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.focus.FocusRequester
import com.obnelia.launcher.domain.usecase.retroachievements.RaManualLinkCandidate

/**
 * Konten item untuk tiap kandidat di daftar: FocusRequester per raGameId diambil (atau dibuat)
 * dari [rowFocusRequesters], lalu baris kandidat ditampilkan lewat [CandidateRow].
 */
internal class CandidateItemContent(
    private val items: List<RaManualLinkCandidate>,
    private val selectedRaGameId: Int?,
    private val currentlyLinkedRaGameId: Int?,
    private val onSelect: (Int) -> Unit,
    private val rowFocusRequesters: MutableMap<Int, FocusRequester>,
) {
    @Composable
    operator fun invoke(scope: LazyItemScope, index: Int) {
        val candidate = items[index]
        val raGameId = candidate.raGameId
        // The remember key is raGameId, so a row slot reused for another candidate fetches that
        // candidate's requester. getOrPut gives duplicate ids one shared requester.
        val rowRequester =
            remember(raGameId) { rowFocusRequesters.getOrPut(raGameId) { FocusRequester() } }
        // A null selected or linked id marks no row.
        CandidateRow(
            candidate = candidate,
            isSelected = selectedRaGameId != null && raGameId == selectedRaGameId,
            isCurrentlyLinked = currentlyLinkedRaGameId != null && raGameId == currentlyLinkedRaGameId,
            focusRequester = rowRequester,
            onSelect = { onSelect(candidate.raGameId) },
        )
    }
}
