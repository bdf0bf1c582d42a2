// Replacement for the RetroAchievements client library (org.retroachivements.api), which no
// reachable registry serves: only the classes and members this app calls. Gson reads these from
// the RetroAchievements web API; see RetroClient.
package org.retroachivements.api.data.pojo.game

import com.google.gson.annotations.SerializedName

/** API_GetGameInfoAndUserProgress.php: a game's achievements with one user's unlocks. */
class GetGameInfoAndUserProgress {
    data class Response(
        @SerializedName("ID") val id: Int,
        @SerializedName("Title") val title: String,
        @SerializedName("ConsoleID") val consoleId: Int,
        @SerializedName("ConsoleName") val consoleName: String,
        @SerializedName("ImageIcon") val imageIcon: String?,
        @SerializedName("Developer") val developer: String?,
        @SerializedName("Publisher") val publisher: String?,
        @SerializedName("Genre") val genre: String?,
        @SerializedName("Released") val released: String?,
        @SerializedName("NumAchievements") val numAchievements: Int,
        @SerializedName("NumAwardedToUser") val numAwardedToUser: Int,
        @SerializedName("NumAwardedToUserHardcore") val numAwardedToUserHardcore: Int,
        /** A percentage such as "50.00%". */
        @SerializedName("UserCompletion") val userCompletion: String?,
        @SerializedName("UserCompletionHardcore") val userCompletionHardcore: String?,
        /** Keyed by achievement id. */
        @SerializedName("Achievements") val achievements: Map<String, Achievement>,
    ) {
        data class Achievement(
            @SerializedName("ID") val id: Long,
            @SerializedName("Title") val title: String,
            @SerializedName("Description") val description: String,
            @SerializedName("Points") val points: Long,
            @SerializedName("TrueRatio") val trueRatio: Long,
            @SerializedName("BadgeName") val badgeName: String,
            @SerializedName("DisplayOrder") val displayOrder: Int,
            @SerializedName("Type") val type: String?,
            @SerializedName("Author") val author: String?,
            @SerializedName("NumAwarded") val numAwarded: Long,
            @SerializedName("NumAwardedHardcore") val numAwardedHardcore: Long,
            /** "yyyy-MM-dd HH:mm:ss" in UTC, or null while locked. */
            @SerializedName("DateEarned") val dateEarned: String?,
            @SerializedName("DateEarnedHardcore") val dateEarnedHardcore: String?,
        )
    }
}
