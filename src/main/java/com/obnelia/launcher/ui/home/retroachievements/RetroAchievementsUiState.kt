/*
 * Models each state the RetroAchievements view can be in as a sealed hierarchy, so a `when` over
 * it must cover every case. Objects mark states that carry no data. Loaded holds a Header summary,
 * the achievement list and any compatible sets, while Error holds a reason and optional raw text.
 * Nested enums and data classes describe sets, awards, link sources and achievement types.
 */
package com.obnelia.launcher.ui.home.retroachievements

sealed class RetroAchievementsUiState {
    data object Idle : RetroAchievementsUiState()
    data object Loading : RetroAchievementsUiState()
    data object NotConnected : RetroAchievementsUiState()
    data object UnsupportedPlatform : RetroAchievementsUiState()
    data object Unlinked : RetroAchievementsUiState()
    data object NoAchievements : RetroAchievementsUiState()

    /**
     * activeRaGameId defaults to header.raGameId, so unless a caller passes another id the active
     * set is the header's own game.
     */
    data class Loaded(
        val header: Header,
        val achievements: List<Achievement>,
        val compatibleSets: List<SetSummary> = emptyList(),
        val activeRaGameId: Int = header.raGameId,
        val displayMode: SetDisplayMode = SetDisplayMode.BASE_ONLY,
    ) : RetroAchievementsUiState()

    data class Error(
        val reason: ErrorReason,
        val rawMessage: String? = null,
    ) : RetroAchievementsUiState()

    enum class SetDisplayMode { BASE_ONLY, SELECTED_SET }

    data class SetSummary(
        val raGameId: Int,
        val title: String,
        val type: SetType,
        val inferred: Boolean,
        val parentGameId: Int?,
    )

    enum class SetType { BASE, BONUS, CHALLENGE, SPECIALTY, EXCLUSIVE, UNKNOWN }

    data class Header(
        val raGameId: Int,
        val title: String,
        val iconUrl: String?,
        val earned: Int,
        val earnedHardcore: Int,
        val total: Int,
        val pointsEarned: Int,
        val pointsTotal: Int,
        val highestAward: HighestAward?,
        val latestUnlock: LatestUnlock? = null,
        val linkSource: LinkSource = LinkSource.HASH,
    ) {
        /**
         * Integer division truncates, so 2 earned of 3 gives 66 rather than 67, and a total of 0
         * returns 0 instead of dividing by zero.
         */
        val percent: Int get() = if (total > 0) (earned * 100) / total else 0
    }

    data class Achievement(
        val id: Int,
        val title: String,
        val description: String,
        val points: Int,
        val type: AchievementTypeLabel,
        val badgeUrlEarned: String,
        val badgeUrlLocked: String,
        val earnedAtEpochMillis: Long?,
        val earnedHardcoreAtEpochMillis: Long?,
        val displayOrder: Int,
    ) {
        /**
         * An achievement counts as earned if either timestamp is set, so a hardcore-only unlock
         * still counts, while isHardcoreEarned checks only the hardcore timestamp.
         */
        val isEarned: Boolean get() = earnedAtEpochMillis != null || earnedHardcoreAtEpochMillis != null
        val isHardcoreEarned: Boolean get() = earnedHardcoreAtEpochMillis != null
    }

    data class LatestUnlock(
        val achievementId: Int,
        val title: String,
        val description: String,
        val badgeUrl: String,
        val points: Int,
        val unlockedAtEpochMillis: Long,
        val hardcore: Boolean,
    )

    enum class AchievementTypeLabel { PROGRESSION, WIN_CONDITION, MISSABLE, STANDARD }
    enum class HighestAward { BEATEN_SOFTCORE, BEATEN_HARDCORE, COMPLETED, MASTERED }
    enum class LinkSource { HASH, NAME, MANUAL }
    enum class ErrorReason { SyncFailed }
}
