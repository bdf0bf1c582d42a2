package com.obnelia.launcher.ui.home.strategies

import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp

data class CarouselAchievementsSpec(
    /** Progress-bar height in dp; 0 omits the bar entirely. */
    val progressBarHeightDp: Float = 0.0f,
    /** Badge dimension in dp. */
    val badgeSizeDp: Float = 34.0f,
    /** Fraction of the summary row given to the Achievements column. */
    val columnFraction: Float = 0.3f,
) {
    /**
     * Any value outside its inclusive range throws IllegalArgumentException, both at construction
     * and in copy(), so every instance in use is in range. NaN fails every check, and 0 is a valid
     * bar height.
     */
    init {
        require(progressBarHeightDp in 0.0f..MAX_BAR_HEIGHT_DP) { "Progress bar height must be 0..12.0 dp" }
        require(badgeSizeDp in MIN_BADGE_DP..MAX_BADGE_DP) { "Badge size must be 12.0..40.0 dp" }
        require(columnFraction in MIN_COLUMN_FRACTION..MAX_COLUMN_FRACTION) {
            "Achievements column must be 0.15..0.45 of the row"
        }
    }

    val progressBarHeight: Dp get() = progressBarHeightDp.dp

    val badgeSize: Dp get() = badgeSizeDp.dp

    /** A zero height renders no bar at all, not a hairline one. */
    val showsProgressBar: Boolean get() = progressBarHeightDp > 0.0f

    companion object {
        const val MIN_COLUMN_FRACTION: Float = 0.15f
        const val MAX_COLUMN_FRACTION: Float = 0.45f

        const val MAX_BAR_HEIGHT_DP: Float = 12.0f

        const val MIN_BADGE_DP: Float = 12.0f
        const val MAX_BADGE_DP: Float = 40.0f
    }
}
