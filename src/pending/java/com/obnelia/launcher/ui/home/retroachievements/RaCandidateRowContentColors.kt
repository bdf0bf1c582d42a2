package com.obnelia.launcher.ui.home.retroachievements

import androidx.compose.ui.graphics.Color

/**
 * Row-local card content colors for candidate rows.
 */
data class RaCandidateRowContentColors(
    val primaryContent: Color,
    val secondaryContent: Color,
)
