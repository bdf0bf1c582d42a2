package com.obnelia.launcher.domain.usecase.retroachievements

import com.obnelia.launcher.data.entities.RaSetType

/**
 * Typed candidate for the manual-link search. [raGameId] is the native RetroAchievements game id.
 */
data class RaManualLinkCandidate(
    val raGameId: Int,
    val title: String,
    val normalizedTitle: String,
    val parentGameId: Int? = null,
    val setType: RaSetType = RaSetType.UNKNOWN,
)
