/*
 * Builds the HTTP stack for game-metadata scraping as Hilt singletons. One Moshi instance and one
 * OkHttpClient feed a separate Retrofit for each service, and a qualifier annotation tells each
 * Retrofit apart. Each Retrofit then creates the API interface that its provider class consumes.
 * Every request from every Retrofit passes first through the SteamGridDB key interceptor and then
 * through the logging interceptor, whose output is scrubbed of credential query values and bearer
 * tokens.
 */
package com.obnelia.launcher.di

import android.util.Log

import com.obnelia.launcher.data.ServiceUrls
import com.obnelia.launcher.data.repositories.ScrapingSettingsRepository
import com.obnelia.launcher.data.scraping.api.IgdbApi
import com.obnelia.launcher.data.scraping.api.IgdbAuthApi
import com.obnelia.launcher.data.scraping.api.ScreenScraperApi
import com.obnelia.launcher.data.scraping.api.SteamGridDbApi
import com.obnelia.launcher.data.scraping.api.TheGamesDbApi
import com.obnelia.launcher.data.scraping.auth.IgdbAuthenticator
import com.obnelia.launcher.data.scraping.provider.IgdbProvider
import com.obnelia.launcher.data.scraping.provider.ScreenScraperProvider
import com.obnelia.launcher.data.scraping.provider.TheGamesDbProvider
import com.squareup.moshi.Moshi
import com.squareup.moshi.kotlin.reflect.KotlinJsonAdapterFactory

import dagger.Module
import dagger.Provides
import dagger.hilt.InstallIn
import dagger.hilt.components.SingletonComponent

import java.util.concurrent.TimeUnit

import javax.inject.Singleton

import okhttp3.Interceptor
import okhttp3.OkHttpClient
import okhttp3.logging.HttpLoggingInterceptor

import retrofit2.Retrofit
import retrofit2.converter.moshi.MoshiConverterFactory
import retrofit2.converter.scalars.ScalarsConverterFactory

@Module
@InstallIn(SingletonComponent::class)
object NetworkModule {

    /**
     * Base URLs passed to ServiceUrls.resolve together with a service key; each ends in '/', which
     * Retrofit.Builder.baseUrl demands of the URL it receives.
     */
    private const val STEAMGRIDDB_BASE_URL = "https://www.steamgriddb.com/api/v2/"
    private const val SCREENSCRAPER_BASE_URL = "https://api.screenscraper.fr/api2/"
    private const val THEGAMESDB_BASE_URL = "https://api.thegamesdb.net/v1.1/"
    private const val IGDB_BASE_URL = "https://api.igdb.com/v4/"
    private const val IGDB_AUTH_BASE_URL = "https://id.twitch.tv/oauth2/"
    private const val NETWORK_LOG_TAG = "OkHttp"
    /**
     * Query parameter names whose values the log sanitizer blanks; matching ignores case and needs
     * the name to follow '?' or '&' directly, so "apikey" does not also trigger the short "y"
     * entry.
     */
    private val SENSITIVE_QUERY_KEYS = listOf(
        "devid",
        "devpassword",
        "ssid",
        "sspassword",
        "client_secret",
        "api_key",
        "apikey",
        "access_token",
        "y"
    )

    /**
     * One shared Moshi for every converter; KotlinJsonAdapterFactory builds reflection-based
     * adapters for Kotlin classes that have no generated adapter.
     */
    @Provides
    @Singleton
    fun provideMoshi(): Moshi = Moshi.Builder()
        .add(KotlinJsonAdapterFactory())
        .build()

    @Provides
    @Singleton
    fun provideLoggingInterceptor(): HttpLoggingInterceptor =
        HttpLoggingInterceptor { message ->
            Log.d(NETWORK_LOG_TAG, sanitizeNetworkLogMessage(message))
        }.apply {
            // At NONE the interceptor writes no lines, so the header redaction and the sanitizer
            // only take effect once the level is raised.
            level = HttpLoggingInterceptor.Level.NONE
            redactHeader("Authorization")
            redactHeader("Cookie")
            redactHeader("Set-Cookie")
        }

