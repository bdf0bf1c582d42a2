package com.obnelia.launcher.data.retroachievements

/** RetroAchievements site award kind for a completed game. */
enum class RaHighestAward {
    /**
     * Reordering these constants changes their ordinal and compareTo results.
     */
    BEATEN_SOFTCORE,
    BEATEN_HARDCORE,
    COMPLETED,
    MASTERED,
}
