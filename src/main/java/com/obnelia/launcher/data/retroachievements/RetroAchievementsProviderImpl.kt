package com.obnelia.launcher.data.retroachievements

import java.text.SimpleDateFormat
import java.util.Locale
import java.util.TimeZone
import org.retroachivements.api.data.pojo.game.GetGameExtended
import org.retroachivements.api.data.pojo.game.GetGameInfoAndUserProgress
import org.retroachivements.api.data.pojo.user.GetUserSummary

/**
 * RA dates come as UTC strings like "2010-09-15 10:09:29"; they are parsed strictly into epoch
 * millis, and null is returned for empty / unparseable inputs. SimpleDateFormat isn't
 * thread-safe, hence the ThreadLocal.
 */
private val RA_DATE_FORMAT: ThreadLocal<SimpleDateFormat> = ThreadLocal.withInitial {
    SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).apply {
        timeZone = TimeZone.getTimeZone("UTC")
        isLenient = false
    }
}

internal fun parseRaDate(raw: String?): Long? {
    val trimmed = raw?.trim().orEmpty()
    if (trimmed.isEmpty()) return null
    return try {
        RA_DATE_FORMAT.get()!!.parse(trimmed)?.time
    } catch (t: Exception) {
        null
    }
}

private fun parseRaInt(raw: String?): Int? = raw?.trim()?.takeIf { it.isNotEmpty() }?.toIntOrNull()

/** Accepts a value delivered either as a number or as a string. */
private fun parseRaInt(raw: Any?): Int? = when (raw) {
    is Number -> raw.toInt()
    is String -> parseRaInt(raw)
    else -> null
}

private fun RawGameExtendedResponse.toDto(): RaGameExtendedDto {
    val achievementDtos = (achievements ?: emptyMap<String, RawAchievement>())
        .values
        .map { it.toDto() }
        .sortedBy { it.displayOrder }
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
    return RaGameExtendedDto(
        summary = summary,
        numAchievements = numAchievements?.toInt() ?: achievementDtos.size,
        pointsTotal = points?.toInt() ?: achievementDtos.sumOf { it.points },
        achievements = achievementDtos,
    )
}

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

private fun RawGameInfoAndUserProgressResponse.toDto(): RaGameInfoAndUserProgressDto {
    val achievementDtos = (achievements ?: emptyMap<String, RawAchievement>())
        .values
        .map { it.toDto() }
        .sortedBy { it.displayOrder }
    val unlocks = (achievements ?: emptyMap<String, RawAchievement>())
        .values
        .associate { rawAch ->
            val achievementId = rawAch.id?.toInt() ?: 0
            achievementId to RaUserUnlockDto(
                achievementId = achievementId,
                dateEarned = parseRaDate(rawAch.dateEarned),
                dateEarnedHardcore = parseRaDate(rawAch.dateEarnedHardcore),
            )
        }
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
    val gameExtended = RaGameExtendedDto(
        summary = summary,
        numAchievements = numAchievements?.toInt() ?: achievementDtos.size,
        pointsTotal = achievementDtos.sumOf { it.points },
        achievements = achievementDtos,
    )
    return RaGameInfoAndUserProgressDto(
        gameExtended = gameExtended,
        numAwardedToUser = numAwardedToUser?.toInt() ?: 0,
        numAwardedToUserHardcore = numAwardedToUserHardcore?.toInt() ?: 0,
        userCompletion = userCompletion?.trimEnd(*charArrayOf())?.trim()?.toDoubleOrNull(),
        userCompletionHardcore = userCompletionHardcore?.trimEnd(*charArrayOf())?.trim()?.toDoubleOrNull(),
        highestAward = highestAwardKind.toHighestAward(),
        highestAwardDateMillis = parseRaDate(highestAwardDate),
        unlocksByAchievementId = unlocks,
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

private fun GetGameExtended.Response.toDto(): RaGameExtendedDto {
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
    return RaGameExtendedDto(
        summary = summary,
        numAchievements = numAchievements.toInt(),
        pointsTotal = pointsTotal.toInt(),
        achievements = achievements.values.map { it.toDto() }.sortedBy { it.displayOrder },
    )
}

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

private fun GetGameInfoAndUserProgress.Response.toDto(): RaGameInfoAndUserProgressDto {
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
    val achievementDtos = achievements.values.map { it.toDto() }.sortedBy { it.displayOrder }
    val gameExtended = RaGameExtendedDto(
        summary = summary,
        numAchievements = numAchievements,
        pointsTotal = achievementDtos.sumOf { it.points },
        achievements = achievementDtos,
    )
    val unlocks = achievements.values
        .associate {
            it.id.toInt() to RaUserUnlockDto(
                achievementId = it.id.toInt(),
                dateEarned = parseRaDate(it.dateEarned),
                dateEarnedHardcore = parseRaDate(it.dateEarnedHardcore),
            )
        }
    return RaGameInfoAndUserProgressDto(
        gameExtended = gameExtended,
        numAwardedToUser = numAwardedToUser,
        numAwardedToUserHardcore = numAwardedToUserHardcore,
        userCompletion = userCompletion?.trimEnd(*charArrayOf())?.trim()?.toDoubleOrNull(),
        userCompletionHardcore = userCompletionHardcore?.trimEnd(*charArrayOf())?.trim()?.toDoubleOrNull(),
        highestAward = null,
        highestAwardDateMillis = null,
        unlocksByAchievementId = unlocks,
    )
}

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

private fun GetUserSummary.Response.toDto(): RaUserSummaryDto = RaUserSummaryDto(
    user = user,
    userPic = userPic,
    memberSinceMillis = parseRaDate(memberSince),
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
            possibleScore = 0,
            numAchieved = 0,
            lastPlayedMillis = parseRaDate(game.lastPlayed),
        )
    },
)
