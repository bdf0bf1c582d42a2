package com.obnelia.launcher.ui.home.retroachievements

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable

/**
 * Lets AchievementHeader be emitted as a lazy list item.
 */
@Composable
internal fun LazyItemScope.AchievementHeaderItem(header: RetroAchievementsUiState.Header) {
    AchievementHeader(header = header)
}
