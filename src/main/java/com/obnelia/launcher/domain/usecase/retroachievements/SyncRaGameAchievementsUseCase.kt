package com.obnelia.launcher.domain.usecase.retroachievements

import com.obnelia.launcher.data.entities.AchievementType
import com.obnelia.launcher.data.entities.RaAchievement
import com.obnelia.launcher.data.retroachievements.RaAchievementDto

/** Maps an API DTO to a cache [RaAchievement] for [raGameId]. */
private fun RaAchievementDto.toEntity(raGameId: Int) = RaAchievement(
    id = id,
    raGameId = raGameId,
    title = title,
    description = description,
    points = points,
    trueRatio = trueRatio,
    badgeName = badgeName,
    displayOrder = displayOrder,
    type = typeToEnum(type),
    author = author
)

/**
 * The value is lowercased, then trimmed, so " Missable " maps to MISSABLE. Null or unrecognised
 * values become STANDARD.
 */
private fun typeToEnum(raw: String?): AchievementType = when (raw?.lowercase()?.trim()) {
    "progression" -> AchievementType.PROGRESSION
    "win-condition", "win_condition", "wincondition" -> AchievementType.WIN_CONDITION
    "missable" -> AchievementType.MISSABLE
    else -> AchievementType.STANDARD
}