    /**
     * Each key gets its own regex pass; the "?" or "&" and the name are kept through group 1, and
     * the value ends at the next '&' or whitespace, so "GET /games?devid=abc&lang=en" becomes "GET
     * /games?devid=<redacted>&lang=en".
     */
    private fun sanitizeNetworkLogMessage(message: String): String {
        var sanitized = message
        SENSITIVE_QUERY_KEYS.forEach { key ->
            sanitized = sanitized.replace(
                Regex("([?&]$key=)[^&\\s]+", RegexOption.IGNORE_CASE),
                "$1<redacted>"
            )
        }
        // Also hides the token in a textual bearer line while keeping its prefix: "Authorization:
        // Bearer abc123" becomes "Authorization: Bearer <redacted>".
        return sanitized.replace(
            Regex("(Authorization:\\s*Bearer\\s+)[^\\s]+", RegexOption.IGNORE_CASE),
            "$1<redacted>"
        )
    }

    /**
     * Bound without a qualifier, so this is the Interceptor that provideOkHttpClient receives; a
     * second unqualified Interceptor provider would make Dagger fail.
     */
    @Provides
    @Singleton
    fun provideApiKeyInterceptor(
        scrapingSettingsRepository: ScrapingSettingsRepository
    ): Interceptor = Interceptor { chain ->
        val originalRequest = chain.request()
        // Read on every request, so a key changed in settings applies to the next call without
        // rebuilding the client.
        val apiKey = scrapingSettingsRepository.getApiKey("steamgriddb")
        // The client is shared by all services, so only URLs that start with the SteamGridDB base,
        // resolved as provideRetrofit resolves it, get the key.
        val isSteamGridDbRequest = originalRequest.url.toString().startsWith(ServiceUrls.resolve("steamgriddb", STEAMGRIDDB_BASE_URL))
        val hasAuthorization = originalRequest.header("Authorization") != null

        // A null key, another host or an existing Authorization header leaves the request
        // untouched, so callers that set their own header keep it.
        val request = if (apiKey != null && isSteamGridDbRequest && !hasAuthorization) {
            originalRequest.newBuilder()
                .header("Authorization", "Bearer $apiKey")
                .build()
        } else {
            originalRequest
        }

        chain.proceed(request)
    }

    /**
     * Interceptors run in the order they are added, so the key is attached before logging and the
     * logger sees, and redacts, the final Authorization header; the 15, 20 and 15 second timeouts
     * apply to every service.
     */
    @Provides
    @Singleton
    fun provideOkHttpClient(
        loggingInterceptor: HttpLoggingInterceptor,
        apiKeyInterceptor: Interceptor
    ): OkHttpClient =
        OkHttpClient.Builder()
            .addInterceptor(apiKeyInterceptor)
            .addInterceptor(loggingInterceptor)
            .connectTimeout(15, TimeUnit.SECONDS)
            .readTimeout(20, TimeUnit.SECONDS)
            .writeTimeout(15, TimeUnit.SECONDS)
            .build()

    /**
     * Each Retrofit here carries its own qualifier, because Dagger can hold only one unqualified
     * Retrofit binding; all of them share the same client and Moshi.
     */
    @Provides
    @Singleton
    @SteamGridDbRetrofit
    fun provideRetrofit(
        okHttpClient: OkHttpClient,
        moshi: Moshi
    ): Retrofit =
        Retrofit.Builder()
            .baseUrl(ServiceUrls.resolve("steamgriddb", STEAMGRIDDB_BASE_URL))
            .client(okHttpClient)
            .addConverterFactory(MoshiConverterFactory.create(moshi))
            .build()

    @Provides
    @Singleton
    fun provideSteamGridDbApi(@SteamGridDbRetrofit retrofit: Retrofit): SteamGridDbApi =
        retrofit.create(SteamGridDbApi::class.java)

