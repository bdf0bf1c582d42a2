/*
 * Declares a suspend-based contract for fetching user, game, console and hash data as DTOs. Every
 * query except isConfigured wraps its outcome in a Kotlin Result, so implementations can hand back
 * failures as values for callers to unwrap.
 */
package com.obnelia.launcher.data.retroachievements

interface RetroAchievementsProvider {

    suspend fun isConfigured(): Boolean

    suspend fun getUserSummary(username: String, recentGames: Int = 5): Result<RaUserSummaryDto>
    suspend fun getUserCompletedGames(username: String): Result<List<RaCompletedGameDto>>
    /**
     * Takes any Collection of ids, so callers can pass a list or a set in one call.
     */
    suspend fun getUserProgress(username: String, raGameIds: Collection<Int>): Result<List<RaUserGameProgressDto>>

    suspend fun getConsoleIds(): Result<List<RaConsoleDto>>
    suspend fun getGameListWithHashes(raConsoleId: Int): Result<List<RaGameListEntryDto>>
    suspend fun getGameHashes(raGameId: Int): Result<List<RaGameHashDto>>

    suspend fun getGame(raGameId: Int): Result<RaGameSummaryDto>
    suspend fun getGameExtended(raGameId: Int): Result<RaGameExtendedDto>

    suspend fun getGameInfoAndUserProgress(username: String, raGameId: Int): Result<RaGameInfoAndUserProgressDto>
    suspend fun getUserGameRankAndScore(username: String, raGameId: Int): Result<RaUserGameRankDto>

    suspend fun getUserRecentAchievements(
        username: String,
        minutesBack: Int = 60,
    ): Result<List<RaRecentAchievementDto>>
}
