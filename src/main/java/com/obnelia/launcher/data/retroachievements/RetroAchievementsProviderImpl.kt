/*
 * Fetches RetroAchievements data and turns it into the launcher's DTOs. Game details, game
 * progress and user summary go through RetroClient and are mapped by the toDto extensions; the
 * other endpoints are fetched with OkHttp in getJson and read field by field with the JsonObject
 * helpers at the end. Every public call is wrapped in call, so exceptions come back as a failed
 * Result instead of being thrown. Credentials and base URL are read again on each request. Missing
 * or malformed fields become 0, "" or null rather than failing the whole response.
 */
package com.obnelia.launcher.data.retroachievements

import com.google.gson.JsonArray
import com.google.gson.JsonElement
import com.google.gson.JsonObject
import com.google.gson.JsonParser
import com.obnelia.launcher.data.ServiceUrls
import com.obnelia.launcher.data.repositories.ScrapingSettingsRepository
import java.text.SimpleDateFormat
import java.util.Locale
import java.util.TimeZone
import javax.inject.Inject
import javax.inject.Singleton
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import okhttp3.HttpUrl.Companion.toHttpUrl
import okhttp3.OkHttpClient
import okhttp3.Request
import org.retroachivements.api.RetroApiException
import org.retroachivements.api.RetroClient
import org.retroachivements.api.RetroCredentials
import org.retroachivements.api.data.pojo.game.GetGameExtended
import org.retroachivements.api.data.pojo.game.GetGameInfoAndUserProgress
import org.retroachivements.api.data.pojo.user.GetUserSummary

/**
 * RA dates come as UTC strings like "2010-09-15 10:09:29"; they are parsed strictly into epoch
 * millis, and null is returned for empty / unparseable inputs. SimpleDateFormat isn't
 * thread-safe, hence the ThreadLocal.
 */
private val RA_DATE_FORMAT: ThreadLocal<SimpleDateFormat> = ThreadLocal.withInitial {
    // One formatter per thread, created on that thread's first get() and reused after that.
    SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).apply {
        timeZone = TimeZone.getTimeZone("UTC")
        // Strict parsing rejects out-of-range fields instead of rolling them over. For example,
        // month 13 makes parse throw, and the exception becomes null in parseRaDate.
        isLenient = false
    }
}

/**
 * Returns epoch millis in UTC. For example, "1970-01-01 00:00:10" gives 10000. Null, blank,
 * malformed and out-of-range input all give null, so callers can pass optional fields straight in.
 */
internal fun parseRaDate(raw: String?): Long? {
    // A null input becomes "" here and is caught by the empty check on the next line.
    val trimmed = raw?.trim().orEmpty()
    if (trimmed.isEmpty()) return null
    return try {
        // withInitial always supplies a formatter, so get() has a value. ParseException is caught
        // below and turned into null.
        RA_DATE_FORMAT.get()!!.parse(trimmed)?.time
    } catch (t: Exception) {
        null
    }
}

/**
 * Trims before converting. " 12 " gives 12, while "", "12.5" and "abc" give null. The Any?
 * overload sends strings here and truncates Numbers with toInt.
 */
private fun parseRaInt(raw: String?): Int? = raw?.trim()?.takeIf { it.isNotEmpty() }?.toIntOrNull()

/** Accepts a value delivered either as a number or as a string. */
private fun parseRaInt(raw: Any?): Int? = when (raw) {
    is Number -> raw.toInt()
    is String -> parseRaInt(raw)
    else -> null
}

/**
 * Maps the loosely typed game response. Every field may be missing, so each one has a default.
 */
