/*
 * Holds the immutable state of a dialog that lets the user pick a candidate game to link to one
 * ROM. Loading and submit outcomes are modelled as sealed classes, and visibleCandidates derives
 * the filtered list from candidates and filterText. Each copy of this data class gets its own
 * lazily computed list.
 */
package com.obnelia.launcher.ui.home.retroachievements

import com.obnelia.launcher.data.retroachievements.RetroTitleNormalizer
import com.obnelia.launcher.domain.usecase.retroachievements.RaManualLinkCandidate
import java.util.Locale

data class RaLinkDialogUiState(
    val romId: String,
    val platformId: String,
    val romTitle: String,
    val consoleName: String,
    val currentlyLinkedRaGameId: Int? = null,
    val loading: LoadingState = LoadingState.Loading,
    val candidates: List<RaManualLinkCandidate> = emptyList(),
    val filterText: String = "",
    val selectedRaGameId: Int? = null,
    val isSubmitting: Boolean = false,
    val submitError: SubmitError? = null,
) {
    sealed class LoadingState {
        data object Loading : LoadingState()
        data object Loaded : LoadingState()
        data class Error(val message: String) : LoadingState()
    }

    sealed class SubmitError {
        /**
         * Both subclasses default this to null when no underlying message is available.
         */
        abstract val rawMessage: String?

        data class UnlinkFailed(override val rawMessage: String? = null) : SubmitError()
        data class SaveFailed(override val rawMessage: String? = null) : SubmitError()
    }

    /**
     * Compares only the ROM and platform ids, ignoring every other field.
     */
    fun isForGame(romId: String, platformId: String): Boolean =
        this.romId == romId && this.platformId == platformId

    // Matches on the normalized title first, then falls back to a plain case-insensitive title match.
    val visibleCandidates: List<RaManualLinkCandidate> by lazy {
        val needle = filterText.trim()
        // A blank or whitespace-only filter returns all candidates unchanged.
        if (needle.isBlank()) {
            candidates
        } else {
            val needleLower = needle.lowercase(Locale.ROOT)
            val normalizedNeedle = RetroTitleNormalizer.normalize(filterText)
            candidates.filter { candidate ->
                (normalizedNeedle.isNotBlank() && candidate.normalizedTitle.contains(normalizedNeedle)) ||
                    candidate.title.lowercase(Locale.ROOT).contains(needleLower)
            }
        }
    }
}
