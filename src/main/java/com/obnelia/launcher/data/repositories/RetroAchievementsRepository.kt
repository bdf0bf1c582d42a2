/*
 * Connects RetroAchievements data in the launcher to two sources: reads and writes of cached
 * links, hash indexes, game catalogs and unlock progress go to the DAO, and remote lookups go to
 * the provider. Credential checks combine the provider's own configured state with the username
 * and API key held in scraping settings. Almost every method forwards its arguments unchanged. The
 * one exception is the compatible-title lookup, which builds a SQL LIKE pattern with the private
 * escapeLike helper. Credentials are read from settings at call time, not cached, so a settings
 * change is seen on the next call.
 */
package com.obnelia.launcher.data.repositories

import com.obnelia.launcher.data.dao.RaProgressRow
import com.obnelia.launcher.data.dao.RetroAchievementsDao
import com.obnelia.launcher.data.entities.RaAchievement
import com.obnelia.launcher.data.entities.RaCompatibleSetEntry
import com.obnelia.launcher.data.entities.RaConsole
import com.obnelia.launcher.data.entities.RaGameCache
import com.obnelia.launcher.data.entities.RaHashIndexEntry
import com.obnelia.launcher.data.entities.RaLinkEntry
import com.obnelia.launcher.data.entities.RaSetDisplayMode
import com.obnelia.launcher.data.entities.RaUserAchievement
import com.obnelia.launcher.data.retroachievements.RetroAchievementsProvider
import javax.inject.Inject
import javax.inject.Singleton
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.combine