private fun RawGameExtendedResponse.toDto(): RaGameExtendedDto {
    // Map keys are ignored and only the achievement values are kept. sortedBy is stable, so
    // achievements with the same displayOrder keep their map order.
    val achievementDtos = (achievements ?: emptyMap<String, RawAchievement>())
        .values
        .map { it.toDto() }
        .sortedBy { it.displayOrder }
    // parentGameId is kept only when positive, so a 0 sent for "no parent" becomes null.
    val summary = RaGameSummaryDto(
        id = id?.toInt() ?: 0,
        title = title ?: "",
        consoleId = parseRaInt(consoleId) ?: 0,
        consoleName = consoleName ?: "",
        imageIcon = imageIcon,
        developer = developer,
        publisher = publisher,
        genre = genre,
        released = released,
        parentGameId = parentGameId?.toInt()?.takeIf { it > 0 },
    )
    // Counts fall back to the mapped list. For example, three achievements worth 5, 10 and 25 with
    // no Points field give numAchievements 3 and totalPoints 40.
    return RaGameExtendedDto(
        summary = summary,
        numAchievements = numAchievements?.toInt() ?: achievementDtos.size,
        totalPoints = points?.toInt() ?: achievementDtos.sumOf { it.points },
        achievements = achievementDtos,
    )
}

/**
 * Achievements with no id map to id 0, and missing numbers map to 0. The award counts stay null
 * when absent.
 */
private fun RawAchievement.toDto(): RaAchievementDto = RaAchievementDto(
    id = id?.toInt() ?: 0,
    title = title ?: "",
    description = description ?: "",
    points = points?.toInt() ?: 0,
    // Falls back to the points value when no true ratio is given.
    trueRatio = (trueRatio ?: points)?.toInt() ?: 0,
    badgeName = badgeName ?: "",
    displayOrder = displayOrder?.toInt() ?: 0,
    type = type,
    author = author,
    numAwarded = numAwarded?.toInt(),
    numAwardedHardcore = numAwardedHardcore?.toInt(),
)

/**
 * Builds the game data and this user's progress from one response. Each achievement gives both a
 * catalogue entry and an unlock record.
 */
private fun RawGameInfoAndUserProgressResponse.toDto(): RaGameInfoAndUserProgressDto {
    // Sorted the same way as in the game-only mapper, so both DTOs list achievements in display
    // order.
    val achievementDtos = (achievements ?: emptyMap<String, RawAchievement>())
        .values
        .map { it.toDto() }
        .sortedBy { it.displayOrder }
    // Keyed by achievement id. Ids that are missing all collapse to key 0, and associate keeps the
    // last entry for a repeated key. An unlock with no earned dates still gets an entry, with both
    // dates null.
    val unlocks = (achievements ?: emptyMap<String, RawAchievement>())
        .values
        .associate { rawAch ->
            val achievementId = rawAch.id?.toInt() ?: 0
            achievementId to RaUserUnlockDto(
                raAchievementId = achievementId,
                dateEarnedSoftcoreEpochMillis = parseRaDate(rawAch.dateEarned),
                dateEarnedHardcoreEpochMillis = parseRaDate(rawAch.dateEarnedHardcore),
            )
        }
    // Built the same way as the summary in the game-only mapper.
    val summary = RaGameSummaryDto(
        id = id?.toInt() ?: 0,
        title = title ?: "",
        consoleId = parseRaInt(consoleId) ?: 0,
        consoleName = consoleName ?: "",
        imageIcon = imageIcon,
        developer = developer,
        publisher = publisher,
        genre = genre,
        released = released,
        parentGameId = parentGameId?.toInt()?.takeIf { it > 0 },
    )
    // totalPoints is always summed from the mapped achievements here, unlike the game-only mapper,
    // which prefers the response's Points field.
    val gameExtended = RaGameExtendedDto(
        summary = summary,
        numAchievements = numAchievements?.toInt() ?: achievementDtos.size,
        totalPoints = achievementDtos.sumOf { it.points },
        achievements = achievementDtos,
    )
    // Completion strings lose a trailing percent sign before parsing. "42.5%" gives 42.5, while ""
    // or "n/a" give null. An unrecognised award kind gives null.
    return RaGameInfoAndUserProgressDto(
        extended = gameExtended,
        numAwardedToUser = numAwardedToUser?.toInt() ?: 0,
        numAwardedToUserHardcore = numAwardedToUserHardcore?.toInt() ?: 0,
        userCompletionPercent = userCompletion?.trimEnd('%')?.trim()?.toDoubleOrNull(),
        userCompletionHardcorePercent = userCompletionHardcore?.trimEnd('%')?.trim()?.toDoubleOrNull(),
        highestAwardKind = highestAwardKind.toHighestAward(),
        highestAwardDateEpochMillis = parseRaDate(highestAwardDate),
        userUnlocks = unlocks,
    )
}