    @Provides
    @Singleton
    @ScreenScraperRetrofit
    fun provideScreenScraperRetrofit(
        okHttpClient: OkHttpClient,
        moshi: Moshi
    ): Retrofit =
        Retrofit.Builder()
            .baseUrl(ServiceUrls.resolve("screenscraper", SCREENSCRAPER_BASE_URL))
            .client(okHttpClient)
            .addConverterFactory(MoshiConverterFactory.create(moshi))
            .build()

    @Provides
    @Singleton
    fun provideScreenScraperApi(@ScreenScraperRetrofit retrofit: Retrofit): ScreenScraperApi =
        retrofit.create(ScreenScraperApi::class.java)

    /**
     * The provider also receives the shared OkHttpClient, so any request it makes directly passes
     * through the same interceptors and timeouts.
     */
    @Provides
    @Singleton
    fun provideScreenScraperProvider(
        api: ScreenScraperApi,
        settingsRepository: ScrapingSettingsRepository,
        okHttpClient: OkHttpClient
    ): ScreenScraperProvider =
        ScreenScraperProvider(api, settingsRepository, okHttpClient)

    @Provides
    @Singleton
    @TheGamesDbRetrofit
    fun provideTheGamesDbRetrofit(
        okHttpClient: OkHttpClient,
        moshi: Moshi
    ): Retrofit =
        Retrofit.Builder()
            .baseUrl(ServiceUrls.resolve("thegamesdb", THEGAMESDB_BASE_URL))
            .client(okHttpClient)
            .addConverterFactory(MoshiConverterFactory.create(moshi))
            .build()

    @Provides
    @Singleton
    fun provideTheGamesDbApi(@TheGamesDbRetrofit retrofit: Retrofit): TheGamesDbApi =
        retrofit.create(TheGamesDbApi::class.java)

    @Provides
    @Singleton
    fun provideTheGamesDbProvider(api: TheGamesDbApi): TheGamesDbProvider =
        TheGamesDbProvider(api)

    /**
     * Scalars is registered before Moshi because Retrofit uses the first factory that accepts a
     * type: a String body goes out as raw text, whereas Moshi alone would send it as a quoted JSON
     * string.
     */
    @Provides
    @Singleton
    @IgdbRetrofit
    fun provideIgdbRetrofit(
        okHttpClient: OkHttpClient,
        moshi: Moshi
    ): Retrofit =
        Retrofit.Builder()
            .baseUrl(ServiceUrls.resolve("igdb", IGDB_BASE_URL))
            .client(okHttpClient)
            .addConverterFactory(ScalarsConverterFactory.create())
            .addConverterFactory(MoshiConverterFactory.create(moshi))
            .build()

    /**
     * The OAuth endpoint gets its own Retrofit because its base URL differs from the data API's.
     */
    @Provides
    @Singleton
    @IgdbAuthRetrofit
    fun provideIgdbAuthRetrofit(
        okHttpClient: OkHttpClient,
        moshi: Moshi
    ): Retrofit =
        Retrofit.Builder()
            .baseUrl(ServiceUrls.resolve("twitch", IGDB_AUTH_BASE_URL))
            .client(okHttpClient)
            .addConverterFactory(MoshiConverterFactory.create(moshi))
            .build()

    @Provides
    @Singleton
    fun provideIgdbApi(@IgdbRetrofit retrofit: Retrofit): IgdbApi =
        retrofit.create(IgdbApi::class.java)

    @Provides
    @Singleton
    fun provideIgdbAuthApi(@IgdbAuthRetrofit retrofit: Retrofit): IgdbAuthApi =
        retrofit.create(IgdbAuthApi::class.java)

    @Provides
    @Singleton
    fun provideIgdbProvider(
        api: IgdbApi,
        authenticator: IgdbAuthenticator
    ): IgdbProvider =
        IgdbProvider(api, authenticator)
}