@Singleton
class RetroAchievementsRepository @Inject constructor(
    private val dao: RetroAchievementsDao,
    private val provider: RetroAchievementsProvider,
    private val settings: ScrapingSettingsRepository
) {
    /**
     * Emits true only when both the username and the API key are non-null and non-blank. It does
     * not consult provider.isConfigured(). Because combine waits for both settings flows to emit
     * once, nothing is emitted before then; after that it re-emits whenever either value changes.
     */
    val isConfiguredFlow: Flow<Boolean> = combine(
        settings.retroAchievementsUsername,
        settings.retroAchievementsApiKey
    ) { username, apiKey ->
        !username.isNullOrBlank() && !apiKey.isNullOrBlank()
    }

    /**
     * Returns null when the provider is not configured or when either setting is null or blank, so
     * a username of "  " counts as missing. A non-null result therefore always holds two non-blank
     * strings.
     */
    suspend fun getCredentials(): Credentials? {
        if (!provider.isConfigured()) return null
        val username = settings.getRetroAchievementsUsername()
            ?.takeIf { it.isNotBlank() }
            ?: return null
        val apiKey = settings.getRetroAchievementsApiKey()
            ?.takeIf { it.isNotBlank() }
            ?: return null
        return Credentials(username = username, apiKey = apiKey)
    }

    /**
     * Checks the provider and the username only, not the API key. With a username set and no key,
     * this returns true while getCredentials() returns null.
     */
    suspend fun isConfigured(): Boolean {
        if (!provider.isConfigured()) return false
        val username = settings.getRetroAchievementsUsername()
        return !username.isNullOrBlank()
    }

    /**
     * Non-suspending check that relies only on the settings repository's own test; it does not
     * consult the provider.
     */
    fun isConfiguredNow(): Boolean = settings.hasRetroAchievementsCredentials()

    suspend fun getLink(romId: String, platformId: String) =
        dao.getLink(romId, platformId)

    suspend fun getLinksForGameId(raGameId: Int) =
        dao.getLinksForGameId(raGameId)

    suspend fun getLinksForRomIds(romIds: List<String>) = dao.getLinksForRomIds(romIds)

    suspend fun upsertLink(link: RaLinkEntry) {
        dao.upsertLink(link)
    }

    suspend fun deleteLink(romId: String, platformId: String) {
        dao.deleteLink(romId, platformId)
    }

    suspend fun updateLinkSetPreference(
        romId: String,
        platformId: String,
        selectedRaGameId: Int?,
        displayMode: RaSetDisplayMode
    ) {
        // The display mode is passed as its enum constant name. Renaming a RaSetDisplayMode
        // constant therefore changes the text the DAO receives for this preference.
        dao.updateLinkSetPreference(romId, platformId, selectedRaGameId, displayMode.name)
    }

    suspend fun countLinkedGames() = dao.countLinkedGames()

    suspend fun clearAutoLinks() {
        dao.clearAutoLinks()
    }

    suspend fun findHashIndexByHash(consoleId: Int, hash: String) =
        dao.findByHash(consoleId, hash)

    suspend fun findAllHashIndexByHash(consoleId: Int, hash: String) =
        dao.findAllByHash(consoleId, hash)

    suspend fun findHashIndexByNormalizedTitle(consoleId: Int, normalizedTitle: String) =
        dao.findByNormalizedTitle(consoleId, normalizedTitle)

    /**
     * Only baseTitle is lowercased and escaped; normalizedBaseTitle is passed as given. For
     * example, a baseTitle of "Mega_Man" gives the pattern "mega\_man%[subset%". The escaped
     * underscore stays literal, and the two unescaped % wildcards allow any text between the base
     * title and "[subset", and after it.
     */
    suspend fun findHashIndexByCompatibleTitle(
        consoleId: Int,
        normalizedBaseTitle: String,
        baseTitle: String
    ) = dao.findCompatibleByTitle(
        consoleId = consoleId,
        normalizedTitle = normalizedBaseTitle,
        baseTitleSubsetPattern = "${baseTitle.lowercase().escapeLike()}%[subset%"
    )

    suspend fun hashIndexFreshness(consoleId: Int, since: Long) =
        dao.hashIndexFreshness(consoleId, since)

    suspend fun getHashIndexRowCount(consoleId: Int) = dao.getHashIndexRowCount(consoleId)

    suspend fun replaceHashIndexForConsole(consoleId: Int, rows: List<RaHashIndexEntry>) {
        dao.replaceHashIndexForConsole(consoleId, rows)
    }

    suspend fun getManualLinkCandidates(consoleId: Int) =
        dao.getManualLinkCandidates(consoleId)

    suspend fun getTitleHintsForRaGameIds(raGameIds: List<Int>) =
        dao.getTitleHintsForRaGameIds(raGameIds)

    suspend fun replaceCompatibleSetsForRom(
        romId: String,
        platformId: String,
        rows: List<RaCompatibleSetEntry>
    ) {
        dao.replaceCompatibleSetsForRom(romId, platformId, rows)
    }

    suspend fun getCompatibleSetsForRom(romId: String, platformId: String) =
        dao.getCompatibleSetsForRom(romId, platformId)

    suspend fun getCompatibleSetsForRomIds(romIds: List<String>) =
        dao.getCompatibleSetsForRomIds(romIds)

    suspend fun getGameCache(raGameId: Int) =
        dao.getGameCache(raGameId)

    suspend fun getGameCachesForIds(raGameIds: List<Int>) =
        dao.getGameCachesForIds(raGameIds)

    suspend fun upsertGameCache(game: RaGameCache) {
        dao.upsertGameCache(game)
    }

    suspend fun upsertGameCaches(games: List<RaGameCache>) {
        dao.upsertGameCaches(games)
    }

    suspend fun getAchievementsForGame(raGameId: Int) =
        dao.getAchievementsForGame(raGameId)

    /**
     * Hands the game row, its achievement list and the user's unlocks to the DAO in one call, so
     * how the three are written together is decided there rather than by separate upserts here.
     */
    suspend fun persistGameCatalogAndProgress(
        gameCache: RaGameCache,
        achievements: List<RaAchievement>,
        userAchievements: List<RaUserAchievement>
    ) {
        dao.persistGameCatalogAndProgress(gameCache, achievements, userAchievements)
    }

    suspend fun seedUnlockRows(
        achievements: List<RaAchievement>,
        userAchievements: List<RaUserAchievement>
    ) {
        dao.seedUnlockRows(achievements, userAchievements)
    }

    suspend fun getUnlockedCountsForGames(raGameIds: List<Int>) =
        dao.getUnlockedCountsForGames(raGameIds)

    /**
     * Returns the DAO's Flow without collecting it, so this is not suspend; progress rows arrive
     * only when the caller collects.
     */
    fun observeProgressForGame(raGameId: Int): kotlinx.coroutines.flow.Flow<List<RaProgressRow>> =
        dao.observeProgress(raGameId)

    suspend fun getLatestUnlockedAchievement(raGameId: Int) =
        dao.getLatestUnlockedAchievement(raGameId)

    suspend fun getUnlockedAchievementsForGames(raGameIds: List<Int>) =
        dao.getUnlockedAchievementsForGames(raGameIds)

    suspend fun getProgressSnapshotsForPlatform(platformId: String) =
        dao.getProgressSnapshotsForPlatform(platformId)

    suspend fun getProgressSnapshotsForRomIds(romIds: List<String>) =
        dao.getProgressSnapshotsForRomIds(romIds)

    suspend fun getCompatibleProgressSnapshotsForRomIds(romIds: List<String>) =
        dao.getCompatibleProgressSnapshotsForRomIds(romIds)

    suspend fun getAllConsoles() = dao.getAllConsoles()

    suspend fun upsertConsoles(list: List<RaConsole>) {
        dao.upsertConsoles(list)
    }

    /**
     * Clears only user achievement rows through the DAO, whereas clearAllData asks the DAO to
     * clear all RetroAchievements data.
     */
    suspend fun clearAllUserData() {
        dao.clearAllUserAchievements()
    }

    suspend fun clearAllData() {
        dao.clearAllRaData()
    }

    suspend fun fetchConsoleIds() = provider.getConsoleIds()

    suspend fun fetchGameListWithHashes(raConsoleId: Int) = provider.getGameListWithHashes(raConsoleId)

    suspend fun fetchGame(raGameId: Int) = provider.getGame(raGameId)

    suspend fun fetchGameExtended(raGameId: Int) = provider.getGameExtended(raGameId)

    suspend fun fetchGameInfoAndUserProgress(username: String, raGameId: Int) =
        provider.getGameInfoAndUserProgress(username, raGameId)

    suspend fun fetchUserProgress(username: String, raGameIds: Collection<Int>) =
        provider.getUserProgress(username, raGameIds)

    suspend fun fetchGameHashes(raGameId: Int) = provider.getGameHashes(raGameId)

    /**
     * Defaults to 5 recent games; the value is forwarded to the provider unchanged.
     */
    suspend fun fetchUserSummary(username: String, recentGames: Int = 5) =
        provider.getUserSummary(username, recentGames)

    /**
     * Defaults to a 60-minute window, forwarded to the provider as minutesBack.
     */
    suspend fun fetchUserRecentAchievements(username: String, minutesBack: Int = 60) =
        provider.getUserRecentAchievements(username, minutesBack)

    suspend fun fetchUserGameRankAndScore(username: String, raGameId: Int) =
        provider.getUserGameRankAndScore(username, raGameId)

    /**
     * Built only by getCredentials in this class, which fills both fields with non-blank strings.
     */
    data class Credentials(
        val username: String,
        val apiKey: String
    )
}

// Escapes SQL LIKE wildcards and the escape character itself with a backslash.
private fun String.escapeLike(): String {
    // Presizes the builder to the input length; escaping only adds characters, so "50%_off" grows
    // to "50\%\_off".
    val escaped = buildString(length) {
        // The qualified this@escapeLike is needed because inside buildString a bare this is the
        // StringBuilder, and iterating it would read the output being built instead of the input.
        this@escapeLike.forEach { ch ->
            when (ch) {
                '\\', '%', '_' -> append('\\').append(ch)
                else -> append(ch)
            }
        }
    }
    // An empty input yields an empty string, and input with no backslash, % or _ comes back with
    // the same characters.
    return escaped
}