/** Maps RA's award kind string to [RaHighestAward]; unknown values give null. */
private fun String?.toHighestAward(): RaHighestAward? = when (this?.trim()?.lowercase()) {
    "completed" -> RaHighestAward.COMPLETED
    "mastered" -> RaHighestAward.MASTERED
    "beaten_hardcore", "beaten-hardcore" -> RaHighestAward.BEATEN_HARDCORE
    "beaten_softcore", "beaten-softcore" -> RaHighestAward.BEATEN_SOFTCORE
    else -> null
}

/**
 * Maps RetroClient's game response. Its fields are used without null checks, and parentGameId is
 * not passed.
 */
private fun GetGameExtended.Response.toDto(): RaGameExtendedDto {
    // Only consoleId goes through parseRaInt. An unparseable value becomes 0.
    val summary = RaGameSummaryDto(
        id = id.toInt(),
        title = title,
        consoleId = parseRaInt(consoleId) ?: 0,
        consoleName = consoleName,
        imageIcon = imageIcon,
        developer = developer,
        publisher = publisher,
        genre = genre,
        released = released,
    )
    // Unlike the raw mapper, the counts come from the response and are not recomputed from the
    // list.
    return RaGameExtendedDto(
        summary = summary,
        numAchievements = numAchievements.toInt(),
        totalPoints = pointsTotal.toInt(),
        achievements = achievements.values.map { it.toDto() }.sortedBy { it.displayOrder },
    )
}

/**
 * Every numeric field is converted with toInt, so numAwarded values are always present here.
 */
private fun GetGameExtended.Response.Achievement.toDto(): RaAchievementDto = RaAchievementDto(
    id = id.toInt(),
    title = title,
    description = description,
    points = points.toInt(),
    trueRatio = trueRatio.toInt(),
    badgeName = badgeName,
    displayOrder = displayOrder.toInt(),
    type = type,
    author = author,
    numAwarded = numAwarded.toInt(),
    numAwardedHardcore = numAwardedHardcore.toInt(),
)

/**
 * Maps RetroClient's game-and-progress response. It has no award kind or award date, so both are
 * null in the result.
 */
private fun GetGameInfoAndUserProgress.Response.toDto(): RaGameInfoAndUserProgressDto {
    // These fields are passed through without conversion, and parentGameId is left out.
    val summary = RaGameSummaryDto(
        id = id,
        title = title,
        consoleId = consoleId,
        consoleName = consoleName,
        imageIcon = imageIcon,
        developer = developer,
        publisher = publisher,
        genre = genre,
        released = released,
    )
    // Sorted by displayOrder to match the other mappers.
    val achievementDtos = achievements.values.map { it.toDto() }.sortedBy { it.displayOrder }
    // The total is summed from the achievement list, as in the raw progress mapper.
    val gameExtended = RaGameExtendedDto(
        summary = summary,
        numAchievements = numAchievements,
        totalPoints = achievementDtos.sumOf { it.points },
        achievements = achievementDtos,
    )
    // One unlock per achievement, keyed by its id. A repeated id keeps the last entry.
    val unlocks = achievements.values
        .associate {
            // Dates that are empty or unparseable become null, which reads as not unlocked in that
            // mode.
            it.id.toInt() to RaUserUnlockDto(
                raAchievementId = it.id.toInt(),
                dateEarnedSoftcoreEpochMillis = parseRaDate(it.dateEarned),
                dateEarnedHardcoreEpochMillis = parseRaDate(it.dateEarnedHardcore),
            )
        }
    // Completion strings are parsed the same way as in the raw mapper.
    return RaGameInfoAndUserProgressDto(
        extended = gameExtended,
        numAwardedToUser = numAwardedToUser,
        numAwardedToUserHardcore = numAwardedToUserHardcore,
        userCompletionPercent = userCompletion?.trimEnd('%')?.trim()?.toDoubleOrNull(),
        userCompletionHardcorePercent = userCompletionHardcore?.trimEnd('%')?.trim()?.toDoubleOrNull(),
        highestAwardKind = null,
        highestAwardDateEpochMillis = null,
        userUnlocks = unlocks,
    )
}

