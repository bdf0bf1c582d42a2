/*
 * Declares two suspending Retrofit POST calls to IGDB, one for games and one for platforms. Each
 * call takes the client id and authorization header as arguments and sends its query text as a raw
 * string body.
 */
package com.obnelia.launcher.data.scraping.api

import com.obnelia.launcher.data.scraping.models.IgdbGame
import com.obnelia.launcher.data.scraping.models.IgdbPlatform
import retrofit2.http.Body
import retrofit2.http.Header
import retrofit2.http.POST

/**
 * IGDB (Internet Game Database) API interface
 */
interface IgdbApi {
    
    @POST("games")
    suspend fun searchGames(
        @Header("Client-ID") clientId: String,
        @Header("Authorization") authorization: String,
        @Body body: String
    ): List<IgdbGame>
    
    @POST("platforms")
    suspend fun searchPlatforms(
        @Header("Client-ID") clientId: String,
        @Header("Authorization") authorization: String,
        @Body body: String
    ): List<IgdbPlatform>
}
