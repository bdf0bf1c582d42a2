/*
 * Fetches the latest release of a GitHub repository and decodes it into a GitHubRelease. The
 * blocking OkHttp call runs on the IO dispatcher, and an error status, an empty body, a parse
 * failure or any thrown exception becomes a failed Result rather than propagating.
 */
package com.obnelia.launcher.data.repositories

import com.obnelia.launcher.data.ServiceUrls
import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.Moshi
import javax.inject.Inject
import javax.inject.Singleton
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import okhttp3.OkHttpClient
import okhttp3.Request

@Singleton
class UpdateRepository @Inject constructor(
    private val okHttpClient: OkHttpClient,
    private val moshi: Moshi
) {

    private val adapter: JsonAdapter<GitHubRelease> = moshi.adapter(GitHubRelease::class.java)

    suspend fun fetchLatestRelease(repo: String = DEFAULT_REPO): Result<GitHubRelease> = withContext(Dispatchers.IO) {
        runCatching {
            // The base URL comes from ServiceUrls.resolve, given "github" and the public API root,
            // and repos/{repo}/releases/latest is appended to it.
            val request = Request.Builder()
                .url("${ServiceUrls.resolve("github", "https://api.github.com/")}repos/$repo/releases/latest")
                .header("Accept", "application/vnd.github+json")
                .build()

            // use closes the response on every path, including the throws below.
            okHttpClient.newCall(request).execute().use { response ->
                if (!response.isSuccessful) {
                    throw IllegalStateException("GitHub latest release request failed: ${response.code}")
                }

                val body = response.body?.string()
                    ?: throw IllegalStateException("Empty response from GitHub")

                // A null from fromJson counts as a failure, so a successful Result always holds a
                // release.
                adapter.fromJson(body)
                    ?: throw IllegalStateException("Failed to parse release response")
            }
        }
    }

    companion object {
        private const val DEFAULT_REPO = "example-maker/Releases"
    }
}
