package com.obnelia.launcher.ui.home.retroachievements

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable

/**
 * Lets LoadedHeader be emitted as a lazy list item.
 */
@Composable
internal fun LazyItemScope.AchievementHeaderItem(header: RetroAchievementsUiState.Header) {
    LoadedHeader(header = header)
}