/**
 * displayOrder is taken as is, while the other numbers go through toInt.
 */
private fun GetGameInfoAndUserProgress.Response.Achievement.toDto(): RaAchievementDto = RaAchievementDto(
    id = id.toInt(),
    title = title,
    description = description,
    points = points.toInt(),
    trueRatio = trueRatio.toInt(),
    badgeName = badgeName,
    displayOrder = displayOrder,
    type = type,
    author = author,
    numAwarded = numAwarded.toInt(),
    numAwardedHardcore = numAwardedHardcore.toInt(),
)

/**
 * Blank text fields become null. memberSince goes through parseRaDate, so a bad date gives null
 * instead of an error.
 */
private fun GetUserSummary.Response.toDto(): RaUserSummaryDto = RaUserSummaryDto(
    username = user,
    userPic = userPic,
    memberSinceEpochMillis = parseRaDate(memberSince),
    totalPoints = totalPoints.toInt(),
    totalSoftcorePoints = totalSoftcorePoints.toInt(),
    totalTruePoints = totalTruePoints.toInt(),
    // Non-positive values are surfaced as null.
    rank = rank.toInt().takeIf { it > 0 },
    totalRanked = totalRanked.toInt().takeIf { it > 0 },
    motto = motto?.takeIf { it.isNotBlank() },
    status = status?.takeIf { it.isNotBlank() },
    lastGameId = lastGameId.toInt().takeIf { it > 0 },
    richPresenceMsg = richPresenceMsg?.takeIf { it.isNotBlank() },
    recentlyPlayed = recentlyPlayed.map { game ->
        RaRecentlyPlayedDto(
            gameId = game.gameId.toInt(),
            title = game.title,
            consoleId = game.consoleId.toInt(),
            consoleName = game.consoleName,
            imageIcon = game.imageIcon,
            numPossibleAchievements = 0,
            numAchievedHardcore = 0,
            numAchieved = 0,
            lastPlayedEpochMillis = parseRaDate(game.lastPlayed),
        )
    },
)

/**
 * [RetroAchievementsProvider] over the RetroAchievements web API, signed with the user name and
 * web API key from [ScrapingSettingsRepository]. The game, game-progress and user-summary calls go
 * through [RetroClient]; the others read the JSON answers directly. The base URL is the setting
 * "obnelia.url.retroachievements" ([ServiceUrls]), by default the public host. Failures come back
 * as failed Results: [NotAuthenticatedException] without credentials, [RaRateLimitException] on
 * HTTP 429, [RaHttpException] on other errors and [RaInvalidResponseException] for non-JSON bodies.
 */
