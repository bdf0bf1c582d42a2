package com.obnelia.launcher.data.scraping.auth

import android.util.Log
import com.obnelia.launcher.BuildConfig
import com.obnelia.launcher.data.scraping.api.IgdbAuthApi
import java.util.concurrent.CancellationException
import javax.inject.Inject
import javax.inject.Singleton
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock

@Singleton
class IgdbAuthenticator @Inject constructor(
    private val api: IgdbAuthApi
) {
    companion object {
        private const val TAG = "IgdbAuthenticator"
        private const val EXPIRATION_SAFETY_BUFFER_MS = 60_000L // 1 minute
        private const val PROACTIVE_REFRESH_BUFFER_MS = 5 * 60 * 1000L // 5 minutes before expiry
    }

    private var accessToken: String? = null
    private var tokenExpirationTime: Long = 0
    private val tokenMutex = Mutex()

    suspend fun getAccessToken(): String? {
        // Fast path (no lock)
        if (isValidWithBuffer(PROACTIVE_REFRESH_BUFFER_MS)) {
            return accessToken
        }

        // Slow path (acquire lock)
        tokenMutex.withLock {
            // Double-check after lock; another coroutine may have refreshed already.
            if (isValidWithBuffer(PROACTIVE_REFRESH_BUFFER_MS)) {
                return accessToken
            }
            return fetchAndCacheToken()
        }
    }

    /**
     * Always fetches, even if the cached token is still valid; on failure it returns null but
     * leaves the previous token and expiry cached.
     */
    suspend fun refreshToken(): String? {
        tokenMutex.withLock {
            return fetchAndCacheToken()
        }
    }

    // Let CancellationException escape so the coroutine cancels properly. Returns the
    // token on success or null on failure.
    private suspend fun fetchAndCacheToken(): String? {
        return try {
            // Missing credentials return null without calling the API, and any cached token stays
            // as it was.
            if (BuildConfig.IGDB_CLIENT_ID.isBlank() || BuildConfig.IGDB_CLIENT_SECRET.isBlank()) {
                Log.e(TAG, "IGDB Client ID or Secret is missing in BuildConfig")
                null
            } else {
                val response = api.getToken(
                    clientId = BuildConfig.IGDB_CLIENT_ID,
                    clientSecret = BuildConfig.IGDB_CLIENT_SECRET
                )
                // With expiresIn = 3600, the stored expiry is now + 3,540,000 ms, so
                // getAccessToken refetches once under 5 minutes of that remain, about 54 minutes
                // in.
                accessToken = response.accessToken
                // Expiry is given in seconds; apply a conservative safety buffer to avoid edge-of-expiry failures.
                tokenExpirationTime = System.currentTimeMillis() +
                    (response.expiresIn * 1000L) - EXPIRATION_SAFETY_BUFFER_MS
                Log.i(TAG, "Successfully obtained new IGDB access token")
                accessToken
            }
        } catch (e: CancellationException) {
            throw e
        } catch (e: Exception) {
            Log.e(TAG, "Failed to get IGDB access token: ${e.message}", e)
            null
        }
    }
    
    fun isValid(): Boolean {
        return isValidWithBuffer(0)
    }

    private fun isValidWithBuffer(bufferMs: Long): Boolean {
        return accessToken != null && System.currentTimeMillis() < (tokenExpirationTime - bufferMs)
    }

    /**
     * Returns true if the current token is valid but should be refreshed proactively
     * (i.e., it will expire within the proactive refresh buffer window).
     */
    fun shouldProactivelyRefresh(): Boolean {
        // True only between the proactive buffer and the stored expiry, the last five minutes
        // before it.
        return accessToken != null && isValid() && !isValidWithBuffer(PROACTIVE_REFRESH_BUFFER_MS)
    }
    
    fun isConfigured(): Boolean {
        return BuildConfig.IGDB_CLIENT_ID.isNotBlank() && BuildConfig.IGDB_CLIENT_SECRET.isNotBlank()
    }
    
    /**
     * Zero expiry makes every validity check fail, so the next getAccessToken fetches a new token.
     */
    fun clearToken() {
        accessToken = null
        tokenExpirationTime = 0
    }
}
