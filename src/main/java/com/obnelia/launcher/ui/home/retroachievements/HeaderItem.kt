/*
 * Renders the grid header by passing its header state to LoadedHeader, and must run within a
 * LazyGridItemScope.
 */
package com.obnelia.launcher.ui.home.retroachievements

import androidx.compose.foundation.lazy.grid.LazyGridItemScope
import androidx.compose.runtime.Composable

/**
 * Header item of the icons grid.
 */
internal class HeaderItem(private val header: RetroAchievementsUiState.Header) {
    @Composable
    operator fun LazyGridItemScope.invoke() {
        LoadedHeader(header)
    }
}