@Singleton
class RetroAchievementsProviderImpl @Inject constructor(
    private val settings: ScrapingSettingsRepository,
    private val httpClient: OkHttpClient,
) : RetroAchievementsProvider {

    // A getter, so the setting is resolved on every request. A changed URL applies to the next
    // call without recreating this singleton.
    private val baseUrl: String
        get() = ServiceUrls.resolve("retroachievements", RetroClient.DEFAULT_BASE_URL)

    // Reads both settings on each request. A missing or whitespace-only value throws, and call
    // turns that into a failed Result.
    private fun credentials(): RetroCredentials {
        val username = settings.getRetroAchievementsUsername()
        val apiKey = settings.getRetroAchievementsApiKey()
        if (username.isNullOrBlank() || apiKey.isNullOrBlank()) throw NotAuthenticatedException()
        return RetroCredentials(username, apiKey)
    }

    // runCatching surrounds the try, so the mapped exceptions thrown from the catch blocks end up
    // in the Result. Exceptions already thrown as Ra types by getJson pass through unchanged.
    private suspend fun <T> call(block: suspend () -> T): Result<T> =
        runCatching {
            try {
                block()
            } catch (e: RetroApiException) {
                // The library's 429 keeps its retry delay. Every other status code keeps its code
                // and body.
                throw if (e.code == 429) RaRateLimitException(e.retryAfterSeconds) else RaHttpException(e.code, e.body)
            } catch (e: com.google.gson.JsonParseException) {
                throw RaInvalidResponseException(cause = e)
            }
        }

    // A new client per call, so it always uses the current credentials and base URL.
    private fun client() = RetroClient(credentials(), baseUrl, httpClient)

    /** GET [endpoint] with the credentials and [query]; the body parsed as JSON. */
    private suspend fun getJson(endpoint: String, vararg query: Pair<String, String>): JsonElement =
        withContext(Dispatchers.IO) {
            // Credentials are read first, so a call without them fails before any network request.
            val creds = credentials()
            // Trailing slashes are stripped so exactly one separates the base from the endpoint:
            // "…/API/" plus "API_GetGame.php" gives "…/API/API_GetGame.php". z and y carry the
            // user name and API key, then the caller's parameters follow in order.
            val url = (baseUrl.trimEnd('/') + "/" + endpoint).toHttpUrl().newBuilder()
                .addQueryParameter("z", creds.username)
                .addQueryParameter("y", creds.webApiKey)
                .apply { query.forEach { (name, value) -> addQueryParameter(name, value) } }
                .build()
            // use closes the response on every path. The body is read before the status checks, so
            // an error can carry it.
            httpClient.newCall(Request.Builder().url(url).build()).execute().use { response ->
                val body = response.body?.string()
                // Checked before isSuccessful, so rate limiting gets its own exception instead of
                // the general HTTP one.
                if (response.code == 429) {
                    // Retry-After is read only as whole seconds. Any other format gives null.
                    throw RaRateLimitException(response.header("Retry-After")?.toIntOrNull())
                }
                // Any other non-2xx status keeps both the code and the body.
                if (!response.isSuccessful) throw RaHttpException(response.code, body)
                // A body that parses to JSON null is rejected like malformed JSON, so callers
                // always get a real element.
                try {
                    JsonParser.parseString(body.orEmpty()).takeUnless { it.isJsonNull }
                        ?: throw RaInvalidResponseException()
                } catch (e: com.google.gson.JsonParseException) {
                    throw RaInvalidResponseException(cause = e)
                }
            }
        }

    // Checks the stored settings only and makes no network call.
    override suspend fun isConfigured(): Boolean = settings.hasRetroAchievementsCredentials()

    override suspend fun getUserSummary(username: String, recentGames: Int): Result<RaUserSummaryDto> =
        call { client().getUserSummary(username, recentGames).toDto() }

    // Non-object entries in the array are skipped. HardcoreMode counts as true only for exactly 1,
    // so a missing value means false.
    override suspend fun getUserCompletedGames(username: String): Result<List<RaCompletedGameDto>> = call {
        getJson("API_GetUserCompletedGames.php", "u" to username).asArrayOrEmpty().map { o ->
            RaCompletedGameDto(
                gameId = o.int("GameID") ?: 0,
                title = o.str("Title").orEmpty(),
                consoleId = o.int("ConsoleID") ?: 0,
                consoleName = o.str("ConsoleName"),
                imageIcon = o.str("ImageIcon"),
                numAwarded = o.int("NumAwarded") ?: 0,
                maxPossible = o.int("MaxPossible") ?: 0,
                pctWon = o.str("PctWon")?.toDoubleOrNull() ?: 0.0,
                hardcoreMode = o.int("HardcoreMode") == 1,
            )
        }
    }

    // Asks for all games in one request, with ids joined as "1,2,3".
    override suspend fun getUserProgress(username: String, raGameIds: Collection<Int>): Result<List<RaUserGameProgressDto>> = call {
        // An empty id set returns at once, without credentials or a request.
        if (raGameIds.isEmpty()) return@call emptyList()
        // Anything other than a JSON object is treated as an empty object, so every game is then
        // skipped below.
        val byGame = getJson("API_GetUserProgress.php", "u" to username, "i" to raGameIds.joinToString(","))
            .takeIf { it.isJsonObject }?.asJsonObject ?: JsonObject()
        // Results follow the order of raGameIds. Ids missing from the response, or not mapped to
        // an object, are dropped instead of reported as zero.
        raGameIds.mapNotNull { id ->
            val o = byGame.get(id.toString())?.takeIf { it.isJsonObject }?.asJsonObject ?: return@mapNotNull null
            RaUserGameProgressDto(
                raGameId = id,
                earnedAchievements = o.int("NumAchieved") ?: 0,
                earnedHardcore = o.int("NumAchievedHardcore") ?: 0,
                totalAchievements = o.int("NumPossibleAchievements") ?: 0,
                pointsEarned = o.int("ScoreAchieved") ?: 0,
                totalPoints = o.int("PossibleScore") ?: 0,
            )
        }
    }

    // Active and IsGameSystem default to true when absent. bool also accepts 0 or 1, as numbers or
    // strings.
    override suspend fun getConsoleIds(): Result<List<RaConsoleDto>> = call {
        getJson("API_GetConsoleIDs.php").asArrayOrEmpty().map { o ->
            RaConsoleDto(
                id = o.int("ID") ?: 0,
                name = o.str("Name").orEmpty(),
                iconUrl = o.str("IconURL"),
                active = o.bool("Active") ?: true,
                isGameSystem = o.bool("IsGameSystem") ?: true,
            )
        }
    }

    // ConsoleID falls back to the requested console, and entries without a Hashes array get an
    // empty list.
    override suspend fun getGameListWithHashes(raConsoleId: Int): Result<List<RaGameListEntryDto>> = call {
        getJson("API_GetGameList.php", "i" to raConsoleId.toString(), "h" to "1", "f" to "1").asArrayOrEmpty().map { o ->
            RaGameListEntryDto(
                id = o.int("ID") ?: 0,
                title = o.str("Title").orEmpty(),
                consoleId = o.int("ConsoleID") ?: raConsoleId,
                consoleName = o.str("ConsoleName").orEmpty(),
                imageIcon = o.str("ImageIcon"),
                numAchievements = o.int("NumAchievements") ?: 0,
                numLeaderboards = o.int("NumLeaderboards") ?: 0,
                points = o.int("Points") ?: 0,
                dateModified = o.str("DateModified"),
                hashes = o.strings("Hashes"),
            )
        }
    }

    // The hashes sit under a Results array. Any other shape gives an empty list instead of an
    // error.
    override suspend fun getGameHashes(raGameId: Int): Result<List<RaGameHashDto>> = call {
        val results = getJson("API_GetGameHashes.php", "i" to raGameId.toString())
            .takeIf { it.isJsonObject }?.asJsonObject?.get("Results")
        (results?.takeIf { it.isJsonArray }?.asJsonArray ?: JsonArray()).objects().map { o ->
            RaGameHashDto(
                md5 = o.str("MD5").orEmpty(),
                name = o.str("Name"),
                labels = o.strings("Labels"),
                patchUrl = o.str("PatchUrl"),
            )
        }
    }

    // Unlike the list endpoints, a non-object answer fails the call. The id comes from the
    // argument, not the response.
    override suspend fun getGame(raGameId: Int): Result<RaGameSummaryDto> = call {
        val o = getJson("API_GetGame.php", "i" to raGameId.toString())
            .takeIf { it.isJsonObject }?.asJsonObject ?: throw RaInvalidResponseException()
        // str turns "" into null, so an empty Title still falls back to GameTitle. The same holds
        // for ImageIcon and GameIcon.
        RaGameSummaryDto(
            id = raGameId,
            title = o.str("Title") ?: o.str("GameTitle").orEmpty(),
            consoleId = o.int("ConsoleID") ?: 0,
            consoleName = o.str("ConsoleName").orEmpty(),
            imageIcon = o.str("ImageIcon") ?: o.str("GameIcon"),
            developer = o.str("Developer"),
            publisher = o.str("Publisher"),
            genre = o.str("Genre"),
            released = o.str("Released"),
            parentGameId = o.int("ParentGameID")?.takeIf { it > 0 },
        )
    }

    // Game ids are widened to Long for RetroClient, and its response is mapped by the
    // GetGameExtended mapper.
    override suspend fun getGameExtended(raGameId: Int): Result<RaGameExtendedDto> =
        call { client().getGameExtended(raGameId.toLong()).toDto() }

    // Same route as getGameExtended, through the progress mapper, which leaves the award fields
    // null.
    override suspend fun getGameInfoAndUserProgress(username: String, raGameId: Int): Result<RaGameInfoAndUserProgressDto> =
        call { client().getGameInfoAndUserProgress(username, raGameId.toLong()).toDto() }

    // Only the first array entry is read.
    override suspend fun getUserGameRankAndScore(username: String, raGameId: Int): Result<RaUserGameRankDto> = call {
        val o = getJson("API_GetUserGameRankAndScore.php", "u" to username, "g" to raGameId.toString())
            .asArrayOrEmpty().firstOrNull()
        // With an empty array the call still succeeds: the requested username, null rank and
        // player count, and score 0.
        RaUserGameRankDto(
            username = o?.str("User") ?: username,
            gameId = raGameId,
            rank = o?.int("UserRank"),
            totalPlayers = o?.int("TotalPlayers"),
            totalScore = o?.int("TotalScore") ?: 0,
            lastAwardEpochMillis = parseRaDate(o?.str("LastAward")),
        )
    }

    // Entries whose Date is missing or unparseable are dropped, so every result has a timestamp.
    override suspend fun getUserRecentAchievements(username: String, minutesBack: Int): Result<List<RaRecentAchievementDto>> = call {
        getJson("API_GetUserRecentAchievements.php", "u" to username, "m" to minutesBack.toString())
            .asArrayOrEmpty().mapNotNull { o ->
                RaRecentAchievementDto(
                    dateEpochMillis = parseRaDate(o.str("Date")) ?: return@mapNotNull null,
                    hardcore = o.int("HardcoreMode") == 1,
                    achievementId = o.int("AchievementID") ?: 0,
                    title = o.str("Title").orEmpty(),
                    description = o.str("Description").orEmpty(),
                    badgeName = o.str("BadgeName").orEmpty(),
                    points = o.int("Points") ?: 0,
                    trueRatio = o.int("TrueRatio") ?: 0,
                    author = o.str("Author"),
                    gameId = o.int("GameID") ?: 0,
                    gameTitle = o.str("GameTitle").orEmpty(),
                    gameIcon = o.str("GameIcon"),
                    consoleName = o.str("ConsoleName"),
                )
            }
    }
}

