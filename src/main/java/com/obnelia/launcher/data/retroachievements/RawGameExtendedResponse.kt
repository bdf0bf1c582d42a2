/*
 * Moshi-decoded shape of a game's extended-info response, holding game metadata plus its
 * achievements as RawAchievement entries.
 */
package com.obnelia.launcher.data.retroachievements

import com.squareup.moshi.Json

/**
 * Achievements arrives as a JSON object, so it decodes to a map from string key to entry;
 * ConsoleID is Any? so its value decodes whatever JSON type it carries.
 */
internal data class RawGameExtendedResponse(
    @Json(name = "ID") val id: Long?,
    @Json(name = "Title") val title: String?,
    @Json(name = "ConsoleID") val consoleId: Any?,
    @Json(name = "ConsoleName") val consoleName: String?,
    @Json(name = "ImageIcon") val imageIcon: String?,
    @Json(name = "Developer") val developer: String?,
    @Json(name = "Publisher") val publisher: String?,
    @Json(name = "Genre") val genre: String?,
    @Json(name = "Released") val released: String?,
    @Json(name = "ParentGameID") val parentGameId: Long?,
    @Json(name = "NumAchievements") val numAchievements: Long?,
    @Json(name = "Points") val points: Long?,
    @Json(name = "Achievements") val achievements: Map<String, RawAchievement>?,
)
