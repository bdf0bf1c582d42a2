// Replacement for the RetroAchievements client library (org.retroachivements.api), which no
// reachable registry serves: only the classes and members this app calls. Gson reads these from
// the RetroAchievements web API; see RetroClient.
package org.retroachivements.api.data.pojo.user

import com.google.gson.annotations.SerializedName

/** API_GetUserSummary.php: a user's profile, points, rank and recently played games. */
class GetUserSummary {
    data class Response(
        @SerializedName("User") val user: String,
        @SerializedName("UserPic") val userPic: String?,
        @SerializedName("MemberSince") val memberSince: String?,
        @SerializedName("TotalPoints") val totalPoints: Long,
        @SerializedName("TotalSoftcorePoints") val totalSoftcorePoints: Long,
        @SerializedName("TotalTruePoints") val totalTruePoints: Long,
        /** 0 when the user is unranked. */
        @SerializedName("Rank") val rank: Long,
        @SerializedName("TotalRanked") val totalRanked: Long,
        @SerializedName("Motto") val motto: String?,
        @SerializedName("Status") val status: String?,
        @SerializedName("LastGameID") val lastGameId: Long,
        @SerializedName("RichPresenceMsg") val richPresenceMsg: String?,
        @SerializedName("RecentlyPlayed") val recentlyPlayed: List<RecentlyPlayed>,
    ) {
        data class RecentlyPlayed(
            @SerializedName("GameID") val gameId: Long,
            @SerializedName("Title") val title: String,
            @SerializedName("ConsoleID") val consoleId: Long,
            @SerializedName("ConsoleName") val consoleName: String?,
            @SerializedName("ImageIcon") val imageIcon: String?,
            @SerializedName("LastPlayed") val lastPlayed: String?,
        )
    }
}