/**
 * Anything that isn't an array gives an empty list, so endpoints with unexpected answers yield
 * nothing instead of failing.
 */
private fun JsonElement.asArrayOrEmpty(): List<JsonObject> =
    (takeIf { it.isJsonArray }?.asJsonArray ?: JsonArray()).objects()

/**
 * Drops nulls, primitives and nested arrays, keeping only objects.
 */
private fun JsonArray.objects(): List<JsonObject> = mapNotNull { it.takeIf { e -> e.isJsonObject }?.asJsonObject }

/**
 * Missing keys, JSON null, objects and arrays all give null. Only numbers, strings and booleans
 * pass.
 */
private fun JsonObject.prim(key: String) = get(key)?.takeIf { it.isJsonPrimitive }?.asJsonPrimitive

/** RA sends numbers both as JSON numbers and as strings. */
private fun JsonObject.int(key: String): Int? = prim(key)?.let { p -> if (p.isNumber) p.asInt else parseRaInt(p.asString) }

/**
 * A number comes back as its text, for example 5 gives "5". An empty string gives null.
 */
private fun JsonObject.str(key: String): String? = prim(key)?.asString?.takeIf { it.isNotEmpty() }

/**
 * True booleans are used directly. Otherwise the value is read with int: 1, "1" or any non-zero
 * number gives true, and a string such as "true" gives null.
 */
private fun JsonObject.bool(key: String): Boolean? = prim(key)?.let { p -> if (p.isBoolean) p.asBoolean else int(key)?.let { it != 0 } }

/**
 * Null and non-primitive elements are dropped. A missing or non-array value gives an empty list.
 */
private fun JsonObject.strings(key: String): List<String> =
    get(key)?.takeIf { it.isJsonArray }?.asJsonArray?.mapNotNull { e -> e.takeIf { it.isJsonPrimitive }?.asString } ?: emptyList()
