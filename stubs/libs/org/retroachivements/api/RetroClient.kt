// Replacement for the RetroAchievements client library (org.retroachivements.api), which no
// reachable registry serves: only what this app calls. It sends GET requests with OkHttp to the
// RetroAchievements web API at baseUrl (the real host unless a caller points it elsewhere) and
// reads the JSON answers with Gson; Gson's parse errors reach the caller as they are.
package org.retroachivements.api

import com.google.gson.Gson
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import okhttp3.HttpUrl.Companion.toHttpUrl
import okhttp3.OkHttpClient
import okhttp3.Request
import org.retroachivements.api.data.pojo.game.GetGameExtended
import org.retroachivements.api.data.pojo.game.GetGameInfoAndUserProgress
import org.retroachivements.api.data.pojo.user.GetUserSummary

/** The web API user name and key sent with every request (`z` and `y`). */
class RetroCredentials(val username: String, val webApiKey: String)

/** A non-2xx answer; [retryAfterSeconds] comes from a Retry-After header when there is one. */
class RetroApiException(
    val code: Int,
    val retryAfterSeconds: Int?,
    val body: String?,
) : RuntimeException("RetroAchievements API returned HTTP $code")

class RetroClient(
    private val credentials: RetroCredentials,
    private val baseUrl: String = DEFAULT_BASE_URL,
    private val httpClient: OkHttpClient = OkHttpClient(),
    private val gson: Gson = Gson(),
) {
    suspend fun getGameExtended(gameId: Long): GetGameExtended.Response =
        get("API_GetGameExtended.php", "i" to gameId.toString())

    suspend fun getGameInfoAndUserProgress(username: String, gameId: Long): GetGameInfoAndUserProgress.Response =
        get("API_GetGameInfoAndUserProgress.php", "u" to username, "g" to gameId.toString())

    /** [recentGames] is how many recently played games the summary lists. */
    suspend fun getUserSummary(username: String, recentGames: Int): GetUserSummary.Response =
        get("API_GetUserSummary.php", "u" to username, "g" to recentGames.toString())

    private suspend inline fun <reified T> get(endpoint: String, vararg query: Pair<String, String>): T =
        withContext(Dispatchers.IO) {
            val url = (baseUrl.trimEnd('/') + "/" + endpoint).toHttpUrl().newBuilder()
                .addQueryParameter("z", credentials.username)
                .addQueryParameter("y", credentials.webApiKey)
                .apply { query.forEach { (name, value) -> addQueryParameter(name, value) } }
                .build()
            httpClient.newCall(Request.Builder().url(url).build()).execute().use { response ->
                val body = response.body?.string()
                if (!response.isSuccessful) {
                    throw RetroApiException(response.code, response.header("Retry-After")?.toIntOrNull(), body)
                }
                gson.fromJson(body.orEmpty(), T::class.java)
                    ?: throw RetroApiException(response.code, null, body)
            }
        }

    companion object {
        const val DEFAULT_BASE_URL = "https://retroachievements.org/API/"
    }
}
