package com.obnelia.launcher.ui.home.retroachievements

import androidx.compose.runtime.MutableState

/**
 * Stores [currentSelectedId] as the revealed achievement id.
 */
internal fun revealSelectedAchievement(
    currentSelectedId: Int?,
    revealedAchievementId: MutableState<Int?>,
) {
    // A null id clears the revealed achievement.
    revealedAchievementId.value = currentSelectedId
}
